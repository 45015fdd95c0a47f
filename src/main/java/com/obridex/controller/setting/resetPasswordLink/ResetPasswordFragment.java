/*
 * Shows a dialog-style screen where the user types a new password twice and sends it, together
 * with a reset token, to the "reset-password" endpoint. onCreateView inflates the layout and calls
 * init, which binds the views, wires both buttons and puts the screen in its idle state. The token
 * comes from the caller through setChangePasswordToken and is read only when the change button is
 * pressed. Local checks show red messages, while the server's reply code is turned into a black
 * message, and the loading state toggles the progress bar and button in between.
 */
package com.obridex.controller.setting.resetPasswordLink;

import android.app.DialogFragment;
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
import com.obridex.library.http.HttpPost;
import com.obridex.model.GlobalData;
import com.obridex.object.httpObject.HttpResetPassword;

public class ResetPasswordFragment extends BaseFragment{

    View rootView;
    private EditText editTextPassword;
    private EditText editTextConfirmPassword;
    private TextView textViewErrorMessage;
    private ProgressBar progressBar;
    private Button buttonChangePassword;

    /**
     * Sent as-is in the request body, so the caller must set it before the user presses the change
     * button, or the default is sent.
     */
    private String changePasswordToken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before any dialog or view is built, so the no-title style and theme
        // take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);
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
        editTextPassword = rootView.findViewById(R.id.editTextPassword);
        editTextConfirmPassword = rootView.findViewById(R.id.editTextConfirmPassword);
        textViewErrorMessage = rootView.findViewById(R.id.textViewErrorMessage);
        progressBar = rootView.findViewById(R.id.progressBar);
        buttonChangePassword = rootView.findViewById(R.id.buttonChangePassword);

        // Views are bound first because the click listeners and initView both use the fields
        // assigned above.
        initButtonCallBack();
        initView();
    }

    private void initView() {
        textViewErrorMessage.setText("");
        progressBar.setVisibility(View.INVISIBLE);
        editTextPassword.requestFocus();
        // The password field gets focus and the keyboard so the user can type at once.
        openKeyboard(editTextPassword);
    }

    private void initButtonCallBack() {
        Button buttonBack;
        buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismissing so it does not stay open over the
                // screen below.
                closeKeyboard(rootView);
                dismiss();
            }
        });

        buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonResetClicked();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: empty password, then empty confirmation,
     * then mismatch, so only one red message shows.
     */
    private void onButtonResetClicked() {
        GlobalData gd = GlobalData.getInstance();

        String newPass = editTextPassword.getText().toString();
        String confirmPassword = editTextConfirmPassword.getText().toString();

        if (newPass.isEmpty()) {
            textViewErrorMessage.setTextColor(Color.RED);
            textViewErrorMessage.setText(R.string.the_password_can_not_be_empty);
            return;
        }

        if (confirmPassword.isEmpty()) {
            textViewErrorMessage.setTextColor(Color.RED);
            textViewErrorMessage.setText(R.string.the_confirm_password_can_not_be_empty);
            return;
        }

        if (!newPass.equals(confirmPassword)) {
            textViewErrorMessage.setTextColor(Color.RED);
            textViewErrorMessage.setText(R.string.the_password_and_confirm_password_must_be_save);
            return;
        }

        // Clears any old message and disables the button until a reply or error arrives, so a
        // second tap cannot send another request.
        startUILoading();

        // request
        HttpResetPassword httpResetPassword = new HttpResetPassword();
        httpResetPassword.setChangePasswordToken(changePasswordToken);
        httpResetPassword.setPassword(newPass);

        // The request object is serialised with the shared Gson instance and posted as a JSON
        // body.
        String json = gd.gson.toJson(httpResetPassword);

        HttpPost request = new HttpPost();
        request.isJson = true;
        request.request("reset-password", json);
        request.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultString) {
                try {
                    stopUILoading();
                    textViewErrorMessage.setTextColor(Color.BLACK);
                    // The server replies with a code string: "0" shows a connection failure, "-1"
                    // an expired link, "-2" an unknown account and "1" success. Any other value
                    // leaves the message blank, because startUILoading cleared it.
                    if (resultString.equals("0")) {
                        textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                        return;
                    } else if (resultString.equals("-1")) {
                        textViewErrorMessage.setText(R.string.password_reset_link_already_expire);
                        return;
                    } else if (resultString.equals("-2")) {
                        textViewErrorMessage.setText(R.string.user_account_not_found);
                        return;
                    } else if (resultString.equals("1")) {
                        textViewErrorMessage.setText(R.string.successfully_changed_the_password);
                        return;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        request.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    textViewErrorMessage.setTextColor(Color.RED);
                    // Unlike the reply codes, a transport error is shown in red with a general
                    // failure message, and the button is enabled again for another try.
                    textViewErrorMessage.setText(getString(R.string.change_password_failed));
                    stopUILoading();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    void startUILoading() {
        textViewErrorMessage.setText("");
        progressBar.setVisibility(View.VISIBLE);
        buttonChangePassword.setEnabled(false);
    }

    /**
     * Leaves the message text alone so the outcome stays visible once loading ends.
     */
    void stopUILoading() {
        progressBar.setVisibility(View.INVISIBLE);
        buttonChangePassword.setEnabled(true);
    }

    public void setChangePasswordToken(String changePasswordToken) {
        this.changePasswordToken = changePasswordToken;
    }
}
