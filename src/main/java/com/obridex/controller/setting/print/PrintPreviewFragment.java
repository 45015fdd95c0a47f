/*
 * Shows a print preview of one transaction in a title-less dialog fragment. A WebView loads a
 * bundled HTML page from the app assets, and the page pulls its data through a MobileAPI object
 * registered as the JavaScript bridge named "MobileAPI". The caller must set the public
 * transaction field before the view is created, because init hands it to the bridge. The toolbar
 * buttons close the dialog, send the WebView to the printing helper with a job name built from the
 * transaction time, or edit the title and signature in the shared print settings. Each edit is
 * saved and then shown by reloading the page.
 */
package com.obridex.controller.setting.print;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.database.entity.Transaction;
import com.obridex.library.AndroidUtils;
import com.obridex.model.GlobalData;
import com.obridex.object.PrintSingleTransSetting;
import com.obridex.widget.ActionSheetFragment;
import com.obridex.widget.EditTextAreaFragment;

import java.text.SimpleDateFormat;

public class PrintPreviewFragment extends BaseFragment {

    private View rootView;

    private WebView webView;
    private ProgressBar progressBar;
    private MobileAPI mobileAPI;
    /**
     * Taken from the global app settings when the fragment is built. The edits below change this
     * object in place before saving, and the bridge reads the settings afresh on each call, so the
     * page sees them after a reload.
     */
    private PrintSingleTransSetting printSingleTransSetting;

    /**
     * setHtmlFilename appends to this asset base rather than replacing it.
     */
    private String urlLink = "file:///android_asset/";

    /**
     * These are the keys put into the action sheet's map; onSelected compares the chosen string
     * against them to decide which field to edit.
     */
    private static final String TITLE = "TITLE";
    private static final String SIGNATURE = "SIGNATURE";

    /**
     * Must be assigned before onCreateView runs, since init passes it to the bridge and the print
     * button reads its date.
     */
    public Transaction transaction;

    public PrintPreviewFragment(){
        mobileAPI = new MobileAPI();
        printSingleTransSetting = GlobalData.getInstance().appSetting.printSingleTransSetting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_print_preview, container, false);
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
        progressBar = rootView.findViewById(R.id.progressBar);

        // The page name and the transaction are set before initWebView loads the URL, so the
        // page's first bridge calls already see them.
        setHtmlFilename("print_single_trans.html");
        mobileAPI.setTransaction(transaction);

        initButtonCallBack();
        initWebView();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ImageView imageViewPrint = rootView.findViewById(R.id.imageViewPrint);
        imageViewPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy_MM_dd");
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HHmm");
                    // For a transaction at 14:05, the name is "trans_" plus the yyyy_MM_dd date,
                    // then "_T1405". Any exception, such as a missing transaction, is printed, and
                    // the click then does nothing.
                    String jobName = "trans_" + simpleDateFormat1.format(transaction.getTransactionDate()) + "_T" + simpleDateFormat2.format(transaction.getTransactionDate());
                    AndroidUtils.onWebViewPrint(mainActivity, webView, jobName);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        ImageView imageViewPrintSetting = rootView.findViewById(R.id.imageViewPrintSetting);
        imageViewPrintSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionSheetFragment actionSheetFragment = new ActionSheetFragment();
                actionSheetFragment.setTitle(getString(R.string.setting_title));
                actionSheetFragment.setMessage("");
                actionSheetFragment.getNameObjectMap().put(TITLE, "Title");
                actionSheetFragment.getNameObjectMap().put(SIGNATURE, "Signature");
                actionSheetFragment.setOnSelectedListener(new ActionSheetFragment.OnSelectedListener() {
                    @Override
                    public void onSelected(String o) {
                        if(o.equals(TITLE)){
                            EditTextAreaFragment editTextAreaFragment = new EditTextAreaFragment();
                            editTextAreaFragment.setText(printSingleTransSetting.getTitle());
                            editTextAreaFragment.setOnDismissListener(new EditTextAreaFragment.OnDismissListener() {
                                @Override
                                public void onDismiss(String text) {
                                    try {
                                        // The value is set in memory, saved, and then the page is
                                        // reloaded so its script reads the new setting through
                                        // getPrintSingleTransSetting.
                                        printSingleTransSetting.setTitle(text);
                                        GlobalData.getInstance().saveAppSettingData();
                                        webView.reload();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            editTextAreaFragment.show();
                        } else if (o.equals(SIGNATURE)){
                            EditTextAreaFragment editTextAreaFragment = new EditTextAreaFragment();
                            editTextAreaFragment.setTitle(getString(R.string.print_signature));
                            editTextAreaFragment.setText(printSingleTransSetting.getSignature());
                            editTextAreaFragment.setOnDismissListener(new EditTextAreaFragment.OnDismissListener() {
                                @Override
                                public void onDismiss(String text) {
                                    try {
                                        // Same sequence as the title edit: update, persist, then
                                        // reload so the page shows the new signature.
                                        printSingleTransSetting.setSignature(text);
                                        GlobalData.getInstance().saveAppSettingData();
                                        webView.reload();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            editTextAreaFragment.show();
                        }
                    }
                });
                actionSheetFragment.show();
            }
        });
    }

    private void initWebView(){
        // JavaScript must be on for the page to call the bridge. The file-access settings let the
        // page, loaded from a file URL, reach other local files, such as the image paths that
        // getImageListString returns.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Registered before loadUrl so the object is visible to the page's script from its first
        // load.
        webView.addJavascriptInterface(mobileAPI, "MobileAPI");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                // Keep navigation inside this WebView
                view.loadUrl(newUrl);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // onPageStarted shows the spinner again on each load, including the reloads
                    // after a settings edit, and this hides it once the page is done.
                    progressBar.setVisibility(View.INVISIBLE);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(urlLink);
    }

    /**
     * Appends to urlLink, so it must be called before initWebView loads the page.
     */
    public void setHtmlFilename(String htmlFilename){
        urlLink += htmlFilename;
    }
}
