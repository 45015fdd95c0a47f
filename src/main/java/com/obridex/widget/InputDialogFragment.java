/*
 * A rounded prompt dialog with a title, a message, a prefilled input field and yes/no buttons. The
 * yes button and the Enter/Done keyboard action both pass the trimmed input to the yes listener,
 * the no button calls the no listener, and every path then hides the keyboard and dismisses. All
 * texts, numeric mode and the listeners are plain fields read once in init, so the caller sets
 * them before the view is created. An empty button title leaves the layout's own label in place.
 * Unlike the other editors, it is styled with the app theme and its background is a rounded grey
 * shape drawn in code.
 */
package com.obridex.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.MyUtils;

public class InputDialogFragment extends BaseFragment {
    private OnYesClickedListener onYesClickedListener;
    private OnNoClickedListener onNoClickedListener;
    /**
     * The empty string means "keep the layout's label". initButtonTitle checks isEmpty, so a null
     * here would throw.
     */
    private String buttonYesTitle = "";
    private String buttonNoTitle = "";
    private String title = "";
    private String message = "";
    private String inputText = "";
    private boolean isNumeric = false;

    private View rootView;
    private LinearLayout linearLayoutBackground;
    private TextView textViewTitle;
    private TextView textViewMessage;
    private Button buttonYes;
    private Button buttonNo;
    private EditText editText;

    public InputDialogFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The general app theme is used here instead of the dialog theme, with no title bar.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_input_dialog, container, false);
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
        linearLayoutBackground = rootView.findViewById(R.id.linearLayoutBackground);
        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        textViewMessage = rootView.findViewById(R.id.textViewMessage);
        buttonYes = rootView.findViewById(R.id.buttonYes);
        buttonNo = rootView.findViewById(R.id.buttonNo);
        editText = rootView.findViewById(R.id.editText);

        textViewTitle.setText(title);
        textViewMessage.setText(message);

        initButtonTitle();
        initButtonCallBack();
        // The background shape is drawn in code instead of coming from the layout, giving the 13dp
        // rounded grey panel.
        initRoundCorner(linearLayoutBackground);

        initEditText();
        initKeyboardInputType();

        // Focus is requested before the keyboard is shown so input goes to the field. The show is
        // posted until the view is attached.
        editText.requestFocus();
        rootView.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        });
    }

    private void initButtonTitle() {
        // Each label is overridden only when its title is non-empty, so unset titles keep the
        // layout's text.
        if (!buttonNoTitle.isEmpty()) {
            buttonNo.setText(buttonNoTitle);
        }

        if (!buttonYesTitle.isEmpty()) {
            buttonYes.setText(buttonYesTitle);
        }
    }

    private void initButtonCallBack() {
        // These local lookups find the same views as the buttonNo and buttonYes fields set in
        // init.
        Button buttonNo = rootView.findViewById(R.id.buttonNo);
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The no listener runs before the keyboard closes and the dialog dismisses. It
                // receives no text.
                if (onNoClickedListener != null) { onNoClickedListener.onNoClick(); }
                closeKeyboard();
                dismiss();
            }
        });

        Button buttonYes = rootView.findViewById(R.id.buttonYes);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read only when a yes listener exists. Its text is trimmed, so "
                // abc " arrives as "abc".
                if (onYesClickedListener != null) {
                    String text = editText.getText().toString().trim();
                    onYesClickedListener.onYesClick(text);
                }

                closeKeyboard();
                dismiss();
            }
        });
    }

    private void initRoundCorner(View view) {
        GradientDrawable gd = new GradientDrawable();
        // A radius of 13dp is converted to pixels for the current display by MyUtils.pxFromDp. The
        // fill is a fixed light grey.
        gd.setCornerRadius(MyUtils.pxFromDp(getContext(), 13));
        gd.setColor(Color.parseColor("#DDDDDD"));
        view.setBackground(gd);
    }

    /**
     * It does the same as the one-argument version with a caller-chosen colour string.
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    private void initRoundCorner(View view, String color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(MyUtils.pxFromDp(getContext(), 13));
        gd.setColor(Color.parseColor(color));
        view.setBackground(gd);
    }

    private void initEditText() {
        // The prefill is used as given. Unlike the text-editor fragments, a "0" is not cleared in
        // numeric mode.
        editText.setText(inputText);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or Done behaves like the yes button: it reports the trimmed text if a
                // listener is set, hides the keyboard, dismisses and consumes the action. A null
                // event means an IME action with no key event.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (onYesClickedListener != null) {
                        String text = editText.getText().toString().trim();
                        onYesClickedListener.onYesClick(text);
                    }

                    closeKeyboard();
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    private void initKeyboardInputType() {
        if (isNumeric) {
            // A phone keypad replaces the layout's input type only when isNumeric is set.
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is toggled through mainActivity's input method service, so it appears only
        // if it is hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void closeKeyboard() {
        // The field is looked up again by id, and its own window token is used to hide the
        // keyboard.
        View view = rootView.findViewById(R.id.editText);
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public void setNumeric(boolean numeric) {
        isNumeric = numeric;
    }

    public void setOnYesClickedListener(OnYesClickedListener onYesClickedListener) {
        this.onYesClickedListener = onYesClickedListener;
    }

    public void setOnNoClickedListener(OnNoClickedListener onNoClickedListener) {
        this.onNoClickedListener = onNoClickedListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButtonYesTitle(String buttonYesTitle) {
        this.buttonYesTitle = buttonYesTitle;
    }

    public void setButtonNoTitle(String buttonNoTitle) {
        this.buttonNoTitle = buttonNoTitle;
    }

    public interface OnYesClickedListener {
        void onYesClick(String text);
    }

    public interface OnNoClickedListener {
        void onNoClick();
    }
}
