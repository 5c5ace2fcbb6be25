/*
 * Stores and reads back launcher settings in the app's default SharedPreferences, with a static
 * getter and setter pair for each key it handles. Each call looks up the default preferences store
 * again from the given Context, then either reads the key with a hard-coded fallback or writes it
 * through an Editor and apply(). The store is the only state shared between calls. A getter and
 * its setter are linked only by using the same key constant. No call order is needed, because
 * every getter returns its fallback until a value has been saved.
 */
package com.syvinor.studio.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Holds only static constants and static methods, so it keeps no fields between calls. Everything
 * a getter returns comes from the preferences store at the moment it is called, so two components
 * reading the same key see the same value.
 */
public class AppPreferences2 {

    //region Private Variables
    private static final String LAUNCHER_ICON_PACK = "launcher_icon_pack";
    /**
     * These string values are the names actually written to the preferences file. If one is
     * changed, values saved under the old name can no longer be found, and the getter returns its
     * fallback as if nothing had been saved.
     */
    private static final String ACTION_CENTER_BUTTON_COLOR = "action_center_button_color";
    private static final String LAUNCHER_PARAMS = "launcher_params";
    private static final String REFRESH_GRID = "refresh_grid";
    private static final String GRID_SIZE = "grid_size";
    private static final String IS_LIFE_AT_GLANCE_SAVED = "isLifeAtGlanceSaved";
    private static final String IS_SHOW_USER_DIALOG = "showUsernameDialog";
    private static final String IS_DRAW_FRONT = "is_draw_front";
    private static final String IS_LIST_VIEW = "isListView";
    private static final String PORT_FIRST_TIME = "isPortFirstTime";
    private static final String LAND_FIRST_TIME = "isLandFirstTime";
    private static final String LOCK_FILE_MANAGER = "isLockFileManager";
    private static final String LOCK_Launcher = "isLockLauncher";
    private static final String IS_FLASH_SHORTCUT_PRESENT = "isFlashShortcutPresent";
    private static final String IS_WALLPAPER_SHORTCUT_PRESENT = "isWallpaperShortcutPresent";
    private static final String IS_SETTING_SHORTCUT_PRESENT = "isSettingShortcutPresent";
    private static final String IS_LOCKED_APPS_SHORTCUT_PRESENT = "isLockedAppsShortcutPresent";
    private static final String IS_WIDGET_SHORTCUT_PRESENT = "isWidgetShortcutPresent";
    private static final String IS_BOOSTER_SHORTCUT_PRESENT = "isBoosterShortcutPresent";
    private static final String IS_TINT_ENABLED = "isTintEnabled";
    private static final String BLUR_RADIUS = "blur_radius";
    private static final String BLUR_ENABLED = "isBlurEnabled";
    /**
     * This key holds a String, written by setBlurOpacity with putString. Reading it with
     * getBoolean would throw ClassCastException, whatever the key's name suggests.
     */
    private static final String BLUR_OPACITY = "isOpacity";
    private static final String DOWN_SAMPLE = "down_sample";
    /**
     * The grid-initialised flag is stored under the name "isInitialized", so any other code
     * reading that name shares this value.
     */
    private static final String IS_GRID_INITIALISED = "isInitialized";
    private static final String THEME_FOLDER_NAME = "theme_folder_name";
    private static final String SCREEN = "screen";
    private static final String IS_APPLIED_THEME_PURCHASED = "isAppliedThemePurchased";
    /**
     * Holds an int written with putInt. Reading this key with getString or getBoolean would throw
     * ClassCastException.
     */
    private static final String DESKTOP_APP_COLOR = "desktop_app_color_1";
    private static final String SCALE_FACTOR = "scale_factor";
    private static final String SCALE_TYPE = "scale_type";
    private static final String TIME_COLOR = "time_color";
    private final static String USER_PIC_PATH = "user_pic_path";
    private final static String PUSH_NOTI_ENABLED = "isPushNotiEnabled";
    private final static String CORTANA_ENABLED = "isCortanaEnabled";
    private final static String NAV_KEYS_ENABLED = "isNavKeysEnabled";
    private final static String RECENT_APPS_ENABLED = "isRecentAppsEnabled";
    private final static String CONTACTS_ENABLED = "isContactsEnabled";
    private final static String TRANSPARENT_TASKBAR = "isTransparentTaskBar";
    private final static String START_LAUNCHER_ENABLED = "isStartLauncherEnabled";
    private final static String SHOW_HIDDEN_APPS = "isShowHiddenApp";
    private final static String DATE_FORMAT = "date_format";
    private final static String USERNAME = "username";
    private final static String FAHRENHEIT_UNIT = "isFahrenheitUnit";
    private final static String HIDE_APP_PIN = "hideAppPin";
    /**
     * Holds a long. setMusicId writes it with putLong and getMusicWidgetId reads it with getLong,
     * so both methods must keep using long for the type to match.
     */
    private final static String MUSIC_WIDGET_DATA = "music_widget_data";
    /**
     * The key's stored name is the same text as the constant, and the Package Name accessors reach
     * it through the framework PreferenceManager rather than the AndroidX one.
     */
    private final static String PACKAGE_NAME = "PACKAGE_NAME";
    private final static String IS_QUICK_SETTINGS_EXPANDED = "quick_settings_expanded";
    private final static String NEW_THEME_COUNT = "new_theme_count";
    private final static String HIDDEN_TASKBAR_ICONS = "isTaskbarIconsHidden";
    private final static String GESTURE_ENABLED = "isGestureEnabled";
    //endregion

