package com.obridex.search;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.transaction.TransactionAddFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.BalanceRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.MyDatabase;
import com.obridex.library.MyDateUtils;
import com.obridex.model.GlobalData;

import org.robolectric.shadows.ShadowDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

/** Search and chart tests: transactions made as the app makes them, and list rows read back. */
public abstract class WithTransactions extends AppTest {

    /** Adds a transaction dated now through the add screen: type, category, keypad, remark, Done. */
    protected void addByScreen(boolean income, String category, String digits, String remark) {
        int before = count();
        click(R.id.buttonAdd);
        View add = top(TransactionAddFragment.class).getView();
        click(add.findViewById(income ? R.id.buttonIncome3 : R.id.buttonExpense3));
        waitFor(() -> child(add.findViewById(R.id.relativeLayoutCategory), category) != null);
        click(child(add.findViewById(R.id.relativeLayoutCategory), category));
        ((EditText) add.findViewById(R.id.editTextRemark)).setText(remark);
        for (char digit : digits.toCharArray()) {
            click(add.findViewById(activity.getResources().getIdentifier("button" + digit, "id", activity.getPackageName())));
        }
        click(add.findViewById(R.id.buttonDone));
        waitFor(() -> count() == before + 1);
    }

    private int count() {
        return onDb(() -> GlobalData.getInstance().appDatabase.transactionDao().all().size());
    }

    /** The view in group showing text, or null. */
    protected static View child(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(text)) return child;
        }
        return null;
    }

    /** What the add screen's save does, for a row on the selected account on another date. */
    protected void addByRepo(String type, String category, String color, double amount, String remark, Date date) {
        onDb(() -> {
            Account account = activity.selectedAccount;
            Transaction t = new Transaction();
            t.setAccountId(account.getAccountId());
            t.setAmount(amount);
            t.setCategory(category);
            t.setCategoryColor(color);
            t.setCreatedAt(new Date());
            t.setUpdatedAt(new Date());
            t.setRemark(remark);
            t.setToAccountId("");
            t.setTransactionDate(date);
            t.setTransactionId(MyDatabase.generateId());
            t.setType(type);
            t.setImageJson("[]");
            TransactionRepository.getInstance().insert(t);
            BalanceRepository.getInstance().updateAfterBalance(type, account, MyDateUtils.getInstance().getDateNumber(date), amount);
            return null;
        });
    }

    /** Asserts what actual gives once the app's worker threads have caught up. */
    protected <T> void assertSoon(T expected, Supplier<T> actual) {
        try {
            waitFor(() -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, actual.get());
        }
    }

    /** Every row of a list, laid out at full length so that each one is bound. */
    protected List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a date button and sets the system date picker it opens to day. */
    protected void pickDay(View button, Date day) {
        click(button);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Day 15 of the month months away from this one. */
    protected static Date day15(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, 15);
        return c.getTime();
    }
}
