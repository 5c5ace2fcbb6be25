package com.syvinor.studio.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Data Access Object for the HiddenAppsInfo table
 */
public  class HiddenAppDao {
    /**
     * Insert info in the database.
     *
     * @param pkg the package to be saved.
     */


    public void save(String name, String pkg, boolean isCurrentUser) {

        HiddenAppRecord hiddenAppRecord = new HiddenAppRecord();
        hiddenAppRecord.setHiddenAppPackageTable(name, pkg, isCurrentUser);
        hiddenAppRecord.save();
    }


    /**
     * @return all of the info in the database.
     */
    public List<HiddenAppRecord> getAll() {

        return new Select()
                .from(HiddenAppRecord.class)
                .execute();
    }

    public void deleteAll() {
        new Delete().from(HiddenAppRecord.class).execute();
    }

    /**
     * Removes only rows whose package and user flag both match.
     */
    public void deleteItem(String packageName, boolean isCurrentUser) {
        new Delete().from(HiddenAppRecord.class).where("Package = ? and isCurrentUser =?", packageName, isCurrentUser).execute();
    }

}
