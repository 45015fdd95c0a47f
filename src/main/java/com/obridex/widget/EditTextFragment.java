/*
 * A single-line text editor dialog that shows a title and a prefilled field, raises the soft
 * keyboard, and hands the trimmed content to a listener whenever it is dismissed. Title, text,
 * numeric mode and listener must be set before the view is created, since init reads these fields
 * only once. The hardware Enter key, the IME Done action and the back button each hide the
 * keyboard and then call the overridden dismiss, which delivers the text. In numeric mode the
 * keypad becomes phone-style, and an initial "0" is replaced by an empty field.
 */
package com.obridex.widget;

import android.app.Activity;
import android.content.Context;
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
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;

public class EditTextFragment extends BaseFragment {
    View rootView;
    TextView textViewTitle;
    EditText editText;

    /**
     * The starting value is copied into the field once. User edits live only in editText and are
     * read at dismiss time.
     */
    String text = "";
    String title = "";
    private boolean isNumeric = false;

    public EditTextFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_text, container, false);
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
        editText = rootView.findViewById(R.id.editText);
        textViewTitle = rootView.findViewById(R.id.textViewTitle);

        // Only the exact string "0" is cleared, so a numeric prompt opens empty instead of forcing
        // the user to delete a zero. Values such as "10" are kept.
        if (isNumeric) {
            if (text.equals("0")) {
                text = "";
            }
        }

        editText.setText(text);
        // The cursor is placed after the last character, measured after any blanking.
        editText.setSelection(text.length());
        editText.requestFocus();

        textViewTitle.setText(title);

        // The Enter/Done handler is registered here, so keyboard submission closes the dialog just
        // like the back button.
        initEditText();
        initButtonCallBack();
        initKeyboardInputType();

        // The post defers the keyboard request until the view hierarchy is attached, when the
        // focused field can receive input.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        });
    }

    private void initEditText() {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The KeyEvent is null when the IME sends an action such as Done, so it is
                // null-checked before reading its key code. Returning true stops further handling
                // of the action.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    closeKeyboard();
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                dismiss();
            }
        });
    }

    private void initKeyboardInputType() {
        if (isNumeric) {
            // The phone input class replaces whatever input type the layout declares, but only in
            // numeric mode.
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED with toggleSoftInput flips visibility, so the keyboard appears only when it
        // is currently hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // It is hidden against the root view's window token, after which dismiss tears the dialog
        // down.
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setNumeric(boolean numeric) {
        isNumeric = numeric;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    private OnDismissListener onDismissListener;
    public interface OnDismissListener {
        void onDismiss(String text);
    }

    @Override
    public void dismiss() {
        // The dialog closes first, then the listener receives the trimmed field text, for example
        // " 42 " becomes "42". Without a listener the text is dropped.
        super.dismiss();

        if (onDismissListener != null) {
            onDismissListener.onDismiss(editText.getText().toString().trim());
        }
    }
}
