/*
 * Shows the second introduction page, whose only behavior is a Next button that asks the host
 * IntroductionFragment to advance the pager by one. The layout is inflated into rootView before
 * init, because initButtonCallback finds the button through it.
 */
package com.obridex.controller.main.introduction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obridex.R;

public class Intro2Fragment extends IntroFragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intro2, container, false);
        init();
        return rootView;
    }

    private void init() {
        initButtonCallback();
    }

    private void initButtonCallback() {
        Button buttonNext = rootView.findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host reference comes from IntroFragment and is assigned by the adapter when
                // it builds this page at position 1.
                introductionFragment.onNextPageClicked();
            }
        });
    }
}
