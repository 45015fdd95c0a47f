/*
 * Shows the first introduction page and forwards its Next button to the host pager, which moves
 * one page forward. onCreateView inflates the layout before init runs, so rootView is set when the
 * button is looked up.
 */
package com.obridex.controller.main.introduction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obridex.R;

public class Intro1Fragment extends IntroFragment {
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intro1, container, false);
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
                // introductionFragment is set by the pager adapter before the page is shown; if it
                // were never set, this click would throw a NullPointerException.
                introductionFragment.onNextPageClicked();
            }
        });
    }
}
