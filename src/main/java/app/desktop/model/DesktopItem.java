/*
 * Mutable record for one thing placed on the desktop, holding its label, type, package, icon
 * bitmap, placement, theming, notification and widget settings in public fields. Other code reads
 * and writes these fields directly. Each constructor first applies the same defaults and then
 * copies its arguments over them, so a field a constructor does not take keeps either that default
 * or Java's zero, false or null. The menus read it to build ListItem and AppInfo objects and edit
 * it in place when an item is removed.
 */
package app.desktop.model;

import android.graphics.Bitmap;
import android.view.View;

public class DesktopItem {
    public int folderIconIndex;
    public boolean isHidden;
    public boolean isLocked;
    /**
     * May be null. The menus recycle it and set it to null when the item is removed, so holders
     * must check before drawing.
     */
    public Bitmap icon;
    /**
     * Starts at -1 in every constructor and is copied into AppInfo by the app menu.
     */
    public long mID;
    public String label;
    /**
     * The two coordinate pairs xL, yL and xP, yP all start at -1 in every constructor rather than
     * at Java's 0.
     */
    public int xL;
    public int yL;
    public int noti_count;
    public int notiColor;
    public String parentFolder;
    public String pkg;
    public int xP;
    public int yP;
    public String resIdName;
    public boolean useTheme;
    public String themePackage;
    public String themeResIdName;
    /**
     * Defaults to -1, which as an ARGB color int is 0xFFFFFFFF, opaque white.
     */
    public int tintColor;
    /**
     * Left null by the no-argument constructor. The menus set it to AppEmpty when an item is
     * removed.
     */
    public String type;
    public View view;
    /**
     * Decides whether the app menu offers the tint row, and so whether it has four or five rows.
     */
    public boolean useMask;
    public boolean isSystemWidget;
    /**
     * url and time are set only by the five-string constructor. The item menu passes them to
     * ListItem when it opens such an item.
     */
    public String url;
    public String time;
    public String userId;
    public String infoName;
    public int widgetWidthDp;
    public int widgetHeightDp;
    public boolean isDraging;
    public int widgetId;
    public boolean isCurrentUser;

    /**
     * The only constructor that sets label to an empty string. type, pkg and the other references
     * stay null.
     */
    public DesktopItem() {
        this.mID = -1;
        this.xP = -1;
        this.yP = -1;
        this.xL = -1;
        this.yL = -1;
        this.label = "";
        this.useMask = false;
        this.parentFolder = "Desktop";
        this.useTheme = false;
        this.isLocked = false;
        this.isSystemWidget = false;
        this.userId = "";
        this.isCurrentUser = true;
        this.tintColor = -1;
        this.widgetWidthDp = 150;
        this.widgetHeightDp = 150;
    }

    public DesktopItem(String labelStr, String typeStr, String resIdNameStr, String pkgStr, int noti) {
        this.mID = -1;
        this.xP = -1;
        this.yP = -1;
        this.xL = -1;
        this.yL = -1;
        this.useMask = false;
        this.parentFolder = "Desktop";
        this.useTheme = false;
        this.isLocked = false;
        this.isSystemWidget = false;
        this.userId = "";
        this.isCurrentUser = true;
        this.tintColor = -1;
        this.widgetWidthDp = 150;
        this.widgetHeightDp = 150;
        this.label = labelStr;
        this.type = typeStr;
        this.resIdName = resIdNameStr;
        this.pkg = pkgStr;
        // isHidden and isLocked are set to false here, the same values they already hold.
        this.isHidden = false;
        this.isLocked = false;
        this.noti_count = noti;
    }

    public DesktopItem(String userId, String labelStr, String typeStr, String pkgStr, String infoNameStr, boolean isHidden, boolean isLocked, int noti_count, boolean isCurrentUser) {
        this.mID = -1;
        this.xP = -1;
        this.yP = -1;
        this.xL = -1;
        this.yL = -1;
        this.useMask = false;
        this.parentFolder = "Desktop";
        this.useTheme = false;
        // Defaults for isLocked, userId and isCurrentUser are written first and then overwritten
        // by the arguments below, so the argument values are what remain.
        this.isLocked = false;
        this.isSystemWidget = false;
        this.userId = "";
        this.isCurrentUser = true;
        this.tintColor = -1;
        this.widgetWidthDp = 150;
        this.widgetHeightDp = 150;
        this.userId = userId;
        this.label = labelStr;
        this.type = typeStr;
        this.pkg = pkgStr;
        this.infoName = infoNameStr;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.noti_count = noti_count;
        this.isCurrentUser = isCurrentUser;
    }

