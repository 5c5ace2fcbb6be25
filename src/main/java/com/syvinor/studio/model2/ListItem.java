/*
 * Mutable list entry built by one of five constructors, each filling a different group of fields.
 * Whatever a constructor skips keeps the Java default, or an empty string for userId.
 */
package com.syvinor.studio.model2;

public class ListItem {
        public String name;
        public String pkg;
        public String type;
        public int imageid;
        public String infoName;
        public String icon;
        public String time;

        public String userId = "";
        public boolean isLocked;
        public boolean isHidden;
        /**
         * Only the last two constructors set this, so with the other three it stays false, unlike
         * AppInfo, which defaults it to true.
         */
        public boolean isCurrentUser;


    //Constructor
    public ListItem(String name, String type, int imageid, String pkg) {
        this.name = name;
        this.type = type;
        this.imageid = imageid;
        this.pkg = pkg;
    }
    /**
     * Leaves imageid at 0 and infoName, icon and time null.
     */
    public ListItem(String name, String type, String pkg) {
        this.name = name;
        this.type = type;
        this.pkg = pkg;
    }


    public ListItem(String name, int imageid, String pkg) {
        this.name = name;
        this.imageid = imageid;
        this.pkg = pkg;
    }

    public ListItem(String userId, String name, String type, String pkg, String infoName, boolean isHidden, boolean isLocked, boolean isCurrentUser) {
        this.userId = userId;
        this.name = name;
        this.type = type;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.isCurrentUser = isCurrentUser;
    }


    /**
     * Only constructor that sets icon and time; isHidden and isLocked stay false.
     */
    public ListItem(String userId, String name, String type, String pkg, String icon, String time,boolean isCurrentUser) {
        this.userId = userId;
        this.name = name;
        this.type = type;
        this.pkg = pkg;
        this.icon = icon;
        this.time = time;
        this.isCurrentUser = isCurrentUser;
    }
}
