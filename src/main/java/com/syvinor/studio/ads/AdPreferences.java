/*
 * Reads and writes int, string, long and boolean values in one private preferences file, and
 * decides from stored values whether an ad may be shown. Each setter puts one key and commits
 * before returning, and each getter returns the caller's default when the key is absent. canShowAd
 * combines a show-count limit with the time gap tested by checkTimeShow. isMyServiceRunning is a
 * separate lookup of running services by class name.
 */
package com.syvinor.studio.ads;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over one preferences file named by Constants.APP_NAME, opened in private mode.
 */
public class AdPreferences {
    static String name_SharedPreferences = Constants.APP_NAME;

    public static void setInt(Context act, String key, int value) {/* Edit your shared preferences */
        SharedPreferences.Editor editor = act.getApplicationContext().getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit writes synchronously before returning; its boolean result is not used.
        editor.commit();
    }
    public static void setString(Context act, String key, String value) {/* Edit your shared preferences */
        SharedPreferences.Editor editor = act.getApplicationContext().getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();

    }
    public static void setLong(Context act, String key, long value) {/* Edit your shared preferences */
        SharedPreferences.Editor editor = act.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }
    public static void setBool(Context act, String key, boolean value) {/* Edit your shared preferences*/
        SharedPreferences.Editor editor = act.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getInt(Context act, String key, int value) {
        SharedPreferences prefs = act.getApplicationContext().getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        return prefs.getInt(key, value);
    }
    public static boolean getBool(Context act, String key, boolean value) {
        SharedPreferences prefs = act.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, value);
    }
    public static long getLong(Context act, String key, long value) {
        SharedPreferences prefs = act.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        return prefs.getLong(key, value);

    }
    public static String getString(Context act, String key, String value) {
        SharedPreferences prefs = act.getApplicationContext().getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);

        return prefs.getString(key, value);
    }
    public static void clear(Context act) {/* Edit your shared preferences */
        SharedPreferences preferences = act.getSharedPreferences(name_SharedPreferences, Context.MODE_PRIVATE);
        // Removes every key in this file, including the counters and times that canShowAd reads.
        preferences.edit().clear().commit();
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns true at the first service whose class name equals the given class's fully
        // qualified name, and false when none matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean canShowAd(Context context) {
        // Both conditions must hold. With nothing stored, count 0 is below the default maximum 10
        // and the time check passes, so an ad is allowed. Once Pao_Times_Show reaches
        // Pao_Times_Show_Max, the ad is refused whatever the time.
        return getInt(context, "Pao_Times_Show", 0) < getInt(context, "Pao_Times_Show_Max", 10) && checkTimeShow(context);
    }

    public static boolean checkTimeShow(Context context) {
        // Example: last show at 1,000 ms, gap 3,000 and now 5,000 give 4,000 >= 3,000, so the
        // result is true. With both keys absent, now minus 0 is at least 0 and the check passes.
        return (System.currentTimeMillis() - getLong(context, "Pao_Time_Show_Latest", 0)) >= getLong(context, "Pao_Time_Between_Show", 0);
    }

}
