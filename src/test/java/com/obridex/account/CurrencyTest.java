/*
 * Drives the currency screens the way a user does, starting from the menu's Settings row, and
 * checks both what the screens show and what the repositories hold afterwards. Each test opens the
 * list through openCurrencies and adds rows with addCurrency. Field edits go through type, which
 * fills a field's text dialog and closes it. Screen text is read from recycler rows that holder
 * lays out first, and stored rows are read inside onDb. On an existing currency the back button
 * commits the edit, and that is also where a duplicate code is refused.
 */
package com.obridex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.AppTest;
import com.obridex.R;
import com.obridex.controller.setting.account.AccountListFragment;
import com.obridex.controller.setting.account.AccountViewFragment;
import com.obridex.controller.setting.currency.CurrencyAddFragment;
import com.obridex.controller.setting.currency.CurrencyFragment;
import com.obridex.controller.setting.currency.CurrencyListFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Currency;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.CurrencyRepository;
import com.obridex.widget.OkDialogFragment;
import com.obridex.widget.YesNoDialogFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Currencies, from Settings' Currency row, and an account's currency. */
public class CurrencyTest extends AppTest {

    @Test
    public void addsCurrenciesAndChecksTheCode() {
        CurrencyFragment list = openCurrencies();
        assertEquals(List.of(), codes(list));
        click(list.getView().findViewById(R.id.buttonAdd));
        CurrencyAddFragment add = top(CurrencyAddFragment.class);
        // Saving before any code is typed shows the empty-code message; assertMessage also taps
        // OK, so the add screen is usable again for the next steps.
        click(add.getView().findViewById(R.id.buttonSave));
        assertMessage("The currency code can not be empty");
        type(add, R.id.buttonCurrencyCode, "eur");
        type(add, R.id.buttonDecimal, "3");
        // The preview upper-cases the typed code and shows a sample amount with as many decimals
        // as were typed: "eur" with 3 gives "EUR 0.123".
        assertEquals("EUR 0.123", text(add, R.id.textViewPreview));
        click(add.getView().findViewById(R.id.buttonSave));
        // The list started empty, so a size of 1 means the save reached the list before
        // addCurrency counts rows for the next add.
        waitFor(() -> codes(list).size() == 1);

        addCurrency(list, "jpy", "0");
        assertEquals(List.of("EUR", "JPY"), codes(list));
        // Each row shows zero with its currency's decimals: EUR with 3 shows "0.000", JPY with 0
        // shows "0".
        assertEquals("0.000", rowText(list, 0, R.id.textViewDecimal));
        assertEquals("0", rowText(list, 1, R.id.textViewDecimal));
        assertEquals(3, find("EUR").getDecimal());

        // A code already listed is refused; a decimal that is not a number gives 0.
        click(list.getView().findViewById(R.id.buttonAdd));
        add = top(CurrencyAddFragment.class);
        // "Eur" is refused below against the listed EUR, so the duplicate check ignores case.
        type(add, R.id.buttonCurrencyCode, "Eur");
        type(add, R.id.buttonDecimal, "x");
        // A decimal that cannot be read as a number becomes 0 decimals, so the preview has no
        // fraction part.
        assertEquals("EUR 0", text(add, R.id.textViewPreview));
        click(add.getView().findViewById(R.id.buttonSave));
        assertMessage("The currency code already exist");
        // Backing out of an unsaved add asks for confirmation; after Yes the repository still
        // holds only the two saved currencies.
        click(add.getView().findViewById(R.id.buttonBack));
        click(top(YesNoDialogFragment.class).getView().findViewById(R.id.buttonYes));
        assertEquals(2, (int) onDb(() -> CurrencyRepository.getInstance().all().size()));
    }

