/*
 * ActiveAndroid model for one row of the Items table, holding a display name and a path that
 * setFilePath sets together.
 */
package com.syvinor.studio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Items")
public class ItemRecord extends Model {
    @Column(name = "Name")
    public String name;
    @Column(name = "Path")
    public String path;

    public void setFilePath(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
