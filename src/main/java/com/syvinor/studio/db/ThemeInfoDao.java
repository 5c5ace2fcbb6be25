/*
 * Stores theme entries in ThemeInfoTable, each with two int ids, a package name and an icon name.
 * Entries are added singly or in one transaction, read all at once unordered, and deleted all at
 * once or by package name.
 */
package com.syvinor.studio.db;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Data Access Object for the ThemeInfoTable table.
 */
public  class ThemeInfoDao {

    /**
     * Insert item in the database.
     */
    public void save(int drawableID, String pkgName, int bg_id, String iconName) {
        ThemeInfoRecord item = new ThemeInfoRecord();
        item.setThemeInfo(drawableID, pkgName, bg_id, iconName);
        item.save();


    }


    public void bulkInsert(List<ThemeInfoRecord> themeInfoRecordList) {
        ActiveAndroid.beginTransaction();
        try {
            // A new record is built for each input, so each becomes a new row. If any save throws,
            // the transaction ends without the success mark and none of this call's rows are kept.
            for (int i = 0; i < themeInfoRecordList.size(); i++) {
                ThemeInfoRecord item = new ThemeInfoRecord();
                item.drawableID = themeInfoRecordList.get(i).drawableID;
                item.pkgName = themeInfoRecordList.get(i).pkgName;
                item.bg_id = themeInfoRecordList.get(i).bg_id;
                item.iconName = themeInfoRecordList.get(i).iconName;
                item.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }


    /**
     * @return all items in the database.
     */
    public List<ThemeInfoRecord> getAll() {
        return new Select()
                .from(ThemeInfoRecord.class)
                .execute();
    }

    public void deleteAll() {
        new Delete().from(ThemeInfoRecord.class).execute();
    }

    public void deleteItem(String pkgName) {
        // Deletes every row with that package name, however many there are.
        new Delete().from(ThemeInfoRecord.class).where("pkgName = ?", pkgName).execute();
    }

}
