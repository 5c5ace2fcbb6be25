/*
 * Stores name and path pairs in the Items table through ActiveAndroid, either one at a time or
 * many in a single transaction, and reads them back sorted by name.
 */
package com.syvinor.studio.db;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Data Access Object for the Items table.
 */
public class ItemDao {

    /**
     * Inserts an item with the given name and path in the database.
     */

    public void save(String name, String path) {
        ItemRecord filePathRecord = new ItemRecord();
        filePathRecord.setFilePath(name, path);
        filePathRecord.save();
    }


    /**
     * Copies each input's name and path into a fresh record, so a new row is inserted for every
     * input, even one that was already saved. If any save throws, endTransaction runs without the
     * success mark and every row from this call is rolled back.
     */
    public void bulkInsert(List<ItemRecord> itemRecords) {
        ActiveAndroid.beginTransaction();
        try {

            for (int i = 0; i < itemRecords.size(); i++) {
                ItemRecord filePathRecord = new ItemRecord();
                filePathRecord.name = itemRecords.get(i).name;
                filePathRecord.path = itemRecords.get(i).path;
                filePathRecord.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }

    }


    /**
     * @return all of the filepaths in the database.
     */
    public List<ItemRecord> getAll() {

        // SQLite matches column names regardless of case, so "name" sorts on the Name column.
        return new Select()
                .from(ItemRecord.class)
                .orderBy("name ASC")
                .execute();
    }

    public void deleteAll() {
        new Delete().from(ItemRecord.class).execute();
    }

    public void deleteItem(String path) {
        new Delete().from(ItemRecord.class).where("path = ?", path).execute();
    }

}
