/*
 * Edits a minimum and maximum amount in two text fields inside a dialog and keeps the parsed
 * values in fields. The caller sets both amounts before the view is created and reads them back
 * through the getters after the dialog closes. A zero amount is shown as an empty field, and an
 * empty or unparsable field is stored back as zero. The keyboard's next action moves from the
 * minimum field to the maximum field, and the back button and the done action both run the same
 * parse-and-dismiss step.
 */
package com.obridex.controller.setting.common;

import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.MyUtils;

public class AmountRangeFragment extends BaseFragment {
    View rootView;


    // amount range
    private double minAmount;
    private double maxAmount;

    private EditText editTextMinAmount;
    private EditText editTextMaxAmount;








    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView  = inflater.inflate(R.layout.fragment_amount_range, container, false);

        // initView reads minAmount and maxAmount here, so setMinAmount and setMaxAmount must be
        // called before the view is created for the preset values to appear.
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


    // ###########################################################################################
    // #  initialization
    // ###########################################################################################

    private void init() {
        // edit text
        editTextMinAmount = rootView.findViewById(R.id.editTextMinAmount);
        // Both fields must be looked up before initView, which configures them and fills them with
        // text.
        editTextMaxAmount = rootView.findViewById(R.id.editTextMaxAmount);


        // initialize view here
        initView();

        // initialize button here
        initButtonCallBack();
    }

    private void initButtonCallBack() {
        // button done
        Button btn = rootView.findViewById(R.id.buttonBack);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button does not discard input. It parses and stores both fields the
                // same way the done key does.
                onDoneClicked();
            }
        });
    }


    private void initView() {
        // input type
        editTextMinAmount.setInputType(InputType.TYPE_CLASS_PHONE);
        editTextMaxAmount.setInputType(InputType.TYPE_CLASS_PHONE);


        // An exact 0.0 leaves the field blank, so an unset bound shows as empty instead of as a
        // number.
        if (minAmount == 0) {
            editTextMinAmount.setText("");
        }
        else {
            // Double.toString turns 12.0 into "12.0", and that string is then passed through
            // MyUtils before being shown.
            editTextMinAmount.setText(MyUtils.removeTrailingZero(Double.toString(minAmount)));
        }

        if (maxAmount == 0) {
            editTextMaxAmount.setText("");
        }
        else {
            editTextMaxAmount.setText(MyUtils.removeTrailingZero(Double.toString(maxAmount)));
        }



        editTextMinAmount.requestFocus();
        // Putting the cursor at the end of any preset text lets typing continue after it.
        editTextMinAmount.setSelection(editTextMinAmount.length());
        openKeyboard(editTextMinAmount);


        editTextMinAmount.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editTextMinAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either a hardware Enter key event or the keyboard's next action.
                // Returning true consumes the event, so focus stays on the max field as set here.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    // move focus to the max amount
                    editTextMaxAmount.requestFocus();
                    editTextMaxAmount.setSelection(editTextMaxAmount.length());
                    return true;
                }
                return false;
            }
        });



        editTextMaxAmount.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextMaxAmount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // The dialog closes after both fields are parsed. Returning false below does
                    // not undo that.
                    onDoneClicked();
                }
                return false;
            }
        });
    }


    /**
     * Each field is parsed separately, so a bad minimum does not affect the maximum. For example,
     * "abc" and "250" become 0 and 250.0.
     */
    private void onDoneClicked() {
        // update data object
        try {
            minAmount = Double.parseDouble(editTextMinAmount.getText().toString());
        }
        catch (Exception e) {
            minAmount = 0;
        }

        // update data object
        try {
            maxAmount = Double.parseDouble(editTextMaxAmount.getText().toString());
        }
        catch (Exception e) {
            maxAmount = 0;
        }

        // close keyboard
        closeKeyboard(rootView);

        // close dialog
        dismiss();
    }


    // ###########################################################################################
    // #  PUBLIC
    // ###########################################################################################

    public double getMinAmount() {
        // Meaningful only after the dialog has closed through onDoneClicked. Before that, it
        // returns whatever setMinAmount stored.
        return minAmount;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }


    public double getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }
}
