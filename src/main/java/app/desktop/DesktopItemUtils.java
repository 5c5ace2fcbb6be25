/*
 * Converts launcher items between the in-memory model app.desktop.model.DesktopItem and the
 * database rows app.database.DesktopItem, and builds the views and bitmaps that show them. Reads
 * go through getData, getGridData and getWidgetsData, which copy row fields into fresh model
 * objects and carry the row id over as mID. Writes fill existing empty or ad rows, insert new rows
 * through saveSingleItem, or patch coordinates and theme fields of rows in place, each ending with
 * save() on the row. The class holds no mutable state of its own, so the database rows are what
 * its methods share. getWidget turns a widget item into a sized LinearLayout, either from a
 * built-in widget class or, for system widgets, through MainActivity.
 */
package app.desktop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.AppPreferences2;

import app.weather.RamWidget;
import app.weather.SearchWidget;
import app.weather.StorageWidget;
import app.weather.WeatherWidget;
import app.weather.ClockWidget;
import app.weather.BatteryWidget;
import app.weather.MusicWidget;

import app.desktop.model.DesktopItem;

import desktop.CustomViews.DesktopView;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; every method works on rows fetched or created per call, and nothing is
 * cached between calls.
 */
public class DesktopItemUtils {

    // Built-in widget ids
    public static final int CLOCK_WIDGET_ID = 10001;
    /**
     * These ids are compared against item.widgetId in getWidget only when isSystemWidget is false,
     * so they must not be confused with ids of system widgets. Battery is 10002 and storage is
     * 10003 even though they are declared the other way round.
     */
    public static final int STORAGE_WIDGET_ID = 10003;
    public static final int BATTERY_WIDGET_ID = 10002;
    public static final int WEATHER_WIDGET_ID = 10004;
    public static final int RAM_WIDGET_ID = 10005;
    public static final int SEARCH_WIDGET_ID = 10006;
    public static final int MUSIC_WIDGET_ID = 10007;


