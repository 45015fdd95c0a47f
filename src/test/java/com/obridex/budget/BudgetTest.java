/*
 * Robolectric tests for the budget screens, opened from the menu. Each test calls start() first,
 * which launches the app and seeds a Bank account beside Cash plus six Lunch and Dinner
 * transactions. The tests then drive BudgetListFragment, BudgetViewFragment and their pickers by
 * clicking views. Text is entered through the EditTextFragment that a field's button opens.
 * Results are checked two ways: from the list's RecyclerView rows and bar widths, and from the
 * Budget rows read back through onDb.
 */
package com.obridex.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.setting.budget.BudgetListFragment;
import com.obridex.controller.setting.budget.BudgetViewFragment;
import com.obridex.controller.setting.common.AccountCheckListFragment;
import com.obridex.controller.setting.common.CategoryCheckListFragment;
import com.obridex.controller.setting.common.DateSelectionFragment;
import com.obridex.controller.setting.common.TransactionListFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Budget;
import com.obridex.database.entity.Category;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.BudgetRepository;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.MyDateUtils;
import com.obridex.model.GlobalData;
import com.obridex.widget.DateRangeFragment;
import com.obridex.widget.EditTextFragment;
import com.obridex.widget.UnlockOptionFragment;
import com.obridex.widget.YesNoDialogFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Budgets, from the menu's Budget entry. */
public class BudgetTest extends AppTest {
    /**
     * Midnight 400 days ago, so always outside this month and before any one-year-back start; the
     * 400L keeps the product in long, since 400 * 24 * 3600 * 1000 = 34,560,000,000 overflows int.
     */
    private final Date lastYear = MyDateUtils.getInstance().startOfDay(new Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000));

    @Test
    public void addsBudgetsAndListsTheirProgress() {
        start();
        BudgetListFragment list = openBudgets();
        click(list.getView().findViewById(R.id.buttonAdd));
        BudgetViewFragment view = top(BudgetViewFragment.class);
        // The new screen fills its defaults after opening, so the test waits for the account label
        // before reading the others.
        waitFor(() -> "All".contentEquals(text(view, R.id.textViewAccount)));
        assertEquals("All", text(view, R.id.textViewCategory));
        assertEquals("All time", text(view, R.id.textViewDate));
        type(view, R.id.buttonName, "Lunch here");
        // Back with a name typed asks first; No keeps the screen.
        click(view.getView().findViewById(R.id.buttonBack));
        // Answering No must leave the same BudgetViewFragment on top, since the later steps keep
        // using it.
        click(top(YesNoDialogFragment.class).getView().findViewById(R.id.buttonNo));
        // A non-numeric amount is ignored.
        type(view, R.id.buttonAmount, "abc");
        // The default amount is shown as "0.0", while a parsed amount is shown with two decimals.
        assertEquals("0.0", text(view, R.id.textViewAmount));
        type(view, R.id.buttonAmount, "200");
        assertEquals("200.00", text(view, R.id.textViewAmount));
        // Cash only, Lunch only, this month.
        click(view.getView().findViewById(R.id.buttonAccount));
        AccountCheckListFragment accounts = top(AccountCheckListFragment.class);
        // Unticking Bank leaves Cash as the only account, so the label names it instead of "All".
        click(row(accounts, "Bank"));
        click(accounts.getView().findViewById(R.id.buttonBack));
        assertEquals("Cash", text(view, R.id.textViewAccount));
        click(view.getView().findViewById(R.id.buttonCategory));
        CategoryCheckListFragment categories = top(CategoryCheckListFragment.class);
        // Check-all toggles every category off here, so the Lunch click then leaves only Lunch
        // ticked.
        click(categories.getView().findViewById(R.id.buttonCheckAll));
        click(row(categories, "Lunch"));
        click(categories.getView().findViewById(R.id.buttonBack));
        assertEquals("Lunch", text(view, R.id.textViewCategory));
        click(view.getView().findViewById(R.id.buttonDate));
        DateSelectionFragment dates = top(DateSelectionFragment.class);
        click(row(dates, "This month"));
        click(dates.getView().findViewById(R.id.buttonBack));
        click(view.getView().findViewById(R.id.buttonSave));
        // Saving returns to the list, which reloads asynchronously; waitFor polls until the new
        // row appears.
        waitFor(() -> rows(list).size() == 1);

        // The second keeps every account and category, for all time.
        click(list.getView().findViewById(R.id.buttonAdd));
        BudgetViewFragment second = top(BudgetViewFragment.class);
        waitFor(() -> "All".contentEquals(text(second, R.id.textViewAccount)));
        type(second, R.id.buttonName, "Everything");
        type(second, R.id.buttonAmount, "100");
        click(second.getView().findViewById(R.id.buttonSave));
        waitFor(() -> rows(list).size() == 2);

        // Cash lunches this month: 30 + 20 spent, 5 back.
        assertEquals(List.of("Everything 192.00/100.00", "Lunch here 45.00/200.00"), rows(list));
        // Full bar width is the screen width less 55; a budget at or over its limit is drawn at
        // this width.
        int full = GlobalData.getInstance().screenWidth - 55;
        // Everything covers all accounts, categories and dates: 30 + 20 + 40 + 7 + 100 expenses
        // minus the 5 income is 192 against 100, so the bar is full.
        assertEquals(full, bar(list, 0));
        // Lunch here: 45 spent of 200 gives full * 0.225, truncated to int as the adapter is
        // expected to do.
        assertEquals((int) (full * 45.0 / 200), bar(list, 1));
        Budget lunch = budget("Lunch here");
        assertEquals("Cash", lunch.getAccountIdList());
        assertEquals(category("Lunch").getCategoryId(), lunch.getCategoryIdList());
        // Date index 3 is what the "This month" choice stores; 0 is all time and 99 a custom
        // range.
        assertEquals(3, lunch.getDateIndex());
        assertEquals(MyDateUtils.getInstance().startOfMonth(new Date()), lunch.getStartDate());
        assertEquals(200, lunch.getAmount(), 0);
        assertEquals(0, budget("Everything").getDateIndex());
        // A budget saved with all categories stores every category id comma-joined; the seeded
        // data has 24.
        assertEquals(24, budget("Everything").getCategoryIdList().split(",").length);
    }

    @Test
    public void editsWithACustomRangeAndDeletes() {
        start();
        // Both seeded budgets cover Lunch this month at 200; Other spans two accounts and is later
        // deleted.
        addBudget("Lunch here", 3, "Cash");
        addBudget("Other", 0, "Cash,Bank");
        BudgetListFragment list = openBudgets();
        BudgetViewFragment view = openBudget(list, "Lunch here");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date endOfMonth = MyDateUtils.getInstance().endOfMonth(new Date());
        // A this-month budget shows its range as start and end of month in dd/MM/yyyy.
        assertEquals(format.format(MyDateUtils.getInstance().startOfMonth(new Date())) + " - " + format.format(endOfMonth),
                text(view, R.id.textViewDate));
        type(view, R.id.buttonAmount, "50");
        // A custom range from last year's day to today takes in the old lunch.
        click(view.getView().findViewById(R.id.buttonDate));
        DateSelectionFragment dates = top(DateSelectionFragment.class);
        click(dates.getView().findViewById(R.id.buttonDateRange));
        click(dates.getView().findViewById(R.id.buttonDateRangeAdjust));
        DateRangeFragment range = top(DateRangeFragment.class);
        click(range.getView().findViewById(R.id.buttonStartDate));
        Calendar c = Calendar.getInstance();
        c.setTime(lastYear);
        // The start-date button opens a platform DatePickerDialog, which Robolectric exposes as
        // the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(range.getView().findViewById(R.id.buttonBack));
        click(dates.getView().findViewById(R.id.buttonBack));
        assertEquals(format.format(lastYear) + " - " + format.format(endOfMonth), text(view, R.id.textViewDate));
        // Back after editing an existing budget saves it without a prompt and returns to the list.
        click(view.getView().findViewById(R.id.buttonBack));
        // The custom range now reaches lastYear, so Cash lunches are 30 + 20 + 40 − 5 = 85 against
        // the new 50.
        waitFor(() -> rows(list).contains("Lunch here 85.00/50.00"));
        Budget saved = budget("Lunch here");
        assertEquals(99, saved.getDateIndex());
        assertEquals(50, saved.getAmount(), 0);
        // Only the day is compared, since the picker may set a time of day on the stored start.
        assertEquals(lastYear, MyDateUtils.getInstance().startOfDay(saved.getStartDate()));

        view = openBudget(list, "Other");
        click(view.getView().findViewById(R.id.buttonDelete));
        click(top(YesNoDialogFragment.class).getView().findViewById(R.id.buttonYes));
        waitFor(() -> rows(list).size() == 1);
        assertNull(budget("Other"));
        // Exactly one budget remains in the store after Other is deleted.
        assertEquals(1, (int) onDb(() -> BudgetRepository.getInstance().all().size()));
    }

    @Test
    public void copiesABudget() throws InterruptedException {
        start();
        addBudget("Lunch here", 99, "Cash");
        // A custom range from last year, for Lunch and Dinner.
        String categories = category("Lunch").getCategoryId() + "," + category("Dinner").getCategoryId();
        // Changed straight in the store so the copy must carry a custom start date and two
        // categories that the screens never set.
        onDb(() -> {
            Budget b = BudgetRepository.getInstance().all().get(0);
            b.setStartDate(lastYear);
            b.setCategoryIdList(categories);
            BudgetRepository.getInstance().updateMultiple(b);
            return null;
        });
        // While the list reads, a layout pass may read it at any time: it shows no row until told.
        click(R.id.buttonMenu);
        GlobalData.getInstance().showTime = 0;
        activity.findViewById(R.id.layoutBudget).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        BudgetListFragment list = top(BudgetListFragment.class);
        RecyclerView recycler = list.getView().findViewById(R.id.recycleView);
        // For a full second, polling every millisecond without idling the main looper, the adapter
        // must report zero rows; the load result is applied only when the looper runs.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(1)) {
            assertEquals(0, recycler.getAdapter().getItemCount());
        }
        // rows() idles the looper, which finally delivers the loaded budget.
        waitFor(() -> rows(list).size() == 1);
        BudgetViewFragment view = openBudget(list, "Lunch here");
        click(view.getView().findViewById(R.id.buttonCopy));
        BudgetViewFragment copy = top(BudgetViewFragment.class);
        // Copy opens a second BudgetViewFragment on top and keeps the original below it.
        assertNotSame(view, copy);
        waitFor(() -> "Lunch here".contentEquals(text(copy, R.id.textViewName)));
        // The editor shows the raw amount "200.0", unlike the list's two-decimal form.
        assertEquals("200.0", text(copy, R.id.textViewAmount));
        type(copy, R.id.buttonName, "Lunch copy");
        click(copy.getView().findViewById(R.id.buttonSave));
        waitFor(() -> budget("Lunch copy") != null);
        Budget original = budget("Lunch here");
        Budget copied = budget("Lunch copy");
        assertEquals(200, copied.getAmount(), 0);
        assertEquals(99, copied.getDateIndex());
        assertEquals("a remark", copied.getRemark());
        // The copy keeps the accounts, categories and period.
        assertEquals("Cash", copied.getAccountIdList());
        assertEquals(original.getCategoryIdList(), copied.getCategoryIdList());
        assertEquals(lastYear, copied.getStartDate());
        assertEquals(original.getEndDate(), copied.getEndDate());
        // The copy must get its own id even though every other field matches.
        assertNotEquals(original.getBudgetId(), copied.getBudgetId());
        // Closing the original reads the list again.
        click(view.getView().findViewById(R.id.buttonBack));
        waitFor(() -> rows(list).size() == 2);
    }

    @Test
    public void analysisListsTheMatchingTransactions() {
        start();
        addBudget("Lunch here", 0, "Cash");
        BudgetListFragment list = openBudgets();
        BudgetViewFragment view = openBudget(list, "Lunch here");
        // The analysis count is the number of matching transactions: Cash lunches at all times are
        // 30, 20, 5 and 40, so 4.
        waitFor(() -> "4".contentEquals(text(view, R.id.textViewAnalysis)));
        click(view.getView().findViewById(R.id.buttonAnalysis));
        TransactionListFragment transactions = top(TransactionListFragment.class);
        assertEquals("Lunch here", text(transactions, R.id.textViewTitle));
        List<String> amounts = new ArrayList<>();
        RecyclerView recycler = transactions.getView().findViewById(R.id.recycleView);
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            amounts.add(((TextView) row(recycler, i).findViewById(R.id.textViewAmount)).getText().toString());
        }
        // String sort is lexicographic, so "5" sorts after "40".
        amounts.sort(null);
        assertEquals(List.of("20", "30", "40", "5"), amounts);
    }

    @Test
    public void aFourthBudgetWithoutVipShowsTheUnlockOptions() {
        start();
        addBudget("One", 0, "Cash");
        addBudget("Two", 0, "Cash");
        BudgetListFragment list = openBudgets();
        // The third is free.
        click(list.getView().findViewById(R.id.buttonAdd));
        BudgetViewFragment view = top(BudgetViewFragment.class);
        // With two budgets stored, Add still opens the editor rather than the unlock screen.
        assertNotNull(view);
        type(view, R.id.buttonName, "Three");
        click(view.getView().findViewById(R.id.buttonSave));
        waitFor(() -> rows(list).size() == 3);

        click(list.getView().findViewById(R.id.buttonAdd));
        // With three budgets stored and no VIP, Add shows the unlock options instead of an editor.
        UnlockOptionFragment unlock = top(UnlockOptionFragment.class);
        assertNotNull(unlock);
        click(unlock.getView().findViewById(R.id.imageViewClose));
        // Closing the unlock screen returns to the same list and adds nothing to the store.
        assertEquals(list, top(BudgetListFragment.class));
        assertEquals(3, (int) onDb(() -> BudgetRepository.getInstance().all().size()));
    }

    // --- helpers ---

    /** Starts the app with a second account and some transactions. */
    private void start() {
        launch();
        onDb(() -> {
            // Cash is used as a template for the new Bank account; the id, name and sequence are
            // overwritten and the local id is reset before insert.
            Account bank = AccountRepository.getInstance().find("Cash");
            bank.setLocalId(0);
            bank.setAccountId("Bank");
            bank.setName("Bank");
            bank.setSequence(1);
            AccountRepository.getInstance().insert(bank);
            // Reloads the global account list so screens opened later see Bank as well as Cash.
            GlobalData.getInstance().initGlobalAccounts(AccountRepository.getInstance().allSortBySequence());
            return null;
        });
        // This month's Cash lunches total 45 net: expenses of 30 and 20, less an income of 5.
        addTransaction("Cash", "Lunch", "Expense", 30, new Date());
        addTransaction("Cash", "Lunch", "Expense", 20, new Date());
        addTransaction("Cash", "Lunch", "Income", 5, new Date());
        // Only the lastYear lunch separates an all-time or custom-range total from a this-month
        // total.
        addTransaction("Cash", "Lunch", "Expense", 40, lastYear);
        // The Bank and Dinner entries are excluded from a Cash-only Lunch budget but counted by
        // one covering everything.
        addTransaction("Bank", "Lunch", "Expense", 7, new Date());
        addTransaction("Cash", "Dinner", "Expense", 100, new Date());
    }

    private BudgetListFragment openBudgets() {
        click(R.id.buttonMenu);
        click(activity.findViewById(R.id.layoutBudget));
        BudgetListFragment list = top(BudgetListFragment.class);
        assertNotNull(list);
        // Waits until the list shows as many rows as the store holds, so callers see a fully
        // loaded list.
        waitFor(() -> rows(list).size() == onDb(() -> BudgetRepository.getInstance().all().size()));
        return list;
    }

    /** A stored budget for Lunch on the given accounts, as a former add left it. */
    private void addBudget(String name, int dateIndex, String accountIds) {
        Budget b = new Budget();
        // The name doubles as the budget id, so each name passed here must be unique within a
        // test.
        b.setBudgetId(name);
        b.setName(name);
        b.setAmount(200);
        b.setAccountIdList(accountIds);
        b.setCategoryIdList(category("Lunch").getCategoryId());
        b.setDateIndex(dateIndex);
        // The start and end are this month's even when the index is 0 or 99, matching what
        // copiesABudget then overrides.
        b.setStartDate(MyDateUtils.getInstance().startOfMonth(new Date()));
        b.setEndDate(MyDateUtils.getInstance().endOfMonth(new Date()));
        b.setRemark("a remark");
        b.setRepeatType("");
        b.setCreatedAt(new Date());
        b.setUpdatedAt(new Date());
        onDb(() -> BudgetRepository.getInstance().insert(b));
    }

    private BudgetViewFragment openBudget(BudgetListFragment list, String name) {
        click(row(list, name));
        BudgetViewFragment view = top(BudgetViewFragment.class);
        assertNotNull(view);
        // An empty account label means the screen's async load has not finished yet.
        waitFor(() -> text(view, R.id.textViewAccount).length() > 0);
        return view;
    }

    private void type(Fragment view, int button, String text) {
        // Each editable field opens an EditTextFragment; Back on that fragment is what applies the
        // typed text.
        click(view.getView().findViewById(button));
        EditTextFragment edit = top(EditTextFragment.class);
        ((EditText) edit.getView().findViewById(R.id.editText)).setText(text);
        click(edit.getView().findViewById(R.id.buttonBack));
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Each row's name and "spent/limit" text, in order. */
    private List<String> rows(BudgetListFragment list) {
        // Runs pending main-thread work first, so freshly posted adapter updates are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = list.getView().findViewById(R.id.recycleView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = row(recycler, i);
            rows.add(((TextView) row.findViewById(R.id.textViewName)).getText() + " " + ((TextView) row.findViewById(R.id.textViewAmount)).getText());
        }
        return rows;
    }

    private int bar(BudgetListFragment list, int position) {
        // The bar's progress is read from its layout width in pixels, not from any drawn state.
        return row((RecyclerView) list.getView().findViewById(R.id.recycleView), position).findViewById(R.id.imageViewBar).getLayoutParams().width;
    }

    private View row(Fragment list, String name) {
        RecyclerView recycler = list.getView().findViewById(R.id.recycleView);
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = row(recycler, i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.textViewName)).getText())) return row;
        }
        // Fails the test at once rather than returning null, so callers can click the result
        // directly.
        throw new AssertionError("no row " + name);
    }

    /** The row at that position, laid out on a screen tall enough to hold every row. */
    private View row(RecyclerView recycler, int position) {
        // A holder is missing when the row was never laid out, and stale when layout was requested
        // after the data changed; either case forces a new layout pass.
        if (recycler.findViewHolderForAdapterPosition(position) == null || recycler.isLayoutRequested()) {
            // A 480-wide, 20000-tall exact size leaves room for every row to be bound at once.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 480, 20000);
        }
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private Budget budget(String name) {
        return onDb(() -> {
            for (Budget b : BudgetRepository.getInstance().all()) {
                // Returns the first budget with that name, or null when none matches, which the
                // delete test relies on.
                if (b.getName().equals(name)) return b;
            }
            return null;
        });
    }

    private Category category(String name) {
        return onDb(() -> {
            for (Category c : CategoryRepository.getInstance().all()) {
                if (c.getName().equals(name)) return c;
            }
            return null;
        });
    }

    private void addTransaction(String account, String category, String type, double amount, Date date) {
        Transaction t = new Transaction();
        // Category plus nanoTime gives each transaction a distinct id, even for identical rows
        // added back to back.
        t.setTransactionId(category + System.nanoTime());
        t.setAccountId(account);
        t.setAmount(amount);
        t.setCategory(category);
        t.setCategoryColor("#FF8A80");
        t.setType(type);
        t.setToAccountId("");
        t.setRemark("");
        t.setImageJson("");
        t.setTransactionDate(date);
        t.setCreatedAt(new Date());
        t.setUpdatedAt(new Date());
        onDb(() -> TransactionRepository.getInstance().insert(t));
    }
}
