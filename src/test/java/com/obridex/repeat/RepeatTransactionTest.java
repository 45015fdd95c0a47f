/*
 * Drives the repeat-transaction screens and the start-up posting through the real UI on top of
 * AppTest, and checks both what the screens show and what ends up in the database. Templates are
 * made either by tapping the add screen (openAdd, then finishAdd) or by writing them straight to
 * the DAO with template(), after which relaunch() tears the activity down and starts it again so
 * the posting runs again. Database reads go through onDb, and UI checks go through waitFor or
 * settle, because the assertions wait for saving and posting to finish. posted() recovers each
 * posted date from the transaction id, so the due-date checks compare lists of date numbers.
 */
package com.obridex.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.main.MenuFragment;
import com.obridex.controller.setting.SettingListFragment;
import com.obridex.controller.setting.repeatTransaction.AccountFilterListFragment;
import com.obridex.controller.setting.repeatTransaction.RepeatTransactionListFragment;
import com.obridex.controller.transaction.TransactionAddFragment;
import com.obridex.database.AppDatabase;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.RepeatTransaction;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.BalanceRepository;
import com.obridex.library.MyDateUtils;
import com.obridex.model.GlobalData;
import com.obridex.object.TransferIds;
import com.obridex.widget.OkDialogFragment;
import com.obridex.widget.YesNoDialogFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Repeat templates listed, added, edited, deleted from Settings, and posted as
 * transactions by MainActivity.triggerDisburseRepeatTransaction.
 */
public class RepeatTransactionTest extends AppTest {

    /**
     * Date number of the day this test instance is built. It is compared with getDateNumber values
     * and with yyyyMMdd digits parsed from ids, so the test treats all of these as one ordered
     * scale.
     */
    private final int today = MyDateUtils.getInstance().getDateNumber(new Date());

    @Test
    public void addTemplatesFromTheListAndTheyArePostedForToday() {
        View list = openRepeatList();
        // An expense every month; Done before a category is picked is refused.
        View add = openAdd(list, R.string.EVERY_MONTH);
        // Opens the keypad and presses Done before any category is chosen. The dialog and the
        // empty template table below show that nothing was saved.
        click(add.findViewById(R.id.buttonAmount));
        click(add.findViewById(R.id.numberKeypadFrameLayout).findViewById(R.id.buttonDone));
        assertEquals("missing category", text(top(OkDialogFragment.class).getView(), R.id.textViewTitle));
        click(top(OkDialogFragment.class).getView().findViewById(R.id.buttonOk));
        assertEquals(0, (int) onDb(() -> db().repeatTransactionDao().all().size()));
        // Household with keys 1 then 2 gives the 12.00 monthly expense listed below.
        finishAdd(add, R.string.household, R.id.button1, R.id.button2);
        // An income every day.
        add = openAdd(list, R.string.EVERY_DAY);
        // Switches the form to income; keypad 3 then gives the 3.00 Salary row.
        click(add.findViewById(R.id.buttonIncome3));
        finishAdd(add, R.string.salary, R.id.button3);

        // One posted transaction per template shows that each template was due on its start day as
        // soon as it was saved.
        waitFor(() -> onDb(() -> db().transactionDao().all().size()) == 2);
        assertEquals("(2)", text(list, R.id.textViewTotal));
        assertEquals("[Household|Every month(On)|12.00]", rows(list, R.id.recyclerViewExpense).toString());
        assertEquals("[Salary|Every day(On)|3.00]", rows(list, R.id.recyclerViewIncome).toString());
        for (RepeatTransaction rt : onDb(() -> db().repeatTransactionDao().all())) {
            // Posted on the day the add screen gave the template (today, or tomorrow past midnight).
            int day = MyDateUtils.getInstance().getDateNumber(rt.getTransactionDate());
            assertTrue(day + " from " + today, day >= today);
            // The posted transaction is found by the id the app builds for it: "D", the date
            // number, then the template id.
            Transaction posted = onDb(() -> db().transactionDao().find("D" + day + rt.getRepeatTransactionId()));
            assertEquals(rt.getAmount(), posted.getAmount(), 0);
            assertEquals(rt.getType(), posted.getType());
            Calendar next = Calendar.getInstance();
            next.setTime(rt.getTransactionDate());
            // Only two repeat types exist here, so anything that is not Every Day is the monthly
            // one. lastDisburseAt must be the next due date, one period after the day that was
            // posted.
            next.add(rt.getRepeatType().equals("Every Day") ? Calendar.DAY_OF_MONTH : Calendar.MONTH, 1);
            assertEquals(MyDateUtils.getInstance().getDateNumber(next.getTime()), rt.getLastDisburseAt());
        }
        // The balance is the 3.00 income minus the 12.00 expense.
        waitFor(() -> "-9.00".equals(text(activity.getWindow().getDecorView(), R.id.textViewBalance)));
    }

