/*
 * Provides a full-screen test screen for calling the server by hand. The user types a function
 * name and a data string, can switch JSON mode on, and taps Send. Send starts a background thread
 * that builds an HttpJavaPost with the current isJson value and the two typed strings. The success
 * and error listeners post the outcome back to the UI thread through mainActivity, writing the
 * result and setting the status to Finish.
 */
package com.obridex.controller.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.http.HttpJavaPost;
import com.obridex.model.GlobalData;

public class HttpTestFragment extends BaseFragment {

    View rootView;
    EditText editTextFunctionName, editTextData;
    TextView textViewResult, textViewMessage;
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;

    /**
     * Mirrors the switch and is read each time send builds a request; false until the switch is
     * first toggled.
     */
    private boolean isJson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = STYLE_NO_TITLE;
        // Uses the full app theme rather than a dialog theme, so the screen is not shown as a
        // small dialog.
        int theme = R.style.AppTheme;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_http_test, container, false);
        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        editTextFunctionName = rootView.findViewById(R.id.editTextFunctionName);
        editTextData = rootView.findViewById(R.id.editTextData);
        textViewResult = rootView.findViewById(R.id.textViewResult);
        textViewMessage = rootView.findViewById(R.id.textViewMessage);

        initButtonCallBack();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Switch switchIsJson = rootView.findViewById(R.id.switchIsJson);
        switchIsJson.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isJson = isChecked;
            }
        });

        Button buttonSend = rootView.findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is set on the UI thread before the request thread starts and stays
                // until a listener replaces it.
                textViewMessage.setText("Sending...");
                // Each tap starts a new thread, so several taps can leave several requests running
                // at once.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            send();
                        }
                        catch (Exception e) {
                            // An exception thrown out of send is only logged here.
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        });
    }

    private void send() {
        HttpJavaPost httpJavaPost = new HttpJavaPost();
        httpJavaPost.isJson = isJson;
        // The result is posted through mainActivity.runOnUiThread, so the views are updated on the
        // UI thread whichever thread HttpJavaPost calls back on.
        httpJavaPost.setOnSuccessListener(new HttpJavaPost.OnSuccessListener() {
            @Override
            public void onSuccess(final String resultString) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textViewResult.setText("Success : " + resultString);
                        textViewMessage.setText("Finish");
                    }
                });
            }
        });
        httpJavaPost.setOnErrorListener(new HttpJavaPost.OnErrorListener() {
            @Override
            public void onError(final String error) {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the error path, a failure while writing to the views is caught and
                        // logged.
                        try {
                            textViewResult.setText("Error : " + error);
                            textViewMessage.setText("Finish");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // The function name and data are sent exactly as typed, with no trimming or checks; empty
        // fields are sent as empty strings.
        httpJavaPost.request(editTextFunctionName.getText().toString(), editTextData.getText().toString());
    }
}
