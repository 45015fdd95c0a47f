package com.obridex.controller.setting.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;

/**
 * Local copy of the frequently asked questions, read from the bundled asset, for use without a
 * connection.
 */
public class FaqFragment extends BaseFragment {

    View rootView;

    WebView webView;
    TextView textViewTitle;

    private String urlLink = "file:///android_asset/faq.html";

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
        // The layout is shared with WebViewFragment, so the title is set here.
        textViewTitle.setText("FAQ");
        webView.loadUrl(urlLink);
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
}
