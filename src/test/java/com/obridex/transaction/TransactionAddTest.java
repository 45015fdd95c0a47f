/*
 * Drives the transaction add screen end to end through taps and keypad input, then checks what
 * reaches the database, the account balances and the main list. Each test starts with launch()
 * from TransactionTestBase, and most open the screen with openAdd(), after which the tests reach
 * its fragment through add. A refused save shows a message and stores nothing, so tests often
 * recount the rows afterwards to prove it. addSubCategory walks the settings screens the way a
 * user would, so that a sub-category exists before the add screen is opened.
 */
package com.obridex.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obridex.R;
import com.obridex.controller.main.MenuFragment;
import com.obridex.controller.setting.account.AccountListFragment;
import com.obridex.controller.setting.account.AccountViewFragment;
import com.obridex.controller.setting.category.CategoryListFragment;
import com.obridex.controller.setting.category.CategoryViewFragment;
import com.obridex.controller.setting.category.SubCategoryListFragment;
import com.obridex.controller.transaction.TransactionAddFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Balance;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.BalanceRepository;
import com.obridex.library.MyDateUtils;
import com.obridex.model.GlobalData;
import com.obridex.widget.YesNoDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Adding an expense, an income and a transfer through the add screen, and
 * adding a category or an account from inside it.
 */
public class TransactionAddTest extends TransactionTestBase {

    /** Menu → Category → parent → Sub category → + → name → Save, as a user makes one. */
    private void addSubCategory(String parent, String name) {
        // Each click goes to the fragment now on top, so these steps must run in this order;
        // top(...) finds the screen that the previous click opened.
        click(R.id.buttonMenu);
        click(find(top(MenuFragment.class), R.id.layoutCategory));
        clickRow(top(CategoryListFragment.class), R.id.recycleView, parent);
        click(find(top(CategoryViewFragment.class), R.id.buttonSubCategory));
        click(find(top(SubCategoryListFragment.class), R.id.buttonAdd));
        click(find(top(CategoryViewFragment.class), R.id.buttonName));
        typeIn(name);
        click(find(top(CategoryViewFragment.class), R.id.buttonSave));
        activity.onBackPressed(); // the sub-category list
        activity.onBackPressed(); // the parent, unchanged
        activity.onBackPressed(); // the category list
        settle();
    }

