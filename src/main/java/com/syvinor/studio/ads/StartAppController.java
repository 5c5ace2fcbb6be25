/*
 * Adds a StartApp banner to the given view group, at full width along the bottom and centred
 * horizontally.
 */
package com.syvinor.studio.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.startapp.sdk.ads.banner.Banner;

public class StartAppController {

    public StartAppController() {
    }

    public static void showBanner(final Activity activity, final ViewGroup viewGroup) {
        Banner startAppBanner = new Banner(activity);
        RelativeLayout.LayoutParams secondBannerParameters =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        secondBannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        secondBannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The alignment rules take effect only when viewGroup is a RelativeLayout. Each call adds
        // another banner view.
        viewGroup.addView(startAppBanner, secondBannerParameters);
    }
}
