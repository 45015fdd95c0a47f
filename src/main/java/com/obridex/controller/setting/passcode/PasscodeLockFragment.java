/*
 * A lock dialog that dismisses itself only after a biometric success or after the stored
 * four-digit passcode is typed; it is also set non-cancelable. On each resume it starts a
 * biometric prompt, unless the IS_TOUCH_ID_OFF preference is true, in which case it goes straight
 * to passcode entry. There are two prompt setups. The automatic one from onResume falls back to
 * the passcode keyboard on error or rejection. The one behind the Touch ID button reports problems
 * in a toast instead.
 */
package com.obridex.controller.setting.passcode;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.obridex.Constant.SaveKey;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.MySharePreferences;
import com.obridex.model.GlobalData;

import java.util.concurrent.Executor;

public class PasscodeLockFragment extends BaseFragment{

    View rootView;

    /**
     * Lets the biometric callbacks reach the fragment, since this inside them means the callback
     * object.
     */
    PasscodeLockFragment passcodeLockFragment = this;

    private ImageView imageViewColorDot1A,imageViewColorDot1B,imageViewColorDot1C,imageViewColorDot1D;
    private TextView editTextPasscode1;
    private View viewPasscode1;
    private View viewBackground;

    private TextView textViewPasscode1Error;

    /**
     * Last accepted entry. The key handler cuts longer text back, so this never holds more than
     * four characters.
     */
    private String passcode1 = "";