    @Test
    public void addsAnExpenseAndAnIncomeThatTheMainListShows() {
        launch();
        addSubCategory("Pet", "Dog food");

        // An amount without a category.
        openAdd();
        click(find(add, R.id.buttonAmount));
        // With no operator pending, = tries to save, so with no category the save is refused with
        // a message, and the typed 5 stays in the amount.
        keys("5=");
        assertEquals("missing category", message());
        // Cash is the auto-selected account; Pet opens its sub-categories; the 5 stays.
        tap(R.id.relativeLayoutCategory, "Pet");
        tap(R.id.relativeLayoutCategory, "Dog food");
        // The keypad computes from the kept 5: 5 + 10 - 0.5 = 14.5, which the amount field shows
        // to two places; this = only evaluates, and the next one saves.
        keys("+10-0.5=");
        assertEquals("14.50", text(add, R.id.textViewAmount));
        keys("=");
        // The checks below read the stored transaction, not the screen, so they wait until
        // waitForRows sees the row.
        waitForRows(1);
        Transaction expense = transactions().get(0);
        assertEquals("Dog food", expense.getCategory());
        assertEquals("Expense", expense.getType());
        // The account is stored by its name, the same key that AccountRepository.find takes.
        assertEquals("Cash", expense.getAccountId());
        assertEquals(14.5, expense.getAmount(), 0);

        // An income on another day of this month at 08:30, with a remark. Today is the expense's
        // day, as the add screen gave it: the clock may have passed midnight since.
        Calendar today = Calendar.getInstance();
        today.setTime(expense.getTransactionDate());
        // Picks a different day in the same month: the 1st, unless the expense is on the 1st, then
        // the 2nd. An expense on the 15th gives day 1, and one on the 1st gives day 2. The same
        // choice decides the list order below.
        int day = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        openAdd();
        click(find(add, R.id.buttonIncome3));
        click(find(add, R.id.buttonDate));
        // The date button shows a DatePickerDialog, which Robolectric's ShadowDialog returns as
        // the latest dialog; pressing its positive button hands the new date to the screen.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), day);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(find(add, R.id.imageViewClock));
        // The clock icon opens a TimePickerDialog in the same way; 8 and 30 become the income's
        // hour and minute.
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(8, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(R.id.relativeLayoutCategory, "Salary");
        keys("20");
        // The remark button lives in the keypad's child fragment, so it is looked up through add's
        // child fragment manager rather than in add itself.
        click(find(add.getChildFragmentManager().findFragmentById(R.id.numberKeypadFrameLayout), R.id.buttonRemark));
        EditText remark = (EditText) find(add, R.id.editTextRemark);
        // The spaces around the remark are trimmed when it is stored, as the bonus check shows,
        // and Done on the keyboard saves without a press of =.
        remark.setText(" bonus ");
        remark.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForRows(2);
        Transaction income = row("Salary");
        assertEquals("Income", income.getType());
        assertEquals("bonus", income.getRemark());
        assertEquals(20, income.getAmount(), 0);
        Calendar date = Calendar.getInstance();
        date.setTime(income.getTransactionDate());
        assertEquals(day, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(8, date.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, date.get(Calendar.MINUTE));

        // Leaving with a category chosen asks first; No stays, Yes leaves without a row.
        openAdd();
        tap(R.id.relativeLayoutCategory, "Pet");
        click(tile(R.id.relativeLayoutCategory, 1)); // select Pet itself
        assertEquals("Pet", text(add, R.id.textViewCategory));
        click(find(add, R.id.buttonBack));
        assertEquals("Exit without save?", text(top(YesNoDialogFragment.class), R.id.textViewMessage));
        click(find(top(YesNoDialogFragment.class), R.id.buttonNo));
        assertNotNull(top(TransactionAddFragment.class));
        click(find(add, R.id.buttonBack));
        click(find(top(YesNoDialogFragment.class), R.id.buttonYes));
        assertNull(top(TransactionAddFragment.class));
        // Still two rows: leaving through Yes stored nothing for the chosen Pet.
        assertEquals(2, transactions().size());

        // The main list: one row per day, newest first, with the day's totals; the balance.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // The row for the earlier day sits lower. If day is before today, the expense's day is the
        // newest and comes first: an expense on the 15th with income on the 1st puts the expense
        // at 0 and the income at 1, while an expense on the 1st with income on the 2nd swaps them.
        View expenseDay = day(day < today.get(Calendar.DAY_OF_MONTH) ? 0 : 1);
        assertEquals("14.50", ((TextView) expenseDay.findViewById(R.id.textViewExpense)).getText().toString());
        assertEquals("0.00", ((TextView) expenseDay.findViewById(R.id.textViewIncome)).getText().toString());
        View incomeDay = day(day < today.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
        assertEquals("20.00", ((TextView) incomeDay.findViewById(R.id.textViewIncome)).getText().toString());
        // The shown balance is the income less the expense, 20.00 - 14.50 = 5.50, and Cash's
        // stored balance matches it.
        assertEquals("5.50", ((TextView) activity.findViewById(R.id.textViewBalance)).getText().toString());
        assertEquals(5.5, balance("Cash"), 0.001);
    }

    @Test
    public void aDayBeforeEveryOtherStartsFromTheOpeningBalance() {
        launch();
        // onDb runs the block against the database and returns its result; here it gives Cash an
        // opening balance of 100 and refreshes GlobalData's accounts so the app sees the change.
        onDb(() -> {
            Account cash = AccountRepository.getInstance().find("Cash");
            cash.setOpeningBalance(100);
            cash.setBalance(100);
            AccountRepository.getInstance().updateMultiple(cash);
            GlobalData.getInstance().initGlobalAccounts(AccountRepository.getInstance().allSortBySequence());
            return null;
        });
        addExpense("Pet", "10=");
        // Today is taken from the stored expense, not from the clock, and the other date is set
        // three days before it.
        Calendar earlier = Calendar.getInstance();
        earlier.setTime(transactions().get(0).getTransactionDate());
        int today = MyDateUtils.getInstance().getDateNumber(earlier.getTime());
        earlier.add(Calendar.DAY_OF_MONTH, -3);
        openAdd();
        click(find(add, R.id.buttonDate));
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(earlier.get(Calendar.YEAR), earlier.get(Calendar.MONTH), earlier.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(R.id.relativeLayoutCategory, "Pet");
        keys("5=");
        waitForRows(2);
        // A TreeMap keyed by date number keeps one balance per day, in day order.
        Map<Integer, Double> balances = new TreeMap<>();
        for (Balance balance : onDb(() -> BalanceRepository.getInstance().getBalanceByAccountId("Cash"))) {
            balances.put(balance.getDateNumber(), balance.getBalance());
        }
        // Each day carries the balance after that day's rows, counted from the opening balance:
        // three days earlier 100 - 5 = 95, and today 95 - 10 = 85, so a row dated before all the
        // others still starts from 100.
        assertEquals(95.0, balances.get(MyDateUtils.getInstance().getDateNumber(earlier.getTime())), 0.001);
        assertEquals(85.0, balances.get(today), 0.001);
        assertEquals(85, balance("Cash"), 0.001);
    }

    @Test
    public void aTotalOfTenMillionTakesTheNextDigitAsADigit() {
        launch();
        // 5000000 + 5000000 = 10,000,000; the 1 typed after that = is appended as a digit rather
        // than starting a new number, which gives 100,000,001, and the last = saves.
        addExpense("Pet", "5000000+5000000=1=");
        assertEquals(100000001, transactions().get(0).getAmount(), 0);
    }

    @Test
    public void closedWithinASecondOfARotationItStaysClosed() {
        launch();
        openAdd();
        // The configuration change goes straight to the fragment just before Back, so the screen
        // closes within a second of it.
        add.onConfigurationChanged(activity.getResources().getConfiguration());
        click(find(add, R.id.buttonBack));
        assertNull(top(TransactionAddFragment.class));
        // Running the main looper on for a second lets any work delayed by up to that long run
        // inside the test, where a failure would show.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void addsATransferBetweenTwoAccounts() {
        launch();
        openAdd();
        // Switches the screen to a transfer, where an account grid picks both sides.
        click(find(add, R.id.buttonTransfer3));
        // A second account from the account grid's add tile; an empty name is refused first.
        click(tile(R.id.relativeLayoutAccount, 0));
        click(find(top(AccountViewFragment.class), R.id.buttonSave));
        assertEquals("Account nameThe account name can not be empty", message());
        click(find(top(AccountViewFragment.class), R.id.buttonAccountName));
        typeIn("Bank");
        click(find(top(AccountViewFragment.class), R.id.buttonSave));
        // Bank joins the grid some time after the save, so the test polls until the grid has three
        // children: Cash, Bank and the add tile.
        waitFor(() -> ((ViewGroup) find(add, R.id.relativeLayoutAccount)).getChildCount() == 3);

        // The same account on both sides.
        tap(R.id.relativeLayoutAccount, "Cash");
        tap(R.id.relativeLayoutAccount, "Cash");
        keys("100=");
        assertEquals("can not transfer to the same account", message());
        tap(R.id.relativeLayoutAccount, "Cash");
        tap(R.id.relativeLayoutAccount, "Bank");
        // Once both sides are set, the category line shows the destination account.
        assertEquals("Bank", text(add, R.id.textViewCategory));
        // The refused save kept 100 in the amount, so = alone saves it now.
        keys("=");
        waitForRows(2);
        // A transfer is stored as two rows under the category Cash -> Bank: an Expense leg on the
        // source and an Income leg.
        Transaction from = row("Cash -> Bank", "Expense");
        Transaction to = row("Cash -> Bank", "Income");
        assertEquals("Cash", from.getAccountId());
        assertEquals("Income", to.getType());
        assertEquals("Cash -> Bank", to.getCategory());
        assertEquals("#80D8FF", to.getCategoryColor());
        assertEquals(100, to.getAmount(), 0);
        // Both legs carry the same toAccountId, which includes the Income leg's transaction id and
        // so links the pair.
        assertEquals(from.getToAccountId(), to.getToAccountId());
        assertTrue(from.getToAccountId().contains(to.getTransactionId()));
        // Cash goes down by the 100 and Bank goes up by it.
        assertEquals(-100, balance("Cash"), 0);
        assertEquals(100, balance("Bank"), 0);
        assertEquals("-100.00", ((TextView) activity.findViewById(R.id.textViewBalance)).getText().toString());

        // No destination.
        openAdd();
        click(find(add, R.id.buttonTransfer3));
        tap(R.id.relativeLayoutAccount, "Cash");
        click(find(add, R.id.buttonAmount));
        keys("5=");
        assertEquals("missing transfer to account", message());
        click(find(add, R.id.buttonBack));
        click(find(top(YesNoDialogFragment.class), R.id.buttonYes));

        // No account at all once Cash is no longer chosen by itself: Menu → Account → Cash.
        click(R.id.buttonMenu);
        click(find(top(MenuFragment.class), R.id.layoutAccount));
        clickRow(top(AccountListFragment.class), R.id.recycleViewAccount, "Cash");
        // buttonAutoSelect turns off Cash's auto-select, and the two Back presses then return to
        // the main screen.
        click(find(top(AccountViewFragment.class), R.id.buttonAutoSelect));
        click(find(top(AccountViewFragment.class), R.id.buttonBack));
        click(find(top(AccountListFragment.class), R.id.buttonBack));
        openAdd();
        assertEquals("", text(add, R.id.textViewAccount));
        click(find(add, R.id.buttonAmount));
        keys("5=");
        assertEquals("missing account", message());
        click(find(add, R.id.buttonTransfer3));
        click(find(add, R.id.buttonAmount));
        keys("=");
        assertEquals("missing transfer from account", message());
        // Only the two legs of the first transfer exist: none of the refused saves stored a row.
        assertEquals(2, transactions().size());
    }

    @Test
    public void addsACategoryAndASubCategoryFromInsideTheAddScreen() {
        launch();
        addSubCategory("Pet", "Dog food");
        openAdd();
        // A top-level category from the grid's add tile; a name in use is refused first.
        click(tile(R.id.relativeLayoutCategory, 0));
        click(find(top(CategoryViewFragment.class), R.id.buttonName));
        typeIn("Pet");
        click(find(top(CategoryViewFragment.class), R.id.buttonSave));
        // A name already in use, Pet, is refused, and the form stays open for another name.
        assertEquals("Category namethe category name already exist", message());
        click(find(top(CategoryViewFragment.class), R.id.buttonName));
        typeIn("Gifts");
        click(find(top(CategoryViewFragment.class), R.id.buttonSave));
        // The new tile appears some time after the save, so the tap is retried until it stops
        // failing its assertion; the tap that succeeds also selects Gifts.
        waitFor(() -> {
            try { tap(R.id.relativeLayoutCategory, "Gifts"); return true; } catch (AssertionError e) { return false; }
        });
        assertEquals("Gifts", text(add, R.id.textViewCategory));

        // A sub-category under Pet from its grid's add tile, then picked.
        click(find(add, R.id.buttonCategory));
        tap(R.id.relativeLayoutCategory, "Pet");
        // In Pet's sub-grid, index 2 opens the add form in sub-category mode, as its title shows.
        click(tile(R.id.relativeLayoutCategory, 2));
        assertEquals("Add sub-category", text(top(CategoryViewFragment.class), R.id.textViewTitle));
        click(find(top(CategoryViewFragment.class), R.id.buttonName));
        typeIn("Cat food");
        click(find(top(CategoryViewFragment.class), R.id.buttonSave));
        waitFor(() -> {
            try { tap(R.id.relativeLayoutCategory, "Cat food"); return true; } catch (AssertionError e) { return false; }
        });
        // Choosing Cat food completes the category, so 7 followed by = saves at once.
        keys("7=");
        waitForRows(1);
        assertEquals("Cat food", transactions().get(0).getCategory());
        assertEquals(3, (int) onDb(() -> com.obridex.model.GlobalData.getInstance().appDatabase.categoryDao().all().size()) - 24);
    }
}