    //region Public Methods
    //region isInitialized
    public static boolean getIsGridInitialised(Context mContext) {
        // Passes the application context, so whichever Activity or Service calls this resolves the
        // same default store. The context is used only for this lookup and is not kept.
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Returns false until setIsGridInitialised has saved a value. If something else had stored
        // a non-boolean under this key, getBoolean would throw ClassCastException.
        return mPrefs.getBoolean(IS_GRID_INITIALISED, false);
    }

    public static void setIsGridInitialised(Context mContext, boolean isInitialised) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Each setter opens a new Editor, so a write made here never depends on edits made
        // elsewhere.
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(IS_GRID_INITIALISED, isInitialised);
        // apply() updates the in-memory copy at once and writes to disk in the background without
        // reporting success. A getter called right after this line already sees the new value.
        mEditor.apply();
    }
    //endregion

    //region Desktop App Color
    public static int getDesktopAppColor(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Returns -1 when no color has been saved. A color actually saved as -1 reads back the
        // same, so -1 alone does not show whether the key exists.
        return mPrefs.getInt(DESKTOP_APP_COLOR, -1);
    }

    public static void setDesktopAppColor(Context mContext, int color) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putInt(DESKTOP_APP_COLOR, color);
        mEditor.apply();
    }
    //endregion

    //region Username
    public static String getUserName(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Falls back to the empty string. Calling setUserName(null) removes the key, because
        // putString with null acts as remove, so this getter then returns the empty string again.
        return mPrefs.getString(USERNAME, "");
    }

    public static void setUserName(Context mContext, String userName) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        // A null userName clears the stored name instead of storing a null value.
        mEditor.putString(USERNAME, userName);
        mEditor.apply();
    }
    //endregion

    //region Package Name
    public static String getPkgName(Context mContext) {
        // Uses the framework PreferenceManager with the context exactly as passed. Its default
        // store is named after the package, as the AndroidX one is, so these keys live in the same
        // store as the others.
        SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns null when no package name was saved, so callers need a null check before using
        // the result.
        return mPrefs.getString(PACKAGE_NAME, null);
    }

    public static void setPkgName(Context mContext, String pkgName) {
        SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        // putString returns the Editor, so apply() is chained onto it; the effect is the same as
        // the separate apply() calls in the other setters.
        mEditor.putString(PACKAGE_NAME, pkgName).apply();
    }
    //endregion

    //region Launcher Icon Pack
    public static String getLauncherThemeIcons(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Falls back to the empty string when no icon pack has been chosen.
        return mPrefs.getString(LAUNCHER_ICON_PACK, "");
    }

    public static void setLauncherThemeIcons(Context mContext, String pack) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(LAUNCHER_ICON_PACK, pack);
        mEditor.apply();
    }
    //endregion

    //region Set Life at Glance
    public static boolean getIsLifeAtGlanceSaved(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        return mPrefs.getBoolean(IS_LIFE_AT_GLANCE_SAVED, false);
    }

    public static void setIsLifeAtGlanceSaved(Context mContext, boolean isSaved) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(IS_LIFE_AT_GLANCE_SAVED, isSaved);
        mEditor.apply();
    }
    //endregion

    //region Action Center Button Color
    public static String getActionCenterButtonColor(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Returns the saved string exactly as stored, falling back to a fixed color string. No
        // parsing happens here, so a malformed value is only found when a caller parses it.
        return mPrefs.getString(ACTION_CENTER_BUTTON_COLOR, "#0078d7");
    }

    public static void setActionCenterButtonColor(Context mContext, String color) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(ACTION_CENTER_BUTTON_COLOR, color);
        mEditor.apply();
    }
    //endregion

    //region Launcher Params
    public static String getLauncherParamsJson(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Returns the saved JSON text as it was stored, without checking it, or an empty string if
        // nothing was saved. A caller that parses the result gets empty input on first run.
        return mPrefs.getString(LAUNCHER_PARAMS, "");
    }

    /**
     * Saves the text as given; passing null deletes the saved params, so the getter returns the
     * empty string afterwards.
     */
    public static void setLauncherParamsJson(Context mContext, String json) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(LAUNCHER_PARAMS, json);
        mEditor.apply();
    }
    //endregion

    //region Show User Dialog
    public static boolean getIsShowUserDialog(Context mContext) {
        SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to true, so the dialog counts as due until setIsShowUserDialog(mContext, false)
        // has been stored.
        return mPrefs.getBoolean(IS_SHOW_USER_DIALOG, true);
    }

    public static void setIsShowUserDialog(Context mContext, boolean isShow) {
        SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        // Goes through the framework PreferenceManager, matching the getter, so both methods reach
        // the same file.
        mEditor.putBoolean(IS_SHOW_USER_DIALOG, isShow).apply();
    }
    //endregion

    //region Quick Settings
    public static boolean getIsQuickSettingsExpanded(Context mContext) {
        SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to true, so the quick settings state reads as expanded until a false value is
        // saved.
        return mPrefs.getBoolean(IS_QUICK_SETTINGS_EXPANDED, true);
    }

    public static void setIsQuickSettingsExpanded(Context mContext, boolean isExpanded) {
        SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(IS_QUICK_SETTINGS_EXPANDED, isExpanded).apply();
    }
    //endregion

    //region isListView
    public static boolean getIsListView(Context mContext) {
        SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to false until setIsListView saves a value.
        return mPrefs.getBoolean(IS_LIST_VIEW, false);
    }

    public static void setIsListView(Context mContext, boolean isListView) {
        SharedPreferences mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(IS_LIST_VIEW, isListView).apply();
    }
    //endregion

    //region setRefreshGrid
    public static boolean getRefreshGrid(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false, so no refresh is reported until setRefreshGrid(mContext, true) is
        // saved.
        return mPrefs.getBoolean(REFRESH_GRID, false);
    }

    /**
     * The parameter is a boolean even though it is named pos; it is written as the refresh flag.
     */
    public static void setRefreshGrid(Context mContext, boolean pos) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(REFRESH_GRID, pos);
        mEditor.apply();
    }
    //endregion

    //region LAND FIRST TIME
    public static boolean getLandFirstTime(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to true. The value reads true until a caller stores false, and the landscape
        // flag is kept separately from the portrait one.
        return mPrefs.getBoolean(LAND_FIRST_TIME, true);
    }

    public static void setLandFirstTime(Context mContext, boolean isFirstTime) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(LAND_FIRST_TIME, isFirstTime);
        mEditor.apply();
    }
    //endregion

    //region PORT FIRST TIME
    public static boolean getPortFirstTime(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Works like the landscape flag but under its own key, so changing one orientation's flag
        // leaves the other's value unchanged.
        return mPrefs.getBoolean(PORT_FIRST_TIME, true);
    }

    public static void setPortFirstTime(Context mContext, boolean isFirstTime) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(PORT_FIRST_TIME, isFirstTime);
        mEditor.apply();
    }
    //endregion

    //region Grid Size
    public static int getGridPos(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Reads the value stored under GRID_SIZE and returns 0 if nothing was saved. Any int can
        // come back, because setGridPos does not check its range.
        return mPrefs.getInt(GRID_SIZE, 0);
    }

    public static void setGridPos(Context mContext, int pos) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putInt(GRID_SIZE, pos);
        mEditor.apply();
    }
    //endregion

    //region LOCK FILE MANAGER
    public static boolean getLockFileManager(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        return mPrefs.getBoolean(LOCK_FILE_MANAGER, false);
    }

    /**
     * Takes a boxed Boolean. A null argument throws NullPointerException when it is unboxed for
     * putBoolean, and nothing is written.
     */
    public static void setLockFileManager(Context mContext, Boolean isLocked) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(LOCK_FILE_MANAGER, isLocked);
        mEditor.apply();
    }
    //endregion

    //region Push Notification
    public static boolean getPushNotiEnabled(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to true, so this flag reads as enabled until a false value is saved.
        return mPrefs.getBoolean(PUSH_NOTI_ENABLED, true);
    }

    /**
     * Passing a null Boolean throws NullPointerException before any value is written.
     */
    public static void setPushNotiEnabled(Context mContext, Boolean isEnabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(PUSH_NOTI_ENABLED, isEnabled);
        mEditor.apply();
    }
    //endregion

    //region Cortana
    public static boolean getCortanaEnabled(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to true until setCortanaEnabled saves a value.
        return mPrefs.getBoolean(CORTANA_ENABLED, true);
    }

    public static void setCortanaEnabled(Context mContext, boolean isEnabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(CORTANA_ENABLED, isEnabled);
        mEditor.apply();
    }

    public static boolean getShowHiddenApps(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false until setShowHiddenApps saves a value.
        return mPrefs.getBoolean(SHOW_HIDDEN_APPS, false);
    }

    /**
     * The setter takes a Boolean while the getter returns a primitive, so a null argument fails
     * when it is unboxed.
     */
    public static void setShowHiddenApps(Context mContext, Boolean isEnabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(SHOW_HIDDEN_APPS, isEnabled);
        mEditor.apply();
    }
    //endregion

    //region Gestures Enabled
    public static boolean getGestureEnabled(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to true until setGestureEnabled saves a value.
        return mPrefs.getBoolean(GESTURE_ENABLED, true);
    }

    public static void setGestureEnabled(Context mContext, boolean isEnabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(GESTURE_ENABLED, isEnabled);
        mEditor.apply();
    }
    //endregion

    //region Hidden Taskbar Icons
    public static boolean getHiddenTaskbarIcons(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false until setHiddenTaskbarIcons saves a value.
        return mPrefs.getBoolean(HIDDEN_TASKBAR_ICONS, false);
    }

    public static void setHiddenTaskbarIcons(Context mContext, Boolean isEnabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(HIDDEN_TASKBAR_ICONS, isEnabled);
        mEditor.apply();
    }
    //endregion

    //region Transparent Taskbar
    public static boolean getTransparentTaskbar(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false until setTransparentTaskbar saves a value.
        return mPrefs.getBoolean(TRANSPARENT_TASKBAR, false);
    }

    public static void setTransparentTaskbar(Context mContext, Boolean isEnabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(TRANSPARENT_TASKBAR, isEnabled);
        mEditor.apply();
    }
    //endregion

    //region Start Launcher Enabled
    public static boolean getStartLauncherEnabled(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to true until setStartLauncherEnabled saves a value.
        return mPrefs.getBoolean(START_LAUNCHER_ENABLED, true);
    }

    public static void setStartLauncherEnabled(Context mContext, Boolean isEnabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(START_LAUNCHER_ENABLED, isEnabled);
        mEditor.apply();
    }
    //endregion

    //region Desktop Theme
    public static String getDownSample(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // The value is stored and returned as a String, with "8" as the fallback. Callers must
        // parse it, and a non-numeric string saved by setDownSample would come back unchanged.
        return mPrefs.getString(DOWN_SAMPLE, "8");
    }

    public static void setDownSample(Context mContext, String sample) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(DOWN_SAMPLE, sample);
        mEditor.apply();
    }

    public static boolean getIsWallpaperShortcutPresent(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Each shortcut-present flag has its own key and defaults to false, so one shortcut's flag
        // does not change another's.
        return mPrefs.getBoolean(IS_WALLPAPER_SHORTCUT_PRESENT, false);
    }

    public static void setIsWallpaperShortcutPresent(Context mContext, boolean isPresent) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(IS_WALLPAPER_SHORTCUT_PRESENT, isPresent);
        mEditor.apply();
    }

    public static boolean getIsBoosterShortcutPresent(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false until setIsBoosterShortcutPresent saves a value.
        return mPrefs.getBoolean(IS_BOOSTER_SHORTCUT_PRESENT, false);
    }

    public static void setIsBoosterShortcutPresent(Context mContext, boolean isPresent) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(IS_BOOSTER_SHORTCUT_PRESENT, isPresent);
        mEditor.apply();
    }

    public static boolean getIsFlashShortcutPresent(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false until setIsFlashShortcutPresent saves a value.
        return mPrefs.getBoolean(IS_FLASH_SHORTCUT_PRESENT, false);
    }

    public static void setIsFlashShortcutPresent(Context mContext, boolean isPresent) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(IS_FLASH_SHORTCUT_PRESENT, isPresent);
        mEditor.apply();
    }

    public static boolean getIsWidgetShortcutPresent(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false until setIsWidgetShortcutPresent saves a value.
        return mPrefs.getBoolean(IS_WIDGET_SHORTCUT_PRESENT, false);
    }

    public static void setIsWidgetShortcutPresent(Context mContext, boolean isPresent) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(IS_WIDGET_SHORTCUT_PRESENT, isPresent);
        mEditor.apply();
    }

    public static boolean getIsSettingShortcutPresent(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false until setIsSettingShortcutPresent saves a value.
        return mPrefs.getBoolean(IS_SETTING_SHORTCUT_PRESENT, false);
    }

    public static void setIsSettingShortcutPresent(Context mContext, boolean isPresent) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(IS_SETTING_SHORTCUT_PRESENT, isPresent);
        mEditor.apply();
    }

    public static boolean getIsLockedAppsShortcutPresent(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false until setIsLockedAppsShortcutPresent saves a value.
        return mPrefs.getBoolean(IS_LOCKED_APPS_SHORTCUT_PRESENT, false);
    }

    public static void setIsLockedAppsShortcutPresent(Context mContext, boolean isPresent) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(IS_LOCKED_APPS_SHORTCUT_PRESENT, isPresent);
        mEditor.apply();
    }

    public static boolean getLockLauncher(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false. This value is kept under its own key, separate from the file manager
        // lock flag.
        return mPrefs.getBoolean(LOCK_Launcher, false);
    }

    /**
     * Takes a boxed Boolean, so passing null throws when it is unboxed.
     */
    public static void setLockLauncher(Context mContext, Boolean isLocked) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(LOCK_Launcher, isLocked);
        mEditor.apply();
    }

    public static String getDateFormat(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Falls back to a day/month/year pattern string. The value is returned unchecked, so a
        // pattern saved by setDateFormat is only validated by whatever formats with it.
        return mPrefs.getString(DATE_FORMAT, "dd/MM/yyyy");
    }

    public static void setDateFormat(Context mContext, String format) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(DATE_FORMAT, format);
        mEditor.apply();
    }

    public static String getTimeColor(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Returns the saved color text, or a fixed fallback string, without parsing it.
        return mPrefs.getString(TIME_COLOR, "#000000");
    }

    public static void setTimeColor(Context mContext, String color) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(TIME_COLOR, color);
        mEditor.apply();
    }

    public static boolean getContactsEnabled(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to true until setContactsEnabled saves a value.
        return mPrefs.getBoolean(CONTACTS_ENABLED, true);
    }

    public static void setContactsEnabled(Context mContext, boolean isEnabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(CONTACTS_ENABLED, isEnabled);
        mEditor.apply();
    }

    public static boolean getFahrenheitUnit(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false until setFahrenheitUnit saves a value.
        return mPrefs.getBoolean(FAHRENHEIT_UNIT, false);
    }

    /**
     * Passing a null Boolean throws NullPointerException before anything is written.
     */
    public static void setFahrenheitUnit(Context mContext, Boolean enabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(FAHRENHEIT_UNIT, enabled);
        mEditor.apply();
    }

    public static String getAppPin(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Returns the stored string as saved, or the empty string if setAppPin has never run.
        // Passing null to setAppPin removes the key, after which this getter returns the empty
        // string again.
        return mPrefs.getString(HIDE_APP_PIN, "");
    }

    public static void setAppPin(Context mContext, String pin) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(HIDE_APP_PIN, pin);
        mEditor.apply();
    }

    public static boolean getIsTintEnabled(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Returns false until a value is saved. The matching setter is named setTintEnabled, not
        // setIsTintEnabled.
        return mPrefs.getBoolean(IS_TINT_ENABLED, false);
    }

    /**
     * Writes the same key that getIsTintEnabled reads.
     */
    public static void setTintEnabled(Context mContext, boolean isTintEnabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(IS_TINT_ENABLED, isTintEnabled);
        mEditor.apply();
    }

    public static String getBlurRadius(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Stored as a String with "80" as the fallback; callers must convert it to a number
        // themselves.
        return mPrefs.getString(BLUR_RADIUS, "80");
    }

    public static void setBlurRadius(Context mContext, String radius) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(BLUR_RADIUS, radius);
        mEditor.apply();
    }

    public static boolean getBlurEnabled(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false until setBlurEnabled saves a value.
        return mPrefs.getBoolean(BLUR_ENABLED, false);
    }

    public static void setBlurEnabled(Context mContext, boolean isBlurEnabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(BLUR_ENABLED, isBlurEnabled);
        mEditor.apply();
    }

    public static String getBlurOpacity(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Stored as a String with "77" as the fallback; the stored name starts with "is", but the
        // value is still read with getString.
        return mPrefs.getString(BLUR_OPACITY, "77");
    }

    public static void setBlurOpacity(Context mContext, String opacity) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(BLUR_OPACITY, opacity);
        mEditor.apply();
    }

    public static String getThemeFolderName(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Returns null until a folder name has been saved, so callers must check for null before
        // building a path from it.
        return mPrefs.getString(THEME_FOLDER_NAME, null);
    }

    /**
     * A null folderName removes the key, so the getter returns null again.
     */
    public static void setThemeFolderName(Context mContext, String folderName) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(THEME_FOLDER_NAME, folderName);
        mEditor.apply();
    }

    public static String getUserPicPath(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Returns null when no picture path has been stored, and also after
        // setUserPicPath(mContext, null).
        return mPrefs.getString(USER_PIC_PATH, null);
    }

    public static void setUserPicPath(Context mContext, String path) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(USER_PIC_PATH, path);
        mEditor.apply();
    }

    public static String getScreen(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Falls back to the empty string when no screen has been stored.
        return mPrefs.getString(SCREEN, "");
    }

    public static void setScreen(Context mContext, String screen) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(SCREEN, screen);
        mEditor.apply();
    }

    public static String getScaleType(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Falls back to "center" when no scale type has been stored.
        return mPrefs.getString(SCALE_TYPE, "center");
    }

    public static void setScaleType(Context mContext, String scaleType) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(SCALE_TYPE, scaleType);
        mEditor.apply();
    }

    public static boolean getNavKeysEnabled(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false until setNavKeysEnabled saves a value.
        return mPrefs.getBoolean(NAV_KEYS_ENABLED, false);
    }

    public static void setNavKeysEnabled(Context mContext, Boolean enabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(NAV_KEYS_ENABLED, enabled);
        mEditor.apply();
    }

    public static boolean getRecentAppsEnabled(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to true until setRecentAppsEnabled saves a value.
        return mPrefs.getBoolean(RECENT_APPS_ENABLED, true);
    }

    public static void setRecentAppsEnabled(Context mContext, Boolean enabled) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(RECENT_APPS_ENABLED, enabled);
        mEditor.apply();
    }

    public static String getThemeCount(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // The count is stored as a String and falls back to the empty string. Passing that result
        // straight to Integer.parseInt would throw NumberFormatException on first run.
        return mPrefs.getString(NEW_THEME_COUNT, "");
    }

    public static void setThemeCount(Context mContext, String themeCount) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putString(NEW_THEME_COUNT, themeCount);
        mEditor.apply();
    }

    public static boolean getIsAppliedThemePurchased(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Defaults to false until setIsAppliedThemePurchased saves a value.
        return mPrefs.getBoolean(IS_APPLIED_THEME_PURCHASED, false);
    }

    public static void setIsAppliedThemePurchased(Context mContext, boolean isAppliedThemePurchased) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putBoolean(IS_APPLIED_THEME_PURCHASED, isAppliedThemePurchased);
        mEditor.apply();
    }

    public static long getMusicWidgetId(Context mContext) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        // Returns -1L when no id has been saved, so a stored -1L reads the same as no stored id.
        return mPrefs.getLong(MUSIC_WIDGET_DATA, -1L);
    }

    /**
     * Writes under the key that getMusicWidgetId reads, even though the two method names differ.
     */
    public static void setMusicId(Context mContext, long id) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
        SharedPreferences.Editor mEditor = mPrefs.edit();
        mEditor.putLong(MUSIC_WIDGET_DATA, id);
        mEditor.apply();
    }
    //endregion
}
