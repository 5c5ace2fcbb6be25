package com.syvinor.studio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sort settings of the file manager, kept in their own preferences file.
 */
public class FileManagerPreferences {

    public enum SortField {
        NAME, MTIME, SIZE
    }

    private static final String PREFS_NAME = "file_manager_prefs";
    private static final String KEY_SHOW_DIRS_ON_TOP = "show_dirs_on_top";
    private static final String KEY_SORT_FIELD = "sort_field";
    private static final String KEY_SORT_DIR = "sort_dir";

    private final SharedPreferences prefs;

    public FileManagerPreferences(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Folders are listed before files unless the setting says otherwise.
     */
    public boolean isShowDirsOnTop() {
        return prefs.getBoolean(KEY_SHOW_DIRS_ON_TOP, true);
    }

    /**
     * NAME until another field is chosen; an unknown stored value also gives NAME.
     */
    public SortField getSortField() {
        try {
            return SortField.valueOf(prefs.getString(KEY_SORT_FIELD, SortField.NAME.name()));
        } catch (IllegalArgumentException e) {
            return SortField.NAME;
        }
    }

    public void setSortField(SortField sortField) {
        prefs.edit().putString(KEY_SORT_FIELD, sortField.name()).apply();
    }

    /**
     * 1 for ascending, -1 for descending; the comparator multiplies its result by it.
     */
    public int getSortDir() {
        return prefs.getInt(KEY_SORT_DIR, 1) < 0 ? -1 : 1;
    }

    public void setSortDir(int dir) {
        prefs.edit().putInt(KEY_SORT_DIR, dir < 0 ? -1 : 1).apply();
    }
}
