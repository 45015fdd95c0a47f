/*
 * Runs the Search screen against a small set of transactions: some saved through the add screen
 * today, and others written through the repository on the 15th of last month. Each test sets
 * filters on their own screens (remark dialog, category and account check lists, date presets or a
 * custom range, amount range), presses Search, then compares the result rows and the total. The
 * search field holds the search screen's view only after openSearch has run, and the other helpers
 * read it, so openSearch must come first. Row order is ignored, because assertRows sorts both
 * sides and retries while the app's worker threads catch up.
 */
package com.obridex.search;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.R;
import com.obridex.controller.setting.common.AccountCheckListFragment;
import com.obridex.controller.setting.common.AmountRangeFragment;
import com.obridex.controller.setting.common.CategoryCheckListFragment;
import com.obridex.controller.setting.common.DateSelectionFragment;
import com.obridex.controller.setting.search.SearchFragment;
import com.obridex.controller.transaction.TransactionViewFragment;
import com.obridex.library.MyDateUtils;
import com.obridex.widget.DateRangeFragment;
import com.obridex.widget.EditTextFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Settings → Search, each filter narrowing the list and the total. */
public class SearchTest extends WithTransactions {
    private View search;

    @Test
    public void searchNarrowsByRemarkCategoryDateAndAmount() {
        launch();
        // Two rows are added today through the screen and two on last month's 15th through the
        // repository. This gives the this-month and last-month presets one side each.
        addByScreen(false, "Lunch", "12", "pizza with team");
        addByScreen(true, "Salary", "500", "pay");
        addByRepo("Expense", "Dinner", "#69F0AE", 30, "Pizza night", day15(-1));
        addByRepo("Expense", "Lunch", "#69F0AE", 7.5, "sandwich", day15(-1));
        openSearch();

        runSearch();
        assertRows("Lunch 12.00", "Salary 500.00", "Dinner 30.00", "Lunch 7.50");
        assertEquals("Total : 450.50", text(search, R.id.textViewTotalAmount)); // |12 - 500 + 30 + 7.5|

        // Spaces around the remark are trimmed, and matching ignores case, so both "pizza with
        // team" and "Pizza night" remain.
        setRemark(" pizza ");
        assertEquals("pizza", text(search, R.id.textViewRemarkSearch));
        runSearch();
        assertRows("Lunch 12.00", "Dinner 30.00");
        assertEquals("Total : 42.00", text(search, R.id.textViewTotalAmount));

        // Lunch off: the category filter goes by name, so both Lunch rows go.
        click(search.findViewById(R.id.buttonCategory));
        tapRow(top(CategoryCheckListFragment.class), "Lunch");
        runSearch();
        assertRows("Dinner 30.00");

        // Lunch back on: every category is selected again, and the Lunch row with it.
        click(search.findViewById(R.id.buttonCategory));
        tapRow(top(CategoryCheckListFragment.class), "Lunch");
        // With every category selected again, the label reads All.
        assertEquals("All", text(search, R.id.textViewCategory));
        runSearch();
        assertRows("Lunch 12.00", "Dinner 30.00");

        pickPreset(3); // this month
        runSearch();
        assertRows("Lunch 12.00");
        pickPreset(4); // last month
        runSearch();
        assertRows("Dinner 30.00");

        pickPreset(0);
        setRemark("");
        // Only the 12.00 lunch lies between 10 and 20; the 7.50, 30.00 and 500.00 rows fall
        // outside.
        setAmounts("10", "20");
        assertEquals("10 - 20", text(search, R.id.textViewAmount));
        runSearch();
        assertRows("Lunch 12.00");

        // A result row opens the transaction.
        click(rows(list()).get(0));
        // The view screen holds the transaction whose row was tapped.
        assertEquals(12.0, top(TransactionViewFragment.class).transaction.getAmount(), 0.001);
    }

