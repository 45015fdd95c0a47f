/*
 * Provides an on-screen keypad that builds a simple addition and subtraction expression as text
 * and reports its value. Every key handler edits the shared result string and shows it in
 * textViewAmount. All keys except remark and done then call returnResult, so the calculation
 * listener receives a live total. isCorrectStatement guards where a dot or operator may be
 * appended, and calculateTotalAmount evaluates the string left to right. The done button's tag
 * holds the state: after plus or minus it switches to the equal icon, so the next press evaluates
 * and rounds the expression, and a press while the ok tag is set passes the total to the done
 * listener.
 */
package com.obridex.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obridex.R;
import com.obridex.library.MyUtils;

import java.math.BigDecimal;

public class NumberKeypadFragment extends Fragment {
    View rootView;
    TextView textViewAmount;
    ImageButton buttonDone;

    private OnCalculationResultListener onCalculationResultListener;
    private OnRemarkClickedListener onRemarkClickedListener;
    private OnDoneClickedListener onDoneClickedListener;
    /**
     * Expression being typed, such as "12+3.5"; it starts as "0" so that resetZero lets the first
     * digit replace it.
     */
    private String result = "0";
    private double total = 0;
    /**
     * Number passed to MyUtils.formatCurrency and MyUtils.roundByDecimal; it defaults to 2 and is
     * changed through setDecimal.
     */
    private int decimal = 2;

    public void setOnCalculationResultListener(OnCalculationResultListener onCalculationResultListener) {
        this.onCalculationResultListener = onCalculationResultListener;
    }

    public void setOnRemarkClickedListener(OnRemarkClickedListener onRemarkClickedListener) {
        this.onRemarkClickedListener = onRemarkClickedListener;
    }

    /**
     * Receives the running total after each edit, and the rounded total when the equal key
     * evaluates the expression.
     */
    public interface OnCalculationResultListener {
        void onCalculationResult(double total);
    }

    /**
     * Receives the evaluated total as text, already formatted by MyUtils.formatCurrency.
     */
    public interface OnRemarkClickedListener {
        void onRemarkClickedResult(String total);
    }

    public void setOnDoneClickedListener(OnDoneClickedListener onDoneClickedListener) {
        this.onDoneClickedListener = onDoneClickedListener;
    }

