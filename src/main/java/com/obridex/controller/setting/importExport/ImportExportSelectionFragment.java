/*
 * Shows a dialog menu with no title bar for the import and export settings. Its buttons close the
 * dialog or open the import, export or date format screens. Each of those three taps creates a new
 * fragment instance and calls its show. After the layout is inflated, init wires the buttons and
 * loads native ads into the same root view.
 */
package com.obridex.controller.setting.importExport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;

public class ImportExportSelectionFragment extends BaseFragment {

    private LocalData localData;

    View rootView;

    public ImportExportSelectionFragment(){
        localData = GlobalData.getInstance().localData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app dialog theme with no title bar, the same as the import screen.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_import_export_selection, container, false);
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
        // Needs the inflated root view, so it runs only after onCreateView has inflated the
        // layout.
        initNativeAds(rootView);
    }

    private void initButtonCallBack() {

        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        Button buttonImport = rootView.findViewById(R.id.buttonImport);
        buttonImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new ImportFragment is created on every tap, so no state carries over from an
                // earlier import screen.
                ImportFragment importFragment = new ImportFragment();
                importFragment.show();
            }
        });

        Button buttonExport = rootView.findViewById(R.id.buttonExport);
        buttonExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ExportFragment exportFragment = new ExportFragment();
                exportFragment.show();
            }
        });

        Button buttonFormat = rootView.findViewById(R.id.buttonFormat);
        buttonFormat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DateFormatFragment dateFormatFragment = new DateFormatFragment();
                dateFormatFragment.show();
            }
        });
    }
}
