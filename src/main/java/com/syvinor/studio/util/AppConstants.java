/*
 * Shared constants for the launcher: string keys that tag markets, pickers, popups, lock and pin
 * actions, taskbar slots, backup files and notification menu toggles, plus the int codes used for
 * permission requests and activity results. Nothing is computed; every value is fixed at compile
 * time and read directly by other classes. The int codes are all distinct across the class, so any
 * one can identify a single permission or result callback without clashing with another.
 */
package com.syvinor.studio.util;

public class AppConstants {
    /**
     * Market identifiers: one general key plus one per category, for apps, themes, games and lock.
     */
    public static final String APP_MARKET_KEY = "appMarket";
    public static final String APPS_MARKET = "appsMarket";
    public static final String THEME_MARKET = "themeMarket";
    public static final String GAMES_MARKET = "gamesMarket";
    public static final String LOCK_MARKET = "lockMarket";
    /**
     * Desktop and Drawer are capitalised, unlike most keys here, so a comparison against them has
     * to match case exactly.
     */
    public static final String DESKTOP = "Desktop";
    public static final String DRAWER = "Drawer";
    /**
     * Keys that tell a shared colour picker which setting it is editing.
     */
    public static final String DATE_TIME_COLOR_PICKER = "dateTimeColorPicker";
    public static final String DESKTOP_ITEM_TINT_PICKER = "desktopItemTintPicker";
    public static final String DESKTOP_ITEM_TEXT_COLOR_PICKER = "desktopItemTextColorPicker";
    /**
     * Keys for the app slots pinned to the taskbar: call, browser and message.
     */
    public static final String TASKBAR_CALL_APP = "taskbar_call_app";
    public static final String TASKBAR_CHROME_APP = "taskbar_chrome_app";
    public static final String TASKBAR_MESSAGE_APP = "taskbar_msg_app";
    /**
     * Actions for hiding, locking and unlocking apps and for guarding the file manager and
     * launcher with a pin.
     */
    public static final String HIDE_APPS = "hide_apps";
    public static final String UNLOCK_APP = "unlock_app";
    public static final String LOCK_APP = "lock_app";
    public static final String FILE_MANAGER_PIN = "file_manager_pin";
    public static final String LOCK_FILE_MANAGER = "lock_file_manager";
    /**
     * Popup identifiers for the taskbar, the start menu and the more menu.
     */
    public static final String MORE_POPUP = "more_popup";
    public static final String CONTACTS_TASKBAR_POPUP = "contacts_taskbar_popup";
    public static final String RECENT_APPS_TASKBAR_POPUP = "recent_apps_taskbar_popup";
    public static final String CHANGE_APP_TASKBAR_POPUP = "change_app_taskbar_popup";
    public static final String CHANGE_APP_STARTMENU_POPUP = "change_app_startmenu_popup";
    public static final String LIFE_AT_GLANCE_Section = "lifeAtGlance";
    public static final String LIFE_AT_GLANCE_APP = "life_at_glance_app";
    public static final String LOCK_LAUNCHER = "lock_launcher";
    public static final String SET_PIN = "set_pin";
    public static final String SET_LAUNCHER_PIN = "set_launcher_pin";
    public static final String CHANGE_PIN = "change_pin";

    /**
     * Per-app actions: pin to start menu or desktop, unlock all, uninstall.
     */
    public static final String APP_PIN_START_MENU = "app_pin_start_menu";
    public static final String APP_PIN_DESKTOP = "app_pin_desktop";
    public static final String UNLOCK_ALL_APPS = "unlock_all_apps";
    public static final String UNINSTALL_APP = "uninstall_app";

    /**
     * Identifiers ending in _PKG mix dotted and underscored forms. They are plain strings compared
     * by value, so a new one must not repeat an existing value.
     */
    public static final String THEME_PKG = "computer.theme";
    public static final String WALLPAPER_PKG = "launcher_wallpaper";
    public static final String WIDGETS_PKG = "launcher_widgets";
    public static final String USER_PKG = "computer.user";
    public static final String LOCKED_APPS_PKG = "launcher_app_locked";
    public static final String NETWORK_PKG = "computer.network";
    public static final String FLASH_PKG = "launcher_flash";
    public static final String BOOSTER_PKG = "launcher_booster";
    public static final String LAUNCHER_SETTINGS_PKG = "launcher_widget_setting";
    public static final String RECYCLE_BIN_PKG = "computer.recycle.bin";
    public static final String THIS_PC_PKG = "computer.this.pc";
    /**
     * Names of the preference file and the database used for backup and restore.
     */
    public static final String BACKUP_PREF = "WinXPref";
    public static final String BACKUP_DB = "WinX.db";
    /**
     * Task names for delete, rename and paste.
     */
    public static final String DELETE_TASK = "delete";
    public static final String RENAME_TASK = "rename";
    public static final String PASTE_TASK = "paste";
    public static final String LIFE_AT_A_GLANCE_TAG = "life_at_a_glance";

