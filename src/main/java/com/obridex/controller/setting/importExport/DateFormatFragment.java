/*
 * Lets the user choose between the default export date pattern and a typed pattern, and previews
 * the typed pattern against a fixed timestamp as they type. The shared LocalData holds the choice
 * (isDefaultFormat) and the pattern (exportFormat). Edits and button taps write to it directly,
 * and the check marks and preview are then redrawn from it. On creation the stored values fill the
 * view, and if a token exists the server's values later replace them. When the fragment is
 * destroyed the local data is saved and, with a token, the current choice is posted back to the
 * server.
 */
package com.obridex.controller.setting.importExport;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.http.HttpPost;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.httpObject.HttpExportFormatResponse;
import com.obridex.object.httpObject.HttpUpdateExportDateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatFragment extends BaseFragment {

    GlobalData globalData = GlobalData.getInstance();
    LocalData localData = GlobalData.getInstance().localData;
    private EditText editTextManualDateFormat;
    private TextView textViewTestResult;
    private ImageView imageViewDefaultDateFormat;
    private ImageView imageViewManualDateFormat;
    /**
     * Starts with an empty pattern; updateTestResultView re-applies localData.exportFormat before
     * every preview, so this one instance is reused for all of them.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
    /**
     * Captured once when the fragment is built, so every preview formats the same instant rather
     * than a live clock.
     */
    private Date currentDate = new Date();
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown with the app's dialog theme and no title bar.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_date_format, container, false);
        // init looks up every view through rootView, so rootView must be assigned first.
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
        // The save comes before the upload, so the local copy is kept even when the request fails
        // or is skipped for lack of a token.
        super.onDestroy();
        globalData.saveLocalData();
        updateCloudUserData();
    }

    private void init() {
        imageViewDefaultDateFormat = rootView.findViewById(R.id.imageViewDefaultDateFormat);
        imageViewManualDateFormat = rootView.findViewById(R.id.imageViewManualDateFormat);
        editTextManualDateFormat = rootView.findViewById(R.id.editTextManualDateFormat);
        textViewTestResult = rootView.findViewById(R.id.textViewTestResult);

        // Focus goes to the result label, so the edit field does not start out focused.
        textViewTestResult.requestFocus();
        // The text is filled in before the watcher is attached, so this first setText does not
        // reach afterTextChanged.
        editTextManualDateFormat.setText(localData.exportFormat);
        editTextManualDateFormat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke stores the pattern as typed, even half-finished or invalid ones;
                // the preview simply keeps its last good output until the pattern parses again.
                localData.exportFormat = editable.toString();
                updateTestResultView();
            }
        });


        initButtonCallBack();
        updateCheckMark();
        updateTestResultView();
        // Runs last; its reply arrives later and overwrites the values that init has just shown.
        downloadExportFormat();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button btnDefaultDateFormat = rootView.findViewById(R.id.buttonDefaultDateFormat);
        btnDefaultDateFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the choice flips; the typed pattern in exportFormat is kept, so switching
                // back to manual restores it.
                localData.isDefaultFormat = true;
                updateCheckMark();
            }
        });

        Button btnManualDateFormat = rootView.findViewById(R.id.buttonManualDateFormat);
        btnManualDateFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                localData.isDefaultFormat = false;
                updateCheckMark();
            }
        });
    }

    private void updateCheckMark() {
        // Exactly one of the two check marks is visible at a time, chosen from the stored flag.
        if (localData.isDefaultFormat) {
            imageViewDefaultDateFormat.setVisibility(View.VISIBLE);
            imageViewManualDateFormat.setVisibility(View.INVISIBLE);
            return;
        } else {
            imageViewDefaultDateFormat.setVisibility(View.INVISIBLE);
            imageViewManualDateFormat.setVisibility(View.VISIBLE);
        }
    }

    private void updateTestResultView() {
        try {
            // applyPattern throws on a malformed pattern such as an unclosed quote; the empty
            // catch leaves the previous preview text in place.
            simpleDateFormat.applyPattern(localData.exportFormat);
            textViewTestResult.setText(simpleDateFormat.format(currentDate));
        } catch (Exception e) {
        }
    }

    private void updateCloudUserData() {
        // With an empty token nothing is sent, and the change lives only in the saved local data.
        if (localData.token.isEmpty()) {
            return;
        }

        HttpUpdateExportDateFormat httpUpdateExportDateFormat = new HttpUpdateExportDateFormat();
        httpUpdateExportDateFormat.setDefaultFormat(localData.isDefaultFormat);
        httpUpdateExportDateFormat.setExportFormat(localData.exportFormat);
        httpUpdateExportDateFormat.setToken(localData.token);

        String jsonString = globalData.gson.toJson(httpUpdateExportDateFormat);

        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        // No listeners are attached to this request, so its outcome is not observed.
        httpPost.request("update-export-date-format" , jsonString);
    }

    private void downloadExportFormat() {
        if (localData.token.isEmpty()) {
            return;
        }
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        // Unlike the update call, the body here is the raw token rather than a Gson-built object.
        httpPost.request("get-export-format" , localData.token);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultString) {
                try {
                    HttpExportFormatResponse httpExportFormatResponse = globalData.gson.fromJson(resultString, HttpExportFormatResponse.class);
                    if (httpExportFormatResponse != null) {
                        localData.isDefaultFormat = httpExportFormatResponse.isDefaultFormat();
                        localData.exportFormat = httpExportFormatResponse.getExportFormat();
                        // This setText does fire the watcher, which writes the same pattern back
                        // into localData and refreshes the preview.
                        editTextManualDateFormat.setText(localData.exportFormat);
                        updateCheckMark();
                        updateTestResultView();
                     }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Errors are ignored, and the screen keeps the locally stored values.
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String error) {

            }
        });
    }

}
