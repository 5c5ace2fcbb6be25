package com.syvinor.studio.background;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;

/**
 * Settings of the wallpaper and store screens, read from the default preferences. The server
 * addresses fall back to the string resources, which point at this machine's replacement servers.
 */
public class AppPreferences {
    private static final String GRID_COLUMNS = "wallpaper_grid_columns";
    private static final String WALLPAPER_SERVER_URL = "wallpaper_server_url";
    private static final String STORE_SERVER_URL = "store_server_url";

    private final Context context;
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Columns of the wallpaper grid, 3 unless set.
     */
    public int getNoOfGridColumns() {
        return prefs.getInt(GRID_COLUMNS, 3);
    }

    /**
     * Base address of the wallpaper server, ending in "/": the album request and the pictures are
     * below it.
     */
    public String getWallpaperServerUrl() {
        return prefs.getString(WALLPAPER_SERVER_URL, context.getString(R.string.wallpaper_server_url));
    }

    /**
     * Base address of the theme store server, ending in "/": the store data is below it.
     */
    public String getStoreServerUrl() {
        return prefs.getString(STORE_SERVER_URL, context.getString(R.string.store_server_url));
    }
}
