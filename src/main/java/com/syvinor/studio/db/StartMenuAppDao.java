/*
 * Keeps start-menu entries in the StartMenuAppInfo table. The two save overloads differ only in
 * the icon resource name, and the shorter one stores an empty string for it. Rows are looked up or
 * deleted by Name, by Package with the current-user flag, or by Info with userId and the flag.
 * bulkInsert copies many records inside one transaction.
 */
package com.syvinor.studio.db;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Data Access Object for the StartMenuAppInfo table
 */
public class StartMenuAppDao {

    /**
     * Insert info in the database.
     *
     * @param info the info to be saved.
     */
    public void save(String userId, String name, String pkg, String info, boolean isLocked, boolean isCurrentUser, String color) {
        StartMenuAppRecord startMenuAppRecord = new StartMenuAppRecord();
        // The seven-argument setter sets resIdName to "", so rows saved this way hold an empty
        // string rather than null in the resourceId column.
        startMenuAppRecord.setStartMenuAppPackageTable(userId, name, pkg, info, isLocked, isCurrentUser, color);
        startMenuAppRecord.save();
    }

    public void save(String userId, String name, String pkg, String info, boolean isLocked, boolean isCurrentUser, String color, String resId_iconName) {
        StartMenuAppRecord startMenuAppRecord = new StartMenuAppRecord();
        startMenuAppRecord.setStartMenuAppPackageTable(userId, name, pkg, info, isLocked, isCurrentUser, color, resId_iconName);
        startMenuAppRecord.save();
    }


    public void bulkInsert(List<StartMenuAppRecord> startMenuAppRecords) {
        ActiveAndroid.beginTransaction();
        try {
            // Each input is copied into a new record, so one new row is inserted per input. If any
            // save throws, the success mark is never set and the whole batch is rolled back.
            for (int i = 0; i < startMenuAppRecords.size(); i++) {
                StartMenuAppRecord startMenuAppRecord = new StartMenuAppRecord();
                startMenuAppRecord.userId = startMenuAppRecords.get(i).userId;
                startMenuAppRecord.name = startMenuAppRecords.get(i).name;
                startMenuAppRecord.pkg = startMenuAppRecords.get(i).pkg;
                startMenuAppRecord.infoName = startMenuAppRecords.get(i).infoName;
                startMenuAppRecord.isLocked = startMenuAppRecords.get(i).isLocked;
                startMenuAppRecord.isCurrentUser = startMenuAppRecords.get(i).isCurrentUser;
                startMenuAppRecord.color = startMenuAppRecords.get(i).color;
                startMenuAppRecord.resIdName = startMenuAppRecords.get(i).resIdName;
                startMenuAppRecord.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * @return all of the info in the database.
     */
    public List<StartMenuAppRecord> getAll() {
        return new Select()
                .from(StartMenuAppRecord.class)
                .execute();
    }

    public void deleteAll() {
        new Delete().from(StartMenuAppRecord.class).execute();
    }

    public void deleteItem(String name, String userId, boolean isCurrentUser) {
        // The first argument is compared with the Info column, which holds infoName, not with
        // Name.
        new Delete().from(StartMenuAppRecord.class).where("Info = ? and userId =? and isCurrentUser =?", name, userId, isCurrentUser).execute();
    }

    public void deleteItem(String packageName, boolean isCurrentUser) {
        new Delete().from(StartMenuAppRecord.class).where("Package = ? and isCurrentUser =?", packageName, isCurrentUser).execute();
    }

    public void deleteItem(String name) {
        // Deletes every row whose Name matches, across all users and both flag values.
        new Delete().from(StartMenuAppRecord.class).where("Name = ?", name).execute();
    }

    public StartMenuAppRecord getItem(String packageName) {
        // Although the parameter is named packageName, this matches the Name column and returns
        // the first match or null.
        return new Select()
                .from(StartMenuAppRecord.class)
                .where("Name = ?", packageName)
                .executeSingle();
    }

    public List<StartMenuAppRecord> getItem(String packageName, boolean isCurrentUser) {
        // Returns every match as a list, which is empty when none is found.
        return new Select()
                .from(StartMenuAppRecord.class)
                .where("Package = ? and isCurrentUser =?", packageName, isCurrentUser)
                .execute();

    }

}
