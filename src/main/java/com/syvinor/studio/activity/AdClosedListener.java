/*
 * On ad close, may show a remove-ads dialog, then schedules the activity's setFlags through
 * SetFlagsTask 600 ms later either way.
 */
package com.syvinor.studio.activity;

import com.google.android.gms.ads.AdListener;
import com.syvinor.studio.dialog.RemoveAdsDialog;

class AdClosedListener extends AdListener {
    final MainActivity activity;

    AdClosedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        // Shown unless showRemoveAdDialog is stored as false; a missing key counts as true.
        if (this.activity.sharedPreferences.getBoolean("showRemoveAdDialog", true)) {
            new RemoveAdsDialog(activity.mContext, "Remove Ads", "Do you want to remove ads?", "no_ads", activity.editor).showDialog();
        }
        activity.grid_layout.postDelayed(new SetFlagsTask(this), 600L);
    }
}