    @Test
    public void listSplitsIncomeAndExpenseFiltersByAccountAndDropsOrphans() {
        // template() reads a string from the activity, so the launch has to come before the
        // inserts.
        launch();
        onDb(() -> {
            addBankAccount();
            // Template c is on Bank and disabled. Template d names an account id that no account
            // has.
            db().repeatTransactionDao().insertMultiple(
                    template("a", "Expense", "Every Week", "Cash", daysFromToday(3), true),
                    template("b", "Income", "Annually", "Cash", daysFromToday(3), true),
                    template("c", "Expense", "Every 2 Weeks", "Bank", daysFromToday(3), false),
                    template("d", "Expense", "Every Day", "Gone", daysFromToday(3), true));
            return null;
        });
        // The relaunch makes the list read the stored templates again. The counts below show that
        // d, whose account is missing, is removed from the database and not just hidden.
        relaunch();
        View list = openRepeatList();
        assertEquals("(3)", text(list, R.id.textViewTotal));
        assertEquals(3, (int) onDb(() -> db().repeatTransactionDao().all().size()));
        assertEquals(2, rows(list, R.id.recyclerViewExpense).size());
        // Stored repeat types are shown in the list's own wording, followed by (On) or (Off) from
        // the enabled flag. For example, "Every 2 Weeks" appears as "Every 2 weeks(Off)".
        assertTrue(rows(list, R.id.recyclerViewExpense).contains("Household|Every 2 weeks(Off)|5.00"));
        assertEquals("[Household|Annually(On)|5.00]", rows(list, R.id.recyclerViewIncome).toString());

        click(list.findViewById(R.id.buttonAccountFilterList));
        View filter = top(AccountFilterListFragment.class).getView();
        // Counts are per account: Cash holds a and b, and Bank holds c, which makes Bank the third
        // row.
        assertEquals("[All|(3), Cash|(2), Bank|(1)]", filterRows(filter).toString());
        // Child 2 is the Bank row, in the order asserted just above.
        click(((RecyclerView) filter.findViewById(R.id.recycleView)).getChildAt(2));
        click(filter.findViewById(R.id.buttonBack));
        waitFor(() -> "Bank".equals(text(list, R.id.textViewAccount)));
        assertEquals("(1)", text(list, R.id.textViewTotal));
        // With only the Bank expense left, the empty income section is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.constraintLayoutIncome).getVisibility());
        assertEquals("[Household|Every 2 weeks(Off)|5.00]", rows(list, R.id.recyclerViewExpense).toString());
    }

