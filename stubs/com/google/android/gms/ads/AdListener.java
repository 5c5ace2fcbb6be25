package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads, which no registry here serves).
 * Only the callbacks this app overrides: an ad calls them on its listener when it closes or when
 * it fails to load. Both do nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
