/*
 * ActiveAndroid model for one row of ThemeInfoTable. The int fields drawableID and bg_id are
 * stored as given, and setThemeInfo assigns all four columns at once.
 */
package com.syvinor.studio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ThemeInfoTable")
public class ThemeInfoRecord extends Model {
    @Column(name = "drawableID")
    public int drawableID;
    @Column(name = "pkgName")
    public String pkgName;
    @Column(name = "bg_id")
    public int bg_id;
    @Column(name = "iconName")
    public String iconName;

    public void setThemeInfo(int drawableID, String pkgName, int bg_id, String iconName) {
        this.drawableID = drawableID;
        this.pkgName = pkgName;
        this.bg_id = bg_id;
        this.iconName = iconName;
    }
}
