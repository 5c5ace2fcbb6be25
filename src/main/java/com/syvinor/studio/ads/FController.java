package com.syvinor.studio.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

/**
 * Stand-in for the app's ad facade over its ad networks (Facebook and AdMob placements, by the
 * ids its callers pass). No ad network is built into this app, so it serves no ad: every ad step
 * ends at once and the flow that waits on it goes on.
 */
public class FController {
    /** The error an ad listener hears when there is no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Starts the ad service. There is none to start.
     */
    public static void initSDK(Context context) {
    }

    /**
     * Starts the ad service, then runs onReady. There is none to start, so onReady runs at once.
     */
    public static void initSDK(Context context, Runnable onReady) {
        onReady.run();
    }

    /**
     * Shows a full-screen ad, then opens next. With no ad to show, next opens at once; the caller
     * finishes when finishCaller is 1.
     */
    public static void ShowAndNext(Activity activity, String fbPlacementId, String admobUnitId, Intent next, int finishCaller) {
        activity.startActivity(next);
        if (finishCaller == 1) {
            activity.finish();
        }
    }

    /**
     * Shows a full-screen ad over the activity. There is no ad, so nothing is shown.
     */
    public static void ShowFullAds(Activity activity, String fbPlacementId, String admobUnitId) {
    }

    /**
     * Shows a banner in the activity's view named viewName. There is no ad, so nothing is shown.
     */
    public static void showBannerWithNameView(Activity activity, String fbPlacementId, String admobUnitId, String viewName) {
    }

    /**
     * Shows a native ad in the activity's view named viewName. There is no ad, so nothing is shown.
     */
    public static void showNativeWithNameView(Activity activity, String fbPlacementId, String admobUnitId, String viewName) {
    }

    /**
     * Asks for an interstitial and, unless preloadOnly, shows it. There is no ad, so a shown one
     * closes at once: listener hears onAdClosed.
     */
    public static void requestInterstitial(Activity activity, boolean preloadOnly, AdListener listener) {
        if (!preloadOnly) {
            listener.onAdClosed();
        }
    }

    /**
     * Puts a banner in container. It has no ad to load, so the load fails at once and listener
     * hears onAdFailedToLoad.
     */
    public static void showBanner(Activity activity, ViewGroup container, AdListener listener) {
        StartAppController.showBanner(activity, container);
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }
}