    @Test
    public void editUpdatesTheAccountsUsingTheCurrency() {
        CurrencyFragment list = openCurrencies();
        addCurrency(list, "USD", "2");
        addCurrency(list, "EUR", "2");
        CurrencyAddFragment edit = openCurrency(list, 0);
        // Renaming onto another listed code is refused.
        type(edit, R.id.buttonCurrencyCode, "EUR");
        // On the edit screen the back button saves, so a clashing code is reported when leaving
        // instead of on a save button.
        click(edit.getView().findViewById(R.id.buttonBack));
        assertMessage("The currency code already exist");
        // Typing the original code back clears the clash, so the next back press goes through with
        // only the decimal changed.
        type(edit, R.id.buttonCurrencyCode, "USD");
        type(edit, R.id.buttonDecimal, "3");
        click(edit.getView().findViewById(R.id.buttonBack));
        // Row 0 is USD, the first one added; its new 3 decimals show as "0.000".
        waitFor(() -> "0.000".equals(rowText(list, 0, R.id.textViewDecimal)));
        assertEquals(3, find("USD").getDecimal());
        // Cash, the selected account, is in USD: it takes the new decimal, and so does the main screen.
        waitFor(() -> onDb(() -> AccountRepository.getInstance().find("Cash")).getDecimal() == 3);
        // The in-memory selected account and the balance text on the main screen are each polled
        // separately from the stored row, so all three places are checked.
        waitFor(() -> activity.selectedAccount.getDecimal() == 3);
        waitFor(() -> "0.000".equals(((TextView) activity.findViewById(R.id.textViewBalance)).getText().toString()));
        // A new code takes the accounts along.
        edit = openCurrency(list, 0);
        // The code is typed in lower case; the wait on "USN" shows it is stored upper-cased on the
        // account as well.
        type(edit, R.id.buttonCurrencyCode, "usn");
        click(edit.getView().findViewById(R.id.buttonBack));
        waitFor(() -> "USN".equals(onDb(() -> AccountRepository.getInstance().find("Cash")).getCurrencyCode()));
    }

    @Test
    public void deletesACurrency() {
        CurrencyFragment list = openCurrencies();
        addCurrency(list, "USD", "2");
        addCurrency(list, "EUR", "2");
        // Position 1 is EUR, the second currency added.
        CurrencyAddFragment edit = openCurrency(list, 1);
        click(edit.getView().findViewById(R.id.buttonDelete));
        YesNoDialogFragment confirm = top(YesNoDialogFragment.class);
        assertEquals("Are you sure you want to delete this?", text(confirm, R.id.textViewMessage));
        click(confirm.getView().findViewById(R.id.buttonYes));
        waitFor(() -> codes(list).size() == 1);
        assertEquals(List.of("USD"), codes(list));
        assertNull(find("EUR"));
    }

    @Test
    public void picksAnAccountsCurrency() {
        CurrencyFragment currencies = openCurrencies();
        addCurrency(currencies, "EUR", "2");
        addCurrency(currencies, "JPY", "0");
        // Leaves the currency list so the main screen's account row can be tapped.
        click(currencies.getView().findViewById(R.id.buttonBack));

        click(activity.findViewById(R.id.layoutAccount));
        AccountListFragment accounts = top(AccountListFragment.class);
        click(accounts.getView().findViewById(R.id.buttonAdd));
        AccountViewFragment view = top(AccountViewFragment.class);
        type(view, R.id.buttonAccountName, "Travel");
        type(view, R.id.buttonOpeningBalance, "1500");
        click(view.getView().findViewById(R.id.buttonCurrency));
        CurrencyListFragment pick = top(CurrencyListFragment.class);
        RecyclerView recycler = pick.getView().findViewById(R.id.recycleViewCurrency);
        // Waits until both added currencies are listed before filtering.
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        // The search box narrows the list.
        ((EditText) pick.getView().findViewById(R.id.editTextSearch)).setText("jp");
        // Setting the search text is enough to filter, with no extra click: "jp" matches only JPY,
        // so one row remains.
        assertEquals(1, recycler.getAdapter().getItemCount());
        click(holder(recycler, 0).itemView);
        assertEquals(View.VISIBLE, holder(recycler, 0).itemView.findViewById(R.id.imageViewCheckMark).getVisibility());
        click(pick.getView().findViewById(R.id.buttonBack));
        assertEquals("JPY", text(view, R.id.textViewCurrency));
        // The opening balance is shown with a thousands separator, so 1500 appears as "1,500".
        assertEquals("1,500", text(view, R.id.textViewOpeningBalance));
        click(view.getView().findViewById(R.id.buttonSave));

        waitFor(() -> findAccount("Travel") != null);
        Account travel = findAccount("Travel");
        assertEquals("JPY", travel.getCurrencyCode());
        // The decimal is never typed on the account screen; the saved account takes it from the
        // picked currency, 0 for JPY.
        assertEquals(0, travel.getDecimal());
    }

