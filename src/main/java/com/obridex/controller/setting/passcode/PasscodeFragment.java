/*
 * A dialog for setting a four-digit passcode, or for removing the stored one when isRemovePasscode
 * is true. Text watchers on two phone-type fields feed didPasscode1KeyPress and
 * didPasscode2KeyPress, and each of these shows the entered length as up to four black dots. In
 * create mode, a full first entry slides the first panel out and the second panel in, and
 * isAnimating blocks all input until the slide ends. A second entry that matches the first is then
 * saved through addPasscode. In remove mode, the first entry is compared with GlobalData's stored
 * passcode, and removePasscode clears it on a match.
 */
package com.obridex.controller.setting.passcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obridex.Constant.SaveKey;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.MySharePreferences;
import com.obridex.model.GlobalData;

public class PasscodeFragment extends BaseFragment{

    View rootView;

    private View viewPasscode1;
    private View viewPasscode2;
    private ImageView imageViewColorDot1A,imageViewColorDot1B,imageViewColorDot1C,imageViewColorDot1D;
    private ImageView imageViewColorDot2A,imageViewColorDot2B,imageViewColorDot2C,imageViewColorDot2D;
    private TextView editTextPasscode1,editTextPasscode2;
    private TextView textViewPasscode1Error,textViewPasscode2Error;

    /**
     * Holds the last accepted text of each field, never more than four characters. A longer field
     * value leaves the previous value in place.
     */
    private String passcode1 = "",passcode2 = "";

    /**
     * Chooses the mode. False collects and confirms a new passcode; true checks the first entry
     * against the stored passcode and clears it. It is read only when the first entry reaches four
     * characters, so it must be set before the user finishes typing.
     */
    public boolean isRemovePasscode = false;

