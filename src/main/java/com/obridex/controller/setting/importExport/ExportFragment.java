/*
 * Builds a CSV of transactions for a chosen date range and set of accounts, then hands the file to
 * a share chooser addressed to the user's email. The range defaults to the current month and the
 * selection to every account. Date-picker dialogs and an account check list then update startDate,
 * endDate and selectedAccountIdList. Tapping export shows a progress bar and runs export on a new
 * thread. That thread queries the repository, writes the file under the app's files directory, and
 * posts back to the UI thread to launch the send intent. On open, the export date format is
 * fetched from the server into LocalData, which export reads.
 */
package com.obridex.controller.setting.importExport;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.common.AccountCheckListFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.MyDateUtils;
import com.obridex.library.MyUtils;
import com.obridex.library.http.HttpPost;
import com.obridex.model.AppSetting;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.httpObject.HttpExportFormatResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExportFragment extends BaseFragment {

    GlobalData globalData = GlobalData.getInstance();
    LocalData localData = GlobalData.getInstance().localData;
    AppSetting appSetting = GlobalData.getInstance().appSetting;
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;

    DatePickerDialog datePickerDialog;
    SimpleDateFormat datePickerDisplayFormat = new SimpleDateFormat("d MMM yyyy");
    private final String ALL = "ALL";
    /**
     * Formats the dates shown in the two date labels as zero-padded year-month-day.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TextView textViewStartDate;
    private TextView textViewEndDate;
    private TextView textViewAccount;
    private Date startDate;
    private Date endDate;
    /**
     * Incremented once for each data row that export writes.
     */
    private int totalRecord = 0;
    /**
     * Holds account ids and starts with every account. The same list object is handed to
     * AccountCheckListFragment and read back in updateSelectedAccount after that dialog closes, so
     * any change made there reaches this screen only if it edits the list in place.
     */
    private List<String> selectedAccountIdList = new ArrayList<>();
    private ProgressBar progressBar;

    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_export, container, false);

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

        textViewAccount = rootView.findViewById(R.id.textViewAccount);
        textViewStartDate = rootView.findViewById(R.id.textViewStartDate);
        textViewEndDate = rootView.findViewById(R.id.textViewEndDate);
        progressBar = rootView.findViewById(R.id.progressBar);

        initButtonCallBack();

        initView();

        downloadExportFormat();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button buttonAccount = rootView.findViewById(R.id.buttonAccount);
        buttonAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountCheckListFragment accountCheckListFragment = new AccountCheckListFragment();
                // The selection list is passed by reference, not copied.
                accountCheckListFragment.setSelectedAccountIdList(selectedAccountIdList);
                accountCheckListFragment.setOnDismissListener(new BaseFragment.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Refreshes the account label once the check list is dismissed.
                        updateSelectedAccount();
                    }
                });
                accountCheckListFragment.show();
            }
        });

        Button buttonStartDate = rootView.findViewById(R.id.buttonStartDate);
        buttonStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar newCalendar = Calendar.getInstance();
                // startDate is always set, because initView runs before any button can be tapped.
                newCalendar.setTime(startDate);
                datePickerDialog = getStartDatePickerDialog(newCalendar);
                datePickerDialog.show();
            }
        });


        Button buttonEndDate = rootView.findViewById(R.id.buttonEndDate);
        buttonEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar newCalendar = Calendar.getInstance();
                newCalendar.setTime(endDate);
                datePickerDialog = getEndDatePickerDialog(newCalendar);
                datePickerDialog.show();
            }
        });

        Button buttonExport = rootView.findViewById(R.id.buttonExport);
        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar is hidden in one of two places: on success by the UI-thread
                // post at the end of export, and on failure by the handler below.
                progressBar.setVisibility(View.VISIBLE);
                // export does database queries and file I/O, so it runs on a worker thread instead
                // of the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            export();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The toast and view change must run on the UI thread, so the failure
                            // path posts them through the activity.
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    Toast.makeText(mainActivity, "Export failed", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    private void initView() {
        Date currentDate = new Date();
        // The default range is the current month, from its first moment to its last as MyDateUtils
        // computes them.
        startDate = MyDateUtils.getInstance().startOfMonth(currentDate);
        endDate = MyDateUtils.getInstance().endOfMonth(currentDate);

        textViewAccount.setText(R.string.all);
        textViewStartDate.setText(simpleDateFormat.format(startDate));
        textViewEndDate.setText(simpleDateFormat.format(endDate));

        // Every known account starts selected, which matches the "All" label set above.
        for (Account account : globalData.accounts) {
            selectedAccountIdList.add(account.getAccountId());
        }
    }

    private void downloadExportFormat() {
        if (localData.token.isEmpty()) {
            return;
        }
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("get-export-format" , localData.token);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultString) {
                try {
                    HttpExportFormatResponse httpExportFormatResponse = globalData.gson.fromJson(resultString, HttpExportFormatResponse.class);
                    if (httpExportFormatResponse != null) {
                        // Stored and saved at once, because export later reads localData. Unlike
                        // DateFormatFragment there is no view to refresh, and with no error
                        // listener a failed request leaves the stored values unchanged.
                        localData.exportFormat = httpExportFormatResponse.getExportFormat();
                        localData.isDefaultFormat = httpExportFormatResponse.isDefaultFormat();
                        globalData.saveLocalData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void export() {
        // The picked dates carry the time of day at which they were chosen, so they are widened to
        // whole days here. This way transactions late on the end day are still included.
        startDate = MyDateUtils.getInstance().startOfDay(startDate);
        endDate = MyDateUtils.getInstance().endOfDay(endDate);
        List<Transaction> transactions;
        // Equal sizes are taken to mean "all selected", and the query then filters by date only.
        // Such a query can return transactions of accounts that no longer exist, and those rows
        // take the null-account branch below.
        if (selectedAccountIdList.size() == globalData.accounts.size()) {
            transactions = TransactionRepository.getInstance().getTransaction(startDate, endDate);
        } else {
            transactions = TransactionRepository.getInstance().getTransactionByAccountIdList(startDate, endDate, selectedAccountIdList);
        }

        String exportFormat = localData.exportFormat;
        if(localData.isDefaultFormat) {
            // The default is a fixed pattern. Whichever pattern is used is also written into the
            // header, giving for example Date(dd/MM/yy).
            exportFormat = "dd/MM/yy";
        }
        SimpleDateFormat sdf = new SimpleDateFormat( exportFormat );
        StringBuilder outputStringBuilder = new StringBuilder();
        // Every field is wrapped in double quotes, and rows end with a bare newline.
        outputStringBuilder.append("\"Account\",\"Currency Code\",\"Date(" + exportFormat + ")\",\"Expense/Income\",\"Category\",\"Amount\",\"Remark\",\"Created By\"" + "\n");
        // Transactions whose account no longer exists; those accounts are purged below
        List<String> deleteAccountIdList = new ArrayList<>();
        for (Transaction transaction : transactions) {
            Account account = globalData.getAccountByAccountId(transaction.getAccountId());
            if (account == null) {
                deleteAccountIdList.add(transaction.getAccountId());
                continue;
            }
            // Free-text fields go through escapeCsv, while currency code, type and amount are
            // written as they are.
            outputStringBuilder.append("\"" + escapeCsv(account.getName()) + "\",");
            outputStringBuilder.append("\"" + account.getCurrencyCode() + "\",");
            outputStringBuilder.append("\"" + sdf.format(transaction.getTransactionDate()) + "\",");
            outputStringBuilder.append("\"" + transaction.getType() + "\",");
            outputStringBuilder.append("\"" + escapeCsv(transaction.getCategory()) + "\",");
            outputStringBuilder.append("\"" + transaction.getAmount() + "\",");
            outputStringBuilder.append("\"" + escapeCsv(transaction.getRemark()) + "\",");
            outputStringBuilder.append("\"" + escapeCsv(transaction.getCreatedBy()) + "\"");
            outputStringBuilder.append("\n");
            totalRecord++;
        }

        for (String deleteAccountId : deleteAccountIdList) {
            AccountRepository.getInstance().deleteByAccountId(deleteAccountId);
        }

        // The name carries only the day, so two exports on the same day share a name. The folder
        // is emptied before each write anyway.
        String filename = "money_manager_export_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".csv";
        String filedir = mainActivity.getFilesDir().getAbsolutePath();
        String filedir2 = mainActivity.getFilesDir().getAbsolutePath() + File.separator + "export";
        String fullPathName = mainActivity.getFilesDir().getAbsolutePath() + File.separator + "export" + File.separator + filename;

        // mkdir creates only one level, so the files directory is ensured first and the export
        // subfolder second.
        File fileDir = new File(filedir);
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        File fileDir2 = new File(filedir2);
        if (!fileDir2.exists()) {
            fileDir2.mkdir();
        }

        // Clear previous exports before writing the new file
        File[] filesDir2 = fileDir2.listFiles();
        for (File file: filesDir2) {
            file.delete();
        }

        MyUtils.writeFile(fullPathName, outputStringBuilder.toString());

        // exportFile starts an activity, so it is posted to the UI thread, and the progress bar is
        // hidden after the chooser is launched.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exportFile(fullPathName, filename);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    private String escapeCsv(Object value) {
        // String.valueOf turns null into the text "null". Embedded quotes are doubled per CSV
        // quoting, so He said "hi" becomes He said ""hi"".
        return String.valueOf(value).replace("\"", "\"\"");
    }

    private void updateSelectedAccount() {
        // Names are joined in the order of globalData.accounts, not the order of selection, and
        // ids with no matching account are skipped.
        StringBuilder selectedAccountName = new StringBuilder();
        for (Account account : globalData.accounts) {
            int i = selectedAccountIdList.indexOf(account.getAccountId());
            if (i >= 0) {
                if (selectedAccountName.length() > 0) {
                    selectedAccountName.append(", ");
                }
                selectedAccountName.append(account.getName());
            }
        }

        // When everything is selected, the short "All" string replaces the full list of names.
        if (selectedAccountIdList.size() == globalData.accounts.size()) {
            textViewAccount.setText(R.string.all);
        } else {
            textViewAccount.setText(selectedAccountName.toString());
        }
    }

    private void exportFile(String fullPathName, String filename) {
        String toEmail = localData.email;

        File file = new File(fullPathName);
        // The authority is the package name plus ".provider". FileProvider.getUriForFile throws
        // IllegalArgumentException if no provider with that authority covers this path.
        Uri path = FileProvider.getUriForFile(mainActivity, mainActivity.getApplicationContext().getPackageName() + ".provider", file);
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{toEmail});
            intent.putExtra(Intent.EXTRA_SUBJECT, filename);
            intent.putExtra(Intent.EXTRA_TEXT   , "");
            intent.putExtra(Intent.EXTRA_STREAM, path);
            // Without the read grant, the receiving app could not open the content URI passed as
            // EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.export_file)));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    DatePickerDialog getStartDatePickerDialog(Calendar newCalendar) {
        DatePickerDialog datePickerDialog;
        datePickerDialog = new DatePickerDialog(mainActivity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Calendar.getInstance holds the current time, and set(year, month, day) keeps
                // that time of day. monthOfYear from the picker is zero-based, matching Calendar.
                newDate.set(year, monthOfYear, dayOfMonth);
                startDate = newDate.getTime();
                textViewStartDate.setText(simpleDateFormat.format(startDate));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        return datePickerDialog;
    }

    DatePickerDialog getEndDatePickerDialog(Calendar newCalendar) {
        DatePickerDialog datePickerDialog;

        datePickerDialog = new DatePickerDialog(mainActivity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                // Same as the start picker: the chosen day keeps the current clock time, and
                // export later moves it to the end of that day.
                endDate = newDate.getTime();
                textViewEndDate.setText(simpleDateFormat.format(endDate));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        return datePickerDialog;
    }
}
