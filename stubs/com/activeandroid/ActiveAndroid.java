// Small stand-in for the ActiveAndroid library, which no registry serves here.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Owns the one SQLite database that all models use.
 */
public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    /** Tables already created in the open database. */
    private static final Set<String> KNOWN_TABLES = new HashSet<>();

    private ActiveAndroid() {
    }

    /**
     * Opens the database file named after the app's package, closing any database opened by an
     * earlier call. Tables are created lazily, the first time each model class is used.
     */
    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        KNOWN_TABLES.clear();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        helper = new SQLiteOpenHelper(app, app.getPackageName() + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Nothing to do: tables are created on first use.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static void beginTransaction() {
        database().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database().setTransactionSuccessful();
    }

    public static void endTransaction() {
        database().endTransaction();
        // A rolled back transaction may have undone a CREATE TABLE, so tables are checked again.
        synchronized (ActiveAndroid.class) {
            KNOWN_TABLES.clear();
        }
    }

    public static void execSQL(String sql) {
        database().execSQL(sql);
    }

    static synchronized SQLiteDatabase database() {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return helper.getWritableDatabase();
    }

    /**
     * Creates the table of the model if it is not known yet. Does nothing before initialize().
     */
    static synchronized void createTable(TableInfo info) {
        if (helper != null && !KNOWN_TABLES.contains(info.getTableName())) {
            helper.getWritableDatabase().execSQL(info.createSql());
            KNOWN_TABLES.add(info.getTableName());
        }
    }
}
