package com.obridex.transaction;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.transaction.TransactionAddFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Transaction;
import com.obridex.model.GlobalData;
import com.obridex.widget.OkDialogFragment;

import java.util.List;

/**
 * What the transaction tests share: the add screen's grids and keypad, the messages it shows,
 * the main list's rows and the rows in the database.
 */
abstract class TransactionTestBase extends AppTest {

    protected TransactionAddFragment add;

    protected View find(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    protected String text(Fragment fragment, int id) {
        return ((TextView) find(fragment, id)).getText().toString();
    }

    /** The add button on the main screen; the category grid is filled once it opens. */
    protected void openAdd() {
        click(R.id.buttonAdd);
        add = top(TransactionAddFragment.class);
        assertNotNull(add);
        waitFor(() -> ((ViewGroup) find(add, R.id.relativeLayoutCategory)).getChildCount() > 1);
    }

    /** Adds an expense on the auto-selected Cash account; keys end on the keypad's done key. */
    protected void addExpense(String category, String keys) {
        int count = transactions().size();
        openAdd();
        tap(R.id.relativeLayoutCategory, category);
        keys(keys);
        waitForRows(count + 1);
    }

    /** Adds an account from the add screen's account grid, then a transfer to it from Cash. */
    protected void addTransferToNewAccount(String name, String keys) {
        int count = transactions().size();
        openAdd();
        click(find(add, R.id.buttonTransfer3));
        click(tile(R.id.relativeLayoutAccount, 0));
        click(find(top(com.obridex.controller.setting.account.AccountViewFragment.class), R.id.buttonAccountName));
        typeIn(name);
        click(find(top(com.obridex.controller.setting.account.AccountViewFragment.class), R.id.buttonSave));
        waitFor(() -> ((ViewGroup) find(add, R.id.relativeLayoutAccount)).getChildCount() == 3);
        tap(R.id.relativeLayoutAccount, "Cash");
        tap(R.id.relativeLayoutAccount, name);
        keys(keys);
        waitForRows(count + 2);
    }

    /** Taps the cell of a grid of the add screen that shows text. */
    protected void tap(int gridId, String text) {
        ViewGroup grid = (ViewGroup) find(add, gridId);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                click(child);
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /** The image tiles of a grid (the add tile, or back/select/add of a sub-category grid). */
    protected View tile(int gridId, int index) {
        ViewGroup grid = (ViewGroup) find(add, gridId);
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof android.widget.ImageButton && n++ == index) return grid.getChildAt(i);
        }
        throw new AssertionError("no tile " + index);
    }

    /** Keys of the amount keypad: digits, '.', '+', '-', and '=' for its done/equal key. */
    protected void keys(String keys) {
        Fragment keypad = add.getChildFragmentManager().findFragmentById(R.id.numberKeypadFrameLayout);
        for (char c : keys.toCharArray()) {
            int id;
            switch (c) {
                case '+': id = R.id.buttonPlus; break;
                case '-': id = R.id.buttonMinus; break;
                case '.': id = R.id.buttonDot; break;
                case '=': id = R.id.buttonDone; break;
                default: id = activity.getResources().getIdentifier("button" + c, "id", activity.getPackageName());
            }
            click(find(keypad, id));
        }
    }

    /** Taps the row of a settings list that shows name in its textViewName. */
    protected void clickRow(Fragment screen, int listId, String name) {
        RecyclerView list = (RecyclerView) find(screen, listId);
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.textViewName);
            if (label != null && label.getText().toString().equals(name)) {
                click(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Types into the one-field editor on top and closes it, as its back button does. */
    protected void typeIn(String value) {
        Fragment editor = top(Fragment.class);
        ((EditText) find(editor, R.id.editText)).setText(value);
        click(find(editor, R.id.buttonBack));
    }

    /** The message on top, closed with its OK button. */
    protected String message() {
        OkDialogFragment dialog = top(OkDialogFragment.class);
        assertNotNull("no message shown", dialog);
        String text = (text(dialog, R.id.textViewTitle) + text(dialog, R.id.textViewMessage)).trim();
        click(find(dialog, R.id.buttonOk));
        return text;
    }

    protected List<Transaction> transactions() {
        return onDb(() -> GlobalData.getInstance().appDatabase.transactionDao().all());
    }

    protected void waitForRows(int count) {
        waitFor(() -> transactions().size() == count);
        settle();
    }

    protected Transaction row(String category) {
        return row(category, null);
    }

    protected Transaction row(String category, String type) {
        for (Transaction transaction : transactions()) {
            if (transaction.getCategory().equals(category) && (type == null || transaction.getType().equals(type))) return transaction;
        }
        throw new AssertionError("no row " + category);
    }

    protected double balance(String accountName) {
        for (Account account : onDb(() -> GlobalData.getInstance().appDatabase.accountDao().all())) {
            if (account.getName().equals(accountName)) return account.getBalance();
        }
        throw new AssertionError("no account " + accountName);
    }

    /** A row of the main list: a day with its header, totals and transactions. */
    protected View day(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the transaction shown as text (its remark, or else its category) on the main list. */
    protected void tapTransaction(String shown) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int day = 0; day < list.getAdapter().getItemCount() - 1; day++) {
            android.widget.ListView listView = day(day).findViewById(R.id.listViewSubItem);
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                View row = listView.getAdapter().getView(i, null, listView);
                if (((TextView) row.findViewById(R.id.textViewCategoryName)).getText().toString().equals(shown)) {
                    listView.performItemClick(row, i, i);
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("not on the list: " + shown);
    }
}
