/*
 * Stores recent-app entries in the RecentAppInfo table and reads them back ordered by position,
 * highest first. save builds one row from single values, and bulkInsert copies many records inside
 * one transaction. Rows are removed by position, by package, or by package together with the
 * current-user flag.
 */
package com.syvinor.studio.db;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/**
 * Data Access Object for the RecentAppInfo table .
 */
public class RecentAppDao {
    /**
     * Insert info in the database.
     *
     * @param info the info to be saved.
     */


    public void save(String userId, String name, String pkg, String info, String type, int position, boolean isLocked, boolean isCurrentUser) {
        RecentAppRecord recentInfoRecord = new RecentAppRecord();
        recentInfoRecord.setRecentAppPackageTable(userId, name, pkg, info, type, position, isLocked, isCurrentUser);
        // isApp is derived here and is true only when type equals "AppIcon" exactly, so a null or
        // differently cased type gives false.
        recentInfoRecord.isApp = "AppIcon".equals(type);
        recentInfoRecord.save();
    }


    public void bulkInsert(List<RecentAppRecord> recentInfoRecords) {
        ActiveAndroid.beginTransaction();
        try {
            // Unlike save, this copies isApp from the input as it stands rather than deriving it
            // from type. If any save throws, the transaction ends without the success mark and the
            // whole batch is rolled back.
            for (int i = 0; i < recentInfoRecords.size(); i++) {
                RecentAppRecord recentInfoRecord = new RecentAppRecord();
                recentInfoRecord.userId = recentInfoRecords.get(i).userId;
                recentInfoRecord.name = recentInfoRecords.get(i).name;
                recentInfoRecord.pkg = recentInfoRecords.get(i).pkg;
                recentInfoRecord.infoName = recentInfoRecords.get(i).infoName;
                recentInfoRecord.isApp = recentInfoRecords.get(i).isApp;
                recentInfoRecord.type = recentInfoRecords.get(i).type;
                recentInfoRecord.isLocked = recentInfoRecords.get(i).isLocked;
                recentInfoRecord.position = recentInfoRecords.get(i).position;
                recentInfoRecord.isCurrentUser = recentInfoRecords.get(i).isCurrentUser;
                recentInfoRecord.save();
            }

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * @return all of the info in the database.
     */
    public List<RecentAppRecord> getAll() {
        try {
            return new Select()
                    .from(RecentAppRecord.class)
                    .orderBy("position DESC")
                    .execute();

        } catch (Exception e) {
            // Any query failure yields an empty list, so callers cannot tell an error from an
            // empty table.
            return new ArrayList<>();
        }
    }

    public RecentAppRecord getItem(String packageName, boolean isCurrentUser) {
        // Returns the first matching row, or null when none matches.
        return new Select()
                .from(RecentAppRecord.class)
                .where("Package = ? and isCurrentUser =?", packageName, isCurrentUser)
                .executeSingle();

    }

    public void deleteAll() {
        new Delete().from(RecentAppRecord.class).execute();
    }

    public void deleteItem(int position) {
        // Removes every row with that position, not just one.
        new Delete().from(RecentAppRecord.class).where("position = ?", position).execute();
    }

    public void deleteItem(String packageName, boolean isCurrentUser) {
        new Delete().from(RecentAppRecord.class).where("Package = ? and isCurrentUser =?", packageName, isCurrentUser).execute();
    }

    public void deleteItemByPkg(String pkg) {
        // Matches the package whatever the current-user flag, so entries under both flag values
        // are removed.
        new Delete().from(RecentAppRecord.class).where("Package = ?", pkg).execute();
    }

}