    public DesktopItem(String userId, String labelStr, String typeStr, String pkgStr, String infoNameStr, boolean isHidden, boolean isLocked, int noti_count, boolean useTheme, boolean useMask, String themePackage, String themeResIdNameStr, boolean isCurrentUser) {
        this.mID = -1;
        this.xP = -1;
        this.yP = -1;
        this.xL = -1;
        this.yL = -1;
        // As in the nine-argument constructor, the defaults for useMask, useTheme, isLocked,
        // userId and isCurrentUser are replaced by the arguments further down.
        this.useMask = false;
        this.parentFolder = "Desktop";
        this.useTheme = false;
        this.isLocked = false;
        this.isSystemWidget = false;
        this.userId = "";
        this.isCurrentUser = true;
        this.tintColor = -1;
        this.widgetWidthDp = 150;
        this.widgetHeightDp = 150;
        this.userId = userId;
        this.label = labelStr;
        this.type = typeStr;
        this.pkg = pkgStr;
        this.infoName = infoNameStr;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.noti_count = noti_count;
        this.useTheme = useTheme;
        this.useMask = useMask;
        this.themePackage = themePackage;
        this.themeResIdName = themeResIdNameStr;
        this.isCurrentUser = isCurrentUser;
    }

    /**
     * The only constructor that sets folderIconIndex. All others leave it at 0.
     */
    public DesktopItem(String labelStr, String typeStr, String resIdNameStr, String pkgStr, boolean isHidden, int noti_count, int folderIconIndex) {
        this.mID = -1;
        this.xP = -1;
        this.yP = -1;
        this.xL = -1;
        this.yL = -1;
        this.useMask = false;
        this.parentFolder = "Desktop";
        this.useTheme = false;
        this.isLocked = false;
        this.isSystemWidget = false;
        this.userId = "";
        this.isCurrentUser = true;
        this.tintColor = -1;
        this.widgetWidthDp = 150;
        this.widgetHeightDp = 150;
        this.label = labelStr;
        this.type = typeStr;
        this.resIdName = resIdNameStr;
        this.pkg = pkgStr;
        this.isHidden = isHidden;
        this.noti_count = noti_count;
        this.folderIconIndex = folderIconIndex;
    }

    public DesktopItem(String labelStr, String typeStr, String resIdNameStr, String pkgStr) {
        this.mID = -1;
        this.xP = -1;
        this.yP = -1;
        this.xL = -1;
        this.yL = -1;
        this.useMask = false;
        this.parentFolder = "Desktop";
        this.useTheme = false;
        this.isLocked = false;
        this.isSystemWidget = false;
        this.userId = "";
        this.isCurrentUser = true;
        this.tintColor = -1;
        this.widgetWidthDp = 150;
        this.widgetHeightDp = 150;
        this.label = labelStr;
        this.type = typeStr;
        this.resIdName = resIdNameStr;
        this.pkg = pkgStr;
    }

    /**
     * The fifth parameter's type picks among the five-argument constructors, and the same string
     * positions land in different fields. With an int, the third and fourth strings are resIdName
     * and pkg. With a String, they are pkg and url. With a boolean, they are pkg and infoName.
     */
    public DesktopItem(String labelStr, String typeStr, String pkgStr, String urlStr, String timeStr) {
        this.mID = -1;
        this.xP = -1;
        this.yP = -1;
        this.xL = -1;
        this.yL = -1;
        this.useMask = false;
        this.parentFolder = "Desktop";
        this.useTheme = false;
        this.isLocked = false;
        this.isSystemWidget = false;
        this.userId = "";
        this.isCurrentUser = true;
        this.tintColor = -1;
        this.widgetWidthDp = 150;
        this.widgetHeightDp = 150;
        this.label = labelStr;
        this.type = typeStr;
        this.pkg = pkgStr;
        this.url = urlStr;
        this.time = timeStr;
    }

    public DesktopItem(String label, String type, String pkg, String infoName, boolean isHidden) {
        this.mID = -1;
        this.xP = -1;
        this.yP = -1;
        this.xL = -1;
        this.yL = -1;
        this.useMask = false;
        this.parentFolder = "Desktop";
        this.useTheme = false;
        this.isLocked = false;
        this.isSystemWidget = false;
        this.userId = "";
        this.isCurrentUser = true;
        this.tintColor = -1;
        this.widgetWidthDp = 150;
        this.widgetHeightDp = 150;
        this.label = label;
        this.type = type;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isHidden = isHidden;
    }

    /**
     * Unlike the thirteen-argument constructor, this one takes resIdName but no userId, infoName
     * or lock state, so those keep their defaults.
     */
    public DesktopItem(String labelStr, String typeStr, String resIdNameStr, String pkgStr, boolean useTheme, boolean useMask, String themePackage, String themeResIdNameStr) {
        this.mID = -1;
        this.xP = -1;
        this.yP = -1;
        this.xL = -1;
        this.yL = -1;
        this.useMask = false;
        this.parentFolder = "Desktop";
        this.useTheme = false;
        this.isLocked = false;
        this.isSystemWidget = false;
        this.userId = "";
        this.isCurrentUser = true;
        this.tintColor = -1;
        this.widgetWidthDp = 150;
        this.widgetHeightDp = 150;
        this.label = labelStr;
        this.type = typeStr;
        this.resIdName = resIdNameStr;
        this.pkg = pkgStr;
        this.useTheme = useTheme;
        this.useMask = useMask;
        this.themePackage = themePackage;
        this.themeResIdName = themeResIdNameStr;
    }
}