    /**
     * Replaced on every initTouchId or openTouchId call, each of which builds a new prompt with
     * its own callback.
     */
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_passcode_lock, container, false);
        init();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Biometrics are on unless the flag was saved as true; a missing key reads as false.
        boolean isTouchIdOff = MySharePreferences.getInstance().getSharedPreferences().getBoolean(SaveKey.IS_TOUCH_ID_OFF, false);
        if(isTouchIdOff == false) {
            // Posting defers the prompt until the view's message queue runs it, after onResume has
            // returned. Because it sits in onResume, the prompt starts again on every resume.
            rootView.post(new Runnable() {
                public void run() {
                    initTouchId();
                }
            });
        }
        else{
            displayPasscode();
        }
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

        viewPasscode1 = rootView.findViewById(R.id.viewPasscode1);

        imageViewColorDot1A = rootView.findViewById(R.id.imageViewColorDot1A);
        imageViewColorDot1B = rootView.findViewById(R.id.imageViewColorDot1B);
        imageViewColorDot1C = rootView.findViewById(R.id.imageViewColorDot1C);
        imageViewColorDot1D = rootView.findViewById(R.id.imageViewColorDot1D);

        editTextPasscode1 = rootView.findViewById(R.id.editTextPasscode1);

        textViewPasscode1Error = rootView.findViewById(R.id.textViewPasscode1Error);

        textViewPasscode1Error.setText("");

        editTextPasscode1.requestFocus();

        initButtonCallBack();
        initEditText();
        initImageDot();

        // Non-cancelable, so back presses and outside taps cannot close the lock; only the dismiss
        // calls in the success paths do.
        setCancelable(false);
    }

    private void initImageDot(){
        imageViewColorDot1A.setColorFilter(Color.BLACK);
        imageViewColorDot1A.setVisibility(View.INVISIBLE);
        imageViewColorDot1B.setColorFilter(Color.BLACK);
        imageViewColorDot1B.setVisibility(View.INVISIBLE);
        imageViewColorDot1C.setColorFilter(Color.BLACK);
        imageViewColorDot1C.setVisibility(View.INVISIBLE);
        imageViewColorDot1D.setColorFilter(Color.BLACK);
        imageViewColorDot1D.setVisibility(View.INVISIBLE);
    }

    private void initButtonCallBack(){
        // Lets the user switch between unlock methods by hand.
        Button buttonPasscode = rootView.findViewById(R.id.buttonPasscode);
        buttonPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayPasscode();
            }
        });
        Button buttonTouchID = rootView.findViewById(R.id.buttonTouchID);
        buttonTouchID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTouchId();
            }
        });
        viewBackground = rootView.findViewById(R.id.viewBackground);
        // A tap on the background only hides the keyboard and unlocks nothing.
        viewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
            }
        });
    }

    private void initEditText() {
        // Brings up a digit keypad; length is enforced by didPasscode1KeyPress.
        editTextPasscode1.setInputType(InputType.TYPE_CLASS_PHONE);

        editTextPasscode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Passes the full text, so deletions also reduce the dots.
                didPasscode1KeyPress(editable.toString());
            }
        });
    }

    /**
     * Automatic prompt started from onResume. Any error, including the negative button labelled to
     * use the app passcode, and any rejected biometric both open passcode entry.
     */
    private void initTouchId(){
        // Main-thread executor, so the callbacks can touch views and dismiss directly.
        executor = ContextCompat.getMainExecutor(mainActivity);
        biometricPrompt = new BiometricPrompt(mainActivity, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                displayPasscode();
            }
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                passcodeLockFragment.dismiss();
            }
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                displayPasscode();
            }
        });
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
        .setTitle(getString(R.string.touch_id_or_face_id))
        .setSubtitle(getString(R.string.login_using_your_face_id))
        .setNegativeButtonText(getString(R.string.use_app_passcode))
        .build();
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Prompt behind the Touch ID button, with the same text as initTouchId. Errors and rejections
     * show a toast instead of opening passcode entry.
     */
    private void openTouchId(){
        executor = ContextCompat.getMainExecutor(mainActivity);
        biometricPrompt = new BiometricPrompt(mainActivity, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Appends the library's error text after the localized prefix.
                Toast.makeText(mainActivity, getString(R.string.authentication_error) + ": " + errString, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                passcodeLockFragment.dismiss();
            }
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(mainActivity, getString(R.string.authentication_failed), Toast.LENGTH_SHORT).show();
            }
        });
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.touch_id_or_face_id))
                .setSubtitle(getString(R.string.login_using_your_face_id))
                .setNegativeButtonText(getString(R.string.use_app_passcode))
                .build();
        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Text over four characters is cut back here. Setting the field to its first four characters
     * re-runs this handler through the watcher, which then draws the dots and checks that shorter
     * text. For example, 12345 becomes 1234 and is checked as 1234.
     */
    private void didPasscode1KeyPress(String text) {

        if(text.length() <= 4){
            textViewPasscode1Error.setText("");
            passcode1 = text;
        }else{
            editTextPasscode1.setText(text.substring(0,4));
            // Returns so the too-long text is never shown or checked; the nested call has already
            // handled the cut text.
            return;
        }

        // One dot per character. For example, a length of 3 shows A, B and C and hides D.
        if(passcode1.length() >= 1){
            imageViewColorDot1A.setVisibility(View.VISIBLE);
        }else{
            imageViewColorDot1A.setVisibility(View.INVISIBLE);
        }
        if(passcode1.length() >= 2){
            imageViewColorDot1B.setVisibility(View.VISIBLE);
        }else{
            imageViewColorDot1B.setVisibility(View.INVISIBLE);
        }
        if(passcode1.length() >= 3){
            imageViewColorDot1C.setVisibility(View.VISIBLE);
        }else{
            imageViewColorDot1C.setVisibility(View.INVISIBLE);
        }
        if(passcode1.length() >= 4){
            imageViewColorDot1D.setVisibility(View.VISIBLE);
        }else{
            imageViewColorDot1D.setVisibility(View.INVISIBLE);
        }

        if(passcode1.length() == 4){
            // Exact string comparison with the stored passcode. A wrong entry stays in the field
            // with an error; deleting a digit clears the error, and reaching four characters again
            // repeats the check.
            if (GlobalData.getInstance().localData.passcode.equals(passcode1)){
                closeKeyboard();
                dismiss();
            }else{
                textViewPasscode1Error.setText(R.string.passcode_is_not_correct);
            }
        }
    }

    /**
     * Uses the passcode field's window token. Both the background tap and the success path call
     * this.
     */
    private void closeKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editTextPasscode1.getWindowToken(), 0);
    }

    /**
     * Focuses the field and forces the keyboard up. Called from the Passcode button, from onResume
     * when biometrics are off, and from initTouchId's fallbacks.
     */
    private void displayPasscode(){
        editTextPasscode1.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editTextPasscode1, InputMethodManager.SHOW_FORCED);
    }
}
