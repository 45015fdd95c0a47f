package com.obridex.controller.setting.about;

/**
 * Local copy of the frequently asked questions, read from the bundled asset, for use without a
 * connection.
 */
public class FaqFragment extends WebViewFragment {

    public FaqFragment() {
        setHtmlFilename("faq.html");
        setTitle("FAQ");
    }
}
