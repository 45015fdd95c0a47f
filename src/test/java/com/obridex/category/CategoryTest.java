/*
 * Drives the category screens reached from the menu's Category entry under Robolectric and checks
 * both what the screens show and what the repositories hold afterwards. Each test opens the list
 * through openCategories, which launches the app once. It then clicks through the list, edit,
 * colour and text-entry screens. Rows are read from the RecyclerView only after the main looper is
 * idled, and stored rows are read back through onDb. Saves finish asynchronously, so the tests
 * poll with waitFor before they assert.
 */
package com.obridex.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.setting.category.CategoryColorListFragment;
import com.obridex.controller.setting.category.CategoryListFragment;
import com.obridex.controller.setting.category.CategoryViewFragment;
import com.obridex.controller.setting.category.SubCategoryListFragment;
import com.obridex.database.entity.Category;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.widget.EditTextFragment;
import com.obridex.widget.OkDialogFragment;
import com.obridex.widget.YesNoDialogFragment;
import com.obridex.widget.recycleViewDragAndDrop.SimpleItemTouchHelperCallback;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Categories and sub-categories, from the menu's Category entry. */
public class CategoryTest extends AppTest {

    @Test
    public void listsTopLevelCategoriesByType() {
        // The list opens on the Expense type, which starts with 21 categories, Lunch eighth.
        CategoryListFragment list = openCategories();
        assertEquals(21, names(list).size());
        assertEquals("Lunch", names(list).get(7));
        click(list.getView().findViewById(R.id.buttonIncome));
        // Income starts with exactly three, in this order; their sequences are taken to be 0 to 2
        // below.
        assertEquals(List.of("Allowance", "Salary", "Petty cash"), names(list));
        click(list.getView().findViewById(R.id.buttonExpense));
        assertEquals(21, names(list).size());
    }

    @Test
    public void addsCategoriesWithTheirColourAndChecksTheName() {
        CategoryListFragment list = openCategories();
        // Add is pressed from the Income tab, so the new screen starts as Income.
        click(list.getView().findViewById(R.id.buttonIncome));
        click(list.getView().findViewById(R.id.buttonAdd));
        CategoryViewFragment view = top(CategoryViewFragment.class);
        // A change of type but no name: the save is refused.
        click(view.getView().findViewById(R.id.buttonIncome));
        click(view.getView().findViewById(R.id.buttonSave));
        assertMessage("missing category name");
        // A name that exists, in any type: refused too.
        typeName(view, "Lunch");
        click(view.getView().findViewById(R.id.buttonSave));
        assertMessage("the category name already exist");
        typeName(view, "Bonus");
        // Position 0 of the colour list is stored as #FF8A80, as checked below.
        pickColour(view, 0);
        click(view.getView().findViewById(R.id.buttonSave));
        waitFor(() -> names(list).contains("Bonus"));
        // The three Income categories plus Bonus.
        assertEquals(4, names(list).size());

        click(list.getView().findViewById(R.id.buttonExpense));
        click(list.getView().findViewById(R.id.buttonAdd));
        view = top(CategoryViewFragment.class);
        // Books is saved without a colour pick; the colour it gets is checked below.
        typeName(view, "Books");
        click(view.getView().findViewById(R.id.buttonSave));
        waitFor(() -> names(list).contains("Books"));

        Category bonus = find("Bonus");
        assertEquals("Income", bonus.getTransactionType());
        assertEquals("#FF8A80", bonus.getColor());
        // A top-level category keeps an empty parent id, not null.
        assertEquals("", bonus.getParentId());
        // A new category is numbered after those of its type: three Income categories give Bonus
        // 3, and 21 Expense ones give Books 21.
        assertEquals(3, bonus.getSequence());
        Category books = find("Books");
        assertEquals("Expense", books.getTransactionType());
        assertEquals("#FFE57F", books.getColor());
        assertEquals(21, books.getSequence());
    }

