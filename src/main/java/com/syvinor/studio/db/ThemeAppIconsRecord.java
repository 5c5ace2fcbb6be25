/*
 * ActiveAndroid model for one row of ThemeAppIconsTable. Column names match the field names, and
 * ThemeAppIconsDao queries and deletes by label.
 */
package com.syvinor.studio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ThemeAppIconsTable")
public class ThemeAppIconsRecord extends Model {
    @Column(name = "themePkg")
    public String themePkg;
    @Column(name = "themResIdName")
    public String themResIdName;
    @Column(name = "label")
    public String label;
    @Column(name = "type")
    public String type;

    /**
     * Assigns all four columns; nothing is stored until save is called.
     */
    public void setThemeAppIconsInfo(String themePkg, String themResIdName, String label, String type) {
        this.themePkg = themePkg;
        this.themResIdName = themResIdName;
        this.label = label;
        this.type = type;
    }
}
