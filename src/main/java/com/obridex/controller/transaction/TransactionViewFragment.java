/*
 * Shows one stored transaction in a dialog and lets the user edit, copy, delete or print it. The
 * labels are filled from the public transaction field, which must be set before the view is
 * created, together with the account it names, looked up through GlobalData. Edits and copies go
 * through TransactionAddFragment, whose update callback refreshes the labels on the UI thread and
 * fires the completed listener. Deletes run on a background thread that adjusts balances, logs
 * sync deletes, removes a linked transfer partner and then fires the delete listener on the UI
 * thread.
 */
package com.obridex.controller.transaction;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obridex.Constant.DataAction;
import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.print.PrintPreviewFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.BalanceRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.DbSyncUtils;
import com.obridex.library.MyDatabase;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;
import com.obridex.object.TransferIds;
import com.obridex.controller.setting.about.WebViewFragment;
import com.obridex.widget.YesNoDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionViewFragment extends BaseFragment {
    View rootView;
    private TextView
            textViewCategoryName, textViewAccount, textViewType, textViewAmount,
            textViewDate, textViewTime, textViewCreatedBy, textViewRemark;
    private ImageView imageViewColor, imageViewColorBorder, imageViewTransfer;
    private OnCompletedListener onCompletedListener;
    private OnDeleteListener onDeleteListener;
    /**
     * Read from GlobalData once, when the fragment is constructed; used to post view updates back
     * to the UI thread from callbacks and worker threads.
     */
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    TransactionViewFragment transactionViewFragment = this;
    /**
     * Must be non-null before onCreateView, because initTextView dereferences it straight away;
     * after a saved copy it is replaced by the new record.
     */
    public Transaction transaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the fragment as a dialog without a title bar, using the app's dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transaction_view, container, false);
        // init looks views up in rootView, so it can only run after the layout is inflated.
        init();
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        textViewCategoryName = rootView.findViewById(R.id.textViewCategoryName);
        textViewAccount = rootView.findViewById(R.id.textViewAccount);
        textViewType = rootView.findViewById(R.id.textViewType);
        textViewAmount = rootView.findViewById(R.id.textViewAmount);
        textViewDate = rootView.findViewById(R.id.textViewDate);
        textViewTime = rootView.findViewById(R.id.textViewTime);
        textViewCreatedBy = rootView.findViewById(R.id.textViewCreatedBy);
        textViewRemark = rootView.findViewById(R.id.textViewRemark);

        imageViewColor = rootView.findViewById(R.id.imageViewColor);
        imageViewColorBorder = rootView.findViewById(R.id.imageViewColorBorder);
        imageViewTransfer = rootView.findViewById(R.id.imageViewTransfer);

        initButtonCallBack();
        // Runs last because it writes to every view that init has just looked up.
        initTextView();
    }
    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button buttonDelete = rootView.findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until the user confirms; only the Yes callback reaches
                // onDelete.
                YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
                yesNoDialogFragment.setTitle( getString(R.string.delete_title) );
                yesNoDialogFragment.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this));
                yesNoDialogFragment.setButtonNoTitle(getString(R.string.cancel));
                yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
                    @Override
                    public void onYesClick() {
                        onDelete();
                    }
                });
                yesNoDialogFragment.showInstantly();
            }
        });

        Button buttonEdit = rootView.findViewById(R.id.buttonEdit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionAddFragment transactionAddFragment = new TransactionAddFragment();
                // Hands over the same object this dialog shows, not a copy, so the refresh below
                // re-reads whatever state that object holds after the edit.
                transactionAddFragment.setTransaction(transaction);
                transactionAddFragment.setOnUpdatedListener(new OnUpdatedListener() {
                    @Override
                    public void onUpdated() {
                        // The update callback may arrive off the main thread, and views can only
                        // be touched on the UI thread.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initTextView();
                                if (onCompletedListener != null)
                                    onCompletedListener.onCompleted();
                            }
                        });
                    }
                });;
                transactionAddFragment.show();
            }
        });

        Button buttonPrint = rootView.findViewById(R.id.buttonPrint);
        buttonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open preview fragment
                PrintPreviewFragment printPreviewFragment = new PrintPreviewFragment();
                printPreviewFragment.transaction = transaction;
                printPreviewFragment.show();

                WebViewFragment webViewFragment = new WebViewFragment();
                webViewFragment.setHtmlFilename("print_single_trans.html");
                webViewFragment.getMobileAPI().setTransaction(transaction);
                webViewFragment.setOnCompletedListener(new WebViewFragment.OnCompletedListener() {
                    @Override
                    public void onCompleted() {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 200);
                    }
                });
                webViewFragment.show();

            }
        });

        Button buttonCopy = rootView.findViewById(R.id.buttonCopy);
        buttonCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copying also asks for confirmation; Yes opens the add screen pre-filled with a
                // duplicate.
                YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
                yesNoDialogFragment.setTitle( getString(R.string.copy) + "?" );
                yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
                    @Override
                    public void onYesClick() {
                        onCopy();
                    }
                });
                yesNoDialogFragment.show();
            }
        });
    }

    private void initTextView() {
        // The account must be known to GlobalData, because its name, currency code and decimals
        // are read below without a null check.
        Account account = GlobalData.getInstance().getAccountByAccountId(transaction.getAccountId());
        SimpleDateFormat sdfDate = new SimpleDateFormat("d MMM yyyy, EEE");
        // The time comes out in 12-hour form, so 21:05 is shown as 9:05 PM.
        SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm a");
        textViewCategoryName.setText(transaction.getCategory());
        textViewAccount.setText(account.getName());
        textViewType.setText(transaction.getType());
        // Shows the account's currency code, a space, then the amount formatted with the account's
        // number of decimals.
        textViewAmount.setText(account.getCurrencyCode() + " " + MyUtils.formatCurrency(transaction.getAmount(), account.getDecimal()));
        textViewDate.setText(sdfDate.format(transaction.getTransactionDate()));
        textViewTime.setText(sdfTime.format(transaction.getTransactionDate()));
        textViewCreatedBy.setText(transaction.getCreatedBy());
        textViewRemark.setText(transaction.getRemark());

        // A non-empty to-account field marks a transfer. The type label and category text set
        // above are overwritten here, and the colour swatch is swapped for the transfer icon.
        if (!transaction.getToAccountId().isEmpty()) { //transfer
            imageViewColor.setVisibility(View.INVISIBLE);
            imageViewColorBorder.setVisibility(View.INVISIBLE);
            imageViewTransfer.setVisibility(View.VISIBLE);
            // Replaces the plain arrow in a transfer category with an arrow glyph, so "Cash ->
            // Bank" is shown as "Cash ➔ Bank".
            String category = transaction.getCategory().replace(" -> ", " \u2794 ");
            textViewType.setText(R.string.transfer);
            textViewCategoryName.setText(category);
        } else {
            imageViewColor.setVisibility(View.VISIBLE);
            imageViewColorBorder.setVisibility(View.VISIBLE);
            imageViewTransfer.setVisibility(View.INVISIBLE);
            // A missing or malformed colour string makes parseColor throw. The exception is
            // swallowed, so the swatch keeps whatever tint it had before.
            try {
                imageViewColor.setColorFilter( Color.parseColor(transaction.getCategoryColor()) );
            } catch (Exception e) { }
        }
    }

    private void onDelete() {
        // Database and balance work runs on a new thread; only the listener notification is posted
        // back to the UI thread.
        new Thread(new Runnable() { @Override public void run() {
            try {
                Account account = GlobalData.getInstance().getAccountByAccountId(transaction.getAccountId());
                // The account's balance records are adjusted for this transaction's type, date
                // number and amount before any record is removed.
                BalanceRepository.getInstance().updateBeforeBalance(
                        transaction.getType(),
                        account,
                        BalanceRepository.getInstance().getTransactionDateNumber(transaction.getTransactionDate()),
                        transaction.getAmount()
                );

                //record sync log delete
                DataSyncRepository.getInstance().insert("Transaction", transaction.getTransactionId(), DataAction.DELETE);


                //check and delete another transaction
                Transaction transactionAnother = getAnotherTransaction(transaction);
                // A transfer is stored as two linked records, one per account. The partner is
                // deleted, logged for sync, and its own account recalculated.
                if (transactionAnother != null) {
                    TransactionRepository.getInstance().deleteMultiple(transactionAnother);

                    //record sync log delete
                    DataSyncRepository.getInstance().insert("Transaction", transactionAnother.getTransactionId(), DataAction.DELETE);

                    //recalculate account
                    DbSyncUtils.reCalculateAccountAndBalance(transactionAnother.getAccountId());
                }

                // The viewed record goes last, after its partner, and then its account's totals
                // are rebuilt.
                TransactionRepository.getInstance().deleteMultiple(transaction);

                //recalculate account
                DbSyncUtils.reCalculateAccountAndBalance(account.getAccountId());

                // Reloads the main table and tells the delete listener which transaction went;
                // errors here are only logged.
                mainActivity.runOnUiThread(new Runnable() { @Override public void run() {
                    try {
                        GlobalData.getInstance().mainActivity.reloadTableData();
                        if (onDeleteListener != null) {
                            onDeleteListener.onDelete(transaction);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }}).start();
        // Runs as soon as the thread starts, without waiting for it, so the delete listener fires
        // after the dialog has already closed.
        transactionViewFragment.dismiss();
    }

    private void onCopy() {
        final Transaction newTransaction = new Transaction();
        // updateTransaction copies every field, including the id and timestamps, so the lines
        // below replace them to make the copy a separate record.
        updateTransaction(newTransaction, transaction);

        Date date = new Date();
        newTransaction.setTransactionId( MyDatabase.generateId() );
        newTransaction.setCreatedAt(date);
        newTransaction.setUpdatedAt(date);
        // The copy gets its own Date, shifted from the original's time,
        // e.g. 1700000000000 becomes 1700000000001.
        long modifiedTime = transaction.getTransactionDate().getTime() + 1; //add 1ms
        newTransaction.setTransactionDate(new Date(modifiedTime));
        TransactionAddFragment transactionAddFragment = new TransactionAddFragment();
        transactionAddFragment.setTransaction(newTransaction);
        transactionAddFragment.setOnUpdatedListener(new OnUpdatedListener() {
            @Override
            public void onUpdated() {
                // Called on the add screen's save thread. Its update reversed an amount the copy
                // never had, so the account's balance is rebuilt once the copy is in, before the
                // view and the list switch to it. A failed insert is only logged.
                try {
                    TransactionRepository.getInstance().insert(newTransaction);
                    DbSyncUtils.reCalculateAccountAndBalance(newTransaction.getAccountId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainActivity.runOnUiThread(new Runnable() { @Override public void run() {
                    transaction = newTransaction;
                    initTextView();
                    if (onCompletedListener != null)
                        onCompletedListener.onCompleted();
                }});
            }
        });
        transactionAddFragment.show();
    }

    /**
     * Parses the to-account JSON into the pair of ids of a transfer's two records. Gson gives null
     * for empty input, so a non-transfer finds no partner.
     */
    private Transaction getAnotherTransaction(Transaction transaction) {
        TransferIds transferIds = GlobalData.getInstance().gson.fromJson(transaction.getToAccountId(), TransferIds.class);
        if (transferIds != null) {
            // An Expense record is the sending leg, so its partner is the one named by
            // transactionIdTo; any other type looks up transactionIdFrom.
            if (transaction.getType().equals("Expense"))
                return TransactionRepository.getInstance().find(transferIds.transactionIdTo);
            else
                return TransactionRepository.getInstance().find(transferIds.transactionIdFrom);
        }
        return null;
    }

    /**
     * Overwrites the first transaction's fields with the second one's, all fourteen of them,
     * including the transaction id. Callers that need a distinct record must set a new id
     * afterwards.
     */
    public static void updateTransaction(Transaction transactionLocal, Transaction transactionSync) {
        transactionLocal.setCategoryColor(transactionSync.getCategoryColor());
        transactionLocal.setAccountId(transactionSync.getAccountId());
        transactionLocal.setAmount(transactionSync.getAmount());
        transactionLocal.setCreatedAt(transactionSync.getCreatedAt());
        transactionLocal.setRemark(transactionSync.getRemark());
        transactionLocal.setToAccountId(transactionSync.getToAccountId());
        transactionLocal.setTransactionDate(transactionSync.getTransactionDate());
        transactionLocal.setTransactionId(transactionSync.getTransactionId());
        transactionLocal.setType(transactionSync.getType());
        transactionLocal.setUpdatedAt(transactionSync.getUpdatedAt());
        transactionLocal.setCategory(transactionSync.getCategory());
        transactionLocal.setCreatedBy(transactionSync.getCreatedBy());
        transactionLocal.setUpdatedBy(transactionSync.getUpdatedBy());
        transactionLocal.setImageJson(transactionSync.getImageJson());
    }

    /**
     * Fired on the UI thread after an edit or a copy has been saved and the labels refreshed.
     */
    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }

    /**
     * Fired on the UI thread after a delete finishes, with the transaction that was removed.
     */
    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * Receives the deleted transaction, so the caller can drop it from its own list.
     */
    public interface OnDeleteListener {
        void onDelete(Transaction transaction);
    }
    /**
     * Signals that the shown transaction changed, either by an edit or by switching to a new copy.
     */
    public interface OnCompletedListener {
        void onCompleted();
    }
}