    /**
     * Permission request codes run from 28 to 33 and from 37 to 47, but are not declared in
     * numeric order: 45 comes last and 43 is an activity code. Check the whole class before
     * picking a new value.
     */
    public static final int Brightness_PERMISSION_REQUEST_CODE = 33;
    public static final int Rotate_PERMISSION_REQUEST_CODE = 32;
    public static final int CAMERA_PERMISSION_REQUEST = 28;
    public static final int CAMERA_PERMISSION_FLASH_REQUEST = 29;
    public static final int LOCATION_PERMISSION_REQUEST = 30;
    public static final int CONTACT_PERMISSION_REQUEST = 31;
    public static final int STORAGE_PERMISSION_REQUEST = 37;
    public final static int STORAGE_MUSIC_WIDGET_PERMISSION_REQUEST = 38;
    public static final int EXPLORER_STORAGE_PERMISSION_REQUEST = 39;
    public static final int CAMERA_STORAGE_PERMISSION_REQUEST = 40;
    public static final int GALLERY_STORAGE_PERMISSION_REQUEST = 41;
    public static final int GALLERY_PIC_STORAGE_PERMISSION_REQUEST = 42;
    public static final int BLUR_STORAGE_PERMISSION_REQUEST = 44;
    public static final int BACKUP_STORAGE_PERMISSION_REQUEST = 46;
    public static final int RESTORE_STORAGE_PERMISSION_REQUEST = 47;
    public static final int LOCK_LAUNCHER_BLUR_STORAGE_PERMISSION_REQUEST = 45;

    /**
     * Activity result codes. Most run from 10 to 27; 34 to 36, 43 and 49 sit elsewhere, as do 48,
     * 100, 200 and 300 further down. APPWIDGET_HOST_ID shares this block but is a widget host id,
     * and 15 is taken by it alone.
     */
    public static final int FULL_SCREEN_VIEW_ACTIVITY = 10;
    public static final int ACTION_DATE_SETTINGS = 11;
    public static final int APPS_LIST_ACTIVITY = 12;
    public static final int ADD_APPS_TO_FOLDER_LIST_ACTIVITY = 43;
    public static final int LAUNCHER_SETTINGS_ACTIVITY = 13;
    public static final int HIDE_APP_PIN_ACTIVITY = 14;
    public static final int APPWIDGET_HOST_ID = 15;
    public static final int SELECT_APPWIDGET = 16;
    public static final int REQUEST_CREATE_APPWIDGET = 17;
    public static final int REQUEST_ALARM = 18;
    public static final int COLORS_ACTIVITY = 19;
    public static final int THEME_ACTIVITY_CODE = 20;
    public static final int OPEN_DOCUMENT_TREE_ACTIVITY_CODE = 21;
    public static final int BACKGROUND_ACTIVITY_CODE = 22;
    public static final int ENABLE_ADMIN = 23;
    public static final int COMPUTER_LAUNCHER_APPS_ACTIVITY_CODE = 24;
    public static final int LIVE_WALLPAPERS_ACTIVITY_CODE = 25;
    public static final int LOCK_SCREEN_ACTIVITY_CODE = 26;
    public static final int DEMO_ACTIVITY_CODE = 27;
    public static final int LOCATION_ACTIVITY_CODE = 34;
    public static final int DATA_ACTIVITY_CODE = 35;
    public static final int HOTSPOT_ACTIVITY_CODE = 36;
    public static final int ADD_APP_TO_LIFE_AT_GLANCE = 49;

    /**
     * 300, like 100 and 200 below, is set well apart from the small codes so that image flows
     * cannot collide with them.
     */
    public static final int USER_PIC_SELECTION_CODE = 300;

    //Image capture and gallery request codes
    public static final int CAPTURE_IMAGE_CODE = 100;
    public static final int GALLERY_CODE = 200;

    //Voice recognizer
    public static final int RECOGNIZER_REQ_CODE = 48;

    //Storage values
    public static final String EXTERNAL_MEMORY_TOTAL_SPACE = "external_memory_total_space";
    /**
     * Key names for used and free external storage, alongside the total above.
     */
    public static final String EXTERNAL_MEMORY_USED_SPACE = "external_memory_used_space";
    public static final String EXTERNAL_MEMORY_FREE_SPACE = "external_memory_free_space";

    /**
     * Tags for two fragments, used to find each one again by name.
     */
    public static final String FRAGMENT_ONE = "fragment1";
    public static final String FRAGMENT_TWO = "fragment2";

