/*
 * ActiveAndroid model for one row of the RecentAppInfo table. setRecentAppPackageTable assigns
 * every column except isApp, which RecentAppDao.save derives from type. For records filled field
 * by field, userId defaults to an empty string and isCurrentUser to true.
 */
package com.syvinor.studio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "RecentAppInfo")
public class RecentAppRecord extends Model {
    @Column(name = "userId")
    public String userId = "";
    @Column(name = "Name")
    public String name;
    @Column(name = "Package")
    public String pkg;
    @Column(name = "Info")
    public String infoName;
    @Column(name = "isApp")
    public boolean isApp;
    @Column(name = "type")
    public String type;
    /**
     * RecentAppDao.getAll sorts on this column in descending order, and deleteItem(int) matches on
     * it.
     */
    @Column(name = "position")
    public int position;
    @Column(name = "isLocked")
    public boolean isLocked;
    @Column(name = "isCurrentUser")
    public boolean isCurrentUser = true;

    public void setRecentAppPackageTable(String userId, String name, String pkg, String infoName, String type, int position, boolean isLocked, boolean isCurrentUser) {
        this.userId = userId;
        this.name = name;
        this.pkg = pkg;
        this.infoName = infoName;
        this.type = type;
        this.position = position;
        this.isLocked = isLocked;
        this.isCurrentUser = isCurrentUser;
    }
}