    // --- helpers ---

    private CurrencyFragment openCurrencies() {
        // Launches only when no activity is running yet, so the call works on a fresh test.
        if (activity == null) launch();
        click(R.id.buttonMenu);
        click(activity.findViewById(R.id.layoutSetting));
        click(activity.findViewById(R.id.buttonCurrency));
        CurrencyFragment list = top(CurrencyFragment.class);
        assertNotNull(list);
        return list;
    }

    /**
     * Counts rows first and waits for one more, so it only suits a code not yet listed; a refused
     * save never grows the list.
     */
    private void addCurrency(CurrencyFragment list, String code, String decimal) {
        int count = codes(list).size();
        click(list.getView().findViewById(R.id.buttonAdd));
        CurrencyAddFragment add = top(CurrencyAddFragment.class);
        type(add, R.id.buttonCurrencyCode, code);
        type(add, R.id.buttonDecimal, decimal);
        click(add.getView().findViewById(R.id.buttonSave));
        waitFor(() -> codes(list).size() == count + 1);
    }

    private CurrencyAddFragment openCurrency(CurrencyFragment list, int position) {
        // The tapped row opens the same CurrencyAddFragment used for adding, now in edit mode with
        // a delete button.
        click(holder(list.getView().findViewById(R.id.recycleView), position).itemView);
        CurrencyAddFragment edit = top(CurrencyAddFragment.class);
        assertNotNull(edit);
        return edit;
    }

    /** Opens the field's text dialog, types into it and closes it. */
    private void type(Fragment view, int button, String text) {
        click(view.getView().findViewById(button));
        // Takes whatever fragment is on top, since the dialog's class is not named here; it must
        // hold an R.id.editText view.
        Fragment edit = top(Fragment.class);
        ((EditText) edit.getView().findViewById(R.id.editText)).setText(text);
        click(edit.getView().findViewById(R.id.buttonBack));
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

    private String rowText(CurrencyFragment list, int position, int id) {
        RecyclerView recycler = list.getView().findViewById(R.id.recycleView);
        return ((TextView) holder(recycler, position).itemView.findViewById(id)).getText().toString();
    }

    private List<String> codes(CurrencyFragment list) {
        // settle is called before the adapter count is read, and each row's code is then read from
        // its laid-out holder.
        settle();
        RecyclerView recycler = list.getView().findViewById(R.id.recycleView);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            codes.add(rowText(list, i, R.id.textViewCurrencyCode));
        }
        return codes;
    }

    private RecyclerView.ViewHolder holder(RecyclerView recycler, int position) {
        // A RecyclerView only makes holders for rows it has laid out, so it is measured and laid
        // out at a fixed 480 by 800 first; positions outside that area still give null from
        // findViewHolderForAdapterPosition.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.findViewHolderForAdapterPosition(position);
    }

    private Currency find(String code) {
        return onDb(() -> CurrencyRepository.getInstance().find(code));
    }

    /**
     * Scans every account by name inside onDb and returns null when none matches, which is the
     * condition picksAnAccountsCurrency polls on.
     */
    private Account findAccount(String name) {
        return onDb(() -> {
            for (Account a : AccountRepository.getInstance().all()) {
                if (a.getName().equals(name)) return a;
            }
            return null;
        });
    }
}
