/*
 * Checks the account screens opened from the menu: AccountListFragment lists the accounts, and
 * AccountViewFragment adds, edits or deletes one. Helpers drive the UI the way a user would; each
 * form field is a button that opens a text dialog, which type fills. Results are read back from
 * the database through onDb and the repositories, or from list rows after laying out the
 * RecyclerView in holder and names. Transactions are inserted directly into TransactionRepository,
 * so balance changes can be checked without the add screen.
 */
package com.obridex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.setting.account.AccountListFragment;
import com.obridex.controller.setting.account.AccountViewFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Balance;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.BalanceRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.model.GlobalData;
import com.obridex.widget.OkDialogFragment;
import com.obridex.widget.UnlockOptionFragment;
import com.obridex.widget.YesNoDialogFragment;
import com.obridex.widget.recycleViewDragAndDrop.SimpleItemTouchHelperCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Accounts, from the menu's Account entry. */
public class AccountTest extends AppTest {

    @Test
    public void listsAccountsAndPicksOneForTheMainScreen() throws Exception {
        AccountListFragment list = openAccounts();
        addAccount(list, "Bank", "0");
        // Cash comes with a new install. Bank follows it by sequence.
        assertEquals(List.of("Cash", "Bank"), names(list));
        // A new account defaults to USD.
        assertEquals("USD", rowText(list, 1, R.id.textViewCurrencyCode));
        // The auto label shows only on Cash, the auto-selected account.
        assertEquals(View.VISIBLE, holder(list, 0).itemView.findViewById(R.id.textViewAuto).getVisibility());
        assertEquals(View.INVISIBLE, holder(list, 1).itemView.findViewById(R.id.textViewAuto).getVisibility());

        // Pulled down: with no cloud account, nothing is sent and the spinner stops.
        SwipeRefreshLayout swipe = list.getView().findViewById(R.id.swipeRefreshLayout);
        // The spinner may already be running when the list opens, so it has to stop before the
        // pull.
        waitFor(() -> !swipe.isRefreshing());
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());

