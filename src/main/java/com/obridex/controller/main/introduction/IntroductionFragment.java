/*
 * Hosts the five-page introduction: a ViewPager, backed by a FragmentStatePagerAdapter that builds
 * the Intro1 to Intro5 pages, and a row of dot TextViews that marks the current page. Each page
 * receives this fragment as its host and calls onNextPageClicked or dismiss on it. init runs from
 * onCreateView because it needs the inflated view. It builds the dots before coloring them for
 * page 0, and then recolors them on each pager scroll-state change.
 */
package com.obridex.controller.main.introduction;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obridex.R;
import com.obridex.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class IntroductionFragment extends BaseFragment {
    private PagerAdapter pagerAdapter;
    ImageView imageViewLeftArrow,imageViewRightArrow;
    int[] tutorialDetailIds;
    /**
     * tutorialId must be set through newInstance or setTutorialId before onCreateView.
     * maxPageNumber is fixed to 5 in init and must equal the adapter's getCount, because dots are
     * indexed by page position.
     */
    int tutorialId, maxPageNumber;
    private ViewPager viewPagerTutorial;
    View view;
    /**
     * Gives the inner adapter a plain reference to hand each page as its host.
     */
    IntroductionFragment introductionFragment = this;
    LinearLayout linearLayoutDot;
    /**
     * Filled in addDotIndicator, where index a holds the dot for page a.
     */
    List<TextView> textViewDots = new ArrayList<>();
    int[] tutorialImageIds;
    boolean isBackButtonHide = false;

    /**
     * Writes tutorialId straight to the field, which is read later when init loads the resource
     * arrays.
     */
    public static IntroductionFragment newInstance(int tutorialId){
        IntroductionFragment introductionFragment = new IntroductionFragment();
        introductionFragment.tutorialId = tutorialId;
        return introductionFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle is called in onCreate, before the view is created, so that the no-title style
        // and AppTheme take effect.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_introduction, container, false);
        init();
        return view;
    }

    void init(){
        linearLayoutDot = view.findViewById(R.id.linearLayoutDot);

        // Both arrays come from IntroductionData keyed by tutorialId; for example, id 0 gives
        // three strings and four images.
        tutorialDetailIds = IntroductionData.getTutorialDetailsById(tutorialId);
        tutorialImageIds = IntroductionData.getTutorialImagesById(tutorialId);
        maxPageNumber = 5;

        // The dots must exist before updateDotIndicator(0), which would otherwise call get on an
        // empty list and throw.
        addDotIndicator();
        updateDotIndicator(0);
        updateArrowIndicator(0);

        viewPagerTutorial = view.findViewById(R.id.ViewPagerTutorial);
        // The child fragment manager nests the page fragments under this fragment, so they are
        // managed within its lifecycle.
        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        viewPagerTutorial.setAdapter(pagerAdapter);
        // The dots update on every scroll-state change, using the pager's current item rather than
        // a callback position, so they follow both swipes and the programmatic moves made by
        // onNextPageClicked.
        viewPagerTutorial.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int currentPageNumber = viewPagerTutorial.getCurrentItem();
                updateDotIndicator(currentPageNumber);
                updateArrowIndicator(currentPageNumber);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }

    public void setBackButtonHide(boolean isBackButtonHide) {
        this.isBackButtonHide = isBackButtonHide;
    }

    void updateArrowIndicator(int currentPageNumber) {
    }

    public void onPreviousPageClicked(){
        // ViewPager clamps the item to the range 0 to getCount()-1, so on page 0 this leaves the
        // page unchanged.
        viewPagerTutorial.setCurrentItem(viewPagerTutorial.getCurrentItem()-1);
    }

    public void onNextPageClicked(){
        // The same clamping applies here, so calling this on page 4 keeps the last page.
        viewPagerTutorial.setCurrentItem(viewPagerTutorial.getCurrentItem()+1);
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 1 to 4 map to Intro2 to Intro5. Position 0, and any position outside that
            // range, falls to default and gets Intro1. Each page gets the host before it is
            // returned.
            switch (position){
                case 1:
                    Intro2Fragment intro2Fragment = new Intro2Fragment();
                    intro2Fragment.setIntroductionFragment(introductionFragment);
                    return intro2Fragment;
                case 2:
                    Intro3Fragment intro3Fragment = new Intro3Fragment();
                    intro3Fragment.setIntroductionFragment(introductionFragment);
                    return intro3Fragment;
                case 3:
                    Intro4Fragment intro4Fragment = new Intro4Fragment();
                    intro4Fragment.setIntroductionFragment(introductionFragment);
                    return intro4Fragment;
                case 4:
                    Intro5Fragment intro5Fragment = new Intro5Fragment();
                    intro5Fragment.setIntroductionFragment(introductionFragment);
                    return intro5Fragment;
                default:
                    Intro1Fragment intro1Fragment = new Intro1Fragment();
                    intro1Fragment.setIntroductionFragment(introductionFragment);
                    return intro1Fragment;
            }
        }

        @Override
        public int getCount() {
            // Fixed at five, matching the dot count set by maxPageNumber.
            return 5;
        }
    }

    void addDotIndicator(){
        // Creates one grey dot per page, each a TextView at text size 32, and adds it both to
        // textViewDots and to the layout so that the two stay in the same order.
        for(int a = 0; a< maxPageNumber; a++){
            TextView textViewDot = new TextView(getContext());
            // The HTML entity is turned into a character by Html.fromHtml before it is set as the
            // text.
            String htmlSource = "&#8226;";
            textViewDot.setText(Html.fromHtml(htmlSource));
            textViewDot.setTextSize(32);
            textViewDot.setTextColor(Color.GRAY);
            textViewDots.add(textViewDot);
            linearLayoutDot.addView(textViewDot);
        }
    }

    void updateDotIndicator(int currentPageNumber){
        for(int a = 0; a< maxPageNumber; a++){
            // Exactly one dot gets the highlight color when currentPageNumber is between 0 and 4;
            // any other value leaves every dot grey.
            if(a != currentPageNumber) {
                textViewDots.get(a).setTextColor(Color.GRAY);
            }
            else{
                textViewDots.get(a).setTextColor(Color.parseColor("#FF9866"));
            }
        }
    }

    /**
     * The value only takes effect if set before onCreateView, since init reads it once.
     */
    public void setTutorialId(int tutorialId) {
        this.tutorialId = tutorialId;
    }
}
