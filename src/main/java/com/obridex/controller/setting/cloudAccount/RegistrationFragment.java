/*
 * Registers a new cloud account through a chain of asynchronous steps, each starting the next from
 * its success callback. registerUser requires a positive local vipCode and valid fields.
 * verifyEmailAvailable then asks "is-email-found", verifyDeviceId fetches a device id from
 * "get-device-id" only when none is stored, and sendRegistrationToServer posts a User built from
 * local VIP data to "register-user". On status 1, the returned token and device id are saved to
 * the shared LocalData, the optional completion listener runs, the settings list label refreshes
 * and the fragment dismisses. startUILoading locks the form before the chain, and most failure
 * branches call stopUILoading.
 */
package com.obridex.controller.setting.cloudAccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.MyUtils;
import com.obridex.library.http.HttpPost;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.User;
import com.obridex.object.httpObject.HttpGetDeviceId;
import com.obridex.object.httpObject.HttpRegistration;
import com.obridex.object.httpObject.HttpRegistrationResponse;

import java.util.Date;

public class RegistrationFragment extends BaseFragment {
    View rootView;
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    /**
     * Lets the registration callback dismiss this fragment explicitly from inside the anonymous
     * listener.
     */
    RegistrationFragment registrationFragment = this;
    private GlobalData globalData = GlobalData.getInstance();
    private LocalData localData = GlobalData.getInstance().localData;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private EditText editTextConfirmPassword;
    private TextView textViewErrorMessage;
    private Button buttonRegister;
    private ProgressBar progressBar;
    /**
     * Set by registerUser and read later by the asynchronous steps, so the request and the saved
     * localData use these values rather than whatever the fields hold by then.
     */
    private String email = "";
    private String password = "";
    private String confirmPassword = "";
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
        rootView = inflater.inflate(R.layout.fragment_registration, container, false);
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
        editTextPassword = rootView.findViewById(R.id.editTextPassword);
        editTextConfirmPassword = rootView.findViewById(R.id.editTextConfirmPassword);
        textViewErrorMessage = rootView.findViewById(R.id.textViewErrorMessage);
        progressBar = rootView.findViewById(R.id.progressBar);
        initButtonCallBack();
        initView();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard(rootView);
                dismiss();
            }
        });

        buttonRegister = rootView.findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });
    }

    private void initView() {
        editTextEmail.setText(localData.email);
        textViewErrorMessage.setText("");
        progressBar.setVisibility(View.INVISIBLE);
        // Focuses the email field and opens the keyboard as soon as the form is built.
        editTextEmail.requestFocus();
        openKeyboard(editTextEmail);
    }

    private void registerUser() {
        // Registration is gated on a positive local VIP code: a value of 0 or below shows
        // displayVip, and nothing is validated or sent.
        if (localData.vipCode <= 0) {
            displayVip();
            return;
        }

        email = editTextEmail.getText().toString().trim();
        // Passwords are not trimmed, so a trailing space must be typed in both fields.
        password = editTextPassword.getText().toString();
        confirmPassword = editTextConfirmPassword.getText().toString();

        if (email.isEmpty()) {
            textViewErrorMessage.setText(R.string.the_email_address_can_not_be_empty);
            return;
        }

        if (password.isEmpty()) {
            textViewErrorMessage.setText(R.string.the_password_can_not_be_empty);
            return;
        }
        if (confirmPassword.isEmpty()) {
            textViewErrorMessage.setText(R.string.the_confirm_password_can_not_be_empty);
            return;
        }
        // Exact, case-sensitive comparison: "abc" against "Abc" stops here with the mismatch
        // message.
        if (!password.equals(confirmPassword)) {
            textViewErrorMessage.setText(R.string.the_password_and_confirm_password_must_be_save);
            return;
        }

        // The form stays locked from here until a branch of the chain calls stopUILoading or the
        // fragment closes.
        startUILoading();
        verifyEmailAvailable();
    }

    private void verifyEmailAvailable() {
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        // The body is the bare trimmed email string, not a serialized object.
        httpPost.request("is-email-found", email);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultString) {
                try {
                    // Only the exact reply "1" means taken; any other reply, such as "0" or an
                    // empty string, moves on to the device id step.
                    if (resultString.equals("1")) {
                        textViewErrorMessage.setText(R.string.the_email_has_been_taken);
                        stopUILoading();
                    } else {
                        verifyDeviceId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    textViewErrorMessage.setText(result);
                    stopUILoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void verifyDeviceId() {
        // A stored id skips the request and registers directly; localData.deviceId must not be
        // null for this check.
        if (localData.deviceId.isEmpty()) {

            HttpGetDeviceId httpGetDeviceID = new HttpGetDeviceId();
            // The request carries the platform from MyUtils plus the stored device token and
            // advertising id.
            httpGetDeviceID.setPlatform(MyUtils.getCurrentDeviceType(getContext()));
            httpGetDeviceID.setDeviceToken(globalData.localData.deviceToken);
            httpGetDeviceID.setAdvertisingId(globalData.localData.advertisingId);
            String dataString = globalData.gson.toJson(httpGetDeviceID);
            HttpPost httpPost = new HttpPost();
            httpPost.isJson = true;
            httpPost.request("get-device-id", dataString);
            httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
                @Override
                public void onSuccess(String resultString) {
                    try {
                        // An empty reply is treated as a failed connection, since it cannot serve
                        // as a device id.
                        if (resultString.isEmpty()) {
                            textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                            stopUILoading();
                        } else {
                            // Saved before registering, so the id is kept even if registration
                            // fails and later attempts skip this request.
                            globalData.localData.deviceId = resultString;
                            globalData.saveLocalData();
                            sendRegistrationToServer();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
                @Override
                public void onError(String result) {
                    try {
                        textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                        stopUILoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } else {
            sendRegistrationToServer();
        }
    }

    void sendRegistrationToServer() {
        // One Date is used for both timestamps, so the created and updated times match exactly.
        final Date now = new Date();

        final User user = new User();
        user.setCreatedAt(now);
        user.setUpdatedAt(now);
        user.setEmail(email);
        user.setPassword(password);
        // Token and user id are sent blank and coin starts at 0. The VIP code, activation code and
        // expiry come from localData, but the type is always "NONE" rather than localData.vipType.
        user.setCoin(0);
        user.setVip(localData.vipCode);
        user.setToken("");
        user.setUserId("");
        user.setActivationCode(localData.activationCode);
        user.setVipExpiryDate(new Date(localData.vipExpiryDate));
        user.setVipType("NONE");

        HttpRegistration httpRegistration = new HttpRegistration();
        httpRegistration.setDeviceId(localData.deviceId);
        httpRegistration.setUser(user);
        String dataString = globalData.gson.toJson(httpRegistration);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("register-user", dataString);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultString) {
                try {
                    // An empty body is a connection failure. Otherwise the loading state and
                    // keyboard are cleared before the reply is parsed, so this happens whatever
                    // status comes back.
                    if (resultString.isEmpty()) {
                        textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                        stopUILoading();
                    } else {
                        textViewErrorMessage.setText("");
                        stopUILoading();
                        closeKeyboard(rootView);
                        HttpRegistrationResponse httpRegistrationResponse = globalData.gson.fromJson(resultString, HttpRegistrationResponse.class);
                        if (httpRegistrationResponse != null) {
                            // Status 1 is success. Any other status is reported as an email
                            // already taken, and a reply that parses to null is reported as a
                            // connection failure.
                            if (httpRegistrationResponse.getStatus() == 1) {
                                localData.token = httpRegistrationResponse.getToken();
                                // The device id from the response replaces the one sent, and the
                                // typed email becomes the prefill for the login screen.
                                localData.deviceId = httpRegistrationResponse.getDeviceId();
                                localData.email = email;
                                localData.isSyncAllowed = true;
                                globalData.saveLocalData();

                                // The listener runs before this dismiss. From LoginFragment it
                                // opens the cloud account view and dismisses the login screen, so
                                // both screens close.
                                if (onCompletedListener != null) {
                                    onCompletedListener.onCompleted();
                                }
                                if (globalData.settingListFragment != null) {
                                    globalData.settingListFragment.updateLoginLabel();
                                }
                                registrationFragment.dismiss();
                            } else {
                                textViewErrorMessage.setText(R.string.the_email_has_been_taken);
                            }
                        } else {
                            textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                        }
                    }

                } catch (Exception e) {
                    // A body Gson cannot parse lands here and restores the form with the generic
                    // message.
                    e.printStackTrace();
                    textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                    stopUILoading();
                }
            }
        });

        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String result) {
                try {

                    // The error text from HttpPost is not shown; every transport failure gets the
                    // same generic message.
                    textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                    stopUILoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Clears the previous error and locks the register button while a request chain runs.
     */
    void startUILoading() {
        textViewErrorMessage.setText("");
        progressBar.setVisibility(View.VISIBLE);
        buttonRegister.setEnabled(false);
    }

    /**
     * Leaves the error message untouched, so a message set just before this call stays visible.
     */
    void stopUILoading() {
        progressBar.setVisibility(View.INVISIBLE);
        buttonRegister.setEnabled(true);
    }

    // ******************************************** // LISTENER ******************************************** //

    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
        // Optional; runs only after a status 1 registration has been saved.
        this.onCompletedListener = onCompletedListener;
    }
}
