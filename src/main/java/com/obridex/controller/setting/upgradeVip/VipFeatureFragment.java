/*
 * Shows a dialog with no title bar from the fragment_vip_feature layout; init wires only the back
 * button, which dismisses the dialog.
 */
package com.obridex.controller.setting.upgradeVip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obridex.R;
import com.obridex.base.BaseFragment;

/**
 * Lists what VIP adds over the free version. The list itself is the layout's text.
 */
public class VipFeatureFragment extends BaseFragment {

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before init, which looks the back button up in it.
        rootView = inflater.inflate(R.layout.fragment_vip_feature, container, false);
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
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss closes only this dialog.
                dismiss();
            }
        });
    }
}
