/*
 * Drives the screen that shows one transaction: each test launches the app, adds rows through the
 * add screen, taps one on the main list to open it, and then edits, deletes or copies it. After
 * each action it checks the stored rows, the account balances and the main list. The view and add
 * fields hold the screens on top and are set by open and edit, so edit must come after open. A
 * transfer is stored as two rows, one typed Expense, and the tests check that both change
 * together.
 */
package com.obridex.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obridex.R;
import com.obridex.controller.transaction.TransactionAddFragment;
import com.obridex.controller.transaction.TransactionViewFragment;
import com.obridex.database.entity.Transaction;
import com.obridex.widget.YesNoDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * A transaction tapped on the main list is shown, edited, deleted or copied.
 */
public class TransactionViewTest extends TransactionTestBase {

    /**
     * Set by open and left under the add screen while editing, which is why its labels already
     * show the saved values when the add screen closes.
     */
    private TransactionViewFragment view;

    /**
     * The text matched is the row's label on the main list: the category or remark for an expense
     * or income, or the two account names joined by an arrow for a transfer.
     */
    private void open(String shown) {
        tapTransaction(shown);
        view = top(TransactionViewFragment.class);
        assertNotNull(view);
    }

    /**
     * Puts the add screen in the inherited add field so that keys and tap act on it; needs view to
     * be set first.
     */
    private void edit() {
        click(find(view, R.id.buttonEdit));
        add = top(TransactionAddFragment.class);
        assertNotNull(add);
        // the categories and a transfer's other leg are read in the background
        waitFor(() -> ((android.view.ViewGroup) find(add, R.id.relativeLayoutCategory)).getChildCount() > 0);
    }