    /**
     * Sort directions spelled as the SQL keywords ASC and DESC.
     */
    public static final String ASC_ORDER = "ASC";
    public static final String DESC_ORDER = "DESC";

    /**
     * The base URL ends right after the latitude parameter name, so the latitude value must be
     * appended directly, followed by any further query parameters.
     */
    public static final String WEATHER_API = "http://api.openweathermap.org/data/2.5/weather?lat=";

    /**
     * Holds 14 entries, so valid indices run from 0 to 13; an index of 14 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String WEATHER_API_KEY[] = {"YOUR_OPENWEATHERMAP_API_KEY_1", "YOUR_OPENWEATHERMAP_API_KEY_2", "YOUR_OPENWEATHERMAP_API_KEY_3",
            "YOUR_OPENWEATHERMAP_API_KEY_4", "YOUR_OPENWEATHERMAP_API_KEY_5", "YOUR_OPENWEATHERMAP_API_KEY_6", "YOUR_OPENWEATHERMAP_API_KEY_7",
            "YOUR_OPENWEATHERMAP_API_KEY_8", "YOUR_OPENWEATHERMAP_API_KEY_9", "YOUR_OPENWEATHERMAP_API_KEY_10", "YOUR_OPENWEATHERMAP_API_KEY_11",
            "YOUR_OPENWEATHERMAP_API_KEY_12", "YOUR_OPENWEATHERMAP_API_KEY_13", "YOUR_OPENWEATHERMAP_API_KEY_14"};

    /**
     * Keys for confirmation dialogs before applying a wallpaper or blur and before a backup or
     * restore.
     */
    public static final String WALLPAPER_CONFIRMATION = "wallpaper_confirmation";
    public static final String BLUR_CONFIRMATION = "blur_confirmation";
    public static final String BACKUP_CONFIRMATION = "backup_confirmation";
    public static final String RESTORE_CONFIRMATION = "restore_confirmation";

    /**
     * Notification menu toggles come in _S and _N pairs, one for each state of a control, from
     * ringtone through location.
     */
    public static final String NOTI_MENU_RINGTONE_S = "launcher_control_n_ringtone";
    public static final String NOTI_MENU_RINGTONE_N = "launcher_control_ringtone";
    public static final String NOTI_MENU_WIFI_S = "launcher_control_wifi";
    public static final String NOTI_MENU_WIFI_N = "launcher_control_n_wifi";
    public static final String NOTI_MENU_VIBRATE_S = "launcher_control_vibrate";
    public static final String NOTI_MENU_VIBRATE_N = "launcher_control_n_vibrate";
    public static final String NOTI_MENU_MANUAL_BRIGHTNESS_S = "launcher_control_bright";
    public static final String NOTI_MENU_MANUAL_BRIGHTNESS_N = "launcher_control_n_bright";
    public static final String NOTI_MENU_BLUETOOTH_S = "launcher_control_bluetooth";
    public static final String NOTI_MENU_BLUETOOTH_N = "launcher_control_n_bluetooth";
    public static final String NOTI_MENU_AIRPLANE_S = "launcher_control_control_airplane_mode";
    public static final String NOTI_MENU_AIRPLANE_N = "launcher_control_n_airplane_mode";
    public static final String NOTI_MENU_SETTINGS_S = "launcher_control_back_panels";
    public static final String NOTI_MENU_SETTINGS_N = "launcher_control_n_back_panels";
    public static final String NOTI_MENU_DATA_S = "launcher_control_data";
    public static final String NOTI_MENU_DATA_N = "launcher_control_n_data";
    public static final String NOTI_MENU_HOTSPOT_S = "launcher_control_hotspot";
    public static final String NOTI_MENU_HOTSPOT_N = "launcher_control_n_hotspot";
    public static final String NOTI_MENU_TORCH_S = "launcher_control_torch";
    public static final String NOTI_MENU_TORCH_N = "launcher_control_n_torch";
    public static final String NOTI_MENU_AUTO_BRIGHTNESS_S = "launcher_control_auto_brightness";
    public static final String NOTI_MENU_AUTO_BRIGHTNESS_N = "launcher_control_n_auto_brightness";
    public static final String NOTI_MENU_ROTATE_S = "launcher_control_auto_rotate";
    public static final String NOTI_MENU_ROTATE_N = "launcher_control_n_auto_rotate";
    public static final String NOTI_MENU_LOCATION_S = "launcher_control_location";
    public static final String NOTI_MENU_LOCATION_N = "launcher_control_n_location";
    /**
     * Backgrounds has only an _N entry and no _S partner, so code that looks up both names of a
     * pair has nothing to find for it.
     */
    public static final String NOTI_MENU_BACKGROUNDS_N = "launcher_control_n_backgrounds";
}
