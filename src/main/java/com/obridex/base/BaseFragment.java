/*
 * Base dialog fragment for the app's screens: it applies a no-title style, adds itself to the main
 * activity's frame layout, and offers keyboard, double-click, message, upgrade-screen and
 * native-ad helpers. The main activity comes from the GlobalData singleton. Both show paths share
 * GlobalData.showTime, so a show attempted within 300 ms of the previous one, from any fragment,
 * is silently dropped. Only the dismiss listener is fired here, from dismiss().
 */
package com.obridex.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.obridex.Constant.Market;
import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.controller.setting.upgradeVip.GoogleVipFragment;
import com.obridex.controller.setting.upgradeVip.UpgradeVipFragment;
import com.obridex.library.mobile_ads.OnAdsListener;
import com.obridex.model.GlobalData;
import com.obridex.widget.OkDialogFragment;
import com.obridex.widget.nativetemplates.TemplateView;

import java.util.List;

public class BaseFragment extends DialogFragment {
    /**
     * Read at construction so show() can be called before the fragment is created; onCreate reads
     * it again.
     */
    protected MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    protected OnDismissListener onDismissListener;
    public interface OnDismissListener{
        void onDismiss();
    }
    /**
     * This and the updated and deleted listeners below are stored for subclasses to fire; this
     * class never calls them.
     */
    protected OnCreatedListener onCreatedListener;
    public interface OnCreatedListener{
        void onCreated();
    }
    protected OnUpdatedListener onUpdatedListener;
    public interface OnUpdatedListener{
        void onUpdated();
    }
    protected OnDeletedListener onDeletedListener;
    public interface OnDeletedListener{
        void Deleted();
    }
    /**
     * Only stored and exposed here; whatever handles the back button reads it through
     * isBackButtonDisabled().
     */
    private boolean isBackButtonDisabled = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Clearing the dismiss listener means a dismiss() after detach no longer notifies the caller.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        onDismissListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment applies the style when it builds its dialog, so setStyle must run here in
        // onCreate, before that happens.
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_NoActionBar);
        mainActivity = GlobalData.getInstance().mainActivity;
    }

    /**
     * Notifies the listener before the framework dismiss, so it fires even if that call throws;
     * the exception is only printed.
     */
    @Override
    public void dismiss() {
        if (onDismissListener != null) onDismissListener.onDismiss();
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Hides the soft keyboard for the window holding rootView; getContext() is null once detached,
     * and the resulting exception is caught and printed.
     */
    public void closeKeyboard(View rootView) {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the keyboard only when the view actually takes focus; uses the activity from
     * GlobalData rather than getContext().
     */
    public void openKeyboard(View view) {
        try {
            if (view.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips keyboard visibility with SHOW_FORCED, so it opens when hidden and closes when shown.
     */
    public void toggleKeyboard(){
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Disables the button for 1000 ms; the no-argument Handler posts to the calling thread's
     * Looper, so call this on the UI thread.
     */
    public void preventDoubleClicked(final Button button){
        button.setEnabled(false);
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    button.setEnabled(true);
                }catch(Exception e){}
            }
        },1000);
    }

    public void show(){
        show("");
    }

    public void show(String tagName){
        // Debounce on the shared timestamp: with the last show at 1000 ms, a call at 1200 returns
        // (200 < 300) while one at 1300 proceeds and sets showTime to 1300.
        long currentTimeMillis = System.currentTimeMillis();
        if(currentTimeMillis - GlobalData.getInstance().showTime < 300) return;
        GlobalData.getInstance().showTime = currentTimeMillis;

        setExitSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
            }

        });


        // add stacks this fragment over what is already in R.id.frameLayout, with no back-stack
        // entry; commit() runs asynchronously.
        mainActivity.getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.frameLayout, this, tagName)
            .commit();
    }

    public void showInstantly(){
        showInstantly("");
    }

    /**
     * Same debounce and add as show(String), without setting the exit shared-element callback.
     */
    public void showInstantly(String tagName){
        long currentTimeMillis = System.currentTimeMillis();
        if(currentTimeMillis - GlobalData.getInstance().showTime < 300) return;
        GlobalData.getInstance().showTime = currentTimeMillis;

        mainActivity.getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.frameLayout, this, tagName)
            .commit();
    }

    /**
     * Goes through showInstantly(), so the dialog is dropped if any fragment was shown less than
     * 300 ms earlier.
     */
    public void displayMessage(String title, String message){
        OkDialogFragment okDialogFragment = new OkDialogFragment();
        okDialogFragment.setTitle(title);
        okDialogFragment.setMessage(message);
        okDialogFragment.showInstantly();
    }

    /**
     * Chooses the upgrade screen by GlobalData.market; HUAWEI or any unlisted market shows
     * nothing, and a null market throws from equals.
     */
    public void displayVip(){
        if(GlobalData.getInstance().market.equals(Market.HUAWEI)){
            // No upgrade screen is shown for this market
        }
        else if(GlobalData.getInstance().market.equals(Market.GOOGLE_PLAY)){
            new GoogleVipFragment().show();
        }
        else if(GlobalData.getInstance().market.equals(Market.OTHER)){
            new UpgradeVipFragment().show();
        }
    }

    public void setOnDismissListener(OnDismissListener onDismissListener){
        this.onDismissListener = onDismissListener;
    }

    public void setOnCreatedListener(OnCreatedListener onCreatedListener) {
        this.onCreatedListener = onCreatedListener;
    }

    public void setOnUpdatedListener(OnUpdatedListener onUpdatedListener) {
        this.onUpdatedListener = onUpdatedListener;
    }

    public void setOnDeletedListener(OnDeletedListener onDeletedListener) {
        this.onDeletedListener = onDeletedListener;
    }

//    ********************** Native ADS **********************
    public void initNativeAds(final View rootView){
        // Loads a native ad on the UI thread; only onAdsLoaded acts, revealing rootView's
        // templateView and binding the ad held by myGoogleAds.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    final GlobalData globalData = GlobalData.getInstance();

                    globalData.myMobileAds.loadNativeAds(new OnAdsListener() {
                        @Override
                        public void onRewardedSuccess() {

                        }

                        @Override
                        public void onAdsLoaded() {
                            try{
                                TemplateView templateView = rootView.findViewById(R.id.templateView);
                                templateView.setVisibility(View.VISIBLE);
                                templateView.setNativeAd(globalData.myMobileAds.myGoogleAds.nativeAd);
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onAdsDismissed() {

                        }

                        @Override
                        public void onAdsLoadFailed() {

                        }
                    });

                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }



    public boolean isBackButtonDisabled() {
        return isBackButtonDisabled;
    }

    public void setBackButtonDisabled(boolean backButtonDisabled) {
        isBackButtonDisabled = backButtonDisabled;
    }
}
