/*
 * Presents the unlock choices in a rounded panel: close, open the VIP upgrade screen, open the
 * remove-ads screen, or watch a rewarded video ad. The video path is gated by
 * localData.nextVideoRewardTime, a time in milliseconds shared through the GlobalData singleton.
 * While that time lies in the future, a dialog shows the remaining wait. Otherwise the ad is
 * requested through GlobalData's myMobileAds, and its callbacks drive the progress bar, the
 * button's enabled state, the next allowed time and the success listener.
 */
package com.obridex.widget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.removeAds.RemoveAdsFragment;
import com.obridex.controller.setting.upgradeVip.GoogleVipFragment;
import com.obridex.library.MyUtils;
import com.obridex.library.mobile_ads.OnAdsListener;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;

public class UnlockOptionFragment extends BaseFragment {
    /**
     * localData is read from the singleton once, when the fragment is constructed, and the
     * cooldown written below goes into that shared object.
     */
    private GlobalData globalData = GlobalData.getInstance();
    private LocalData localData = globalData.localData;

    private View rootView;
    private LinearLayout linearLayoutBackground;
    private ProgressBar progressBar;

    /**
     * Notified only from onRewardedSuccess; it may stay null.
     */
    private OnVideoAdsSuccessListener onVideoAdsSuccessListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_unlock_option, container, false);
        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        //link layout id to default variable
        linearLayoutBackground = rootView.findViewById(R.id.linearLayoutBackground);
        progressBar = rootView.findViewById(R.id.progressBar);

        initButtonCallback();
        initRoundCorner(linearLayoutBackground);
    }

    private void initButtonCallback() {
        //image button
        ImageView imageViewClose = rootView.findViewById(R.id.imageViewClose);

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //button callback
        Button buttonUpgradeVip = rootView.findViewById(R.id.buttonUpgradeVip);
        buttonUpgradeVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press creates and shows a new GoogleVipFragment; the unlock button does the
                // same with RemoveAdsFragment.
                new GoogleVipFragment().show();
            }
        });

        Button buttonUnlockAllFeature = rootView.findViewById(R.id.buttonUnlockAllFeature);
        buttonUnlockAllFeature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RemoveAdsFragment().show();
            }
        });

        Button buttonWatchVideoAds = rootView.findViewById(R.id.buttonWatchVideoAds);
        buttonWatchVideoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime = System.currentTimeMillis();
                // While the cooldown runs, the remaining milliseconds are truncated to whole
                // seconds (90,500 ms left gives 90). That count is formatted by
                // MyUtils.getCounterInHourMinuteSecond and shown in an OkDialogFragment.
                if (localData.nextVideoRewardTime > currentTime) {
                    long counter = (localData.nextVideoRewardTime - currentTime) / 1000;
                    int counterSecond = (int) counter;
                    String counterInString = MyUtils.getCounterInHourMinuteSecond(counterSecond);
                    OkDialogFragment dialog = new OkDialogFragment();
                    dialog.setTitle(getString(R.string.watch_video_ads));
                    dialog.setMessage("Please wait for " + counterInString);
                    dialog.show();
                } else {
                    // The button stays disabled until the ad fails or is dismissed, so repeated
                    // taps don't request several ads; a loaded ad only hides the progress bar.
                    buttonWatchVideoAds.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    GlobalData.getInstance().myMobileAds.displayRewardedAds(new OnAdsListener() {
                        @Override
                        public void onAdsLoaded() {
                            // Each callback wraps its view work in try/catch and only prints the
                            // stack trace, so an exception there isn't passed back to the ads
                            // code.
                            try {
                                progressBar.setVisibility(View.INVISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onAdsLoadFailed() {
                            try {
                                progressBar.setVisibility(View.INVISIBLE);
                                buttonWatchVideoAds.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdsDismissed() {
                            try {
                                // The cooldown starts when the ad is dismissed, 60,000 ms from
                                // that moment, not when the reward is granted; a failed load sets
                                // no cooldown.
                                localData.nextVideoRewardTime = System.currentTimeMillis() + (60 * 1000);//next reward allowed after one minute
                                progressBar.setVisibility(View.INVISIBLE);
                                buttonWatchVideoAds.setEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRewardedSuccess() {
                            try {
                                // The button is left disabled here; onAdsDismissed re-enables it.
                                progressBar.setVisibility(View.INVISIBLE);
                                if (onVideoAdsSuccessListener != null) {
                                    onVideoAdsSuccessListener.onSuccess();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        });

    }


    /**
     * Gives the same rounded white background as OkDialogFragment: a GradientDrawable with a 13dp
     * radius, converted to pixels by MyUtils.pxFromDp.
     */
    private void initRoundCorner(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(MyUtils.pxFromDp(getContext(), 13));
        drawable.setColor(Color.WHITE);
        view.setBackground(drawable);
    }


    public void setOnVideoAdsSuccessListener(OnVideoAdsSuccessListener onVideoAdsSuccessListener) {
        this.onVideoAdsSuccessListener = onVideoAdsSuccessListener;
    }

    /**
     * Callback with no arguments, invoked when the ad reports a reward.
     */
    public interface OnVideoAdsSuccessListener {
        void onSuccess();
    }
}
