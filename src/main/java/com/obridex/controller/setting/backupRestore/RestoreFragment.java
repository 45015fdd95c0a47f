/*
 * Dialog listing ways to restore a backup; it performs no restore itself. Each restore button
 * opens a TutorialExplanationFragment with its own title and tutorial id, 0 for email and 1 for
 * Dropbox, and the back button closes the dialog.
 */
package com.obridex.controller.setting.backupRestore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.backupRestore.tutorial.TutorialExplanationFragment;

public class RestoreFragment extends BaseFragment {
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_restore, container, false);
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

    private void init(){
        initButtonCallBack();
        // Also fills the native ad slot in this layout through an inherited helper.
        initNativeAds(rootView);
    }

    private void initButtonCallBack(){
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button buttonRestoreFromEmail = rootView.findViewById(R.id.buttonRestoreFromEmail);
        buttonRestoreFromEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TutorialExplanationFragment f = new TutorialExplanationFragment();
                f.setTitle(getString(R.string.restore_from_email));
                // The id picks which tutorial the explanation dialog shows, so one dialog class
                // serves both buttons.
                f.setTutorialId(0);
                f.show();
            }
        });

        Button buttonRestoreFromDropbox = rootView.findViewById(R.id.buttonRestoreFromDropbox);
        buttonRestoreFromDropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TutorialExplanationFragment f = new TutorialExplanationFragment();
                f.setTitle(getString(R.string.restore_from_dropbox));
                f.setTutorialId(1);
                f.show();
            }
        });
    }
}
