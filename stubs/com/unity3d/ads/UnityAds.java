/*
 * Stand-in for Unity Ads (not served); no network: initialization completes but no placement
 * ever has an ad, so every show and banner load fails through its failure callback.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Unity Ads entry point. It may be called from any thread; callbacks arrive on the main
 * thread.
 */
public final class UnityAds {
    private static final String NOT_READY_MESSAGE = "No network: placement %s has no ad to show.";

    private static final List<IUnityAdsListener> listenerList = new CopyOnWriteArrayList<>();
    private static volatile boolean isInitialized;

    private UnityAds() {
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null) {
            listenerList.add(listener);
        }
    }

    public static void removeListener(IUnityAdsListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Completes at once; what follows gets no fill, since no ad can be fetched.
     */
    public static void initialize(Context context, String gameId, boolean testMode) {
        isInitialized = true;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * With no network no placement is ever filled, so none is ready.
     */
    public static boolean isReady(String placementId) {
        return false;
    }

    /**
     * A placement that is not ready fails at once: the show listener gets NOT_READY and the added
     * listeners get SHOW_ERROR.
     */
    public static void show(Activity activity, final String placementId, final IUnityAdsShowListener showListener) {
        final String message = String.format(NOT_READY_MESSAGE, placementId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (showListener != null) {
                    showListener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, message);
                }
                for (IUnityAdsListener listener : listenerList) {
                    listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, message);
                }
            }
        });
    }

    public enum FinishState {
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        SHOW_ERROR
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
        SKIPPED,
        COMPLETED
    }
}