    @Test
    public void editTogglesOrRetypesATemplateAndDeleteAsksFirst() {
        launch();
        onDb(() -> {
            // Both templates are dated two days ahead, so neither is due. The zero transaction
            // count after the edits relies on this.
            db().repeatTransactionDao().insertMultiple(
                    template("in", "Income", "Every Day", "Cash", daysFromToday(2), true),
                    template("out", "Expense", "Every Week", "Cash", daysFromToday(2), true));
            return null;
        });
        View list = openRepeatList();
        // Switch the income template off; Back saves it.
        click(((RecyclerView) list.findViewById(R.id.recyclerViewIncome)).getChildAt(0));
        View edit = top(TransactionAddFragment.class).getView();
        click(edit.findViewById(R.id.buttonRepeatTransactionEnabled));
        click(edit.findViewById(R.id.buttonBack));
        waitFor(() -> !onDb(() -> db().repeatTransactionDao().find("in").isEnabled()));
        waitFor(() -> rows(list, R.id.recyclerViewIncome).toString().equals("[Household|Every day(Off)|5.00]"));
        // Move the expense template to the end of the month.
        click(((RecyclerView) list.findViewById(R.id.recyclerViewExpense)).getChildAt(0));
        edit = top(TransactionAddFragment.class).getView();
        // Opens the repeat-type grid before the new type is chosen.
        click(edit.findViewById(R.id.buttonRepeatTransaction));
        tap(edit, R.id.relativeLayoutRPType, R.string.THE_END_OF_THE_MONTH);
        click(edit.findViewById(R.id.buttonBack));
        // The stored and shown wordings differ: "The end of the month" in the database and "End of
        // the month" in the row.
        waitFor(() -> onDb(() -> db().repeatTransactionDao().find("out").getRepeatType()).equals("The end of the month"));
        waitFor(() -> rows(list, R.id.recyclerViewExpense).toString().equals("[Household|End of the month(On)|5.00]"));
        assertEquals(0, (int) onDb(() -> db().transactionDao().all().size()));

        // Delete mode: the first confirm is declined, the second accepted.
        click(list.findViewById(R.id.buttonDelete));
        // The row view is kept so its delete button can be pressed twice. A declined confirm
        // leaves the template stored.
        View row = ((RecyclerView) list.findViewById(R.id.recyclerViewExpense)).getChildAt(0);
        click(row.findViewById(R.id.buttonDelete));
        click(top(YesNoDialogFragment.class).getView().findViewById(R.id.buttonNo));
        assertNotNull(onDb(() -> db().repeatTransactionDao().find("out")));
        click(row.findViewById(R.id.buttonDelete));
        click(top(YesNoDialogFragment.class).getView().findViewById(R.id.buttonYes));
        waitFor(() -> onDb(() -> db().repeatTransactionDao().find("out")) == null);
        // Removing the last expense hides the whole expense section.
        waitFor(() -> list.findViewById(R.id.constraintLayoutExpense).getVisibility() == View.GONE);
        assertEquals("(1)", text(list, R.id.textViewTotal));
        // Done closes delete mode before the filter list is opened.
        click(list.findViewById(R.id.buttonDone));
        click(list.findViewById(R.id.buttonAccountFilterList));
        // No Bank account exists in this test, so the filter lists only All and Cash.
        assertEquals("[All|(1), Cash|(1)]", filterRows(top(AccountFilterListFragment.class).getView()).toString());
    }

