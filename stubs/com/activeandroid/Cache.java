// Small stand-in for the ActiveAndroid library, which no registry serves here.
package com.activeandroid;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one TableInfo per model class.
 */
public final class Cache {
    private static final Map<Class<? extends Model>, TableInfo> TABLES = new HashMap<>();

    private Cache() {
    }

    /**
     * Returns the table description of the given model class. Once ActiveAndroid is initialized,
     * this also creates the table the first time the class is used.
     */
    public static TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info;
        synchronized (TABLES) {
            info = TABLES.get(type);
            if (info == null) {
                info = new TableInfo(type);
                TABLES.put(type, info);
            }
        }
        ActiveAndroid.createTable(info);
        return info;
    }
}
