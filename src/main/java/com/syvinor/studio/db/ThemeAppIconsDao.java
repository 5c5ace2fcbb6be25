/*
 * Stores a theme's icon entries in ThemeAppIconsTable, each row linking a theme package and
 * resource name to a label and a type. Rows are added singly or in one transaction, read all at
 * once or by label, and deleted all at once or by label.
 */
package com.syvinor.studio.db;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Data Access Object for the ThemeAppIconsTable table.
 */


public class ThemeAppIconsDao {

    /**
     * Insert item in the database.
     */
    public void save(String themePkg, String themResIdName, String label, String type) {
        ThemeAppIconsRecord item = new ThemeAppIconsRecord();
        item.setThemeAppIconsInfo(themePkg, themResIdName, label, type);
        item.save();


    }


    public void bulkInsert(List<ThemeAppIconsRecord> themeAppIconsRecordList) {
        ActiveAndroid.beginTransaction();
        try {
            // Fields are copied into fresh records, so every input becomes a new row. If any save
            // throws, the success mark stays unset and the transaction rolls back all rows from
            // this call.
            for (int i = 0; i < themeAppIconsRecordList.size(); i++) {
                ThemeAppIconsRecord item = new ThemeAppIconsRecord();
                item.themePkg = themeAppIconsRecordList.get(i).themePkg;
                item.themResIdName = themeAppIconsRecordList.get(i).themResIdName;
                item.label = themeAppIconsRecordList.get(i).label;
                item.type = themeAppIconsRecordList.get(i).type;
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

    public List<ThemeAppIconsRecord> getAll() {
        return new Select()
                .from(ThemeAppIconsRecord.class)
                .execute();
    }

    /**
     * @return all items with the given label.
     */

    public List<ThemeAppIconsRecord> getItem(String label) {
        // Several rows may share a label, so all of them are returned, or an empty list when none
        // match.
        return new Select()
                .from(ThemeAppIconsRecord.class)
                .where("label = ?", label)
                .execute();
    }

    public void deleteAll() {
        new Delete().from(ThemeAppIconsRecord.class).execute();
    }

    public void deleteItem(String label) {
        new Delete().from(ThemeAppIconsRecord.class).where("label = ?", label).execute();
    }

}