        click(list.getView().findViewById(R.id.buttonBack));
        LinearLayout buttons = activity.findViewById(R.id.linearLayoutAccount);
        // After back, the main bar shows both accounts. Tapping Bank selects it and stores its id
        // as the selected account.
        assertEquals(2, buttons.getChildCount());
        assertEquals("Cash", activity.selectedAccount.getName());
        click(buttons.getChildAt(1));
        assertEquals("Bank", activity.selectedAccount.getName());
        assertEquals(activity.selectedAccount.getAccountId(), GlobalData.getInstance().appSetting.selectedAccountId);
        assertEquals("Bank", ((Button) buttons.getChildAt(1)).getText().toString());
    }

    @Test
    public void addsAnAccountWithItsFieldsAndChecksTheName() {
        AccountListFragment list = openAccounts();
        click(list.getView().findViewById(R.id.buttonAdd));
        AccountViewFragment view = top(AccountViewFragment.class);
        click(view.getView().findViewById(R.id.buttonSave));
        // Saving with no name is refused with a message.
        assertMessage("The account name can not be empty");
        type(view, R.id.buttonAccountName, "Cash");
        click(view.getView().findViewById(R.id.buttonSave));
        // A name that another account already uses is refused.
        assertMessage("The account name already exist");
        type(view, R.id.buttonAccountName, "Bank");
        // Not a number: ignored.
        type(view, R.id.buttonOpeningBalance, "12a");
        // The opening balance stays at its previous 0.00.
        assertEquals("0.00", text(view, R.id.textViewOpeningBalance));
        type(view, R.id.buttonOpeningBalance, "150.5");
        type(view, R.id.buttonRemark, "salary");
        // Turns auto-select on for Bank.
        click(view.getView().findViewById(R.id.buttonAutoSelect));
        click(view.getView().findViewById(R.id.buttonSave));
        waitFor(() -> names(list).size() == 2);

        Account bank = find("Bank");
        assertEquals(150.5, bank.getOpeningBalance(), 0);
        // With no transactions, the balance equals the opening balance.
        assertEquals(150.5, bank.getBalance(), 0);
        assertEquals("salary", bank.getRemark());
        assertEquals("USD", bank.getCurrencyCode());
        // Sequence 1 places Bank after Cash at 0.
        assertEquals(1, bank.getSequence());
        assertTrue(bank.isAutoSelected());
        // Only one account stays auto-selected.
        assertFalse(find("Cash").isAutoSelected());
        // A single balance row holds the opening balance.
        List<Balance> balances = onDb(() -> BalanceRepository.getInstance().getBalanceByAccountId(bank.getAccountId()));
        assertEquals(1, balances.size());
        assertEquals(150.5, balances.get(0).getBalance(), 0);

        // Back with a name typed asks before leaving, without saving.
        click(list.getView().findViewById(R.id.buttonAdd));
        view = top(AccountViewFragment.class);
        type(view, R.id.buttonAccountName, "Card");
        // Back with a typed name asks first. Yes leaves the form, and nothing named Card is
        // stored.
        click(view.getView().findViewById(R.id.buttonBack));
        click(top(YesNoDialogFragment.class).getView().findViewById(R.id.buttonYes));
        assertNull(top(AccountViewFragment.class));
        assertNull(find("Card"));
    }

    @Test
    public void aFourthAccountStopsAtTheUnlockOptions() {
        AccountListFragment list = openAccounts();
        addAccount(list, "Bank", "0");
        addAccount(list, "Card", "0");
        click(list.getView().findViewById(R.id.buttonAdd));
        assertNotNull(top(UnlockOptionFragment.class));
        assertEquals(3, (int) onDb(() -> AccountRepository.getInstance().all().size()));
        assertEquals(3, names(list).size());
    }

    @Test
    public void editRenamesTransfersAndRecalculatesTheBalance() {
        AccountListFragment list = openAccounts();
        addAccount(list, "Bank", "100");
        addAccount(list, "Card", "50");
        String bankId = find("Bank").getAccountId();
        // A transfer of 5 from Cash to Bank is stored as an expense on Cash. Its JSON names both
        // accounts.
        addTransfer("Cash", bankId, "Cash", "Bank");
        // An expense of 30 on Bank.
        addTransaction(bankId, "Expense", 30);
        // Bank shown on the main screen.
        click(list.getView().findViewById(R.id.buttonBack));
        // Bank is selected, so the main balance can be checked after the rename.
        click(((LinearLayout) activity.findViewById(R.id.linearLayoutAccount)).getChildAt(1));
        list = openAccounts();

        AccountViewFragment view = openAccount(list, "Bank");
        // Another account's name is refused; its own is not.
        type(view, R.id.buttonAccountName, "Cash");
        // Back saves the form. A taken name stops the save and shows a message.
        click(view.getView().findViewById(R.id.buttonBack));
        assertMessage("The account name already exist");
        type(view, R.id.buttonAccountName, "Savings");
        type(view, R.id.buttonOpeningBalance, "200");
        click(view.getView().findViewById(R.id.buttonBack));
        // 170 is the new opening balance of 200 minus the 30 expense. The transfer stored on Cash
        // does not change it.
        waitFor(() -> find("Savings") != null && find("Savings").getBalance() == 170);
        assertEquals(200, find("Savings").getOpeningBalance(), 0);
        List<Transaction> transfers = onDb(() -> TransactionRepository.getInstance().allTransfer());
        // The rename also rewrites the transfer's category label and the account name inside its
        // JSON.
        assertEquals("Cash -> Savings", transfers.get(0).getCategory());
        assertTrue(transfers.get(0).getToAccountId().contains("\"accountNameTo\":\"Savings\""));
        assertEquals("Savings", activity.selectedAccount.getName());
        // The main screen shows the renamed account's new balance.
        waitFor(() -> "170.00".equals(((TextView) activity.findViewById(R.id.textViewBalance)).getText().toString()));

        // Without transactions the balance becomes the new opening balance.
        view = openAccount(list, "Card");
        type(view, R.id.buttonOpeningBalance, "80");
        click(view.getView().findViewById(R.id.buttonBack));
        waitFor(() -> find("Card").getOpeningBalance() == 80);
        assertEquals(80, find("Card").getBalance(), 0);
    }

    @Test
    public void deleteRemovesTheAccountAndItsTransactions() {
        AccountListFragment list = openAccounts();
        addAccount(list, "Bank", "100");
        addAccount(list, "Card", "0");
        String bankId = find("Bank").getAccountId();
        addTransaction(bankId, "Expense", 30);

        AccountViewFragment view = openAccount(list, "Bank");
        click(view.getView().findViewById(R.id.buttonDelete));
        YesNoDialogFragment confirm = top(YesNoDialogFragment.class);
        // Delete asks for confirmation first.
        assertEquals("Are you sure you want to delete account?", text(confirm, R.id.textViewMessage));
        click(confirm.getView().findViewById(R.id.buttonYes));
        waitFor(() -> names(list).size() == 2);
        assertEquals(List.of("Cash", "Card"), names(list));
        assertNull(find("Bank"));
        // Deleting Bank also removes its transactions and its balance rows.
        assertEquals(0, onDb(() -> TransactionRepository.getInstance().getTransactionByAccountId(bankId)).size());
        assertEquals(0, onDb(() -> BalanceRepository.getInstance().getBalanceByAccountId(bankId)).size());
    }

    @Test
    public void dragReorderStoresTheNewSequence() throws Exception {
        AccountListFragment list = openAccounts();
        addAccount(list, "Bank", "0");
        addAccount(list, "Card", "0");
        // Turns on drag mode.
        click(list.getView().findViewById(R.id.buttonDrag));
        RecyclerView recycler = list.getView().findViewById(R.id.recycleViewAccount);
        // The callback is a private field, read by reflection.
        java.lang.reflect.Field field = AccountListFragment.class.getDeclaredField("dragCallback");
        field.setAccessible(true);
        SimpleItemTouchHelperCallback callback = (SimpleItemTouchHelperCallback) field.get(list);
        // Card dragged from the bottom to the top, one row at a time.
        RecyclerView.ViewHolder dragged = holder(list, 2);
        callback.onMove(recycler, dragged, holder(list, 1));
        callback.onMove(recycler, holder(list, 1), holder(list, 0));
        // clearView ends the drag, and the new order is stored then.
        callback.clearView(recycler, dragged);
        // Sequences after the drag are Card 0, Cash 1 and Bank 2.
        waitFor(() -> find("Card").getSequence() == 0);
        assertEquals(1, find("Cash").getSequence());
        assertEquals(2, find("Bank").getSequence());

        click(list.getView().findViewById(R.id.buttonDrag));
        click(list.getView().findViewById(R.id.buttonBack));
        // The reopened list and the first bar button both follow the stored order.
        assertEquals(List.of("Card", "Cash", "Bank"), names(openAccounts()));
        assertEquals("Card", ((Button) ((LinearLayout) activity.findViewById(R.id.linearLayoutAccount)).getChildAt(0)).getText().toString());
    }

    // --- helpers ---

    private AccountListFragment openAccounts() {
        // Launches only when no activity exists yet, so later calls reopen the list in the running
        // one.
        if (activity == null) launch();
        click(R.id.buttonMenu);
        click(activity.findViewById(R.id.layoutAccount));
        AccountListFragment list = top(AccountListFragment.class);
        assertNotNull(list);
        // Waits until the list has loaded at least one row.
        waitFor(() -> !names(list).isEmpty());
        return list;
    }

    private void addAccount(AccountListFragment list, String name, String openingBalance) {
        // The count is taken before adding, so the wait below expects exactly one more row.
        int count = names(list).size();
        click(list.getView().findViewById(R.id.buttonAdd));
        AccountViewFragment view = top(AccountViewFragment.class);
        type(view, R.id.buttonAccountName, name);
        type(view, R.id.buttonOpeningBalance, openingBalance);
        click(view.getView().findViewById(R.id.buttonSave));
        waitFor(() -> names(list).size() == count + 1);
    }

    private AccountViewFragment openAccount(AccountListFragment list, String name) {
        click(holder(list, names(list).indexOf(name)).itemView);
        AccountViewFragment view = top(AccountViewFragment.class);
        assertNotNull(view);
        return view;
    }

    /** Opens the field's text dialog, types into it and closes it. */
    private void type(Fragment view, int button, String text) {
        click(view.getView().findViewById(button));
        // The topmost fragment at this point is the text dialog the button just opened.
        Fragment edit = top(Fragment.class);
        ((EditText) edit.getView().findViewById(R.id.editText)).setText(text);
        click(edit.getView().findViewById(R.id.buttonBack));
    }

    /**
     * A finger pulling the list down well past the refresh distance. The spinner then settles in
     * a view animation whose end calls the refresh listener; Robolectric draws no frames, so the
     * listener is called here as that end would call it.
     */
    private void pull(SwipeRefreshLayout view) throws Exception {
        // Every event uses the same time t.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Fifteen moves of 60 px, from 60 to 900.
        for (int y = 60; y <= 900; y += 60) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 900, 0));
        assertTrue(view.isRefreshing());
        // mListener is the layout's private listener field.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    private void assertMessage(String message) {
        OkDialogFragment ok = top(OkDialogFragment.class);
        assertNotNull(ok);
        assertEquals(message, text(ok, R.id.textViewMessage));
        click(ok.getView().findViewById(R.id.buttonOk));
    }

    private String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private String rowText(AccountListFragment list, int position, int id) {
        return ((TextView) holder(list, position).itemView.findViewById(id)).getText().toString();
    }

    private List<String> names(AccountListFragment list) {
        // Settles before reading, so rows from asynchronous loads are already in the adapter.
        settle();
        List<String> names = new ArrayList<>();
        RecyclerView recycler = list.getView().findViewById(R.id.recycleViewAccount);
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            names.add(rowText(list, i, R.id.textViewName));
        }
        return names;
    }

    private RecyclerView.ViewHolder holder(AccountListFragment list, int position) {
        RecyclerView recycler = list.getView().findViewById(R.id.recycleViewAccount);
        // A 480x800 layout is enough to bind every row of these short lists.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position);
    }

    private Account find(String name) {
        return onDb(() -> {
            // Returns the first account with that name, or null if there is none.
            for (Account a : AccountRepository.getInstance().all()) {
                if (a.getName().equals(name)) return a;
            }
            return null;
        });
    }


    private void addTransaction(String accountId, String type, double amount) {
        insert(accountId, type, amount, "Food", "");
    }

    private void addTransfer(String fromId, String toId, String fromName, String toName) {
        String json = "{\"accountIdFrom\":\"" + fromId + "\",\"accountIdTo\":\"" + toId
                + "\",\"accountNameFrom\":\"" + fromName + "\",\"accountNameTo\":\"" + toName + "\"}";
        // A transfer is stored as an expense of 5 on the from account, with the category "From ->
        // To" and the JSON in toAccountId.
        insert(fromId, "Expense", 5, fromName + " -> " + toName, json);
    }

    private void insert(String accountId, String type, double amount, String category, String toAccountId) {
        Transaction t = new Transaction();
        // The category plus nanoTime keeps ids distinct across inserts within one test.
        t.setTransactionId(category + System.nanoTime());
        t.setAccountId(accountId);
        t.setAmount(amount);
        t.setCategory(category);
        t.setCategoryColor("#000000");
        t.setType(type);
        t.setToAccountId(toAccountId);
        t.setRemark("");
        t.setImageJson("");
        t.setTransactionDate(new Date());
        t.setCreatedAt(new Date());
        t.setUpdatedAt(new Date());
        onDb(() -> TransactionRepository.getInstance().insert(t));
    }
}
