/*
 * Lets the user enter a referral code (another device id), submit it to the server, and get a coin
 * when the server accepts it. init binds the views, shows any stored code, locks the form if one
 * is already registered, wires the back, submit and share-page handlers, forces typed text to
 * upper case, and asks the server through get-device which code this device already has.
 * registerCode posts this device's id and the entered code as JSON to share-device-id and turns
 * the reply into a message; on acceptance successful() updates and saves localData, locks the form
 * and calls OnCompletedListener. setOpenFromLink, called before the view is created, makes init
 * fill in and submit a code on its own.
 */
package com.obridex.controller.setting.friendReferral;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.obridex.model.LocalData;
import com.obridex.object.Device;
import com.obridex.object.httpObject.HttpShareDeviceId;

public class EnterCodeFragment extends BaseFragment {

    View rootView;

    /**
     * Shared app state; every change made here is persisted with GlobalData.saveLocalData.
     */
    LocalData localData = GlobalData.getInstance().localData;

    private OnCompletedListener onCompletedListener;


    private EditText editTextSharingCode;
    private TextView textViewErrorMessage;
    private ProgressBar progressBar;
    private TextView textViewFacebookShare;

    private Button buttonSubmit;

    /**
     * Holds the upper-cased text last written to the field; the watcher compares against it to
     * stop re-entry, and registerCode sends it.
     */
    String sharedByDeviceId = "";

    /**
     * One-shot flag read in init to submit the code passed through setOpenFromLink.
     */
    private boolean isOpenFromLink = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_enter_code, container, false);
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

    private void init (){
        editTextSharingCode = rootView.findViewById(R.id.editTextSharingCode);
        textViewErrorMessage = rootView.findViewById(R.id.textViewErrorMessage);
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewFacebookShare = rootView.findViewById(R.id.textViewFacebookShare);
        buttonSubmit = rootView.findViewById(R.id.buttonSubmit);

        textViewErrorMessage.setText("");
        progressBar.setVisibility(View.INVISIBLE);

        // The watcher is attached later in init, so this setText does not change sharedByDeviceId.
        editTextSharingCode.setText(localData.sharedByDeviceId);

        initView();
        initButtonCallBack();
        initEditText();
        initDevice();

        // The flag is cleared first so a later view creation does not submit again; setText goes
        // through the watcher, which upper-cases the code before registerCode reads the field.
        if (isOpenFromLink){
            isOpenFromLink = false;
            editTextSharingCode.setText(sharedByDeviceId);
            registerCode();
        }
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

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerCode();
            }
        });

        textViewFacebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If no app can open the page, the exception is swallowed and nothing happens.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://fanpage.example/app-page")));
                } catch (ActivityNotFoundException e) {}
            }
        });

    }

    private void initEditText() {
        editTextSharingCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below re-enters this callback; on that second pass the text already
                // equals sharedByDeviceId, so it returns. For example, typing "ab" stores "AB",
                // rewrites the field, returns on re-entry, and the cursor is moved to the end.
                if (sharedByDeviceId.equals(s.toString().toUpperCase())){
                    return;
                }
                sharedByDeviceId = s.toString().toUpperCase();
                editTextSharingCode.setText(sharedByDeviceId);
                editTextSharingCode.setSelection(sharedByDeviceId.length());
            }
        });
    }

    private void registerCode(){
        // An empty field shows an error and sends no request.
        sharedByDeviceId = editTextSharingCode.getText().toString();
        if (sharedByDeviceId == null || sharedByDeviceId.isEmpty()){
            textViewErrorMessage.setText(R.string.the_code_can_not_empty);
            return;
        }
        sharedByDeviceId = sharedByDeviceId.toUpperCase();
        textViewErrorMessage.setText("");
        progressBar.setVisibility(View.VISIBLE);

        // 1: share thanh cong
        // -3: không tự share cho bản thân
        HttpShareDeviceId httpShareDeviceId = new HttpShareDeviceId();
        // The body pairs this device's id with the entered code and is serialized with
        // GlobalData's Gson.
        httpShareDeviceId.setCurrentDeviceId(localData.deviceId);
        httpShareDeviceId.setSharedByDeviceId(sharedByDeviceId);

        String jsonData = GlobalData.getInstance().gson.toJson(httpShareDeviceId);

        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("share-device-id", jsonData);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(final String stringResponse) {
                try {
                    // The spinner is hidden before the reply is checked, whatever the outcome.
                    progressBar.setVisibility(View.INVISIBLE);
                    // The reply is compared as a raw string; any value other than "1" or "-3" is
                    // shown as a nonexistent code.
                    if (stringResponse.equals("1")) {
                        textViewErrorMessage.setText(R.string.successfully_register_the_code);
                        successful();
                    } else if (stringResponse.equals("-3")){
                        textViewErrorMessage.setText(R.string.share_code_yourself);
                    } else {
                        textViewErrorMessage.setText(R.string.the_code_is_not_exist);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String stringResponse) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    // Any transport or server error shows a generic retry message and leaves the
                    // form enabled for another try.
                    textViewErrorMessage.setText(R.string.connection_failed_please_try_later);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    private void initDevice(){
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        // Sends this device's id; a parsed reply replaces the locally stored code, is saved, and
        // re-runs initView so the form locks if a code is registered. Errors are ignored and local
        // state stays as it was.
        httpPost.request("get-device", localData.deviceId);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(final String stringResponse) {
                try {
                    Device device = GlobalData.getInstance().gson.fromJson(stringResponse, Device.class);
                    if (device != null) {
                        localData.sharedByDeviceId = device.getRegisteredDeviceId();
                        GlobalData.getInstance().saveLocalData();
                        initView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String stringResponse) {

            }
        });
    }

    private void initView(){
        // Only locks the form; an empty stored code leaves the field and button as they are.
        if (!localData.sharedByDeviceId.isEmpty()){
            editTextSharingCode.setText(localData.sharedByDeviceId);
            editTextSharingCode.setEnabled(false);
            buttonSubmit.setEnabled(false);
            textViewErrorMessage.setText(R.string.share_code_completed);
        }
    }


    private void successful() {
        // The coin is added locally only after the server accepts the code; the stored code
        // becomes the submitted upper-cased value before saving.
        localData.coin++;
        localData.sharedByDeviceId = sharedByDeviceId;
        GlobalData.getInstance().saveLocalData();
        if (onCompletedListener != null) {
            onCompletedListener.onCompleted();
        }
        editTextSharingCode.setEnabled(false);
        buttonSubmit.setEnabled(false);
    }


    /**
     * Must be called before onCreateView, because init reads the flag only there.
     */
    public void setOpenFromLink(boolean isOpenFromLink, String deviceId){
        this.isOpenFromLink = isOpenFromLink;
        this.sharedByDeviceId = deviceId;
    }


    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }


    /**
     * Called once a submitted code has been accepted and saved.
     */
    public interface OnCompletedListener {
        void onCompleted();
    }


}
