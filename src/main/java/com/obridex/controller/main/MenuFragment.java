/*
 * Shows a slide-in side menu as a fragment. When its view is created, init registers the fragment
 * in GlobalData and sets the VIP, PC-app server and warning indicators and the day counter. It
 * then wires up the menu entries and slides the bar in from the left. Each entry opens its own
 * fragment over the menu. The close button slides the bar out and dismisses the fragment only when
 * that animation ends. Other code can reach this fragment through GlobalData and call the public
 * update methods to refresh the indicators later.
 */
package com.obridex.controller.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.SettingListFragment;
import com.obridex.controller.setting.account.AccountListFragment;
import com.obridex.controller.setting.budget.BudgetListFragment;
import com.obridex.controller.setting.category.CategoryListFragment;
import com.obridex.controller.setting.chart.ChartTypeSelectionFragment;
import com.obridex.controller.setting.pcApp.PcAppFragment;
import com.obridex.library.MyUtils;
import com.obridex.library.WarningImageUtils;
import com.obridex.library.http_server.MiniServer;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalStorage;

public class MenuFragment extends BaseFragment {

    View rootView;

    MenuFragment menuFragment = this;

    private ConstraintLayout viewSideBar;

    private ImageView imageViewBackground;
    private ImageView imageViewVip;
    private ImageView imageViewPcAppOn;
    private ImageView imageViewWarning;
    private TextView textViewDayCount;

    private Button buttonCloseSideBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the no-title style with the app theme.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        // init must run after inflation, because every view it touches is looked up in rootView.
        init();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // LocalStorage is cleared each time this fragment is destroyed.
        LocalStorage.getInstance().clear();
    }

    public void init() {
        // Registered first, so other code can reach this instance through GlobalData, for example
        // to call updateVipImage, updateServerImage or updateDayCount.
        GlobalData.getInstance().menuFragment = this;

        {
            viewSideBar = rootView.findViewById(R.id.viewSideBar);
            imageViewBackground = rootView.findViewById(R.id.imageViewBackground);
            imageViewVip = rootView.findViewById(R.id.imageViewVip);
            imageViewPcAppOn = rootView.findViewById(R.id.imageViewPcAppOn);
            imageViewWarning = rootView.findViewById(R.id.imageViewWarning);
            textViewDayCount = rootView.findViewById(R.id.textViewDayCount);

            // These use the image views just looked up, so they must come after the findViewById
            // calls.
            updateVipImage();
            updateServerImage();

            WarningImageUtils.getInstance().updateWarningIcon(imageViewWarning);

            initButtonCallback();

            imageViewBackground.setVisibility(View.VISIBLE);

        }



        // init passes false to getDayCount, while updateDayCount passes true.
        textViewDayCount.setText("Day " + GlobalData.getInstance().getDayCount(false));


        showMenu();
    }

    public void updateServerImage() {
        MiniServer miniServer = MiniServer.getInstance();
        // The PC-app icon shows whether MiniServer is currently started and changes only when this
        // method runs again.
        if(miniServer.isStarted()) {
            imageViewPcAppOn.setVisibility(View.VISIBLE);
        } else {
            imageViewPcAppOn.setVisibility(View.INVISIBLE);
        }
    }

    public void updateVipImage() {
        // A positive vipCode shows the VIP icon; zero or a negative value hides it.
        if(GlobalData.getInstance().localData.vipCode > 0) {
            imageViewVip.setVisibility(View.VISIBLE);
        } else {
            imageViewVip.setVisibility(View.INVISIBLE);
        }
    }

    public void updateDayCount() {
        textViewDayCount.setText("Day " + GlobalData.getInstance().getDayCount(true));
    }

    private void showMenu() {

        // The bar starts 250 dp to the left of its place, the same distance closeMenu uses, and
        // slides in over 380 ms; fillAfter keeps it at the end position.
        float width = MyUtils.pxFromDp(getContext(), 250);
        TranslateAnimation anim = new TranslateAnimation(-width, 0, 0, 0);
        anim.setDuration(380);
        anim.setFillAfter(true);
        anim.setInterpolator(new FastOutSlowInInterpolator());
        viewSideBar.startAnimation(anim);

    }

    /**
     * Stops a second tap from starting another slide-out; the flag is never reset because the
     * fragment is dismissed once the animation ends.
     */
    private boolean isClosing = false;
    private void closeMenu() {
        if(isClosing) {
            return;
        }
        isClosing =true;

        float width = MyUtils.pxFromDp(getContext(), 250);
        TranslateAnimation anim = new TranslateAnimation(0, -width, 0, 0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Dismissal waits for the animation to end, so the slide-out plays out fully
                // before the fragment goes away.
                menuFragment.dismiss();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewSideBar.startAnimation(anim);

    }

    @Override
    public void dismiss() {
        // The dismiss listener runs before the fragment is removed, and it has already run if
        // super.dismiss throws.
        if(onDismissListener != null) {
            onDismissListener.onDismiss();
        }

        try {
            // Any exception from the base dismiss is printed and swallowed, so dismiss never
            // throws to its caller.
            super.dismiss();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void initButtonCallback() {

        buttonCloseSideBar = rootView.findViewById(R.id.buttonCloseSideBar);
        buttonCloseSideBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closeMenu();

            }
        });


        // Each tap creates a new fragment and shows it over the menu, and the menu itself stays
        // open.
        View layoutChart = rootView.findViewById(R.id.layoutChart);
        layoutChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ChartTypeSelectionFragment fragment = new ChartTypeSelectionFragment();
                fragment.show();

            }
        });


        View layoutAccount = rootView.findViewById(R.id.layoutAccount);
        layoutAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AccountListFragment accountListFragment = new AccountListFragment();
                accountListFragment.show();

            }
        });


        View layoutCategory = rootView.findViewById(R.id.layoutCategory);
        layoutCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CategoryListFragment categoryListFragment = new CategoryListFragment();
                categoryListFragment.show();

            }
        });

        View layoutBudget = rootView.findViewById(R.id.layoutBudget);
        layoutBudget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BudgetListFragment budgetListFragment = new BudgetListFragment();
                budgetListFragment.show();

            }
        });


        View layoutPcApp = rootView.findViewById(R.id.layoutPcApp);
        layoutPcApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PcAppFragment pcAppFragment = new PcAppFragment();
                pcAppFragment.show();

            }
        });


        View layoutSetting = rootView.findViewById(R.id.layoutSetting);
        layoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SettingListFragment settingListFragment = new SettingListFragment();
                settingListFragment.show();

            }
        });

    }

    /**
     * Only the setter below stores this listener.
     */
    public interface OnLoginSuccessListener {

        public void onLoginSuccess();
    }
    private OnLoginSuccessListener onLoginSuccessListener;
    public void setOnLoginSuccessListener(OnLoginSuccessListener onLoginSuccessListener) {
        this.onLoginSuccessListener = onLoginSuccessListener;
    }


}