    @Test
    public void noAccountOrMinAboveMaxMatchesNothingWhileARangeAndAnAccountSelect() {
        launch();
        addByScreen(false, "Lunch", "12", "");
        addByRepo("Expense", "Dinner", "#69F0AE", 30, "", day15(-1));
        openSearch();

        // Every account off: an empty result and no total.
        click(search.findViewById(R.id.buttonAccount));
        View accounts = top(AccountCheckListFragment.class).getView();
        // Check-all, with every account already selected, turns them all off and leaves the label
        // empty.
        click(accounts.findViewById(R.id.buttonCheckAll));
        click(accounts.findViewById(R.id.buttonBack));
        assertEquals("", text(search, R.id.textViewAccount));
        runSearch();
        assertRows();
        // No matches leaves the total blank rather than showing zero.
        assertEquals("", text(search, R.id.textViewTotalAmount));

        click(search.findViewById(R.id.buttonAccount));
        tapRow(top(AccountCheckListFragment.class), "Cash");
        // Cash is the only account here, so turning it back on makes the label read All.
        assertEquals("All", text(search, R.id.textViewAccount));
        runSearch();
        assertRows("Lunch 12.00", "Dinner 30.00");

        // A custom range over last month's row only.
        click(search.findViewById(R.id.buttonDate));
        View dates = top(DateSelectionFragment.class).getView();
        click(dates.findViewById(R.id.buttonDateRange));
        click(dates.findViewById(R.id.buttonDateRangeAdjust));
        View range = top(DateRangeFragment.class).getView();
        // The first of last month through its 15th covers the Dinner row but not today's Lunch.
        pickDay(range.findViewById(R.id.buttonStartDate), MyDateUtils.getInstance().startOfMonth(day15(-1)));
        pickDay(range.findViewById(R.id.buttonEndDate), day15(-1));
        click(range.findViewById(R.id.buttonBack));
        click(dates.findViewById(R.id.buttonBack));
        runSearch();
        assertRows("Dinner 30.00");

        // Min above max matches nothing.
        pickPreset(0);
        setAmounts("40", "5");
        runSearch();
        assertRows();
        assertEquals("", text(search, R.id.textViewTotalAmount));
    }

    private void openSearch() {
        click(R.id.buttonMenu);
        click(R.id.layoutSetting);
        click(R.id.buttonSearch);
        search = top(SearchFragment.class).getView();
    }

    private void runSearch() {
        click(search.findViewById(R.id.buttonSearch));
        // Lets the result list fill before its rows are read.
        settle();
    }

    private RecyclerView list() {
        return search.findViewById(R.id.recycleView);
    }

    private void assertRows(String... wanted) {
        // Both sides are sorted, so the order in which the app shows rows does not matter.
        // assertSoon retries until the rows match, then reports the difference if they never do.
        List<String> expected = new ArrayList<>(List.of(wanted));
        expected.sort(null);
        assertSoon(expected, () -> {
            List<String> shown = new ArrayList<>();
            for (View row : rows(list())) shown.add(text(row, R.id.textViewTitle) + " " + text(row, R.id.textViewAmount));
            shown.sort(null);
            return shown;
        });
    }

    private void setRemark(String remark) {
        click(search.findViewById(R.id.buttonRemarkSearch));
        View dialog = top(EditTextFragment.class).getView();
        ((EditText) dialog.findViewById(R.id.editText)).setText(remark);
        // Back closes the dialog and applies the text.
        click(dialog.findViewById(R.id.buttonBack));
    }

    private void pickPreset(int index) {
        click(search.findViewById(R.id.buttonDate));
        View dates = top(DateSelectionFragment.class).getView();
        // Presets are picked by their position in the date list.
        click(rows(dates.findViewById(R.id.recycleView)).get(index));
        click(dates.findViewById(R.id.buttonBack));
    }

    private void setAmounts(String min, String max) {
        click(search.findViewById(R.id.buttonAmount));
        View amounts = top(AmountRangeFragment.class).getView();
        ((EditText) amounts.findViewById(R.id.editTextMinAmount)).setText(min);
        ((EditText) amounts.findViewById(R.id.editTextMaxAmount)).setText(max);
        // Back applies both amounts.
        click(amounts.findViewById(R.id.buttonBack));
    }

    /** Taps the check-list row showing name, then closes the list. */
    private void tapRow(Fragment checkList, String name) {
        // rows lays out the whole list, so rows below the visible area are found too.
        for (View row : rows(checkList.getView().findViewById(R.id.recycleView))) {
            if (text(row, R.id.textViewName).equals(name)) {
                click(row);
                click(checkList.getView().findViewById(R.id.buttonBack));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
