/*
 * ActiveAndroid model for one row of the LockedAppsInfo table, with name, package and current-user
 * flag. The flag is true unless setLockedAppPackageTable assigns otherwise before saving.
 */
package com.syvinor.studio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "LockedAppsInfo")
public class LockedAppRecord extends Model {
    @Column(name = "Name")
    public String name;
    @Column(name = "Package")
    public String pkg;
    @Column(name = "isCurrentUser")
    public boolean isCurrentUser = true;

    public void setLockedAppPackageTable(String name, String pkg, boolean isCurrentUser) {
        this.name = name;
        this.pkg = pkg;
        this.isCurrentUser = isCurrentUser;
    }
}