    /**
     * Receives the total without roundByDecimal when done is pressed while the ok tag is set.
     */
    public interface OnDoneClickedListener {
        void onDoneClickedResult(double total);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_number_keypad, container, false);
        init();
        return rootView;
    }


    private void init() {
        //link layout id to default variable
        textViewAmount = rootView.findViewById(R.id.textViewAmount);
        buttonDone = rootView.findViewById(R.id.buttonDone);
        textViewAmount.setText(result);
        // Seeds the tag that the done handler reads with getTag and casts to int; casting a null
        // tag to int would throw a NullPointerException.
        buttonDone.setTag(R.drawable.icon_ok);
        initButtonCallBack();

    }


    private void initButtonCallBack() {
        Button button0 = rootView.findViewById(R.id.button0);
        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears a lone "0", so pressing 5 on a fresh keypad gives "5" rather than "05";
                // each digit key repeats this pattern.
                resetZero();
                result += "0";
                textViewAmount.setText(result);
                // Reports the new value at once, e.g. "12+3" reports 15.0.
                returnResult();
            }
        });

        Button button1 = rootView.findViewById(R.id.button1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetZero();
                result += "1";
                textViewAmount.setText(result);
                returnResult();
            }
        });

        Button button2 = rootView.findViewById(R.id.button2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetZero();
                result += "2";
                textViewAmount.setText(result);
                returnResult();
            }
        });

        Button button3 = rootView.findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetZero();
                result += "3";
                textViewAmount.setText(result);
                returnResult();
            }
        });

        Button button4 = rootView.findViewById(R.id.button4);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetZero();
                result += "4";
                textViewAmount.setText(result);
                returnResult();
            }
        });

        Button button5 = rootView.findViewById(R.id.button5);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetZero();
                result += "5";
                textViewAmount.setText(result);
                returnResult();
            }
        });

        Button button6 = rootView.findViewById(R.id.button6);
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetZero();
                result += "6";
                textViewAmount.setText(result);
                returnResult();
            }
        });

        Button button7 = rootView.findViewById(R.id.button7);
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetZero();
                result += "7";
                textViewAmount.setText(result);
                returnResult();
            }
        });

        Button button8 = rootView.findViewById(R.id.button8);
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetZero();
                result += "8";
                textViewAmount.setText(result);
                returnResult();
            }
        });

        Button button9 = rootView.findViewById(R.id.button9);
        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetZero();
                result += "9";
                textViewAmount.setText(result);
                returnResult();
            }
        });


        ImageButton buttonDelete = rootView.findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the last character; a one-character or empty string becomes "0", so "7"
                // gives "0" and "12+" gives "12".
                int stringSize = result.length();
                if (stringSize <= 1)
                    result = "0";
                else
                    result = result.substring(0, stringSize - 1);

                textViewAmount.setText(result);
                returnResult();
            }
        });


        Button buttonDot = rootView.findViewById(R.id.buttonDot);
        buttonDot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dot is blocked when the current number already has a dot or when the string
                // ends in a dot or operator. So "1.5" stays "1.5", but "1.5+2" becomes "1.5+2.".
                if (isCorrectStatement(".")) {
                    result += ".";
                }
                textViewAmount.setText(result);
                returnResult();
            }
        });


        Button buttonPlus = rootView.findViewById(R.id.buttonPlus);
        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //manage done button icon
                buttonDone.setImageResource(R.drawable.icon_equal);
                // The done handler checks the tag, not the icon, to choose between evaluating and
                // confirming.
                buttonDone.setTag(R.drawable.icon_equal);
                // An operator is appended only after a digit; a second press on "12+" leaves the
                // text unchanged, though the icon still switches to equal.
                if (isCorrectStatement("+")) {
                    result += "+";
                }
                textViewAmount.setText(result);
                returnResult();
            }
        });


        Button buttonMinus = rootView.findViewById(R.id.buttonMinus);
        buttonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //manage done button icon
                buttonDone.setImageResource(R.drawable.icon_equal);
                buttonDone.setTag(R.drawable.icon_equal);
                if (isCorrectStatement("-")) {
                    result += "-";
                }
                textViewAmount.setText(result);
                returnResult();
            }
        });

        Button buttonRemark = rootView.findViewById(R.id.buttonRemark);
        buttonRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the expression with its plain result, e.g. "12+3.5" becomes "15.5",
                // without rounding and without calling the calculation listener.
                double totalAmount = calculateTotalAmount(result);
                result = BigDecimal.valueOf(totalAmount).toPlainString();
                textViewAmount.setText(result);
                resetButtonDone();//reset back to ok sign
                // The remark listener receives this formatted string, not the number.
                String format = MyUtils.formatCurrency(totalAmount, decimal);
                if (onRemarkClickedListener != null)
                    onRemarkClickedListener.onRemarkClickedResult(format);
            }
        });


        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Evaluated before the branch, so both paths use the same value.
                double totalAmount = calculateTotalAmount(result);
                // The equal tag means an operator was typed since the last evaluation. The result
                // is rounded, shown and reported, and the tag switches back to ok so the next
                // press confirms.
                if ((int) buttonDone.getTag() == R.drawable.icon_equal) {
                    totalAmount = MyUtils.roundByDecimal(totalAmount, decimal);
                    // BigDecimal.toPlainString keeps large values out of exponent notation, e.g.
                    // 1.0E7 shows as 10000000.
                    result = BigDecimal.valueOf(totalAmount).toPlainString();
                    textViewAmount.setText(result);
                    resetButtonDone();//reset back to ok sign

                    if (onCalculationResultListener != null)
                        onCalculationResultListener.onCalculationResult(totalAmount);

                } else {

                    // Second stage: the current value is passed on as it is, without the rounding
                    // done in the equal branch.
                    if (onDoneClickedListener != null)
                        onDoneClickedListener.onDoneClickedResult(totalAmount);
                }
            }

        });

    }


    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    /**
     * Called before each digit is appended; "0.000" is first cut to "0.00", so the next digit
     * yields "0.00" followed by that digit.
     */
    private void resetZero() {
        if (result.equals("0"))
            result = "";

        if (result.equals("0.000"))
            result = "0.00";
    }

    private void resetButtonDone() {
        buttonDone.setImageResource(R.drawable.icon_ok);
        buttonDone.setTag(R.drawable.icon_ok);
    }


    /**
     * Returns false when result ends in '.', '+' or '-', or when target is "." and the number
     * after the last operator already holds a dot. dotTotal counts the dots since the last
     * operator, and isCorrect ends up reflecting only the final character. An empty string returns
     * true, so an operator or a dot can come first.
     */
    private boolean isCorrectStatement(String target) {
        char[] separateString = result.toCharArray();
        boolean isCorrect = true;
        int dotTotal = 0;

        for (char character : separateString) {
            if (character == '.') {
                isCorrect = false;
                dotTotal++;

            } else if (character == '+' || character == '-') {
                isCorrect = false;
                dotTotal = 0;
            } else {
                isCorrect = true;
            }
        }

        if (isCorrect == false) {
            return false;
        }

        // Rejects any append once a single number holds more than one dot.
        if (dotTotal > 1) {
            return false;
        }

        if (target.equals(".") == true && dotTotal == 1) {
            return false;
        }

        return true;
    }


    /**
     * Evaluates left to right, adding or subtracting each number according to the operator before
     * it. A '+' or '-' whose preceding text doesn't parse as a number is kept as a sign instead,
     * so "-5+3" gives -5 and then +3, which is -2.0. Unparsable text at the end is ignored, so
     * "5+" gives 5.0 and "." gives 0.0.
     */
    private double calculateTotalAmount(String input) {
        char[] separateString = input.toCharArray();
        double total = 0.00;
        String number = "";
        String operator = "+";

        for (char character : separateString) {

            if (character == '+'
                    || character == '-'
            ) {

                //use try catch to convert to double
                try {
                    // Throws when number is empty or a bare sign; the catch then keeps the
                    // character as a sign.
                    double data = Double.parseDouble(number);
                    if (operator.equals("+")) {
                        total += data;
                    } else {
                        total -= data;
                    }
                    // Records the operator for the next number; number only carries it briefly
                    // here and is cleared straight after.
                    number = Character.toString(character);
                    operator = number;
                    number = "";
                } catch (Exception e) {
                    number += character;
                }


            } else {
                number += Character.toString(character);
            }


        }

        //add the last number, which is not calculated in the loop
        if (number.length() > 0) {
            try {
                double data = Double.parseDouble(number);
                if (operator.equals("+")) {
                    total += data;
                } else {
                    total -= data;
                }
            } catch (Exception e) {
            }
        }

        return total;

    }


    /**
     * Returns input divided by ten, rounded to the nearest whole number by Math.round; for
     * example, 47 gives 4.7 and then 5.0.
     */
    private double roundToFive(double input) {
        double doubleToFiveInteger = input * 10000;
        double divideByOneHundred = doubleToFiveInteger / 100000;
        double result = Math.round(divideByOneHundred);
        return result;
    }

    /**
     * Loads a starting amount. init copies result into the view only once, so the amount shows
     * only if it is set before onCreateView, or else after the next key press. A non-zero amount
     * becomes its Double.toString form, e.g. 12.5 gives "12.5" and 100 gives "100.0"; zero leaves
     * the string empty rather than "0".
     */
    public void setAmount(double amount) {
        this.total = amount;
        if (amount != 0) {
            this.result = "" + amount;
        } else
            this.result = "";
    }

    /**
     * Evaluates the current text and forwards the total to the calculation listener if one is set;
     * it runs after each digit, delete, dot, plus and minus press.
     */
    private void returnResult() {
        double totalAmount = calculateTotalAmount(result);
        if (onCalculationResultListener != null)
            onCalculationResultListener.onCalculationResult(totalAmount);
    }


}
