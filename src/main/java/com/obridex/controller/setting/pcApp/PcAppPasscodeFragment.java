/*
 * Inflates fragment_pc_app_passcode without attaching it to the container and returns it, with no
 * view lookups or listeners of its own.
 */
package com.obridex.controller.setting.pcApp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obridex.R;

public class PcAppPasscodeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pc_app_passcode,container,false);
        return view;
    }
}
