/*
 * Collects an email address in a dialog and posts it, with the device platform, to the
 * forgot-password endpoint, then reports the outcome in a single message line. The field starts
 * with the email saved in localData. startUILoading and stopUILoading bracket each request, so the
 * reset button cannot be pressed again while one is pending.
 */
package com.obridex.controller.setting.cloudAccount;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.MyUtils;
import com.obridex.library.http.HttpPost;
import com.obridex.model.GlobalData;
import com.obridex.object.httpObject.HttpForgotPassword;

public class ForgotPasswordFragment extends BaseFragment {
    View rootView;

    private Button buttonReset;
    private EditText editTextEmail;
    private TextView textViewErrorMessage;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = STYLE_NO_TITLE, theme = R.style.AppDialogTheme;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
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
        editTextEmail = rootView.findViewById(R.id.editTextEmail);
        textViewErrorMessage = rootView.findViewById(R.id.textViewErrorMessage);
        progressBar = rootView.findViewById(R.id.progressBar);

        initView();
        initButtonCallBack();
    }

    private void initView() {
        // Prefilled from the saved account email; the user can edit it before sending.
        editTextEmail.setText(GlobalData.getInstance().localData.email);
        progressBar.setVisibility(View.INVISIBLE);
        textViewErrorMessage.setText("");
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard(rootView);
                dismiss();
            }
        });

        // Kept in a field because startUILoading and stopUILoading enable and disable it.
        buttonReset = rootView.findViewById(R.id.buttonReset);
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResetButtonClicked();
            }
        });
    }

    private void onResetButtonClicked() {
        // The address is trimmed and only checked for being empty. An empty one shows an error and
        // sends nothing, and the message keeps whatever text color it last had, since only the
        // response handlers set the color.
        String email = editTextEmail.getText().toString().trim();
        if (email.isEmpty()) {
            textViewErrorMessage.setText(R.string.the_email_address_can_not_be_empty);
            return;
        }

        startUILoading();
        HttpForgotPassword httpForgotPassword = new HttpForgotPassword();
        httpForgotPassword.setEmail(email);
        httpForgotPassword.setPlatform(MyUtils.getCurrentDeviceType(getContext()));

        String dataString = GlobalData.getInstance().gson.toJson(httpForgotPassword);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("forgot-password", dataString);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {

                try {
                    // Loading ends before the reply is examined, so the button is usable again
                    // whatever the result.
                    stopUILoading();

                    // The replies "1" and "-1" are shown in black as normal outcomes, each with
                    // its own message. Any other reply is treated like a network failure and shown
                    // in red.
                    if (result.equals("1")) {

                        textViewErrorMessage.setTextColor(Color.BLACK);
                        textViewErrorMessage.setText(R.string.an_email_with_the_password_reset_link_already_sent_to_your_mailbox);

                    } else if (result.equals("-1")) {

                        textViewErrorMessage.setTextColor(Color.BLACK);
                        textViewErrorMessage.setText(R.string.reset_email_error_negative_one);

                    } else {

                        textViewErrorMessage.setTextColor(Color.RED);
                        textViewErrorMessage.setText(R.string.connection_failed_please_try_later);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String errMessage) {

                try {
                    // A transport error re-enables the button and shows the same red connection
                    // message as an unknown reply.
                    stopUILoading();
                    textViewErrorMessage.setTextColor(Color.RED);
                    textViewErrorMessage.setText(R.string.connection_failed_please_try_later);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Clears the previous message, shows the spinner and disables reset, so a second request is
     * not sent while this one is pending.
     */
    void startUILoading() {
        textViewErrorMessage.setText("");
        progressBar.setVisibility(View.VISIBLE);
        buttonReset.setEnabled(false);
    }

    /**
     * Called from both response callbacks, which then set the message text themselves.
     */
    void stopUILoading() {
        progressBar.setVisibility(View.INVISIBLE);
        buttonReset.setEnabled(true);
    }
}
