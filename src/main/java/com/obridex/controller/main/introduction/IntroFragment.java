/*
 * Base class for the introduction pages. It holds the host IntroductionFragment so that each
 * page's buttons can call back into the pager.
 */
package com.obridex.controller.main.introduction;

import androidx.fragment.app.Fragment;

public class IntroFragment extends Fragment {
    protected IntroductionFragment introductionFragment;
    public void setIntroductionFragment(IntroductionFragment introductionFragment) {
        this.introductionFragment = introductionFragment;
    }
}
