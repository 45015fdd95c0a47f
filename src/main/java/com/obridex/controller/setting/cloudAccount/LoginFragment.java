/*
 * Signs a user in to the cloud account. loginUser checks that the email and password are not
 * empty, then posts them with the stored device id as JSON to "login" and hands the parsed User to
 * onSuccess. onSuccess reconciles the VIP state between server and device, saves the returned
 * token and email in the LocalData shared through GlobalData, notifies the optional listener and
 * dismisses. While a request is pending the progress bar shows and the login button is disabled,
 * and each failure path shown restores both.
 */
package com.obridex.controller.setting.cloudAccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.http.HttpPost;
import com.obridex.library.http.HttpUtils;
import com.obridex.model.AppSetting;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.User;
import com.obridex.object.httpObject.HttpLogin;
import com.obridex.object.httpObject.HttpUpdateVip;

import java.util.Date;

public class LoginFragment extends BaseFragment {
    View rootView;
    /**
     * Explicit self reference for the anonymous listeners: inside an HttpPost.OnSuccessListener,
     * an unqualified onSuccess(user) would resolve to the listener's own onSuccess(String) and not
     * compile.
     */
    LoginFragment loginFragment = this;
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    /**
     * These are read from GlobalData when the fragment is constructed, and writes through them
     * change those shared objects; only the login success path calls saveLocalData.
     */
    private GlobalData globalData = GlobalData.getInstance();
    private LocalData localData = GlobalData.getInstance().localData;
    private AppSetting appSetting = GlobalData.getInstance().appSetting;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private TextView textViewErrorMessage;
    private Button buttonLogin;
    private ProgressBar progressBar;
    private String email = "";
    private String password = "";
    private OnLoginSuccessListener onLoginSuccessListener;
    private OnRegistrationDoneListener onRegistrationDoneListener;
    private View viewBackground;

    public interface OnLoginSuccessListener {
        void onLoginSuccess();
    }

    public interface OnRegistrationDoneListener {
        void onRegistrationDone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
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
        textViewErrorMessage = rootView.findViewById(R.id.textViewErrorMessage);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Keeps the soft keyboard hidden when the screen opens; any exception is printed and
        // ignored so the buttons and fields are still set up.
        try {
            getLifecycleActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }catch (Exception e){
            e.printStackTrace();
        }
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

