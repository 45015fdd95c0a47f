package com.obridex.controller.setting.about;

/**
 * Local copy of the privacy policy, read from the bundled asset, for use without a connection.
 */
public class PrivacyFragment extends WebViewFragment {

    public PrivacyFragment() {
        setHtmlFilename("privacy_policy.html");
        setTitle("Privacy policy");
    }
}
