/*
 * Shows the third introduction page and wires its Next button to the host, which advances the
 * ViewPager by one page. rootView must be inflated before init, since the button lookup goes
 * through it.
 */
package com.obridex.controller.main.introduction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obridex.R;

public class Intro3Fragment extends IntroFragment {
    private View rootView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intro3, container, false);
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
                // Calls back into the IntroductionFragment set by the adapter for position 2; that
                // fragment moves the pager to the next item.
                introductionFragment.onNextPageClicked();
            }
        });
    }
}
