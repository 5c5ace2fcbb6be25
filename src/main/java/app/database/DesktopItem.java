/*
 * ActiveAndroid model for the "ViewItemDB" table, where each row is one item placed on the desktop
 * or inside a folder, with static helpers that query or change rows by parentFolder, type, label,
 * pkg, widgetId or grid position. Rows whose parentFolder is "Desktop" are usually blanked in
 * place: type becomes "AppEmpty" and label is cleared, so their grid slot stays reserved. Rows in
 * any other folder are deleted outright. The position updaters match a row by the view item's mID
 * as the row id, and pass the item to DesktopItemUtils.addItems under "Desktop" when no such row
 * exists.
 */
package app.database;

import app.desktop.DesktopItemUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

@Table(name = "ViewItemDB")
public class DesktopItem extends TableModel {
    @Column(name = "folderIconIndex")
    public int folderIconIndex;
    @Column(name = "infoName")
    public String infoName;
    @Column(name = "isHidden")
    public boolean isHidden;
    @Column(name = "isLocked")
    public boolean isLocked;
    @Column(name = "isSet")
    public boolean isSet;
    @Column(name = "notiColor")
    public int notiColor;
    @Column(name = "noti_count")
    public int noti_count;
    @Column(name = "pkg")
    public String pkg;
    @Column(name = "resIdName")
    public String resIdName;
    @Column(name = "themePackage")
    public String themePackage;
    @Column(name = "themeResIdName")
    public String themeResIdName;
    @Column(name = "time")
    public String time;
    @Column(name = "type")
    public String type;
    @Column(name = "url")
    public String url;
    @Column(name = "widgetId")
    public int widgetId;
    @Column(name = "userId")
    public String userId = "";
    /**
     * Both grid coordinate pairs start at -1; getItemByXpYp matches xP/yP when isPortrait is true
     * and xL/yL otherwise, and each update method writes only its own pair.
     */
    @Column(name = "xP")
    public int xP = -1;
    @Column(name = "yP")
    public int yP = -1;
    @Column(name = "xL")
    public int xL = -1;
    @Column(name = "yL")
    public int yL = -1;
    @Column(name = "label")
    public String label = "";
    @Column(name = "useMask")
    public boolean useMask = false;
    /**
     * The "Desktop" default is the value the delete helpers check to choose between blanking a row
     * and deleting it.
     */
    @Column(name = "parentFolder")
    public String parentFolder = "Desktop";
    @Column(name = "useTheme")
    public boolean useTheme = false;
    @Column(name = "isSystemWidget")
    public boolean isSystemWidget = false;
    @Column(name = "isCurrentUser")
    public boolean isCurrentUser = true;
    @Column(name = "tintColor")
    public int tintColor = -1;
    @Column(name = "widgetWidthDp")
    public int widgetWidthDp = 150;
    @Column(name = "widgetHeightDp")
    public int widgetHeightDp = 150;

    /**
     * Only rows whose parentFolder is exactly "Desktop" are removed; rows inside folders stay in
     * the table.
     */
    public static void deleteAllDesktopItems() {
        new Delete().from(DesktopItem.class).where("parentFolder = ?", "Desktop").execute();
    }

    public static void deleteAllFolderItems(String parentFolder) {
        new Delete().from(DesktopItem.class).where("parentFolder = ?", parentFolder).execute();
    }

    /**
     * Two passes: every "AppFolderIcon" row with this label, in any parent, becomes an empty slot
     * that keeps its position, then every row whose parentFolder equals the label is deleted. For
     * example, a folder "Games" holding three apps leaves one "AppEmpty" row and deletes three
     * rows.
     */
    public static void deleteAppFolder(String folderLabel) {
        List<DesktopItem> folderItem = new Select().from(DesktopItem.class).where("type =? and label =?", "AppFolderIcon", folderLabel).execute();
        int i = 0;
        while (i < folderItem.size()) {
            folderItem.get(i).type = "AppEmpty";
            folderItem.get(i).label = "";
            folderItem.get(i).save();
            i++;
        }
        List<DesktopItem> all = new Select().from(DesktopItem.class).where("parentFolder =?", folderLabel).execute();
        int j = 0;
        while (true) {
            if (j >= all.size()) {
                return;
            }
            all.get(j).delete();
            j++;
        }
    }