    /**
     * True from the start of the first panel's slide-out until the second panel's slide-in ends.
     * Both key handlers drop input while it is set.
     */
    private boolean isAnimating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_passcode, container, false);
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

        viewPasscode1 = rootView.findViewById(R.id.viewPasscode1);
        viewPasscode2 = rootView.findViewById(R.id.viewPasscode2);

        imageViewColorDot1A = rootView.findViewById(R.id.imageViewColorDot1A);
        imageViewColorDot1B = rootView.findViewById(R.id.imageViewColorDot1B);
        imageViewColorDot1C = rootView.findViewById(R.id.imageViewColorDot1C);
        imageViewColorDot1D = rootView.findViewById(R.id.imageViewColorDot1D);

        imageViewColorDot2A = rootView.findViewById(R.id.imageViewColorDot2A);
        imageViewColorDot2B = rootView.findViewById(R.id.imageViewColorDot2B);
        imageViewColorDot2C = rootView.findViewById(R.id.imageViewColorDot2C);
        imageViewColorDot2D = rootView.findViewById(R.id.imageViewColorDot2D);

        editTextPasscode1 = rootView.findViewById(R.id.editTextPasscode1);
        editTextPasscode2 = rootView.findViewById(R.id.editTextPasscode2);

        textViewPasscode1Error = rootView.findViewById(R.id.textViewPasscode1Error);
        textViewPasscode2Error = rootView.findViewById(R.id.textViewPasscode2Error);

        // Only the first panel starts visible; displayPasscode2 reveals the second panel once the
        // first entry is complete.
        viewPasscode2.setVisibility(View.INVISIBLE);
        textViewPasscode1Error.setText("");
        textViewPasscode2Error.setText("");

        // The first field gets focus up front so the forced keyboard below types into it.
        editTextPasscode1.requestFocus();

        initImageDot();
        initButtonCallBack();
        initEditText();

        // Forces the soft keyboard open so digits can be typed at once. closeKeyboard hides it
        // again before each dismiss.
        InputMethodManager inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void initEditText() {
        // The phone input type brings up a digit keypad. It does not limit length, so the key
        // handlers check length themselves.
        editTextPasscode1.setInputType(InputType.TYPE_CLASS_PHONE);
        editTextPasscode2.setInputType(InputType.TYPE_CLASS_PHONE);

        editTextPasscode1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Passes the whole current text rather than the single key, so deletions also
                // shrink the dot count.
                didPasscode1KeyPress(editable.toString());
            }
        });

        editTextPasscode2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                didPasscode2KeyPress(editable.toString());
            }
        });
    }

    /**
     * Tints all eight dots black and hides them, so an empty entry shows no dots.
     */
    private void initImageDot(){
        imageViewColorDot1A.setColorFilter(Color.BLACK);
        imageViewColorDot1A.setVisibility(View.INVISIBLE);
        imageViewColorDot1B.setColorFilter(Color.BLACK);
        imageViewColorDot1B.setVisibility(View.INVISIBLE);
        imageViewColorDot1C.setColorFilter(Color.BLACK);
        imageViewColorDot1C.setVisibility(View.INVISIBLE);
        imageViewColorDot1D.setColorFilter(Color.BLACK);
        imageViewColorDot1D.setVisibility(View.INVISIBLE);

        imageViewColorDot2A.setColorFilter(Color.BLACK);
        imageViewColorDot2A.setVisibility(View.INVISIBLE);
        imageViewColorDot2B.setColorFilter(Color.BLACK);
        imageViewColorDot2B.setVisibility(View.INVISIBLE);
        imageViewColorDot2C.setColorFilter(Color.BLACK);
        imageViewColorDot2C.setVisibility(View.INVISIBLE);
        imageViewColorDot2D.setColorFilter(Color.BLACK);
        imageViewColorDot2D.setVisibility(View.INVISIBLE);
    }

    private void initButtonCallBack(){
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard forced open in init before the dialog goes away.
                closeKeyboard();
                dismiss();
            }
        });
    }

    /**
     * Runs on every change to the first field. The dot display updates on each accepted edit, and
     * the mode-specific action runs once the stored text reaches four characters.
     */
    private void didPasscode1KeyPress(String text) {

        // Ignores edits made during the panel slide, so nothing is stored or compared until
        // displayPasscode2's animation ends.
        if (isAnimating){
            return;
        }

        // Text over four characters is not stored, so passcode1 keeps its last value. For example,
        // typing a fifth digit after 1234 leaves passcode1 as 1234 and the dots unchanged.
        if(text.length() <= 4){
            textViewPasscode1Error.setText("");
            passcode1 = text;
        }

        // Shows one dot per stored character. For example, a length of 2 shows dots A and B and
        // hides C and D.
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

        // Uses >=, so the action repeats on any later edit while passcode1 is still four
        // characters long.
        if(passcode1.length() >= 4){
            // Creating a passcode: slide over to the confirmation step
            if (!isRemovePasscode){
                hidePasscode1();
                displayPasscode2();
            }else {
                // Removal needs an exact string match with the stored passcode. On a mismatch the
                // field keeps its text, and each further edit repeats the comparison while
                // passcode1 stays at four characters.
                if (GlobalData.getInstance().localData.passcode.equals(passcode1)){
                    removePasscode();
                    // The listener is optional; the passcode has already been cleared either way.
                    if (onUpdatedListener != null){
                        onUpdatedListener.onUpdated();
                    }
                    closeKeyboard();
                    dismiss();
                }else{
                    textViewPasscode1Error.setText(R.string.passcode_is_not_correct);
                }
            }
        }
    }

    /**
     * Same dot handling as the first field. When the text is exactly four characters, it is
     * compared with passcode1, and the passcode is saved only when the two match.
     */
    private void didPasscode2KeyPress(String text) {

        if (isAnimating){
            return;
        }

        // Any edit of four or fewer characters clears a previous mismatch error before the new
        // text is checked.
        if(text.length() <= 4){
            textViewPasscode2Error.setText("");
            passcode2 = text;
        }

        if(passcode2.length() >= 1){
            imageViewColorDot2A.setVisibility(View.VISIBLE);
        }else{
            imageViewColorDot2A.setVisibility(View.INVISIBLE);
        }
        if(passcode2.length() >= 2){
            imageViewColorDot2B.setVisibility(View.VISIBLE);
        }else{
            imageViewColorDot2B.setVisibility(View.INVISIBLE);
        }
        if(passcode2.length() >= 3){
            imageViewColorDot2C.setVisibility(View.VISIBLE);
        }else{
            imageViewColorDot2C.setVisibility(View.INVISIBLE);
        }
        if(passcode2.length() >= 4){
            imageViewColorDot2D.setVisibility(View.VISIBLE);
        }else{
            imageViewColorDot2D.setVisibility(View.INVISIBLE);
        }

        // Fires only at exactly four characters. A mismatch leaves the typed text in the field
        // with an error shown, and nothing is saved.
        if(passcode2.length() == 4){
            // Exact string comparison against the four-character value whose completion started
            // the slide.
            if (!passcode1.equals(passcode2)){
                textViewPasscode2Error.setText(R.string.the_password_is_different);
                return;
            }
            textViewPasscode2Error.setText("");
            addPasscode();
            if (onCreatedListener != null){
                onCreatedListener.onCreated();
            }
            closeKeyboard();
            dismiss();
        }
    }

    /**
     * Sets the HAS_PASSCODE flag through the shared-preferences editor and saves the confirmed
     * value in GlobalData's local data.
     */
    private void addPasscode(){
        MySharePreferences.getInstance().getEditor().putBoolean(SaveKey.HAS_PASSCODE, true);
        GlobalData.getInstance().localData.passcode = passcode2;
        GlobalData.getInstance().saveLocalData();
    }

    /**
     * Reverses addPasscode: sets the flag to false and replaces the stored passcode with an empty
     * string.
     */
    private void removePasscode(){
        MySharePreferences.getInstance().getEditor().putBoolean(SaveKey.HAS_PASSCODE, false);
        GlobalData.getInstance().localData.passcode = "";
        GlobalData.getInstance().saveLocalData();
    }

    /**
     * Uses the second field's window token. Both fields sit in the same dialog window, so this
     * hides the keyboard in either mode.
     */
    private void closeKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) mainActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editTextPasscode2.getWindowToken(), 0);
    }

    private void hidePasscode1(){
        // Set before the slide starts and cleared only in displayPasscode2's end callback, so this
        // method must always be paired with displayPasscode2 or input stays blocked.
        isAnimating = true;
        float x = viewPasscode1.getTranslationX();
        float y = viewPasscode1.getTranslationY();

        float screenWidth = GlobalData.getInstance().screenWidth;

        // Slides horizontally from the current x translation to one screen width to the left,
        // keeping y fixed.
        TranslateAnimation animation = new TranslateAnimation(x, -1 * screenWidth, y, y);
        animation.setDuration(700);
        // Keeps the panel drawn off-screen after the 700 ms animation, because its layout position
        // is never moved.
        animation.setFillAfter(true);

        viewPasscode1.setAnimation(animation);
    }

    private void displayPasscode2(){
        float screenWidth = GlobalData.getInstance().screenWidth;
        float y = 0f;

        viewPasscode2.setVisibility(View.VISIBLE);
        // Slides in from one screen width to the right to the panel's layout position. It takes
        // the same 700 ms as the outgoing panel, so both move together.
        TranslateAnimation animation = new TranslateAnimation(screenWidth, 0, y, y);
        animation.setDuration(700);

        // No fill-after is needed because the end point is the view's own layout position.
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Re-enables input, then moves focus and the keyboard to the confirmation field
                // once it is in place.
                isAnimating = false;
                editTextPasscode2.requestFocus();
                InputMethodManager mgr = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(editTextPasscode2, InputMethodManager.SHOW_IMPLICIT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        viewPasscode2.setAnimation(animation);
    }
}