    @Test
    public void editRewritesTheMatchingTransactions() {
        // Launched before the transactions are added, so they exist before the list is opened.
        launch();
        // The colour is stored on each transaction, so a rewrite can be seen in the rows
        // themselves.
        addTransaction("Lunch", "#000000");
        addTransaction("Lunch", "#000000");
        addTransaction("Dinner", "#000000");
        CategoryListFragment list = openCategories();
        CategoryViewFragment view = openCategory(list, "Lunch");
        // Renaming to another category's name is refused.
        typeName(view, "Dinner");
        // On the edit screen Back is what saves, and the duplicate-name check runs there too.
        click(view.getView().findViewById(R.id.buttonBack));
        assertMessage("the category name already exist");
        typeName(view, "Brunch");
        pickColour(view, 1);
        click(view.getView().findViewById(R.id.buttonBack));
        waitFor(() -> names(list).contains("Brunch"));
        // A rename replaces the row instead of adding one.
        assertNull(find("Lunch"));
        assertEquals("#FF80AB", find("Brunch").getColor());
        List<String> rows = new ArrayList<>();
        for (Transaction t : onDb(() -> TransactionRepository.getInstance().all())) {
            rows.add(t.getCategory() + " " + t.getCategoryColor());
        }
        // Natural order, so the check does not depend on the order the repository returns.
        rows.sort(null);
        assertEquals(List.of("Brunch #FF80AB", "Brunch #FF80AB", "Dinner #000000"), rows);

        // A colour change alone rewrites them too.
        view = openCategory(list, "Dinner");
        // Colour at position 2 is #EA80FC.
        pickColour(view, 2);
        click(view.getView().findViewById(R.id.buttonBack));
        // Expects the Dinner transaction, the third inserted, at index 2 of all().
        waitFor(() -> "#EA80FC".equals(onDb(() -> TransactionRepository.getInstance().all()).get(2).getCategoryColor()));
    }

    @Test
    public void managesSubCategoriesAndDeletesThemWithTheirParent() {
        CategoryListFragment list = openCategories();
        CategoryViewFragment view = openCategory(list, "Lunch");
        TextView total = view.getView().findViewById(R.id.textViewTotalSubCategory);
        // The count of sub-categories starts at zero.
        waitFor(() -> "0".contentEquals(total.getText()));
        click(view.getView().findViewById(R.id.buttonSubCategory));
        SubCategoryListFragment subs = top(SubCategoryListFragment.class);
        // The sub-category list is titled with its parent's name.
        assertEquals("Lunch", ((TextView) subs.getView().findViewById(R.id.textViewTitle)).getText().toString());
        for (String name : new String[]{"Sandwich", "Soup"}) {
            click(subs.getView().findViewById(R.id.buttonAdd));
            CategoryViewFragment sub = top(CategoryViewFragment.class);
            typeName(sub, name);
            click(sub.getView().findViewById(R.id.buttonSave));
            // Each save is awaited before the next Add, so the list is current.
            waitFor(() -> names(subs).contains(name));
        }
        // The sub-categories stay out of the top-level list.
        assertEquals(21, names(list).size());
        Category lunch = find("Lunch");
        Category soup = find("Soup");
        assertEquals(lunch.getCategoryId(), soup.getParentId());
        // Neither colour nor type was picked for the sub-category: both come from the parent.
        assertEquals(lunch.getColor(), soup.getColor());
        assertEquals("Expense", soup.getTransactionType());

        // Editing a sub-category keeps its parent.
        CategoryViewFragment sub = openCategory(subs, "Soup");
        typeName(sub, "Noodle soup");
        click(sub.getView().findViewById(R.id.buttonBack));
        waitFor(() -> names(subs).contains("Noodle soup"));
        assertEquals(lunch.getCategoryId(), find("Noodle soup").getParentId());

        click(subs.getView().findViewById(R.id.buttonBack));
        // The parent's count is refreshed to 2 on return.
        waitFor(() -> "2".contentEquals(total.getText()));

        // Deleting the parent deletes its sub-categories.
        click(view.getView().findViewById(R.id.buttonDelete));
        click(top(YesNoDialogFragment.class).getView().findViewById(R.id.buttonYes));
        waitFor(() -> !names(list).contains("Lunch"));
        // 21 less Lunch.
        assertEquals(20, names(list).size());
        assertNull(find("Lunch"));
        assertNull(find("Sandwich"));
        assertNull(find("Noodle soup"));
        // 24 top-level categories plus the two sub-categories make 26; deleting Lunch and both
        // subs leaves 23.
        assertEquals(23, (int) onDb(() -> CategoryRepository.getInstance().all().size()));
    }

    @Test
    public void dragReorderStoresTheShownSequence() throws Exception {
        CategoryListFragment list = openCategories();
        click(list.getView().findViewById(R.id.buttonIncome));
        click(list.getView().findViewById(R.id.buttonDrag));
        RecyclerView recycler = list.getView().findViewById(R.id.recycleView);
        // The callback is private, so reflection reaches it to drive moves without touch events.
        Field field = CategoryListFragment.class.getDeclaredField("dragCallback");
        field.setAccessible(true);
        SimpleItemTouchHelperCallback callback = (SimpleItemTouchHelperCallback) field.get(list);
        // Allowance dragged from the top past Salary and Petty cash, one step at a time.
        names(list);
        RecyclerView.ViewHolder dragged = recycler.findViewHolderForAdapterPosition(0);
        // After the first move the dragged row sits at position 1, so the second move starts
        // there.
        callback.onMove(recycler, dragged, recycler.findViewHolderForAdapterPosition(1));
        callback.onMove(recycler, recycler.findViewHolderForAdapterPosition(1), recycler.findViewHolderForAdapterPosition(2));
        // Ending the drag is what stores the new order; the wait below polls for it.
        callback.clearView(recycler, dragged);
        waitFor(() -> find("Allowance").getSequence() == 2);
        assertEquals(List.of("Salary", "Petty cash", "Allowance"), names(list));
        assertEquals(0, find("Salary").getSequence());
        assertEquals(1, find("Petty cash").getSequence());
        // Expense categories keep their numbers.
        assertEquals(7, find("Lunch").getSequence());

        // The order holds when the list opens again.
        click(list.getView().findViewById(R.id.buttonBack));
        // A new list instance shows the stored order, not the old adapter's.
        CategoryListFragment again = openCategories();
        click(again.getView().findViewById(R.id.buttonIncome));
        assertEquals(List.of("Salary", "Petty cash", "Allowance"), names(again));
    }

