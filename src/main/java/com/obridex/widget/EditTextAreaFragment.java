/*
 * A full-screen, dialog-styled text editor that shows a title and a field prefilled with text,
 * opens the soft keyboard, and reports the trimmed field content to a listener when it is
 * dismissed. The title, the text, numeric mode and the listener are plain fields read once in
 * init, so the caller sets them before the view is created. In numeric mode the field switches to
 * a phone keypad, and a lone "0" is shown as empty. The back button closes the keyboard and calls
 * the overridden dismiss, which reports the text.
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

public class EditTextAreaFragment extends BaseFragment {
    View rootView;
    TextView textViewTitle;
    EditText editText;

    /**
     * The initial content is copied into the field once in init. It is never updated from user
     * edits, which are read from editText at dismiss time.
     */
    String text = "";
    String title = "";
    private boolean isNumeric = false;

    public EditTextAreaFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_text_area, container, false);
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

        // A numeric value of exactly "0" is blanked so the user can type without first deleting
        // the zero. Only the exact string "0" matches, so "00" or "0.5" stay as they are.
        if (isNumeric) {
            if (text.equals("0")) {
                text = "";
            }
        }

        editText.setText(text);
        // The cursor goes to the end. It uses the length after any blanking, so for "0" the
        // selection index is 0.
        editText.setSelection(text.length());
        editText.requestFocus();

        textViewTitle.setText(title);

        initButtonCallBack();
        initKeyboardInputType();

        // Showing the keyboard is posted to run after the view is attached and laid out, so the
        // request has a focused window to target.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        });
    }

    /**
     * Registers an editor-action handler that closes the keyboard and dismisses. Event is null for
     * pure IME actions, so both the hardware Enter key and the Done action are matched, and true
     * consumes the action.
     */
    private void initEditText() {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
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
            // The phone input class gives a dial-pad style keyboard. When not numeric, the
            // layout's own input type stays.
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getLifecycleActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility, so this shows it only while it is
        // hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The root view's window token identifies which window's keyboard to hide.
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

    /**
     * super.dismiss runs first and the listener fires afterward with the field text trimmed, for
     * example "  note " becomes "note". The back button and the editor-action handler both end
     * here, so each of them reports the text.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (onDismissListener != null) {
            onDismissListener.onDismiss(editText.getText().toString().trim());
        }
    }
}
