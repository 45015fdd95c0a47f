/*
 * Shows one tutorial as a dialog-styled fragment: a ViewPager of detail pages, a row of dot
 * indicators and left/right arrows. The caller sets the tutorial id, title and back-button flag
 * through setters before the view is created. Those three values are saved in onSaveInstanceState
 * and restored in onCreate. init loads the parallel id arrays from TutorialData and builds one dot
 * per page. It then wires the pager, whose scroll-state callback recolours the dots and toggles
 * the arrows for the current page.
 */
package com.obridex.controller.setting.backupRestore.tutorial;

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
    private ViewPager viewPagerTutorial;
    private PagerAdapter pagerAdapter;

    View view;
    TextView textViewTitle;
    ImageView imageViewLeftArrow;
    ImageView imageViewRightArrow;
    LinearLayout linearLayoutDot;
    /**
     * Dot views in page order, where index i is page i. addDotIndicator must fill this list before
     * updateDotIndicator reads it.
     */
    List<TextView> textViewDots = new ArrayList<>();

    int tutorialId;
    int[] tutorialDetailIds;
    int[] tutorialImageIds;
    boolean isBackButtonHide = false;
    /**
     * The larger of the two array lengths. It sizes the dot row and bounds the arrow logic, while
     * the pager itself counts only detail ids.
     */
    int maxPageNumber;
    private String title = "";

    public TutorialExplanationFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values are present only when the fragment is recreated. The arrays are not saved
        // because init rebuilds them from tutorialId.
        if (savedInstanceState != null) {
            tutorialId = savedInstanceState.getInt("tutorialId");
            title = savedInstanceState.getString("title", "");
            isBackButtonHide = savedInstanceState.getBoolean("isBackButtonHide");
        }
        // The dialog style is set in onCreate, before the dialog and its view are built.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tutorialId", tutorialId);
        outState.putString("title", title);
        outState.putBoolean("isBackButtonHide", isBackButtonHide);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tutorial_explaination, container, false);
        init();
        return view;
    }


    void init(){

        linearLayoutDot  = view.findViewById(R.id.linearLayoutDot);
        textViewTitle  = view.findViewById(R.id.textViewTitle);
        imageViewLeftArrow  = view.findViewById(R.id.imageViewLeftArrow);
        imageViewLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow is hidden on the first page, so this tap normally runs only when
                // a previous page exists.
                viewPagerTutorial.setCurrentItem(viewPagerTutorial.getCurrentItem() - 1);
            }
        });
        imageViewRightArrow  = view.findViewById(R.id.imageViewRightArrow);
        imageViewRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPagerTutorial.setCurrentItem(viewPagerTutorial.getCurrentItem() + 1);
            }
        });

        Button buttonBack = view.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // INVISIBLE keeps the button's space in the layout, so nothing around it shifts.
        if(isBackButtonHide){
            buttonBack.setVisibility(View.INVISIBLE);
        }

        // initialize data
        tutorialDetailIds = TutorialData.getTutorialDetailsById(tutorialId);
        // Both arrays come from the same tutorialId, so they have matching lengths page for page.
        tutorialImageIds = TutorialData.getTutorialImagesById(tutorialId);

        // The dots must exist before updateDotIndicator(0) colours the first one, and the arrows
        // must already be found. For three pages, the start state is left arrow hidden and right
        // arrow shown.
        maxPageNumber = Math.max(tutorialDetailIds.length, tutorialImageIds.length);
        addDotIndicator();
        updateDotIndicator(0);
        updateArrowIndicator(0);

        // viewPager
        viewPagerTutorial = view.findViewById(R.id.ViewPagerTutorial);
        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        viewPagerTutorial.setAdapter(pagerAdapter);
        // The indicators refresh on every scroll-state change using getCurrentItem, so both swipes
        // and arrow taps update them. onPageSelected is left empty.
        viewPagerTutorial.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {
                int currentPage = viewPagerTutorial.getCurrentItem();
                updateDotIndicator(currentPage);
                updateArrowIndicator(currentPage);

            }
        });

        // An empty title keeps whatever text the layout already shows.
        if(!title.isEmpty()){
            textViewTitle.setText(title);
        }

    }

    public void setBackButtonHide(boolean hide){
        isBackButtonHide = hide;
    }


    /**
     * Builds pages on demand, passing the detail id and image id found at the same index of the
     * two arrays.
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
            // tutorialDetailIds is null only before init loads it. The adapter is attached after
            // loading, so the count is normally the number of detail ids.
            if(tutorialDetailIds == null){
                return 0;
            }
            return tutorialDetailIds.length;
        }
    }

    void addDotIndicator(){

        for(int i = 0; i< maxPageNumber; i++){
            TextView textViewDot = new TextView(getContext());
            // Html.fromHtml turns the HTML character entity into a single character that serves as
            // the dot. Each dot is a gray 32sp TextView appended to linearLayoutDot.
            textViewDot.setText(Html.fromHtml("&#8226;"));
            textViewDot.setTextSize(32);
            textViewDot.setTextColor(Color.GRAY);
            textViewDots.add(textViewDot);
            linearLayoutDot.addView(textViewDot);
        }

    }

    /**
     * Colours the dot at currentPageNumber with the highlight colour and every other dot gray. A
     * page number outside 0 to maxPageNumber - 1 leaves all dots gray.
     */
    void updateDotIndicator(int currentPageNumber){
        for(int i = 0; i< maxPageNumber ; i++){
            if(i != currentPageNumber){
                textViewDots.get(i).setTextColor(Color.GRAY);
            } else{
                textViewDots.get(i).setTextColor(Color.parseColor("#FF9866"));
            }
        }
    }

    /**
     * Picks arrow visibility by position. No pages or a single page hides both arrows, the first
     * page shows only the right arrow, the last page shows only the left arrow, and middle pages
     * show both. For four pages: page 0 shows right only, page 3 shows left only, and pages 1 and
     * 2 show both.
     */
    void updateArrowIndicator(int currentPageNumber){
        if(maxPageNumber <= 0) {
            imageViewLeftArrow.setVisibility(View.INVISIBLE);
            imageViewRightArrow.setVisibility(View.INVISIBLE);
        }else if (currentPageNumber == 0 && maxPageNumber == 1){
            imageViewLeftArrow.setVisibility(View.INVISIBLE);
            imageViewRightArrow.setVisibility(View.INVISIBLE);
        }else if (currentPageNumber == 0 && maxPageNumber > 0){
            imageViewLeftArrow.setVisibility(View.INVISIBLE);
            imageViewRightArrow.setVisibility(View.VISIBLE);
        } else if(currentPageNumber == maxPageNumber - 1){ // last index
            imageViewLeftArrow.setVisibility(View.VISIBLE);
            imageViewRightArrow.setVisibility(View.INVISIBLE);
        }else {
            imageViewLeftArrow.setVisibility(View.VISIBLE);
            imageViewRightArrow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Must be called before the view is created, because init reads tutorialId when it loads the
     * arrays.
     */
    public void setTutorialId(int id){
        this.tutorialId = id;
    }

    public void setTitle(String title){ this.title = title;}
}
