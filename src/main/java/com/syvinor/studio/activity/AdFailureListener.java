/*
 * When an ad fails to load, empties the layout that was passed in as the ad container.
 */
package com.syvinor.studio.activity;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;

class AdFailureListener extends AdListener {
    final MainActivity activity;
    final LinearLayout adContainer;

    AdFailureListener(MainActivity activity, LinearLayout adContainer) {
        this.activity = activity;
        this.adContainer = adContainer;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // All child views are dropped, whatever the error code.
        this.adContainer.removeAllViews();
    }
}