        buttonLogin = rootView.findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUser();
                closeKeyboard(rootView);
            }
        });

        Button buttonRegistration = rootView.findViewById(R.id.buttonRegistration);
        buttonRegistration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration opens on top of this screen. When it completes, this screen is
                // replaced by a CloudAccountViewFragment flagged for a full data sync and then
                // dismissed.
                RegistrationFragment fragment = new RegistrationFragment();
                fragment.setOnCompletedListener(new RegistrationFragment.OnCompletedListener() {
                    @Override
                    public void onCompleted() {
                        CloudAccountViewFragment fragment = new CloudAccountViewFragment();
                        fragment.setFullDataSyncNeeded(true);
                        fragment.show();
                        loginFragment.dismiss();
                    }
                });
                fragment.show();
            }
        });

        Button buttonForgotPassword = rootView.findViewById(R.id.buttonForgotPassword);
        buttonForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordFragment fragment = new ForgotPasswordFragment();
                fragment.show();
            }
        });

        viewBackground = rootView.findViewById(R.id.viewBackground);
        viewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard(rootView);
            }
        });
    }

    private void initView() {
        // Prefills the last email in localData, which loginUser sets on every attempt that passes
        // validation.
        editTextEmail.setText(localData.email);
        textViewErrorMessage.setText("");
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so showing it later does
        // not shift the form.
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void loginUser() {
        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        email = editTextEmail.getText().toString().trim();
        password = editTextPassword.getText().toString();

        // Checks stop at the first empty field, so only one message shows; with both fields empty,
        // only the email message appears.
        if (email.isEmpty()) {
            textViewErrorMessage.setText(R.string.the_email_address_can_not_be_empty);
            return;
        }

        if (password.isEmpty()) {
            textViewErrorMessage.setText(R.string.the_password_can_not_be_empty);
            return;
        }

        // Locks the form for the request, so a second tap cannot start another login until a
        // callback re-enables the button.
        progressBar.setVisibility(View.VISIBLE);
        buttonLogin.setEnabled(false);
        textViewErrorMessage.setText("");

        // send to server
        localData.email = email;
        // The email assigned just above stays in localData even if login fails. The request body
        // is the HttpLogin object serialized by the shared Gson.
        HttpLogin httpLogin = new HttpLogin();
        httpLogin.setDeviceId(localData.deviceId);
        httpLogin.setEmail(email);
        httpLogin.setPassword(password);
        String dataString = globalData.gson.toJson(httpLogin);
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("login", dataString);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultString) {
                try {
                    // A body Gson cannot parse as a User throws and shows the wrong-credentials
                    // message below; an empty body parses to null, which onSuccess reports the
                    // same way.
                    User user = globalData.gson.fromJson(resultString, User.class);
                    loginFragment.onSuccess(user);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        progressBar.setVisibility(View.INVISIBLE);
                        buttonLogin.setEnabled(true);
                        textViewErrorMessage.setText(R.string.email_or_password_not_correct);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    textViewErrorMessage.setText(result);
                    progressBar.setVisibility(View.INVISIBLE);
                    buttonLogin.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles a parsed login result. A null user means rejected credentials and restores the form;
     * otherwise localData ends up holding the server session and the larger VIP state.
     */
    public void onSuccess(User user) {
        if (user == null) {
            progressBar.setVisibility(View.INVISIBLE);
            buttonLogin.setEnabled(true);
            textViewErrorMessage.setText(R.string.email_or_password_not_correct);
            return;
        }
        // Keeps the earliest known creation time: server 800 against local 1000 lowers
        // appSetting.creationDate to 800, while a later server date leaves it unchanged.
        // getCreatedAt must not be null.
        if (user.getCreatedAt().getTime() < appSetting.creationDate) {
            appSetting.creationDate = user.getCreatedAt().getTime();
        }

        // The server VIP state is adopted only if both its code and its expiry are at least the
        // local ones. Server code 2 with expiry 700 against local 1 with 600 is adopted. Server 2
        // with 500 against local 1 with 600 fails on expiry, so the local values are kept and sent
        // to the server.
        if (user.getVip() >= localData.vipCode && user.getVipExpiryDate().getTime() >= localData.vipExpiryDate) {
            localData.vipCode = user.getVip();
            localData.activationCode = user.getActivationCode();
            localData.vipExpiryDate = user.getVipExpiryDate().getTime();
            localData.vipType = user.getVipType();

        } else {  // update vip to server
            user.setVip(localData.vipCode);
            user.setVipExpiryDate(new Date(localData.vipExpiryDate));
            // The update uses the token just returned by login, because localData.token is only
            // replaced further down.
            HttpUpdateVip httpUpdateVip = new HttpUpdateVip();
            httpUpdateVip.setToken(user.getToken());
            httpUpdateVip.setActivationCode(localData.activationCode);
            httpUpdateVip.setVip(localData.vipCode);
            httpUpdateVip.setExpiryDate(localData.vipExpiryDate);
            httpUpdateVip.setVipType(localData.vipType);
            final String dataString = globalData.gson.toJson(httpUpdateVip);
            HttpPost httpPost = new HttpPost();
            httpPost.isJson = true;
            httpPost.request("update-vip", dataString);
            // Only failure is handled. The body is queued through HttpUtils, and any existing
            // pending entry under "update-vip" is removed first.
            httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
                @Override
                public void onError(String result) {
                    try {
                        HttpUtils.removeExistingHttpPending("update-vip");
                        HttpUtils.addHttpDataPending("update-vip", dataString, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Both VIP branches reach this point. The session is stored, any pending "logout" entry
        // held by HttpUtils is cleared, and then the data is saved; the listener and menu refresh
        // run only after the save.
        localData.email = user.getEmail();
        localData.token = user.getToken();
        localData.isSyncAllowed = true;
        HttpUtils.removeExistingHttpPending("logout");
        globalData.saveLocalData();

        if (onLoginSuccessListener != null) {
            onLoginSuccessListener.onLoginSuccess();
        }

        if(globalData.menuFragment != null) {
            globalData.menuFragment.updateDayCount();
        }

        dismiss();
    }

    //********************************************// // LISTENER ******************************************** //

    public void setOnLoginSuccessListener(OnLoginSuccessListener onLoginSuccessListener) {
        // Optional; called after the session is saved and before this fragment dismisses.
        this.onLoginSuccessListener = onLoginSuccessListener;
    }

    public void setOnRegistrationDoneListener(OnRegistrationDoneListener onRegistrationDoneListener) {
        this.onRegistrationDoneListener = onRegistrationDoneListener;
    }
}
