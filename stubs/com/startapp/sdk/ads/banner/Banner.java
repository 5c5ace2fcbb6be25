package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for StartApp's Banner view (the StartApp SDK, which no registry here serves). It is an
 * empty view: no ad network is reached, so it never shows an ad.
 */
public class Banner extends FrameLayout {

    public Banner(Activity activity) {
        super(activity);
    }
}