    // --- helpers ---

    private CategoryListFragment openCategories() {
        // The app is launched once per test; a later call reuses the activity.
        if (activity == null) launch();
        click(R.id.buttonMenu);
        click(activity.findViewById(R.id.layoutCategory));
        CategoryListFragment list = top(CategoryListFragment.class);
        assertNotNull(list);
        // The list loads asynchronously; callers get it only once rows are shown.
        waitFor(() -> !names(list).isEmpty());
        return list;
    }

    private CategoryViewFragment openCategory(Fragment list, String name) {
        // A tap on a row opens that category's edit screen.
        click(row(list, name));
        CategoryViewFragment view = top(CategoryViewFragment.class);
        assertNotNull(view);
        return view;
    }

    private void typeName(CategoryViewFragment view, String name) {
        // The name is entered on a separate text screen whose Back hands it to the edit screen;
        // the assertion confirms the label took it.
        click(view.getView().findViewById(R.id.buttonName));
        EditTextFragment edit = top(EditTextFragment.class);
        ((EditText) edit.getView().findViewById(R.id.editText)).setText(name);
        click(edit.getView().findViewById(R.id.buttonBack));
        assertEquals(name, ((TextView) view.getView().findViewById(R.id.textViewName)).getText().toString());
    }

    private void pickColour(CategoryViewFragment view, int position) {
        // Positions seen in these tests: 0 gives #FF8A80, 1 #FF80AB, 2 #EA80FC.
        click(view.getView().findViewById(R.id.buttonColor));
        CategoryColorListFragment colours = top(CategoryColorListFragment.class);
        click(row((RecyclerView) colours.getView().findViewById(R.id.recycleView), position));
        click(colours.getView().findViewById(R.id.buttonBack));
    }

    private void assertMessage(String message) {
        // The dialog is dismissed after the check, so later clicks reach the screen beneath it.
        OkDialogFragment ok = top(OkDialogFragment.class);
        assertNotNull(ok);
        assertEquals(message, ((TextView) ok.getView().findViewById(R.id.textViewMessage)).getText().toString());
        click(ok.getView().findViewById(R.id.buttonOk));
    }

    /** The names the list's rows show, in order. */
    private List<String> names(Fragment list) {
        // Posted adapter updates are applied before reading, so the names are current.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = list.getView().findViewById(R.id.recycleView);
        List<String> names = new ArrayList<>();
        // The adapter count is used, not the child count, and row() lays out rows beyond the
        // visible ones.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(recycler, i).findViewById(R.id.textViewName)).getText().toString());
        }
        return names;
    }

    private View row(Fragment list, String name) {
        // The row position is the name's index among the shown names, so the name must be shown.
        return row(list.getView().findViewById(R.id.recycleView), names(list).indexOf(name));
    }

    /** The row at that position, laid out on a screen tall enough to hold every row. */
    private View row(RecyclerView recycler, int position) {
        // Laying out again only when the holder is missing or a layout is pending.
        if (recycler.findViewHolderForAdapterPosition(position) == null || recycler.isLayoutRequested()) {
            // An exact 480 by 20000 size gives every row a bound holder.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 480, 20000);
        }
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The first category with that name, or null if none; read through onDb.
     */
    private Category find(String name) {
        return onDb(() -> {
            for (Category c : CategoryRepository.getInstance().all()) {
                if (c.getName().equals(name)) return c;
            }
            return null;
        });
    }

    private void addTransaction(String category, String color) {
        Transaction t = new Transaction();
        // The nanoTime suffix keeps ids distinct when a category repeats.
        t.setTransactionId(category + System.nanoTime());
        t.setAccountId("Cash");
        t.setAmount(10);
        t.setCategory(category);
        t.setCategoryColor(color);
        t.setType("Expense");
        t.setToAccountId("");
        t.setRemark("");
        t.setImageJson("");
        t.setTransactionDate(new Date());
        t.setCreatedAt(new Date());
        t.setUpdatedAt(new Date());
        onDb(() -> TransactionRepository.getInstance().insert(t));
    }
}
