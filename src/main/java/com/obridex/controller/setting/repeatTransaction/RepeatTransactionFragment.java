/*
 * Inflates the fragment_repeat_transaction layout and returns it unchanged; no views are looked up
 * and no listeners are attached, so the layout is shown exactly as defined.
 */
package com.obridex.controller.setting.repeatTransaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obridex.R;
import com.obridex.base.BaseFragment;

/**
 * 经常性交易
 */
public class RepeatTransactionFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repeat_transaction, container, false);

        return view;
    }
}
