package com.syvinor.studio.ads;

/**
 * Names shared by the ad helpers.
 */
public class Constants {
    /** The preferences file of mSharedPreferences. */
    public static final String APP_NAME = "computer_launcher_ads";
}