    @Test
    public void viewsAndEditsATransaction() {
        launch();
        addExpense("Pet", "10=");
        open("Pet");
        assertEquals("Pet", text(view, R.id.textViewCategoryName));
        assertEquals("Cash", text(view, R.id.textViewAccount));
        assertEquals("Expense", text(view, R.id.textViewType));
        assertTrue(text(view, R.id.textViewAmount).endsWith(" 10.00"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        // Edit opens on the keypad holding the amount; made an income of 15 under Salary on the
        // 1st of last month.
        edit();
        assertEquals("10.00", text(add, R.id.textViewAmount));
        // Last month as counted from the expense's month, which is the month the main list shows.
        Calendar lastMonth = Calendar.getInstance();
        // With one row, get(0) is the expense; for example, a date in March gives February here,
        // and the dialog below then picks the 1st of February.
        lastMonth.setTime(transactions().get(0).getTransactionDate());
        lastMonth.add(Calendar.MONTH, -1);
        click(find(add, R.id.buttonDate));
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, as updateDate's month does, so the value is passed on
        // unchanged.
        datePicker.updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 1);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(find(add, R.id.buttonIncome2));
        tap(R.id.relativeLayoutCategory, "Salary");
        // The keypad already holds 10, so +5 makes 15; the first = ends the sum and the second
        // saves.
        keys("+5==");
        // The type is waited on because it changes in the same save as the amount and the
        // category.
        waitFor(() -> transactions().get(0).getType().equals("Income"));
        settle();
        Transaction edited = transactions().get(0);
        assertEquals("Salary", edited.getCategory());
        assertEquals(15, edited.getAmount(), 0);
        // The count stays at 1, so the edit changed the row instead of adding one.
        assertEquals(1, transactions().size());
        // Cash moves from -10 to +15: the expense is taken back and the income is added.
        assertEquals(15, balance("Cash"), 0);
        assertEquals("Salary", text(view, R.id.textViewCategoryName));
        // One item is what the list shows once a month has no rows, the same count checked after
        // every row is deleted.
        assertEquals(1, list.getAdapter().getItemCount()); // gone from this month
        assertEquals("15.00", ((TextView) activity.findViewById(R.id.textViewBalance)).getText().toString());
        click(R.id.buttonPreviousMonth);
        assertEquals("15.00", ((TextView) day(0).findViewById(R.id.textViewIncome)).getText().toString());
        assertEquals("15.00", ((TextView) activity.findViewById(R.id.textViewBalance)).getText().toString());

        // Back saves an edit too.
        click(find(view, R.id.buttonBack));
        // Each tap opens a new view screen, so the field is looked up again.
        tapTransaction("Salary");
        view = top(TransactionViewFragment.class);
        edit();
        // With no =, the sum 15+1 is left open, and the back tap below saves it as 16.
        keys("+1");
        click(find(add, R.id.buttonBack));
        waitFor(() -> transactions().get(0).getAmount() == 16);
        assertEquals(16, balance("Cash"), 0);
        settle();
        assertEquals("16.00", ((TextView) activity.findViewById(R.id.textViewBalance)).getText().toString());
    }

    @Test
    public void editsBothLegsOfATransfer() {
        launch();
        addTransferToNewAccount("Bank", "100=");
        // The list and the view label a transfer with an arrow character, while the stored
        // category below uses "->".
        open("Cash \u2794 Bank");
        assertEquals(activity.getString(R.string.transfer), text(view, R.id.textViewType));
        assertEquals("Cash \u2794 Bank", text(view, R.id.textViewCategoryName));
        edit();
        click(find(add, R.id.buttonIncome3));
        // A transfer's type can't be changed; message reads this refusal and closes it.
        assertEquals("can not change transaction type", message());
        click(find(add, R.id.buttonAmount));
        // 100+50 gives 150 on both rows, which are get(0) and get(1) because no other rows exist.
        keys("+50==");
        waitFor(() -> transactions().get(0).getAmount() == 150 && transactions().get(1).getAmount() == 150);
        // The expense leg is still on Cash, so saving did not swap the two legs.
        assertEquals("Cash", row("Cash -> Bank", "Expense").getAccountId());
        // Cash goes down by the full 150 and Bank goes up by the same amount.
        assertEquals(-150, balance("Cash"), 0);
        assertEquals(150, balance("Bank"), 0);

        // Back saves both legs too.
        edit();
        // 150+10 is left open and saved by back, so both legs become 160.
        keys("+10");
        click(find(add, R.id.buttonBack));
        waitFor(() -> transactions().get(0).getAmount() == 160 && transactions().get(1).getAmount() == 160);
        assertEquals("Cash", row("Cash -> Bank", "Expense").getAccountId());
        assertEquals(-160, balance("Cash"), 0);
        assertEquals(160, balance("Bank"), 0);
    }

    @Test
    public void deletesAfterConfirmingAndATransferWithBothLegs() {
        launch();
        addExpense("Pet", "10=");
        addTransferToNewAccount("Bank", "100=");
        // One expense plus the two legs of the transfer.
        assertEquals(3, transactions().size());
        open("Cash \u2794 Bank");
        click(find(view, R.id.buttonDelete));
        YesNoDialogFragment confirm = top(YesNoDialogFragment.class);
        assertEquals("Are you sure you want to delete this?", text(confirm, R.id.textViewMessage));
        // No deletes nothing.
        click(find(confirm, R.id.buttonNo));
        assertEquals(3, transactions().size());
        click(find(view, R.id.buttonDelete));
        click(find(top(YesNoDialogFragment.class), R.id.buttonYes));
        // Deleting one leg removes both, leaving only the Pet row: Bank falls back to 0 and Cash
        // to -10.
        waitForRows(1);
        assertEquals(0, balance("Bank"), 0);
        assertEquals(-10, balance("Cash"), 0);

        open("Pet");
        click(find(view, R.id.buttonDelete));
        click(find(top(YesNoDialogFragment.class), R.id.buttonYes));
        waitForRows(0);
        assertEquals(0, balance("Cash"), 0);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void copiesATransactionOnlyWhenSaved() {
        launch();
        addExpense("Pet", "10=");
        open("Pet");
        click(find(view, R.id.buttonCopy));
        assertEquals("Copy?", text(top(YesNoDialogFragment.class), R.id.textViewTitle));
        click(find(top(YesNoDialogFragment.class), R.id.buttonYes));
        // Yes opens the add screen already holding the copied category; nothing is stored yet, as
        // the count below shows.
        add = top(TransactionAddFragment.class);
        assertEquals("Pet", text(add, R.id.textViewCategory));
        assertEquals(1, transactions().size());
        // The copied 10 plus 2 is saved as 12, so the two rows total 22 and Cash falls to -22.
        keys("+2==");
        waitForRows(2);
        double total = transactions().get(0).getAmount() + transactions().get(1).getAmount();
        assertEquals(22, total, 0);
        assertEquals(-22, balance("Cash"), 0);
        // The balance label can change after the rows are stored, so its text is waited on.
        waitFor(() -> "-22.00".equals(((TextView) activity.findViewById(R.id.textViewBalance)).getText().toString()));
    }
}
