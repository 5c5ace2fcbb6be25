/*
 * Mutable record describing one app entry, filled by one of three constructors that each set a
 * different group of its public fields; any field a constructor skips keeps its default.
 */
package com.syvinor.studio.model2;

public class AppEntry
{

    public String pkg;
    public String name, imageUrl, sectionName, infoName, resIdName, color;
    /**
     * With the seven- and four-argument constructors, userId stays empty and isCurrentUser stays
     * true, because only the nine-argument form sets them.
     */
    public String userId = "";

    public boolean isLocked = false, isCurrentUser = true;

    public AppEntry(String userId, String name, String pkg, String infoName, boolean locked, boolean isCurrentUser, String resIdName, String color, String sectionName) {
        this.userId = "";
        this.isLocked = false;
        this.isCurrentUser = true;
        this.userId = userId;
        this.name = name;

        this.pkg = pkg;
        this.infoName = infoName;
        this.isLocked = locked;
        this.isCurrentUser = isCurrentUser;
        this.resIdName = resIdName;
        this.color = color;
        this.sectionName = sectionName;
    }

    public AppEntry(String name, String pkg, String infoName, boolean locked, String resIdName, String color, String sectionName) {
        this.isLocked = false;
        this.name = name;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isLocked = locked;
        this.resIdName = resIdName;
        this.color = color;
        this.sectionName = sectionName;
    }


    /**
     * Only constructor that sets imageUrl; infoName, resIdName and color stay null and isLocked
     * stays false.
     */
    public AppEntry(String name, String pkg, String imageUrl, String sectionName) {

        this.name = name;
        this.pkg = pkg;
        this.imageUrl = imageUrl;
        this.sectionName = sectionName;

    }

}
