/*
 * Shows a dialog-styled screen for importing data. A back button closes it, two buttons open the
 * tutorial pager for tutorial id 0 or 1, and a fourth button writes a sample CSV template and
 * hands it to the system share chooser. downloadTemplate builds the template as a string and
 * writes it under the app's private files directory. exportFile then wraps that file in a
 * FileProvider content URI so another app can read it. The date column header follows the user's
 * export format from LocalData when a custom format is set.
 */
package com.obridex.controller.setting.importExport;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.importExport.tutorial.TutorialExplanationFragment;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;

import java.io.File;
import java.text.SimpleDateFormat;

public class ImportFragment extends BaseFragment {
    View rootView;
    /**
     * Both references are read from the GlobalData singleton once, when this fragment object is
     * constructed.
     */
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    LocalData localData = GlobalData.getInstance().localData;

    public ImportFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the fragment as a dialog without a title bar, using AppDialogTheme.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_import, container, false);
        // The click listeners are attached right after inflation, because init looks the buttons
        // up in rootView.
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
        initButtonCallBack();
    }

    private void initButtonCallBack() {
        rootView.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.buttonDownloadCsvTemplate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadTemplate();
            }
        });

        rootView.findViewById(R.id.buttonExampleEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialExplanationFragment fragment = new TutorialExplanationFragment();
                // Id 0 selects the first case in TutorialData (the email import pictures), and id
                // 1 below selects the second case (the Dropbox pictures).
                fragment.setTutorialId(0);
                fragment.show();
            }
        });

        rootView.findViewById(R.id.buttonExampleDropBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TutorialExplanationFragment fragment = new TutorialExplanationFragment();
                fragment.setTutorialId(1);
                fragment.show();
            }
        });
    }

    /**
     * Builds the template CSV from one header row and two sample rows. Every field is wrapped in
     * double quotes and fields are separated by commas. Each row ends in a newline except the
     * last.
     */
    private void downloadTemplate() {
        String content = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");

        content += "\"Account\",\"Currency Code\",\"Date(DD/MM/YY)\",\"Expense/Income\",\"Category\",\"Amount\",\"Remark\",\"Created By\"\n";
        // Only a custom date format changes the header's date pattern
        if (!localData.isDefaultFormat) {
            // For example, with exportFormat "MM/dd/yyyy" the header column becomes
            // "Date(MM/dd/yyyy)". The sample rows keep their fixed dates either way.
            content = content.replace("DD/MM/YY", localData.exportFormat);
        }
        String filename = "money_manager_import_template.csv";
        String path = mainActivity.getFilesDir().getAbsolutePath();
        // The file lives in an "export" subfolder of the private files directory. Each folder is
        // created if absent, and a single mkdir is enough because the parent folder is made first.
        String exportPath = mainActivity.getFilesDir().getAbsolutePath() + File.separator + "export";

        String filePath = mainActivity.getFilesDir().getAbsolutePath() + File.separator + "export" + File.separator + filename;

        File folder = new File(path);

        if (!folder.exists()) {
            folder.mkdir();
        }

        File fileFolder = new File(exportPath);

        if (!fileFolder.exists()) {
            fileFolder.mkdir();
        }

        // Every file already in the export folder is deleted first, so after this call the
        // template is the only file there.
        File[] files = fileFolder.listFiles();

        for (File f: files){
            f.delete();
        }

        /** Add data */
        content += "\"Cash\",\"USD\",\"15/03/21\",\"Income\",\"Salary\",\"3000\",\"\",\"\"\n";
        content += "\"Cash\",\"USD\",\"15/03/21\",\"Expense\",\"Food\",\"1.50\",\"\",\"\"";
        String finalContent = content;

        MyUtils.writeFile(filePath, finalContent);

        // The share intent is posted to the UI thread through the activity, so exportFile runs
        // there wherever this method is called from.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exportFile(filePath, filename);
            }
        });
    }

    /**
     * Wraps the template file in a content URI and opens a chooser for an ACTION_SEND share. The
     * share is pre-addressed to the email saved in LocalData and uses the file name as its
     * subject.
     */
    private void exportFile(String filePath, String filename) {
        String mailto = localData.email;
        File file = new File(filePath);
        // The authority is the package name plus ".provider", so a FileProvider must be registered
        // under exactly that authority and cover the export folder, otherwise getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getApplicationContext().getPackageName() + ".provider", file);
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
            intent.putExtra(Intent.EXTRA_SUBJECT, filename);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Grants the receiving app temporary read access to the content URI, which it needs to
            // open the attachment.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.export_file)));
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
