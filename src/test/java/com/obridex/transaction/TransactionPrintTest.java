/*
 * Checks the single-transaction print preview: the page it loads, the values its script reads from
 * the MobileAPI JavaScript interface, and the title and signature settings. The test adds two
 * expenses and opens the preview from one transaction's view. It then edits both settings through
 * setting() and checks that they reach the bridge, the stored preferences and a second
 * transaction's preview.
 */
package com.obridex.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.obridex.Constant.SaveKey;
import com.obridex.R;
import com.obridex.controller.setting.about.WebViewFragment;
import com.obridex.controller.setting.print.MobileAPI;
import com.obridex.controller.setting.print.PrintPreviewFragment;
import com.obridex.controller.transaction.TransactionViewFragment;
import com.obridex.library.MyEncryption;
import com.obridex.widget.ActionSheetFragment;
import com.obridex.widget.EditTextAreaFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/**
 * A transaction's print preview, the page fed through the MobileAPI bridge, and the kept
 * title and signature.
 */
public class TransactionPrintTest extends TransactionTestBase {

    /** The gear → Title or Signature → the text area, typed in and closed. */
    private void setting(PrintPreviewFragment preview, String option, String value) {
        // The gear opens an action sheet, and the option whose text matches opens an
        // EditTextAreaFragment; pressing its Back closes it and applies the text.
        click(find(preview, R.id.imageViewPrintSetting));
        ViewGroup options = (ViewGroup) find(top(ActionSheetFragment.class), R.id.linearLayoutOption);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((Button) options.getChildAt(i)).getText().toString().equals(option)) click(options.getChildAt(i));
        }
        EditTextAreaFragment editor = top(EditTextAreaFragment.class);
        assertNotNull(editor);
        ((EditText) find(editor, R.id.editText)).setText(value);
        click(find(editor, R.id.buttonBack));
    }

    @Test
    public void printPreviewShowsTheTransactionAndKeepsTitleAndSignature() {
        launch();
        addExpense("Pet", "12.5=");
        openAdd();
        tap(R.id.relativeLayoutCategory, "Breakfast");
        keys("3=");
        waitForRows(2);
        tapTransaction("Pet");
        click(find(top(TransactionViewFragment.class), R.id.buttonPrint));
        PrintPreviewFragment preview = top(PrintPreviewFragment.class);
        assertNotNull(preview);
        ShadowWebView page = shadowOf((WebView) find(preview, R.id.webView));
        // The preview loads its page from the app's assets.
        assertEquals("file:///android_asset/print_single_trans.html", page.getLastLoadedUrl());
        // The page is shown inside the preview itself, with no WebViewFragment on the stack.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof WebViewFragment));

        // What the page's script reads through the bridge.
        MobileAPI api = (MobileAPI) page.getJavascriptInterface("MobileAPI");
        assertTrue(api.getTransaction().contains("\"category\":\"Pet\""));
        assertEquals("Cash", api.getAccountName());
        // The amount text ends in a space followed by the value to two places.
        assertTrue(api.getAmount().endsWith(" 12.50"));
        // The date is the transaction's date formatted as d MMM yyyy, EEE in the default locale.
        assertEquals(new java.text.SimpleDateFormat("d MMM yyyy, EEE").format(row("Pet").getTransactionDate()), api.getDate());
        // Before any edit there are no images and the settings are empty.
        assertEquals("", api.getImageListString());
        assertEquals("0", api.getPrintState());
        assertEquals("{\"title\":\"\",\"signature\":\"\"}", api.getPrintSingleTransSetting());

        setting(preview, "Title", "Receipt ");
        setting(preview, "Signature", "Paid by J.");
        // There is one reload per changed setting, and the title's trailing space is trimmed.
        assertEquals(2, page.getReloadInvocations());
        assertEquals("{\"title\":\"Receipt\",\"signature\":\"Paid by J.\"}", api.getPrintSingleTransSetting());
        // The setting is kept in shared preferences under SaveKey.SETTING in encoded form, and
        // MyEncryption.decode gives back JSON holding both values.
        String saved = MyEncryption.decode(preferences().getString(SaveKey.SETTING, ""));
        assertTrue(saved, saved.contains("\"printSingleTransSetting\":{\"title\":\"Receipt\",\"signature\":\"Paid by J.\"}"));

        // Another transaction's preview keeps them.
        click(find(preview, R.id.buttonBack));
        click(find(top(TransactionViewFragment.class), R.id.buttonBack));
        assertNull(top(PrintPreviewFragment.class));
        // A different transaction's preview reads the same stored title.
        tapTransaction("Breakfast");
        click(find(top(TransactionViewFragment.class), R.id.buttonPrint));
        api = (MobileAPI) shadowOf((WebView) find(top(PrintPreviewFragment.class), R.id.webView)).getJavascriptInterface("MobileAPI");
        assertTrue(api.getTransaction().contains("\"category\":\"Breakfast\""));
        assertTrue(api.getPrintSingleTransSetting().contains("Receipt"));
    }
}