    /**
     * Copies items into the table's empty slots pairwise by index and saves each filled slot. The
     * loop runs over the slots, not the items, so extra items are dropped and extra slots stay
     * empty. Example: 3 slots and 5 items save items 0 to 2, drop 3 and 4, and still return true.
     * false comes back only when there is no empty slot at all. The slot's xL, yL, xP and yP are
     * not overwritten, so each item takes the position of the slot it lands in.
     */
    public static boolean addItems(ArrayList<DesktopItem> items, String tableName) {

        // The order of this list decides which item lands in which slot.
        List<app.database.DesktopItem> desktopItems = app.database.DesktopItem.getEmptySlots(tableName);

        if (desktopItems.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < desktopItems.size(); i++) {
                if (i < items.size()) {
                    desktopItems.get(i).userId = items.get(i).userId;
                    desktopItems.get(i).pkg = items.get(i).pkg;
                    desktopItems.get(i).label = items.get(i).label;
                    desktopItems.get(i).type = items.get(i).type;
                    desktopItems.get(i).useMask = items.get(i).useMask;
                    desktopItems.get(i).widgetId = items.get(i).widgetId;
                    desktopItems.get(i).widgetWidthDp = items.get(i).widgetWidthDp;
                    desktopItems.get(i).widgetHeightDp = items.get(i).widgetHeightDp;
                    desktopItems.get(i).parentFolder = items.get(i).parentFolder;
                    desktopItems.get(i).useTheme = items.get(i).useTheme;
                    desktopItems.get(i).themePackage = items.get(i).themePackage;
                    desktopItems.get(i).themeResIdName = items.get(i).themeResIdName;
                    desktopItems.get(i).url = items.get(i).url;
                    desktopItems.get(i).resIdName = items.get(i).resIdName;
                    desktopItems.get(i).time = items.get(i).time;
                    desktopItems.get(i).infoName = items.get(i).infoName;
                    desktopItems.get(i).noti_count = items.get(i).noti_count;
                    desktopItems.get(i).folderIconIndex = items.get(i).folderIconIndex;
                    desktopItems.get(i).isHidden = items.get(i).isHidden;
                    desktopItems.get(i).isLocked = items.get(i).isLocked;
                    desktopItems.get(i).isSystemWidget = items.get(i).isSystemWidget;
                    desktopItems.get(i).isCurrentUser = items.get(i).isCurrentUser;
                    desktopItems.get(i).tintColor = items.get(i).tintColor;
                    desktopItems.get(i).save();
                }
            }
        }
        return true;
    }

    /**
     * Inserts a new row rather than moving the given one, so the source row stays where it is
     * unless the caller removes it.
     */
    public static void addToFolder(String parentFolder, DesktopItem desktopItem) {
        app.database.DesktopItem newItem = new app.database.DesktopItem();
        newItem.userId = desktopItem.userId;

        // All four coordinates are set to -1, the same value setDefaultPositions writes, so the
        // folder member holds no grid position of its own.
        newItem.xL = -1;
        newItem.yL = -1;
        newItem.xP = -1;
        newItem.yP = -1;
        newItem.pkg = desktopItem.pkg;
        newItem.label = desktopItem.label;
        newItem.type = desktopItem.type;
        newItem.userId = desktopItem.userId;
        newItem.useMask = desktopItem.useMask;
        newItem.widgetId = desktopItem.widgetId;
        newItem.widgetWidthDp = desktopItem.widgetWidthDp;
        newItem.widgetHeightDp = desktopItem.widgetHeightDp;
        // The folder comes from the argument, not from desktopItem.parentFolder, which is ignored
        // here.
        newItem.parentFolder = parentFolder;
        newItem.useTheme = desktopItem.useTheme;
        newItem.themePackage = desktopItem.themePackage;
        newItem.themeResIdName = desktopItem.themeResIdName;
        newItem.url = desktopItem.url;
        newItem.resIdName = desktopItem.resIdName;
        newItem.time = desktopItem.time;
        newItem.infoName = desktopItem.infoName;
        newItem.noti_count = desktopItem.noti_count;
        newItem.folderIconIndex = desktopItem.folderIconIndex;
        newItem.isHidden = desktopItem.isHidden;
        newItem.isLocked = desktopItem.isLocked;
        newItem.isSystemWidget = desktopItem.isSystemWidget;
        newItem.isCurrentUser = desktopItem.isCurrentUser;
        newItem.tintColor = desktopItem.tintColor;
        newItem.save();
    }

    /**
     * Prefers overwriting the first row getAdsItem returns; only when there is none does it take
     * the first empty slot. With neither, nothing is written and the caller gets no signal, since
     * the method returns void.
     */
    public static void addUpdateAdItem(DesktopItem desktopItem, String tableName) {
        List<app.database.DesktopItem> adsItems = app.database.DesktopItem.getAdsItem(tableName);
        // Only index 0 is updated; any further ad rows in the table are left as they are.
        if (adsItems.size() > 0) {
            adsItems.get(0).userId = desktopItem.userId;
            adsItems.get(0).pkg = desktopItem.pkg;
            adsItems.get(0).label = desktopItem.label;
            adsItems.get(0).type = desktopItem.type;
            adsItems.get(0).useMask = desktopItem.useMask;
            adsItems.get(0).widgetId = desktopItem.widgetId;
            adsItems.get(0).widgetWidthDp = desktopItem.widgetWidthDp;
            adsItems.get(0).widgetHeightDp = desktopItem.widgetHeightDp;
            adsItems.get(0).parentFolder = desktopItem.parentFolder;
            adsItems.get(0).useTheme = desktopItem.useTheme;
            adsItems.get(0).themePackage = desktopItem.themePackage;
            adsItems.get(0).themeResIdName = desktopItem.themeResIdName;
            adsItems.get(0).url = desktopItem.url;
            adsItems.get(0).resIdName = desktopItem.resIdName;
            adsItems.get(0).time = desktopItem.time;
            adsItems.get(0).infoName = desktopItem.infoName;
            adsItems.get(0).noti_count = desktopItem.noti_count;
            adsItems.get(0).folderIconIndex = desktopItem.folderIconIndex;
            adsItems.get(0).isHidden = desktopItem.isHidden;
            adsItems.get(0).isLocked = desktopItem.isLocked;
            adsItems.get(0).isSystemWidget = desktopItem.isSystemWidget;
            adsItems.get(0).isCurrentUser = desktopItem.isCurrentUser;
            adsItems.get(0).save();

        } else {
            // Same field copy as above but into a slot; like the ad branch, the slot keeps its own
            // coordinates.
            List<app.database.DesktopItem> desktopItems = app.database.DesktopItem.getEmptySlots(tableName);
            if (desktopItems.size() > 0) {
                desktopItems.get(0).userId = desktopItem.userId;
                desktopItems.get(0).pkg = desktopItem.pkg;
                desktopItems.get(0).label = desktopItem.label;
                desktopItems.get(0).type = desktopItem.type;
                desktopItems.get(0).useMask = desktopItem.useMask;
                desktopItems.get(0).widgetId = desktopItem.widgetId;
                desktopItems.get(0).widgetWidthDp = desktopItem.widgetWidthDp;
                desktopItems.get(0).widgetHeightDp = desktopItem.widgetHeightDp;
                desktopItems.get(0).parentFolder = desktopItem.parentFolder;
                desktopItems.get(0).useTheme = desktopItem.useTheme;
                desktopItems.get(0).themePackage = desktopItem.themePackage;
                desktopItems.get(0).themeResIdName = desktopItem.themeResIdName;
                desktopItems.get(0).url = desktopItem.url;
                desktopItems.get(0).resIdName = desktopItem.resIdName;
                desktopItems.get(0).time = desktopItem.time;
                desktopItems.get(0).infoName = desktopItem.infoName;
                desktopItems.get(0).noti_count = desktopItem.noti_count;
                desktopItems.get(0).folderIconIndex = desktopItem.folderIconIndex;
                desktopItems.get(0).isHidden = desktopItem.isHidden;
                desktopItems.get(0).isLocked = desktopItem.isLocked;
                desktopItems.get(0).isSystemWidget = desktopItem.isSystemWidget;
                desktopItems.get(0).isCurrentUser = desktopItem.isCurrentUser;
                desktopItems.get(0).save();
            }
        }
    }

    /**
     * Wraps a widget view in a LinearLayout whose size is given in dp and converted to pixels
     * here, so callers pass density-independent sizes such as 200 by 65.
     */
    private static View addWidgetToView(Context context, View myWidgetView, final int width, final int height) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                convertDpToPixel(context, width),
                convertDpToPixel(context, height)
        );
        linearLayout.setLayoutParams(lllp);
        linearLayout.addView(myWidgetView);
        return linearLayout;
    }



    /**
     * Scales by densityDpi / 160 and truncates toward zero. Example: 35 dp at 480 dpi gives 35 * 3
     * = 105 px; at 420 dpi it gives 35 * 2.625 = 91.875, returned as 91.
     */
    public static int convertDpToPixel(Context ctx,float dp){
        Resources resources = ctx.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Renders the drawable into a new square ARGB_4444 bitmap (16 bits per pixel) and returns it;
     * a null drawable returns null instead.
     */
    public static Bitmap drawableToBitmap(Context context, Drawable drawable, boolean isFolder) {
        if (drawable == null) { // Don't do anything without drawable
            return null;
        } else {
            int sizeDp;
            if (isFolder) {
                // Folder icon size follows the grid setting: position 0 gives 45 dp, 1 gives 40, 2
                // gives 35, and any other value falls back to 45. Non-folder icons are always 35
                // dp.
                switch (AppPreferences2.getGridPos(context)) {
                    case 0:
                        sizeDp = 45;
                        break;
                    case 1:
                        sizeDp = 40;
                        break;
                    case 2:
                        sizeDp = 35;
                        break;

                    default:
                        sizeDp = 45;
                        break;
                }
            } else {
                sizeDp = 35;
            }

            Bitmap bitmap;
            // Drawables with no intrinsic size, such as a ColorDrawable, which reports -1, get a 1
            // by 1 bitmap instead of the computed size.
            if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444); // Single color bitmap will be created of 1x1 pixel
            } else {
                bitmap = Bitmap.createBitmap(convertDpToPixel(context, sizeDp), convertDpToPixel(context, sizeDp), Bitmap.Config.ARGB_4444);
            }
            Canvas canvas = new Canvas(bitmap);
            // The bounds must be set before draw, or the drawable would paint with its previous
            // bounds; stretching to the canvas makes the icon fill the bitmap whatever its own
            // aspect.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * iconId is a resource id inside the resources of pkg, not of this app. Returns null when
     * the package cannot be found or the id does not resolve there.
     */
    public static Drawable getDrawableFromPkg(Context context, String pkg, int iconId) {
        PackageManager manager = context.getPackageManager();
        Resources appResources = null;
        Drawable d = null;
        try {
            // Throws when pkg is not installed; the outer catch then swallows it and the method
            // returns the initial null.
            appResources = manager.getResourcesForApplication(pkg);
            if (appResources != null) {

                try {
                    // A resource id that pkg does not contain throws here; the stack trace is
                    // printed and d stays null.
                    d = appResources.getDrawable(iconId);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }
        return d;
    }


    /**
     * Reads all rows of tableName in the given sorting and maps each into a model object. For the
     * "Desktop" table the "Widgets" rows are appended after the desktop rows, so widgets always
     * come last; each of the two lists is sorted on its own, never merged.
     */
    public static ArrayList<DesktopItem> getData(String tableName, String sorting) {

        List<app.database.DesktopItem> databaseItems = app.database.DesktopItem.getAll(tableName, sorting);

        if (tableName.equals("Desktop")){

            List<app.database.DesktopItem> widgetsItems = app.database.DesktopItem.getAll("Widgets", sorting);
            databaseItems.addAll(widgetsItems);
        }
        ArrayList<DesktopItem> items = new ArrayList<>();
        for (int i = 0; i < databaseItems.size(); i++) {
            DesktopItem dItem = new DesktopItem();
            // mID keeps the row id so later writes can find this row again.
            dItem.mID = databaseItems.get(i).getId();
            dItem.xL = databaseItems.get(i).xL;
            dItem.yL = databaseItems.get(i).yL;
            dItem.xP = databaseItems.get(i).xP;
            dItem.yP = databaseItems.get(i).yP;
            dItem.userId = databaseItems.get(i).userId;
            dItem.pkg = databaseItems.get(i).pkg;
            dItem.label = databaseItems.get(i).label;
            dItem.type = databaseItems.get(i).type;
            dItem.useMask = databaseItems.get(i).useMask;
            dItem.widgetId = databaseItems.get(i).widgetId;
            dItem.widgetWidthDp = databaseItems.get(i).widgetWidthDp;
            dItem.widgetHeightDp = databaseItems.get(i).widgetHeightDp;
            dItem.parentFolder = databaseItems.get(i).parentFolder;
            dItem.useTheme = databaseItems.get(i).useTheme;
            dItem.themePackage = databaseItems.get(i).themePackage;
            dItem.themeResIdName = databaseItems.get(i).themeResIdName;
            dItem.url = databaseItems.get(i).url;
            dItem.resIdName = databaseItems.get(i).resIdName;
            dItem.time = databaseItems.get(i).time;
            dItem.infoName = databaseItems.get(i).infoName;
            dItem.noti_count = databaseItems.get(i).noti_count;
            dItem.folderIconIndex = databaseItems.get(i).folderIconIndex;
            dItem.isHidden = databaseItems.get(i).isHidden;
            dItem.isLocked = databaseItems.get(i).isLocked;
            dItem.isSystemWidget = databaseItems.get(i).isSystemWidget;
            // notiColor and tintColor are copied here and in getGridData, but getWidgetsData
            // copies neither, so items from there keep the model defaults for both.
            dItem.notiColor = databaseItems.get(i).notiColor;
            dItem.isCurrentUser = databaseItems.get(i).isCurrentUser;
            dItem.tintColor = databaseItems.get(i).tintColor;

            items.add(dItem);
        }

        return items;
    }

    /**
     * Same mapping as getData, but only the rows of the given page are read from tableName.
     */
    public static ArrayList<DesktopItem> getGridData(String tableName, String sorting, int page) {

        List<app.database.DesktopItem> databaseItems = app.database.DesktopItem.getGridData(tableName, sorting, page);

        if (tableName.equals("Desktop")){

            // Widget rows are not filtered by page: every "Widgets" row is appended to whichever
            // page is loaded.
            List<app.database.DesktopItem> widgetsItems = app.database.DesktopItem.getAll("Widgets", sorting);
            databaseItems.addAll(widgetsItems);
        }

        ArrayList<DesktopItem> items = new ArrayList<>();

        for (int i = 0; i < databaseItems.size(); i++) {
            DesktopItem dItem = new DesktopItem();
            dItem.userId = databaseItems.get(i).userId;
            dItem.mID = databaseItems.get(i).getId();
            dItem.xL = databaseItems.get(i).xL;
            dItem.yL = databaseItems.get(i).yL;
            dItem.xP = databaseItems.get(i).xP;
            dItem.yP = databaseItems.get(i).yP;
            dItem.pkg = databaseItems.get(i).pkg;
            dItem.label = databaseItems.get(i).label;
            dItem.type = databaseItems.get(i).type;
            dItem.useMask = databaseItems.get(i).useMask;
            dItem.widgetId = databaseItems.get(i).widgetId;
            dItem.widgetWidthDp = databaseItems.get(i).widgetWidthDp;
            dItem.widgetHeightDp = databaseItems.get(i).widgetHeightDp;
            dItem.parentFolder = databaseItems.get(i).parentFolder;
            dItem.useTheme = databaseItems.get(i).useTheme;
            dItem.themePackage = databaseItems.get(i).themePackage;
            dItem.themeResIdName = databaseItems.get(i).themeResIdName;
            dItem.url = databaseItems.get(i).url;
            dItem.resIdName = databaseItems.get(i).resIdName;
            dItem.time = databaseItems.get(i).time;
            dItem.infoName = databaseItems.get(i).infoName;
            dItem.noti_count = databaseItems.get(i).noti_count;
            dItem.folderIconIndex = databaseItems.get(i).folderIconIndex;
            dItem.isHidden = databaseItems.get(i).isHidden;
            dItem.isLocked = databaseItems.get(i).isLocked;
            dItem.isSystemWidget = databaseItems.get(i).isSystemWidget;
            dItem.notiColor = databaseItems.get(i).notiColor;
            dItem.isCurrentUser = databaseItems.get(i).isCurrentUser;
            dItem.tintColor = databaseItems.get(i).tintColor;

            items.add(dItem);
        }

        return items;
    }

    /**
     * Non-system widgets are built from the id constants above; an unknown id falls back to the
     * clock widget rather than failing. All built-in widgets are 200 dp wide and 65 dp tall,
     * except search at 35 dp tall.
     */
    public static View getWidget(Context context, DesktopItem item, DesktopView desktopView) {
        if (!item.isSystemWidget) {
            switch (item.widgetId) {
                case CLOCK_WIDGET_ID:
                    return addWidgetToView(context, new ClockWidget(context).getViewContainer(), 200, 65);
                case STORAGE_WIDGET_ID:
                    return addWidgetToView(context, new StorageWidget(context).getViewContainer(), 200, 65);
                case BATTERY_WIDGET_ID:
                    return addWidgetToView(context, new BatteryWidget(context).getViewContainer(), 200, 65);
                case WEATHER_WIDGET_ID:
                    return addWidgetToView(context, new WeatherWidget(context).getViewContainer(), 200, 65);
                case RAM_WIDGET_ID:
                    // Only the RAM widget receives the item and the DesktopView as well as the
                    // context.
                    return addWidgetToView(context, new RamWidget(context, item, desktopView).getViewContainer(), 200, 65);
                case SEARCH_WIDGET_ID:
                    return addWidgetToView(context, new SearchWidget(context).getViewContainer(), 200, 35);
                case MUSIC_WIDGET_ID:
                    return addWidgetToView(context, new MusicWidget(context).getViewContainer(), 200, 65);
                default:
                    return addWidgetToView(context, new ClockWidget(context).getViewContainer(), 200, 65);
            }

        } else {
            // System widgets take their size from the stored widgetWidthDp and widgetHeightDp
            // instead of a fixed size.
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                    convertDpToPixel(context, item.widgetWidthDp),
                    convertDpToPixel(context, item.widgetHeightDp)
            );
            linearLayout.setLayoutParams(lllp);
            // The context must be a MainActivity; any other context makes this cast throw
            // ClassCastException.
            return ((MainActivity) context).createWidget(item.widgetId, linearLayout);

        }
    }


    /**
     * Always reads the "Widgets" table in ascending order.
     */
    public static ArrayList<DesktopItem> getWidgetsData() {

        List<app.database.DesktopItem> databaseItems = app.database.DesktopItem.getAll("Widgets", "ASC");
        ArrayList<DesktopItem> items = new ArrayList<>();

        for (int i = 0; i < databaseItems.size(); i++) {
            DesktopItem dItem = new DesktopItem();
            dItem.userId = databaseItems.get(i).userId;
            dItem.mID = databaseItems.get(i).getId();
            dItem.xL = databaseItems.get(i).xL;
            dItem.yL = databaseItems.get(i).yL;
            dItem.xP = databaseItems.get(i).xP;
            dItem.yP = databaseItems.get(i).yP;
            dItem.pkg = databaseItems.get(i).pkg;
            dItem.label = databaseItems.get(i).label;
            dItem.type = databaseItems.get(i).type;
            dItem.useMask = databaseItems.get(i).useMask;
            dItem.widgetId = databaseItems.get(i).widgetId;
            dItem.widgetWidthDp = databaseItems.get(i).widgetWidthDp;
            dItem.widgetHeightDp = databaseItems.get(i).widgetHeightDp;
            dItem.parentFolder = databaseItems.get(i).parentFolder;
            dItem.useTheme = databaseItems.get(i).useTheme;
            dItem.themePackage = databaseItems.get(i).themePackage;
            dItem.themeResIdName = databaseItems.get(i).themeResIdName;
            dItem.url = databaseItems.get(i).url;
            dItem.resIdName = databaseItems.get(i).resIdName;
            dItem.time = databaseItems.get(i).time;
            dItem.infoName = databaseItems.get(i).infoName;
            dItem.noti_count = databaseItems.get(i).noti_count;
            dItem.folderIconIndex = databaseItems.get(i).folderIconIndex;
            dItem.isHidden = databaseItems.get(i).isHidden;
            dItem.isLocked = databaseItems.get(i).isLocked;
            dItem.isSystemWidget = databaseItems.get(i).isSystemWidget;
            dItem.isCurrentUser = databaseItems.get(i).isCurrentUser;
            items.add(dItem);
        }

        return items;
    }

    /**
     * Sets isLocked on every matching copy of the app, one save per row.
     */
    public static void lockUnlockDesktopApp(String userId, String pkg, boolean currentUser, boolean isLocked) {

        // Every copy of this app for this user: matched on userId, pkg and isCurrentUser.
        List<app.database.DesktopItem> desktop_items = new com.activeandroid.query.Select().from(app.database.DesktopItem.class)
                .where("userId =? and pkg =? and isCurrentUser =?", userId, pkg, Boolean.valueOf(currentUser)).execute();

        if (desktop_items != null && desktop_items.size() > 0) {
            // when unlocking, the copy inside the "Locked Apps" folder is removed
            int toBeDeletedIndex = -1;
            for (int i = 0; i < desktop_items.size(); i++) {

                // When unlocking, the copy inside "Locked Apps" is left unsaved and marked for
                // deletion; when locking, that copy is updated like the others.
                if (desktop_items.get(i).parentFolder.equals("Locked Apps") && !isLocked) {
                    // Only the last matching index is kept, so if several copies sit in "Locked
                    // Apps" only the last one found is deleted.
                    toBeDeletedIndex = i;
                } else {
                    desktop_items.get(i).isLocked = isLocked;
                    desktop_items.get(i).save();
                }
            }
            // Deletion waits until the loop ends, so the list being iterated is never changed
            // while the loop still reads it.
            if (toBeDeletedIndex != -1)
                desktop_items.get(toBeDeletedIndex).delete();
        }
    }

    /**
     * menuGridPosition is passed to getGridData as the page, so upperIndex counts the "Desktop"
     * rows already stored on that page.
     */
    public static void saveData(ArrayList<DesktopItem> items, boolean isPortraitMode, int menuGridPosition) {

        int upperIndex = app.database.DesktopItem.getGridData("Desktop", "ASC", menuGridPosition).size();
        List<app.database.DesktopItem> dItem;

        // With no rows on the page, every item is inserted as a new row with all its coordinates.
        if (upperIndex == 0) {

            for (int i = 0; i < items.size(); i++) {
                saveSingleItem(items.get(i));
            }

        } else {

            // With rows present, nothing is inserted: each item is matched to an existing row by
            // its coordinates in the current orientation, and only the other orientation's
            // coordinates are written. Items with no matching row are skipped.
            for (int i = 0; i < items.size(); i++) {

                if (isPortraitMode) {

                    // In portrait mode the row is found by xP and yP (flag true) and receives the
                    // item's landscape coordinates.
                    dItem = app.database.DesktopItem.getItemByXpYp(items.get(i).xP, items.get(i).yP, true);
                    if (dItem.size() > 0) {
                        dItem.get(0).xL = items.get(i).xL;
                        dItem.get(0).yL = items.get(i).yL;
                        dItem.get(0).save();
                    }

                } else {

                    // In landscape mode the same lookup is called with xL and yL and flag false,
                    // and the row receives the portrait coordinates.
                    dItem = app.database.DesktopItem.getItemByXpYp(items.get(i).xL, items.get(i).yL, false);
                    if (dItem.size() != 0) {
                        dItem.get(0).xP = items.get(i).xP;
                        dItem.get(0).yP = items.get(i).yP;
                        dItem.get(0).save();
                    }
                }
            }
        }
    }

    /**
     * Inserts a new row every time it is called, so calling it twice for the same item stores two
     * rows. tintColor and notiColor are not copied.
     */
    private static void saveSingleItem(DesktopItem item) {

        app.database.DesktopItem dItem = new app.database.DesktopItem();

        dItem.userId = item.userId;
        dItem.xL = item.xL;
        dItem.yL = item.yL;
        dItem.xP = item.xP;
        dItem.yP = item.yP;
        dItem.pkg = item.pkg;
        dItem.label = item.label;
        dItem.type = item.type;
        dItem.useMask = item.useMask;
        dItem.widgetId = item.widgetId;
        dItem.widgetWidthDp = item.widgetWidthDp;
        dItem.widgetHeightDp = item.widgetHeightDp;
        dItem.parentFolder = item.parentFolder;
        dItem.useTheme = item.useTheme;
        dItem.themePackage = item.themePackage;
        dItem.themeResIdName = item.themeResIdName;
        dItem.url = item.url;
        dItem.resIdName = item.resIdName;
        dItem.time = item.time;
        dItem.infoName = item.infoName;
        dItem.noti_count = item.noti_count;
        dItem.folderIconIndex = item.folderIconIndex;
        dItem.isHidden = item.isHidden;
        dItem.isLocked = item.isLocked;
        dItem.isSystemWidget = item.isSystemWidget;
        dItem.isCurrentUser = item.isCurrentUser;

        // The id returned by save() is written back into the item, so later updates through mID
        // reach the row just inserted.
        item.mID = dItem.save();
    }

    /**
     * Each widget becomes a new row; nothing checks for rows already stored for the same widget.
     */
    public static void saveWidgets(ArrayList<DesktopItem> widgetsList) {

        for (int i = 0; i < widgetsList.size(); i++) {
            saveSingleItem(widgetsList.get(i));
        }
    }

    /**
     * Resets all four coordinates of every row in tableName to -1 and saves each row. The returned
     * list is always empty; the reset exists only in the database.
     */
    public static ArrayList<DesktopItem> setDefaultPositions(String tableName, String sorting) {

        List<app.database.DesktopItem> databaseItems = app.database.DesktopItem.getAll(tableName, sorting);
        ArrayList<DesktopItem> items = new ArrayList<>();

        for (int i = 0; i < databaseItems.size(); i++) {

            databaseItems.get(i).xL = -1;
            databaseItems.get(i).yL = -1;
            databaseItems.get(i).xP = -1;
            databaseItems.get(i).yP = -1;
            databaseItems.get(i).save();
        }

        return items;
    }



    /**
     * Overwrites the row's content fields but none of its coordinates, then saves. It always
     * returns true, so the result tells nothing about the save.
     */
    public static boolean updateDBItem(app.database.DesktopItem item, DesktopItem desktopItem) {
        item.userId = desktopItem.userId;
        item.pkg = desktopItem.pkg;
        item.label = desktopItem.label;
        item.type = desktopItem.type;
        item.useMask = desktopItem.useMask;
        item.widgetId = desktopItem.widgetId;
        item.widgetWidthDp = desktopItem.widgetWidthDp;
        item.widgetHeightDp = desktopItem.widgetHeightDp;
        item.parentFolder = desktopItem.parentFolder;
        item.useTheme = desktopItem.useTheme;
        item.themePackage = desktopItem.themePackage;
        item.themeResIdName = desktopItem.themeResIdName;
        item.url = desktopItem.url;
        item.resIdName = desktopItem.resIdName;
        item.time = desktopItem.time;
        item.infoName = desktopItem.infoName;
        item.noti_count = desktopItem.noti_count;
        item.folderIconIndex = desktopItem.folderIconIndex;
        item.isHidden = desktopItem.isHidden;
        item.isLocked = desktopItem.isLocked;
        item.isSystemWidget = desktopItem.isSystemWidget;
        item.isCurrentUser = desktopItem.isCurrentUser;
        item.save();
        return true;
    }

    /**
     * Applies the theme to every app folder labelled folderLabel and, unlike updateItem, leaves
     * useMask as stored.
     */
    public static void updateFolderIcon(String themePackage, String themeResIdName, String folderLabel){
        // Only rows whose type is "AppFolderIcon" match, and each match is updated, not just the
        // first.
        List<app.database.DesktopItem> desktopItems = app.database.DesktopItem.getFolderByLabel(folderLabel, "AppFolderIcon");

        if (desktopItems.size() > 0) {
            for (int i = 0; i < desktopItems.size(); i++) {
                desktopItems.get(i).themePackage = themePackage;
                desktopItems.get(i).themeResIdName = themeResIdName;
                desktopItems.get(i).useTheme = true;
                desktopItems.get(i).save();
            }
        }
    }
    /**
     * Only the first row labelled label of this type is changed. A null themeResIdName also
     * turns useMask on; a non-null one leaves useMask as stored.
     */
    public static void updateItem(String themePackage, String themeResIdName, String type, String label){

        // type is passed through as given, so the same lookup serves folders and other item kinds.
        List<app.database.DesktopItem> desktopItems = app.database.DesktopItem.getFolderByLabel(label, type);

        if (desktopItems.size() > 0) {
            desktopItems.get(0).themePackage = themePackage;
            desktopItems.get(0).themeResIdName = themeResIdName;
            desktopItems.get(0).useTheme = true;
            // A null name means no themed resource is chosen, so the mask is turned on for the
            // icon; the reverse case does not clear it.
            if (themeResIdName == null) {
                desktopItems.get(0).useMask = true;
            }
            desktopItems.get(0).save();
        }
    }

}