    /**
     * Looks the row up by the view item's mID; if no row matches, nothing happens.
     */
    public static void deleteItem(app.desktop.model.DesktopItem viewItem) {
        List<DesktopItem> card = new Select().from(DesktopItem.class).where("id=?", Long.valueOf(viewItem.mID)).execute();
        if (card.size() > 0) {
            if (card.get(0).parentFolder.equals("Desktop")) {
                card.get(0).label = "";
                card.get(0).type = "AppEmpty";
                card.get(0).save();
            } else {
                card.get(0).delete();
            }
        }
    }

    /**
     * Applies the deleteItem rule to every row sharing the package, so a package placed once on
     * the desktop and once in a folder leaves one blank desktop slot and one deleted row.
     */
    public static void deleteItemByPkg(String pkg) {
        List<DesktopItem> card = new Select().from(DesktopItem.class).where("pkg=?", pkg).execute();
        if (card.size() > 0) {
            int i = 0;
            while (true) {
                if (i >= card.size()) {
                    return;
                }
                if (card.get(i).parentFolder.equals("Desktop")) {
                    card.get(i).label = "";
                    card.get(i).type = "AppEmpty";
                    card.get(i).save();
                } else {
                    card.get(i).delete();
                }
                i++;
            }
        }
    }

    /**
     * Uses truncate, so the autoincrement counter is reset too and new rows get ids starting again
     * from the beginning.
     */
    public static void deleteTable() {
        TableModel.truncate(DesktopItem.class);
    }

    public static List<DesktopItem> getAdItemByPkg(String pkg_ad) {
        return new Select().from(DesktopItem.class).where("pkg =? and type =?", pkg_ad, "AppAdIcon").execute();
    }

    public static List<DesktopItem> getAdsItem(String layout) {
        return new Select().from(DesktopItem.class).where("type =? and parentFolder =?", "AppAdIcon", layout).execute();
    }

    /**
     * The order argument is appended to "id " and passed straight into the SQL, so it is expected
     * to be a direction such as "ASC" or "DESC".
     */
    public static List<DesktopItem> getAll(String parentFolder, String order) {
        return new Select().from(DesktopItem.class).where("parentFolder =?", parentFolder).orderBy("id " + order).execute();
    }

    public static List<DesktopItem> getEmptySlots(String layout) {
        return new Select().from(DesktopItem.class).where("type =? and parentFolder =?", "AppEmpty", layout).execute();
    }

    public static List<DesktopItem> getFolderByLabel(String folderName, String type) {
        return new Select().from(DesktopItem.class).where("label =? and type =?", folderName, type).execute();
    }

    public static List<DesktopItem> getFolderItems(String folderName) {
        return new Select().from(DesktopItem.class).where("parentFolder =?", folderName).execute();
    }

    /**
     * Applies the limit to the id-ordered rows, so getGridData(folder, "ASC", 20) gives the 20
     * lowest-id rows of that folder.
     */
    public static List<DesktopItem> getGridData(String parentFolder, String order, int count) {
        return new Select().from(DesktopItem.class).where("parentFolder =?", parentFolder).limit(count).orderBy("id " + order).execute();
    }

    public static List<DesktopItem> getItemByLabel(String label, String parentFolder) {
        return new Select().from(DesktopItem.class).where("label =? and parentFolder =?", label, parentFolder).execute();
    }

    /**
     * hasUser is compared against isCurrentUser, not userId.
     */
    public static List<DesktopItem> getItemByPkg(String label, String pkg, boolean hasUser) {
        return new Select().from(DesktopItem.class).where("label =? and pkg =? and isCurrentUser =?", label, pkg, Boolean.valueOf(hasUser)).execute();
    }

    public static List<DesktopItem> getItemByXpYp(int x, int y, boolean isPortrait) {
        if (isPortrait) {
            return new Select().from(DesktopItem.class).where("xP =? and yP =?", Integer.valueOf(x), Integer.valueOf(y)).execute();
        }
        return new Select().from(DesktopItem.class).where("xL =? and yL =?", Integer.valueOf(x), Integer.valueOf(y)).execute();
    }

