/*
 * Shows a dialog that pages through one tutorial using a ViewPager, a row of dots and left/right
 * arrows. The caller sets the tutorial id, and can hide the back button, before showing the
 * dialog. init fetches the page texts and images from TutorialData, builds one dot per page, and
 * gives the pager an adapter that creates a details fragment for each position. Both settings are
 * written to the saved instance state and restored in onCreate, so they outlast recreation. After
 * each change of the pager's scroll state, the dots and arrows are redrawn for the current page.
 */
package com.obridex.controller.setting.importExport.tutorial;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class TutorialExplanationFragment extends BaseFragment {
    View view;
    ImageView imageViewLeftArrow;
    ImageView imageViewRightArrow;
    LinearLayout linearLayoutDot;
    int[] tutorialDetailIds;
    int[] tutorialImageIds;
    int tutorialId;
    int maxPageNumber;
    private ViewPager viewPagerTutorial;
    private PagerAdapter pagerAdapter;
    List<TextView> textViewDots = new ArrayList<>();
    boolean isBackButtonHide = false;

    public TutorialExplanationFragment() {
        // Required empty public constructor
    }

    /**
     * Sets only the field, not the arguments; the value outlives recreation through
     * onSaveInstanceState instead.
     */
    public static TutorialExplanationFragment newInstance(int tutorialId) {
        TutorialExplanationFragment fragment = new TutorialExplanationFragment();
        fragment.tutorialId = tutorialId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
        // Saved values exist only on recreation. A fresh instance keeps whatever setTutorialId and
        // setBackButtonHide set.
        if (savedInstanceState != null) {
            tutorialId = savedInstanceState.getInt("tutorialId", tutorialId);
            isBackButtonHide = savedInstanceState.getBoolean("isBackButtonHide", isBackButtonHide);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tutorialId", tutorialId);
        outState.putBoolean("isBackButtonHide", isBackButtonHide);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_tutorial_explaination, container, false);
        init();
        return view;
    }

    void init(){
        linearLayoutDot = view.findViewById(R.id.linearLayoutDot);

        imageViewLeftArrow = view.findViewById(R.id.imageViewLeftArrow);
        imageViewLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page back. The left arrow is invisible on the first page and then
                // receives no taps, so this is reached only from page 1 on.
                viewPagerTutorial.setCurrentItem(viewPagerTutorial.getCurrentItem() -1);
            }
        });

        imageViewRightArrow = view.findViewById(R.id.imageViewRightArrow);
        imageViewRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerTutorial.setCurrentItem(viewPagerTutorial.getCurrentItem() + 1);
            }
        });

        Button buttonBack = view.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // INVISIBLE keeps the button's space in the layout, so the rest of the screen does not
        // shift.
        if (isBackButtonHide){
            buttonBack.setVisibility(View.INVISIBLE);
        }

        tutorialDetailIds = TutorialData.getTutorialDetailsById(tutorialId);
        tutorialImageIds = TutorialData.getTutorialImagesById(tutorialId);
        // The page count for dots and arrows is the longer of the two arrays. For id 1 both arrays
        // hold 4 entries, which gives 4 dots.
        maxPageNumber = Math.max(tutorialDetailIds.length, tutorialImageIds.length);

        // Dots must be added before updateDotIndicator, which indexes textViewDots. The arrows
        // were looked up above, before updateArrowIndicator uses them. Both indicators are drawn
        // for page 0 before the pager exists.
        addDotIndicator();
        updateDotIndicator(0);
        updateArrowIndicator(0);
        viewPagerTutorial = view.findViewById(R.id.ViewPagerTutorial);
        // Using getChildFragmentManager nests the page fragments under this dialog.
        pagerAdapter = new TutorialExplanationFragment.ScreenSlidePagerAdapter(getChildFragmentManager());
        viewPagerTutorial.setAdapter(pagerAdapter);
        viewPagerTutorial.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            // Dots and arrows are refreshed on each scroll state change rather than in
            // onPageSelected. The pager's current item is read at that moment, which covers swipes
            // and arrow taps alike.
            @Override
            public void onPageScrollStateChanged(int state) {
                int itemPosition = viewPagerTutorial.getCurrentItem();
                updateDotIndicator(itemPosition);
                updateArrowIndicator(itemPosition);
            }
        });
    }

    public void setBackButtonHide(boolean backButtonHide) {
        isBackButtonHide = backButtonHide;
    }

    /**
     * Appends maxPageNumber gray text views, each holding one bullet glyph, to both the layout row
     * and textViewDots, so dot i stands for page i.
     */
    void addDotIndicator(){
        for (int i = 0; i < maxPageNumber; i++){
            TextView textViewDot = new TextView(getContext());
            textViewDot.setText(Html.fromHtml("&#8226;"));
            textViewDot.setTextSize(32);
            textViewDot.setTextColor(Color.GRAY);

            textViewDots.add(textViewDot);
            linearLayoutDot.addView(textViewDot);
        }
    }

    /**
     * Colors the dot at currentPageNumber with the highlight color and every other dot gray. An
     * index outside 0 to maxPageNumber-1 leaves all dots gray.
     */
    void updateDotIndicator(int currentPageNumber){

        for (int i = 0; i < maxPageNumber; i++){
            if (i != currentPageNumber){
                textViewDots.get(i).setTextColor(Color.GRAY);
            } else {
                textViewDots.get(i).setTextColor(Color.parseColor("#FF9866"));
            }
        }
    }

    /**
     * Shows only the arrows that lead to an existing page. With maxPageNumber 3: page 0 hides left
     * and shows right, page 1 shows both, and page 2 shows left and hides right. With one page,
     * both arrows are hidden. The third branch's maxPageNumber > 0 always holds there, since zero
     * or less is caught first.
     */
    void updateArrowIndicator(int currentPageNumber){
        if (maxPageNumber <= 0){
            imageViewLeftArrow.setVisibility(View.INVISIBLE);
            imageViewRightArrow.setVisibility(View.INVISIBLE);
        } else if (currentPageNumber == 0 && maxPageNumber == 1){
            imageViewLeftArrow.setVisibility(View.INVISIBLE);
            imageViewRightArrow.setVisibility(View.INVISIBLE);
        } else if (currentPageNumber == 0 && maxPageNumber > 0){
            imageViewLeftArrow.setVisibility(View.INVISIBLE);
            imageViewRightArrow.setVisibility(View.VISIBLE);
        } else if (currentPageNumber == maxPageNumber - 1){
            imageViewLeftArrow.setVisibility(View.VISIBLE);
            imageViewRightArrow.setVisibility(View.INVISIBLE);
        } else {
            imageViewLeftArrow.setVisibility(View.VISIBLE);
            imageViewRightArrow.setVisibility(View.VISIBLE);
        }
    }

    public void setTutorialId(int tutorialId) {
        this.tutorialId = tutorialId;
    }

    /**
     * Builds page fragments on demand from the two id arrays. The count follows tutorialDetailIds,
     * so tutorialImageIds must have at least as many entries for getItem to index it.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return TutorialExplanationDetailsFragment.newInstance(tutorialDetailIds[position], tutorialImageIds[position]);
        }
        @Override
        public int getCount() {
            return tutorialDetailIds == null ? 0 : tutorialDetailIds.length;
        }
    }
}
