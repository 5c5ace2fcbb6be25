/*
 * Keeps taskbar entries in the TaskBarAppInfo table, inserting one row per save call and reading
 * all rows unordered. Rows are deleted or looked up by package together with the current-user
 * flag, or deleted by name alone.
 */
package com.syvinor.studio.db;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Data Access Object for the TaskBarAppInfo table
 */
public class TaskBarAppDao {

    /**
     * Insert info in the database.
     *
     * @param info the info to be saved.
     */
    public void save(String userId, String name, String pkg, String info, boolean isLocked, boolean isCurrentUser) {
        TaskBarAppRecord taskBarAppRecord = new TaskBarAppRecord();
        taskBarAppRecord.setTaskBarAppPackageTable(userId, name, pkg, info, isLocked, isCurrentUser);
        taskBarAppRecord.save();
    }


    /**
     * @return all of the info in the database.
     */
    public List<TaskBarAppRecord> getAll() {
        return new Select()
                .from(TaskBarAppRecord.class)
                .execute();
    }

    public void deleteAll() {
        new Delete().from(TaskBarAppRecord.class).execute();
    }

    public void deleteItem(String packageName, boolean isCurrentUser) {
        // Only rows whose package and current-user flag both match are removed; the same package
        // under the other flag value stays.
        new Delete().from(TaskBarAppRecord.class).where("Package = ? and isCurrentUser =?", packageName, isCurrentUser).execute();
    }

    public void deleteItem(String name) {
        new Delete().from(TaskBarAppRecord.class).where("Name = ?", name).execute();
    }


    public List<TaskBarAppRecord> getItem(String packageName, boolean isCurrentUser) {
        // Returns all matches, possibly several, as a list that is empty when none match.
        return new Select()
                .from(TaskBarAppRecord.class)
                .where("Package = ? and isCurrentUser =?", packageName, isCurrentUser)
                .execute();

    }

}
