/*
 * Runs a three-step passcode change in a dialog with no title: the user re-enters the current
 * passcode, types a new four-character one, then types it again to confirm. Each step has its own
 * panel, input, four indicator dots and error label. A TextWatcher on each input passes the text
 * to that step's handler, which caps it at four characters, shows one dot per character and acts
 * once exactly four are present. Between steps the finished panel slides out left while the next
 * slides in from the right, and the shared isAnimating flag makes all three handlers ignore input
 * until the incoming slide ends. On a confirmed match the passcode is stored, onCreatedListener
 * (if set) is notified, and the dialog closes.
 */
package com.obridex.controller.setting.passcode;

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

public class PasscodeChangeFragment extends BaseFragment {

    // -------------------------------------------------------------
    // MARK: - Private Variables
    // -------------------------------------------------------------

    View rootView;

    /**
     * One panel per step; only panel 0 starts visible, and panels 1 and 2 are revealed in order as
     * each earlier step completes.
     */
    private View viewPasscode0;
    private View viewPasscode1;
    private View viewPasscode2;

    /**
     * Four dots per step, A to D; dot N is visible exactly when that step's text has at least N
     * characters.
     */
    private ImageView imageViewColorDot0A, imageViewColorDot0B, imageViewColorDot0C, imageViewColorDot0D;
    private ImageView imageViewColorDot1A, imageViewColorDot1B, imageViewColorDot1C, imageViewColorDot1D;
    private ImageView imageViewColorDot2A, imageViewColorDot2B, imageViewColorDot2C, imageViewColorDot2D;

    private TextView editTextPasscode0, editTextPasscode1, editTextPasscode2;
    private TextView textViewPasscode0Error, textViewPasscode1Error, textViewPasscode2Error;

    /**
     * Latest accepted text for each step, never longer than four characters; passcode1 is kept so
     * step 2 can compare against it.
     */
    private String passcode0 = "";
    private String passcode1 = "";
    private String passcode2 = "";

    /**
     * Set to true when a panel starts sliding out and back to false only in the incoming panel's
     * onAnimationEnd, so keystrokes during the 700 ms transition are dropped by every handler.
     */
    private boolean isAnimating = false;

