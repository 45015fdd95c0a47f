/*
 * Shows a local HTML asset in a dialog. Callers set the file name and title first, then show the
 * fragment; on view creation, init applies the title, wires the back button and loads the page.
 * The page gets the MobileAPI object as a JavaScript interface under the name MobileAPI. An
 * optional listener is told when each page load finishes.
 */
package com.obridex.controller.setting.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.print.MobileAPI;

public class WebViewFragment extends BaseFragment {

    View rootView;

    WebView webView;
    TextView textViewTitle;

    private String title = "";

    /**
     * Base path for bundled asset pages; setHtmlFilename appends the page name to it.
     */
    private String urlLink = "file:///android_asset/";

    private MobileAPI mobileAPI = new MobileAPI();
    private OnCompletedListener onCompletedListener;

    public interface OnCompletedListener {
        void onCompleted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_faq, container, false);
        init();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        webView = rootView.findViewById(R.id.webView);
        textViewTitle = rootView.findViewById(R.id.textViewTitle);

        initButtonCallBack();
        initWebView();

        // An empty title keeps whatever text the layout defines for the header.
        if (!title.isEmpty()) {
            textViewTitle.setText(title);
        }
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setHtmlFilename(String htmlFilename) {
        // Appends rather than replaces, so it must be called once and before the view is created.
        // A second call would yield the base followed by the first and then the second name.
        urlLink += htmlFilename;
    }

    private void initWebView() {
        // The page reads its data through the bridge, which needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches this same instance that getMobileAPI returns, so callers and the page
        // share one bridge object.
        webView.addJavascriptInterface(mobileAPI, "MobileAPI");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for each finished load, so the listener can run more than
                // once. With no listener set, loads finish silently.
                if (onCompletedListener != null) {
                    onCompletedListener.onCompleted();
                }
            }
        });
        webView.loadUrl(urlLink);
    }

    public MobileAPI getMobileAPI() {
        return mobileAPI;
    }

    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