    @Test
    public void dueDatesArePostedOnceAtStartAcrossMonthEnds() {
        launch();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Every fixed start date is in last year, so all of this year's due dates up to today have
        // passed.
        int year = lastYear.get(Calendar.YEAR);
        TransferIds transferIds = new TransferIds();
        transferIds.accountIdFrom = "Cash";
        transferIds.accountIdTo = "Bank";
        List<RepeatTransaction> templates = new ArrayList<>();
        // Starting on the 31st, the monthly template must be posted on the last day of each
        // shorter month and on the 31st again when a month has one. The month-end list built below
        // encodes this.
        templates.add(template("monthly", "Expense", "Every Month", "Cash", date(year, Calendar.JANUARY, 31), true));
        // It starts mid-February, so its first posting is February's last day, hence the list from
        // index 1.
        templates.add(template("monthEnd", "Income", "The end of the month", "Cash", date(year, Calendar.FEBRUARY, 10), true));
        templates.add(template("off", "Expense", "Every Day", "Cash", date(year, Calendar.JANUARY, 1), false));
        // "Nothing" is a one-off. Dated yesterday, it is posted once.
        templates.add(template("once", "Expense", "Nothing", "Cash", daysFromToday(-1), true));
        RepeatTransaction transfer = template("transfer", "Transfer", "Annually", "Cash", date(year, Calendar.JANUARY, 1), true);
        // TransferIds, serialised to JSON, names Cash as the source and Bank as the target. Each
        // posting gives one id ending in "transfer" and one ending in "Banktransfer", and these
        // are counted separately below.
        transfer.setToAccountId(GlobalData.getInstance().gson.toJson(transferIds));
        templates.add(transfer);
        // Every other type, started two periods ago: three dates each, the last of them today.
        int day = Calendar.DAY_OF_MONTH, month = Calendar.MONTH;
        Object[][] periods = {{"Every Day", day, 1}, {"Every Week", day, 7}, {"Every 2 Weeks", day, 14},
                {"Every 4 Weeks", day, 28}, {"Every 2 Months", month, 2}, {"Every 3 Months", month, 3},
                {"Every 4 Months", month, 4}, {"Every 6 Months", month, 6}, {"Annually", month, 12}};
        for (Object[] period : periods) {
            Calendar start = Calendar.getInstance();
            // Steps back two periods. For example, Every 2 Weeks goes back 28 days, so the start
            // day, 14 days later, and today are due.
            start.add((int) period[1], -2 * (int) period[2]);
            templates.add(template((String) period[0], "Expense", (String) period[0], "Cash", start.getTime(), true));
        }
        onDb(() -> {
            addBankAccount();
            db().repeatTransactionDao().insertMultiple(templates);
            return null;
        });
        relaunch();
        // Waits until the Annually period template's next due date has moved past today. The test
        // takes this as the end of the start-up posting.
        waitFor(() -> onDb(() -> db().repeatTransactionDao().find("Annually").getLastDisburseAt()) > today);

        Calendar janEnd = Calendar.getInstance();
        janEnd.setTime(date(year, Calendar.JANUARY, 31));
        List<Integer> monthEnds = new ArrayList<>();
        // Walks the month ends from 31 January last year up to today. When the loop stops, janEnd
        // holds the first month end after today.
        while (MyDateUtils.getInstance().getDateNumber(janEnd.getTime()) <= today) {
            monthEnds.add(MyDateUtils.getInstance().getDateNumber(janEnd.getTime()));
            // Goes through the 1st, steps one month, then sets the day to that month's length. For
            // example, the 31st of January becomes February 1, then March 1, then March 31.
            janEnd.set(Calendar.DAY_OF_MONTH, 1);
            janEnd.add(Calendar.MONTH, 1);
            janEnd.set(Calendar.DAY_OF_MONTH, janEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        assertEquals(monthEnds, posted("monthly"));
        assertEquals(monthEnds.subList(1, monthEnds.size()), posted("monthEnd"));
        // After the last posting, the next due date is the first month end after today.
        assertEquals(MyDateUtils.getInstance().getDateNumber(janEnd.getTime()), (int) onDb(() -> db().repeatTransactionDao().find("monthly").getLastDisburseAt()));
        assertEquals(0, posted("off").size());
        assertEquals(1, posted("once").size());
        // The annual transfer from 1 January last year is posted twice. The length check in posted
        // keeps "transfer" from matching the "Banktransfer" ids.
        assertEquals(2, posted("transfer").size());
        assertEquals(2, posted("Banktransfer").size());
        for (Object[] period : periods) {
            List<Integer> dates = posted((String) period[0]);
            assertEquals((String) period[0], 3, dates.size());
            // Counted in days, the last date is today; in months, a shorter month may end it sooner.
            if ((int) period[1] == day) assertEquals(today, (int) dates.get(2));
        }
        // The Cash balance is rebuilt from every Cash row, adding income and subtracting
        // everything else. It must equal the repository's month-end figure.
        int count = onDb(() -> {
            double cash = 0;
            for (Transaction t : db().transactionDao().all()) {
                if (t.getAccountId().equals("Cash")) cash += t.getType().equals("Income") ? t.getAmount() : -t.getAmount();
            }
            assertEquals(cash, BalanceRepository.getInstance().getMonthEndBalance("Cash", new Date()).getBalance(), 0.001);
            // Bank only receives the two 5.00 transfers.
            assertEquals(10, BalanceRepository.getInstance().getMonthEndBalance("Bank", new Date()).getBalance(), 0.001);
            return db().transactionDao().all().size();
        });

        // A second start posts only a template added since, whose date is today.
        onDb(() -> db().repeatTransactionDao().insert(template("new", "Expense", "Every Day", "Cash", new Date(), true)));
        relaunch();
        waitFor(() -> onDb(() -> db().repeatTransactionDao().find("new").getLastDisburseAt()) > today);
        assertEquals(count + 1, (int) onDb(() -> db().transactionDao().all().size()));
    }

    // ---- helpers ----

    private AppDatabase db() {
        return GlobalData.getInstance().appDatabase;
    }

    private void relaunch() {
        // Tears the activity down through pause, stop and destroy before a fresh launch, which is
        // what makes the start-up posting run again.
        controller.pause().stop().destroy();
        launch();
    }

    private View openRepeatList() {
        // Launches only when no activity exists yet, so a test that has already launched keeps its
        // state.
        if (activity == null) launch();
        click(R.id.buttonMenu);
        click(top(MenuFragment.class).getView().findViewById(R.id.layoutSetting));
        click(top(SettingListFragment.class).getView().findViewById(R.id.buttonRepeatTransaction));
        View list = top(RepeatTransactionListFragment.class).getView();
        // Lets pending work finish so the lists are filled before the caller reads them.
        settle();
        return list;
    }

    /** The list's Add: the add screen opens in repeat mode on the repeat-type grid. */
    private View openAdd(View list, int repeatType) {
        click(list.findViewById(R.id.buttonAdd));
        View add = top(TransactionAddFragment.class).getView();
        // Waits for the category grid to be filled before anything is tapped.
        waitFor(() -> ((ViewGroup) add.findViewById(R.id.relativeLayoutCategory)).getChildCount() > 0);
        assertEquals(View.VISIBLE, add.findViewById(R.id.constraintLayoutRPType).getVisibility());
        tap(add, R.id.relativeLayoutRPType, repeatType);
        // Every template added through the screen goes on the Cash account.
        tap(add, R.id.relativeLayoutAccount, R.string.cash);
        return add;
    }

    /**
     * keys are keypad button ids pressed in order, so button1 then button2 types 12. Done then
     * saves.
     */
    private void finishAdd(View add, int category, int... keys) {
        tap(add, R.id.relativeLayoutCategory, category);
        View keypad = add.findViewById(R.id.numberKeypadFrameLayout);
        for (int key : keys) click(keypad.findViewById(key));
        click(keypad.findViewById(R.id.buttonDone));
    }

    /**
     * Clicks the direct child TextView of the grid whose text equals the string resource. Fails
     * with the label's text if no child matches.
     */
    private void tap(View root, int gridId, int label) {
        ViewGroup grid = root.findViewById(gridId);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(activity.getString(label))) {
                click(child);
                return;
            }
        }
        throw new AssertionError("no " + activity.getString(label));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads each attached row as category|repeat type|amount. Only rows laid out in the
     * RecyclerView are seen, not every adapter item.
     */
    private List<String> rows(View list, int recyclerId) {
        settle();
        RecyclerView recyclerView = list.findViewById(recyclerId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            rows.add(text(row, R.id.textViewCategoryName) + "|" + text(row, R.id.textViewRepeatType) + "|" + text(row, R.id.textViewAmount));
        }
        return rows;
    }

    /**
     * Rows of the account filter list, read as name|count.
     */
    private List<String> filterRows(View filter) {
        RecyclerView recyclerView = filter.findViewById(R.id.recycleView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View row = recyclerView.getChildAt(i);
            rows.add(text(row, R.id.textViewName) + "|" + text(row, R.id.textViewTotal));
        }
        return rows;
    }

    /** The dates posted for a template, from the ids it gives its transactions. */
    private List<Integer> posted(String repeatTransactionId) {
        return onDb(() -> {
            List<Integer> dates = new ArrayList<>();
            for (Transaction t : db().transactionDao().all()) {
                String id = t.getTransactionId();
                // Keeps only ids made of exactly one letter, eight date digits and this template
                // id. A longer id that merely ends with the same text, such as "Banktransfer" for
                // "transfer", is left out.
                if (id.length() == 9 + repeatTransactionId.length() && id.endsWith(repeatTransactionId)) {
                    // The date digits in the id must agree with the stored transaction date.
                    assertEquals(id.substring(1, 9), MyDateUtils.getInstance().yyyyMMddDateFormatter.format(t.getTransactionDate()));
                    dates.add(Integer.parseInt(id.substring(1, 9)));
                }
            }
            // Sorted ascending so the list compares directly with the month-end lists.
            java.util.Collections.sort(dates);
            return dates;
        });
    }

    /** A second account, Bank, as the first one is stored. Runs on the database thread. */
    private void addBankAccount() {
        // Copies the stored Cash row so Bank keeps all of its other fields.
        Account bank = db().accountDao().find("Cash");
        // The local id is reset to 0 rather than keeping Cash's value.
        bank.setLocalId(0);
        bank.setAccountId("Bank");
        bank.setName("Bank");
        bank.setAutoSelected(false);
        bank.setSequence(1);
        db().accountDao().insert(bank);
    }

    private RepeatTransaction template(String id, String type, String repeatType, String accountId, Date date, boolean enabled) {
        RepeatTransaction rt = new RepeatTransaction();
        rt.setRepeatTransactionId(id);
        rt.setAccountId(accountId);
        rt.setAmount(5);
        rt.setCategory(activity.getString(R.string.household));
        rt.setCategoryColor("#82B1FF");
        rt.setRemark("");
        rt.setToAccountId("");
        rt.setType(type);
        rt.setRepeatType(repeatType);
        rt.setTransactionDate(date);
        // lastDisburseAt starts at the start date, so the start day itself is the first one due,
        // as the month-end lists expect.
        rt.setLastDisburseAt(MyDateUtils.getInstance().getDateNumber(date));
        rt.setEnabled(enabled);
        rt.setCreatedAt(new Date());
        rt.setUpdatedAt(new Date());
        return rt;
    }

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Noon on the given day. month is a 0-based Calendar constant such as Calendar.JANUARY.
        calendar.set(year, month, day, 12, 0, 0);
        return calendar.getTime();
    }

    private static Date daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        // Keeps the current time of day; a negative count goes back in time.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
