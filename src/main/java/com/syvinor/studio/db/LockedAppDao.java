package com.syvinor.studio.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Data Access Object for the LockedAppsInfo table
 */
public  class LockedAppDao {

    /**
     * Insert info in the database.
     *
     * @param pkg the package to be saved.
     */
    public void save(String name, String pkg, boolean isCurrentUser) {
        LockedAppRecord lockedAppRecord = new LockedAppRecord();
        lockedAppRecord.setLockedAppPackageTable(name, pkg, isCurrentUser);
        lockedAppRecord.save();
    }


    /**
     * @return all of the info in the database.
     */
    public List<LockedAppRecord> getAll() {
        return new Select()
                .from(LockedAppRecord.class)
                .execute();
    }

    public void deleteAll() {
        new Delete().from(LockedAppRecord.class).execute();
    }

    /**
     * Removes only rows whose package and user flag both match.
     */
    public void deleteItem(String packageName, boolean isCurrentUser) {
        new Delete().from(LockedAppRecord.class).where("Package = ? and isCurrentUser =?", packageName, isCurrentUser).execute();
    }

}
