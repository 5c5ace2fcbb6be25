/*
 * Finds the icon another app declares for today's date by reading a component's meta-data, taking
 * the array resource named there and picking the entry for the current day of month from that
 * app's own resources. getDrawable drives the lookup and getDayResId indexes the array; a missing
 * package, key, array or entry gives null.
 */
package com.syvinor.studio.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.Calendar;

public class CalendarIconHelper {

    public static final String GOOGLE_CALENDAR = "com.google.android.calendar";

    /**
     * Gives a zero-based index, so the 1st maps to entry 0 and the 31st to entry 30.
     */
    private static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
    }

    // Looks up the per-day icon from the array referenced in the activity's meta-data
    private static int getDayResId(Bundle appMetaData, String pkg, Resources res) {
        if (appMetaData != null) {
            // A missing key and an explicit zero both read as 0, which means the app offers no
            // per-day icons.
            int arrayResId = appMetaData.getInt(pkg + ".dynamic_icons_nexus_round", 0);
            if (arrayResId != 0) {
                try {
                    TypedArray iconArray = res.obtainTypedArray(arrayResId);
                    int day = getDayOfMonth();
                    int iconResId = iconArray.getResourceId(day, 0);
                    iconArray.recycle();
                    return iconResId;
                } catch (Resources.NotFoundException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    @Nullable
    public static Drawable getDrawable(Context context, String pkg, String cls) {
        PackageManager pm = context.getPackageManager();
        try {
            ComponentName cn = new ComponentName(pkg, cls);
            ActivityInfo activityInfo = pm.getActivityInfo(cn, PackageManager.GET_META_DATA
                    | PackageManager.GET_UNINSTALLED_PACKAGES);
            Bundle appMetaData = activityInfo.metaData;
            // The ids come from the other package, so they are resolved against its resources, not
            // the caller's.
            Resources resources = pm.getResourcesForApplication(pkg);
            int resId = getDayResId(appMetaData, pkg, resources);
            if (resId != 0)
                return resources.getDrawable(resId);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}
