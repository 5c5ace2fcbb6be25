package com.syvinor.studio.ads;

/**
 * Names shared by the ad helpers.
 */
public class Constants {
    /** The preferences file of AdPreferences. */
    public static final String APP_NAME = "computer_launcher_ads";
}
