/*
 * ActiveAndroid model for one row of the TaskBarAppInfo table. Fields set directly keep their
 * defaults (empty userId, isLocked false, isCurrentUser true), while setTaskBarAppPackageTable
 * replaces all six at once.
 */
package com.syvinor.studio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "TaskBarAppInfo")
public class TaskBarAppRecord extends Model {
    @Column(name = "userId")
    public String userId = "";
    @Column(name = "Name")
    public String name;
    @Column(name = "Package")
    public String pkg;
    @Column(name = "Info")
    public String infoName;
    @Column(name = "isLocked")
    public boolean isLocked = false;
    /**
     * TaskBarAppDao matches on this column together with Package.
     */
    @Column(name = "isCurrentUser")
    public boolean isCurrentUser = true;

    public void setTaskBarAppPackageTable(String userId, String name, String pkg, String infoName, boolean isLocked, boolean isCurrentUser) {
        this.userId = userId;
        this.name = name;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isLocked = isLocked;
        this.isCurrentUser = isCurrentUser;
    }
}