    // -------------------------------------------------------------
    // MARK: - Init
    // -------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title bar, and the layout is drawn with the app's
        // dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init() must run after this inflate, because every lookup it does goes through rootView.
        rootView = inflater.inflate(R.layout.fragment_passcode_change, container, false);
        // Wiring happens here rather than in onResume, so listeners are attached once per created
        // view.
        init();
        return rootView;
    }

    /**
     * These lifecycle overrides only forward to the superclass and hold no state of their own.
     */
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

    // -------------------------------------------------------------
    // MARK: - Init
    // -------------------------------------------------------------

    private void init() {
        // View
        viewPasscode0 = rootView.findViewById(R.id.viewPasscode0);
        viewPasscode1 = rootView.findViewById(R.id.viewPasscode1);
        viewPasscode2 = rootView.findViewById(R.id.viewPasscode2);

        // ImageView : Dot
        imageViewColorDot0A = rootView.findViewById(R.id.imageViewColorDot0A);
        imageViewColorDot0B = rootView.findViewById(R.id.imageViewColorDot0B);
        imageViewColorDot0C = rootView.findViewById(R.id.imageViewColorDot0C);
        imageViewColorDot0D = rootView.findViewById(R.id.imageViewColorDot0D);
        imageViewColorDot1A = rootView.findViewById(R.id.imageViewColorDot1A);
        imageViewColorDot1B = rootView.findViewById(R.id.imageViewColorDot1B);
        imageViewColorDot1C = rootView.findViewById(R.id.imageViewColorDot1C);
        imageViewColorDot1D = rootView.findViewById(R.id.imageViewColorDot1D);
        imageViewColorDot2A = rootView.findViewById(R.id.imageViewColorDot2A);
        imageViewColorDot2B = rootView.findViewById(R.id.imageViewColorDot2B);
        imageViewColorDot2C = rootView.findViewById(R.id.imageViewColorDot2C);
        imageViewColorDot2D = rootView.findViewById(R.id.imageViewColorDot2D);

        // TextView : Input
        editTextPasscode0 = rootView.findViewById(R.id.editTextPasscode0);
        editTextPasscode1 = rootView.findViewById(R.id.editTextPasscode1);
        editTextPasscode2 = rootView.findViewById(R.id.editTextPasscode2);

        // TextView : Error
        textViewPasscode0Error = rootView.findViewById(R.id.textViewPasscode0Error);
        textViewPasscode1Error = rootView.findViewById(R.id.textViewPasscode1Error);
        textViewPasscode2Error = rootView.findViewById(R.id.textViewPasscode2Error);

        // Hide
        viewPasscode1.setVisibility(View.INVISIBLE);
        viewPasscode2.setVisibility(View.INVISIBLE);

        // Error labels start empty; each handler clears its label again on any edit of four
        // characters or fewer.
        textViewPasscode0Error.setText("");
        textViewPasscode1Error.setText("");
        textViewPasscode2Error.setText("");

        // Set Focus
        editTextPasscode0.requestFocus();

        // ImageView : Dot
        initImageDot();

        // Button(Back) : Call Back
        initButtonCallBack();

        // EditTextInput : Call Back
        initEditText();

        // SHOW_FORCED opens the soft keyboard straight away so the first input, already focused
        // above, can be typed into without a tap.
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // -------------------------------------------------------------
    // MARK: - EditText
    // -------------------------------------------------------------

    private void initEditText() {
        // The phone input class only picks the keyboard; the handlers check length alone, not
        // which characters were typed.
        editTextPasscode0.setInputType(InputType.TYPE_CLASS_PHONE);
        editTextPasscode1.setInputType(InputType.TYPE_CLASS_PHONE);
        editTextPasscode2.setInputType(InputType.TYPE_CLASS_PHONE);

        // The watchers are added after init has set the views up, so none of that setup reaches
        // the handlers.
        editTextPasscode0.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence s, int start, int before, int count) {  }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                didPasscode0KeyPress(text);
            }
        });

        editTextPasscode1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence s, int start, int before, int count) {  }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                didPasscode1KeyPress(text);
            }
        });

        editTextPasscode2.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence s, int start, int before, int count) {  }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                didPasscode2KeyPress(text);
            }
        });
    }

    // -------------------------------------------------------------
    // MARK: - ImageView
    // -------------------------------------------------------------

    private void initImageDot() {
        // All twelve dots are tinted black and hidden, since every step starts with empty text.
        imageViewColorDot0A.setColorFilter(Color.BLACK);
        imageViewColorDot0A.setVisibility(View.INVISIBLE);

        imageViewColorDot0B.setColorFilter(Color.BLACK);
        imageViewColorDot0B.setVisibility(View.INVISIBLE);

        imageViewColorDot0C.setColorFilter(Color.BLACK);
        imageViewColorDot0C.setVisibility(View.INVISIBLE);

        imageViewColorDot0D.setColorFilter(Color.BLACK);
        imageViewColorDot0D.setVisibility(View.INVISIBLE);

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

    // -------------------------------------------------------------
    // MARK: - Button Call Back
    // -------------------------------------------------------------

    private void initButtonCallBack() {
        // Back leaves at any step without saving; a passcode is written only by a successful step
        // 2.
        Button buttonCancel = rootView.findViewById(R.id.buttonBack);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The keyboard is hidden before dismiss so it does not stay open over the screen
                // beneath.
                closeKeyboard();
                dismiss();
            }
        });
    }

    // -------------------------------------------------------------
    // MARK: - EditText CallBack
    // -------------------------------------------------------------

    private void didPasscode0KeyPress(String text) {
        // Input arriving during a slide is ignored, so the text and the dots for this step are
        // left unchanged until the slide ends.
        if (isAnimating) { return; }

        // A length of zero, for example after deleting every character, takes this branch and
        // hides all four dots.
        if (text.length() <=4) {
            textViewPasscode0Error.setText("");
            passcode0 = text;
        } else {
            // Overlong input, such as a paste of "12345", is cut to "1234". That setText re-enters
            // this handler synchronously with the 4-character text, and the re-entry stores the
            // passcode and runs the check, so this call stops here.
            editTextPasscode0.setText(text.substring(0, 4));
            return;
        }

        // One dot per character: for text "12", dots A and B show while C and D stay hidden.
        if (passcode0.length()>=1) {
            imageViewColorDot0A.setVisibility(View.VISIBLE);
        } else {
            imageViewColorDot0A.setVisibility(View.INVISIBLE);
        }

        if (passcode0.length()>=2) {
            imageViewColorDot0B.setVisibility(View.VISIBLE);
        } else {
            imageViewColorDot0B.setVisibility(View.INVISIBLE);
        }

        if (passcode0.length()>=3) {
            imageViewColorDot0C.setVisibility(View.VISIBLE);
        } else {
            imageViewColorDot0C.setVisibility(View.INVISIBLE);
        }

        if (passcode0.length()>=4) {
            imageViewColorDot0D.setVisibility(View.VISIBLE);
        } else {
            imageViewColorDot0D.setVisibility(View.INVISIBLE);
        }

        // The check runs only at exactly four characters; a wrong entry shows the error, and the
        // next edit clears it, so the user can delete and retype.
        if (passcode0.length()==4) {
            // Compared against the passcode currently held in GlobalData's localData, which must
            // not be null.
            if (GlobalData.getInstance().localData.passcode.equals(passcode0)) {
                hidePasscode0();
                displayPasscode1();
            } else {
                // The panel stays on step 0 with the four dots still shown until the text is
                // edited.
                textViewPasscode0Error.setText(R.string.passcode_is_not_correct);
            }
        }
    }

    private void didPasscode1KeyPress(String text) {
        if (isAnimating) { return; }

        // Step 1 uses the same four-character cap and re-entry as step 0; the overlong setText
        // re-enters this handler with the trimmed text.
        if (text.length() <=4) {
            textViewPasscode1Error.setText("");
            passcode1 = text;
        } else {
            editTextPasscode1.setText(text.substring(0, 4));
            return;
        }

        if (passcode1.length()>=1) {
            imageViewColorDot1A.setVisibility(View.VISIBLE);
        } else {
            imageViewColorDot1A.setVisibility(View.INVISIBLE);
        }

        if (passcode1.length()>=2) {
            imageViewColorDot1B.setVisibility(View.VISIBLE);
        } else {
            imageViewColorDot1B.setVisibility(View.INVISIBLE);
        }

        if (passcode1.length()>=3) {
            imageViewColorDot1C.setVisibility(View.VISIBLE);
        } else {
            imageViewColorDot1C.setVisibility(View.INVISIBLE);
        }

        if (passcode1.length()>=4) {
            imageViewColorDot1D.setVisibility(View.VISIBLE);
        } else {
            imageViewColorDot1D.setVisibility(View.INVISIBLE);
        }

        // Any four characters are accepted as the new passcode; only step 2 checks them, against
        // this value.
        if (passcode1.length()==4) {
            hidePasscode1();
            displayPasscode2();
        }
    }

    private void didPasscode2KeyPress(String text) {
        if (isAnimating) { return; }

        // Same cap, re-entry and dot rules as the two steps before.
        if (text.length() <=4) {
            textViewPasscode2Error.setText("");
            passcode2 = text;
        } else {
            editTextPasscode2.setText(text.substring(0, 4));
            return;
        }

        if (passcode2.length()>=1) {
            imageViewColorDot2A.setVisibility(View.VISIBLE);
        } else {
            imageViewColorDot2A.setVisibility(View.INVISIBLE);
        }

        if (passcode2.length()>=2) {
            imageViewColorDot2B.setVisibility(View.VISIBLE);
        } else {
            imageViewColorDot2B.setVisibility(View.INVISIBLE);
        }

        if (passcode2.length()>=3) {
            imageViewColorDot2C.setVisibility(View.VISIBLE);
        } else {
            imageViewColorDot2C.setVisibility(View.INVISIBLE);
        }

        if (passcode2.length()>=4) {
            imageViewColorDot2D.setVisibility(View.VISIBLE);
        } else {
            imageViewColorDot2D.setVisibility(View.INVISIBLE);
        }

        if (passcode2.length()==4) {
            // The confirmation must equal the step 1 text exactly, for example "4821" and "4821";
            // "4821" against "4812" shows the error and keeps the dialog open.
            if (passcode1.equals(passcode2)) {
                textViewPasscode2Error.setText("");

                // Stored before the listener runs, so the listener already sees the new passcode
                // in GlobalData.
                addPasscode();
                // onCreatedListener is optional; when it is null the dialog still closes.
                if (onCreatedListener != null) {
                    onCreatedListener.onCreated();
                }

                closeKeyboard();
                dismiss();
            } else {
                // Only this step's label changes; the user retypes the confirmation, and passcode1
                // stays as entered.
                textViewPasscode2Error.setText(R.string.the_password_is_different);
            }
        }
    }

    // -------------------------------------------------------------
    // MARK: - Add Passcode & Keyboard
    // -------------------------------------------------------------

    private void addPasscode() {
        // Raises the HAS_PASSCODE preference flag through the shared preferences editor.
        MySharePreferences.getInstance().getEditor().putBoolean(SaveKey.HAS_PASSCODE, true);
        // passcode2 equals passcode1 here, so either value would store the same passcode;
        // saveLocalData then persists it.
        GlobalData.getInstance().localData.passcode = passcode2;
        GlobalData.getInstance().saveLocalData();
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in this dialog shares the same window token, so using the step 2 input hides
        // the keyboard whichever step is showing.
        imm.hideSoftInputFromWindow(editTextPasscode2.getWindowToken(), 0);
    }

    // -------------------------------------------------------------
    // MARK: - Animation
    // -------------------------------------------------------------

    private void hidePasscode0() {
        // Animation
        isAnimating = true;
        // Slides the panel from its current offset to one screen width left over 700 ms;
        // isAnimating is raised first so no keystroke lands mid-transition.
        float fromXDelta = viewPasscode1.getTranslationX();
        float toXDelta = - GlobalData.getInstance().screenWidth;
        float fromYDelta = viewPasscode1.getTranslationY();
        float toYDelta = fromYDelta;
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setDuration(700L);
        // Fill-after keeps the panel drawn off-screen when the slide ends instead of letting it
        // snap back into view.
        animation.setFillAfter(true);

        // Close Animation
        viewPasscode0.setAnimation(animation);
    }

    /**
     * Slides panel 1 in from one screen width to the right to its laid-out place, then hands focus
     * and the keyboard to its input.
     */
    private void displayPasscode1() {
        // Animation
        float fromXDelta = GlobalData.getInstance().screenWidth;
        float toXDelta = 0;
        float fromYDelta = 0;
        float toYDelta = fromYDelta;
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setDuration(700L);
        // No fill-after is needed because the end offset is 0, the panel's own laid-out position.
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // This is the only place the flag is cleared after step 0, so step 1 input is
                // accepted only once the panel has fully arrived.
                isAnimating = false;
                // Focus moves here only after the slide ends; SHOW_IMPLICIT then asks the keyboard
                // to show for the new input.
                editTextPasscode1.requestFocus();
                InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextPasscode1, InputMethodManager.SHOW_IMPLICIT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Open Animation
        viewPasscode1.setVisibility(View.VISIBLE);
        // The panel is made visible first, otherwise the slide-in would run on a view that is not
        // drawn.
        viewPasscode1.setAnimation(animation);
    }

    private void hidePasscode1() {
        // Animation
        isAnimating = true;
        // Same slide-out as hidePasscode0, applied to the step 1 panel.
        float fromXDelta = viewPasscode1.getTranslationX();
        float toXDelta = - GlobalData.getInstance().screenWidth;
        float fromYDelta = viewPasscode1.getTranslationY();
        float toYDelta = fromYDelta;
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setDuration(700L);
        animation.setFillAfter(true);

        // Close Animation
        viewPasscode1.setAnimation(animation);
    }

    /**
     * Same slide-in as displayPasscode1, applied to the step 2 panel; it clears isAnimating and
     * moves focus to the step 2 input when it ends.
     */
    private void displayPasscode2() {
        // Animation
        float fromXDelta = GlobalData.getInstance().screenWidth;
        float toXDelta = 0;
        float fromYDelta = 0;
        float toYDelta = fromYDelta;
        TranslateAnimation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        animation.setDuration(700L);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the flag raised by hidePasscode1, re-enabling input on the confirmation
                // step.
                isAnimating = false;
                editTextPasscode2.requestFocus();
                InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextPasscode2, InputMethodManager.SHOW_IMPLICIT);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Open Animation
        viewPasscode2.setVisibility(View.VISIBLE);
        viewPasscode2.setAnimation(animation);
    }
}
