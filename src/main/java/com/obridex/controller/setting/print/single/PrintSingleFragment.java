/*
 * Inflates the single-transaction print layout and returns it, adding no behavior beyond what
 * BaseFragment provides.
 */
package com.obridex.controller.setting.print.single;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obridex.R;
import com.obridex.base.BaseFragment;

public class PrintSingleFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_print_single, container, false);

        return rootView;
    }

}
