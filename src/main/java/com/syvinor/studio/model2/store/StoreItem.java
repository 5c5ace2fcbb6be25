/*
 * Store entry; the constructor sets only name, leaving id at 0, isNew false and the other fields
 * null.
 */
package com.syvinor.studio.model2.store;

public class StoreItem {

    public int id;
    public String name;
    public String pkg;
    public String isHot;
    public String image;
    public boolean isNew;


    public StoreItem(String name) {
        this.name = name;
    }
}
