/*
 * ActiveAndroid model for one row of the StartMenuAppInfo table: user id, name, package, info
 * name, lock and current-user flags, a colour string and an icon resource name. Both setters
 * assign the same fields, but the seven-argument one sets resIdName to an empty string instead of
 * taking it as an argument.
 */
package com.syvinor.studio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "StartMenuAppInfo")
public class StartMenuAppRecord extends Model {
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
    @Column(name = "isCurrentUser")
    public boolean isCurrentUser = true;
    @Column(name = "color")
    public String color;
    /**
     * Stored in the resourceId column. It is null until assigned and empty when the shorter setter
     * was used.
     */
    @Column(name = "resourceId")
    public String resIdName;

    public void setStartMenuAppPackageTable(String userId, String name, String pkg, String infoName, boolean isLocked, boolean isCurrentUser, String color) {
        this.userId = userId;
        this.name = name;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isLocked = isLocked;
        this.isCurrentUser = isCurrentUser;
        this.color = color;
        resIdName = "";
    }

    public void setStartMenuAppPackageTable(String userId, String name, String pkg, String infoName, boolean isLocked, boolean isCurrentUser, String color, String resIdName) {
        this.userId = userId;
        this.name = name;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isLocked = isLocked;
        this.isCurrentUser = isCurrentUser;
        this.color = color;
        this.resIdName = resIdName;
    }
}