    public static List<DesktopItem> getItemsByType(String type) {
        return new Select().from(DesktopItem.class).where("type =?", type).execute();
    }

    /**
     * executeSingle gives the first row in the requested id order, or null when no row matches.
     */
    public static DesktopItem getSystemWidget(String parentFolder, boolean isSystem, int widgetId, String order) {
        return new Select().from(DesktopItem.class).where("parentFolder =? and isSystemWidget =? and widgetId =?", parentFolder, Boolean.valueOf(isSystem), Integer.valueOf(widgetId)).orderBy("id " + order).executeSingle();
    }

    /**
     * Deletes every row with this widgetId, whatever its parentFolder.
     */
    public static void removeWidget(int id) {
        new Delete().from(DesktopItem.class).where("widgetId=?", Integer.valueOf(id)).execute();
    }

    /**
     * Clears theming on every row, one save per row, so icons fall back to their unthemed look.
     */
    public static void setDefaultIcons() {
        List<DesktopItem> items = new Select().from(DesktopItem.class).execute();
        int i = 0;
        while (true) {
            if (i >= items.size()) {
                return;
            }
            items.get(i).useTheme = false;
            items.get(i).useMask = false;
            items.get(i).themeResIdName = null;
            items.get(i).save();
            i++;
        }
    }

    /**
     * Turns the mask on only for rows with no themeResIdName whose type is neither "SystemIcon"
     * nor "LockedAppFolderIcon"; rows that do not qualify keep their current useMask value.
     */
    public static void setMaskForIcons() {
        List<DesktopItem> allShortcut = new Select().from(DesktopItem.class).execute();
        int i = 0;
        while (true) {
            if (i >= allShortcut.size()) {
                return;
            }
            if (allShortcut.get(i).themeResIdName == null && !allShortcut.get(i).type.equals("SystemIcon") && !allShortcut.get(i).type.equals("LockedAppFolderIcon")) {
                allShortcut.get(i).useMask = true;
                allShortcut.get(i).save();
            }
            i++;
        }
    }

    /**
     * An existing row gets only xL and yL copied, leaving its portrait position and other columns
     * as stored; with no row for this mID the whole item is inserted through
     * DesktopItemUtils.addItems.
     */
    public static void updateItemLandscape(app.desktop.model.DesktopItem viewItem) {
        List<DesktopItem> card = new Select().from(DesktopItem.class).where("id=?", Long.valueOf(viewItem.mID)).execute();
        if (card.size() > 0) {
            card.get(0).xL = viewItem.xL;
            card.get(0).yL = viewItem.yL;
            card.get(0).save();
            return;
        }
        ArrayList<app.desktop.model.DesktopItem> viewItemList = new ArrayList<>();
        viewItemList.add(viewItem);
        DesktopItemUtils.addItems(viewItemList, "Desktop");
    }

    /**
     * Mirror of updateItemLandscape for xP and yP, using the same fallback insert into "Desktop".
     */
    public static void updateItemPortrait(app.desktop.model.DesktopItem viewItem) {
        List<DesktopItem> card = new Select().from(DesktopItem.class).where("id=?", Long.valueOf(viewItem.mID)).execute();
        if (card.size() > 0) {
            card.get(0).xP = viewItem.xP;
            card.get(0).yP = viewItem.yP;
            card.get(0).save();
            return;
        }
        ArrayList<app.desktop.model.DesktopItem> viewItemList = new ArrayList<>();
        viewItemList.add(viewItem);
        DesktopItemUtils.addItems(viewItemList, "Desktop");
    }

    /**
     * Overload of getItemByPkg that filters by parentFolder instead of isCurrentUser.
     */
    public static List<DesktopItem> getItemByPkg(String label, String pkg, String folder) {
        return new Select().from(DesktopItem.class).where("label =? and pkg =? and parentFolder =?", label, pkg, folder).execute();
    }

    /**
     * Returns every row in the table, whatever instance it is called on.
     */
    public List<DesktopItem> getAll() {
        return new Select().from(DesktopItem.class).execute();
    }
}
