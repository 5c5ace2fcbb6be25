/*
 * Ad listener for the selection screen's ad area: when an ad fails to load, it runs the default
 * handler and then removes every child view from the given container.
 */
package com.syvinor.studio.background;

import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {
    final LinearLayout adContainer;
    final BackgroundSelection selection;

    AdLoadListener(BackgroundSelection selection, LinearLayout adContainer) {
        this.selection = selection;
        this.adContainer = adContainer;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        adContainer.removeAllViews();
    }
}
