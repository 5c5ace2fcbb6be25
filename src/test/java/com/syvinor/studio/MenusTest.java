/*
 * Exercises each row of the desktop's long-press menus and the dialogs and screens they open:
 * customize, wallpapers, widgets, desktop icons, folders, app, ad, contact, file-folder and
 * system-icon cells, locked apps and PINs. The helpers build state and act as a user: install
 * registers a launchable app with the package manager and LauncherApps and can place it on the
 * desktop, cell finds a desktop cell by label, menu opens a cell's menu and taps rows at their
 * on-screen positions, ok confirms the latest dialog, and wallpaperWidthAfter serves a picture for
 * the camera or gallery result. Each test then checks the intents started, the desktop cells, the
 * stored DesktopItem rows or the toasts.
 */
package com.syvinor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.AppsListActivity;
import com.syvinor.studio.activity.ColorsActivity;
import com.syvinor.studio.activity.HideAppSetPin;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.activity.ThemesActivity;
import com.syvinor.studio.background.BackgroundSelection;
import com.syvinor.studio.db.LockedAppDao;
import com.syvinor.studio.model2.AppInfo;
import com.syvinor.studio.model2.ThemeResource;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.StudioUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.TimeUnit;

import app.database.DesktopItem;
import app.desktop.DesktopItemUtils;
import desktop.CustomViews.DesktopView;

/** Every row of the desktop's long-press menus, and the dialogs they open (the settings and setting the PIN: SettingsAdsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenusTest {
    private MainActivity main;
    private DesktopView desk;

    @Before
    public void start() {
        // setup runs create, start and resume, and the following second of looper time lets
        // startup posts finish before desk is read.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        desk = main.desktopView;
    }

    /** A launchable app as LauncherApps lists it; on the desktop too when asked, with a masked icon. */
    private void install(String pkg, String label, boolean onDesktop) throws Exception {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        // Adds the activity only if absent, so installing a package twice keeps one entry.
        ActivityInfo info = shadowOf(main.getPackageManager()).addActivityIfNotPresent(component);
        // The label is set on the activity and on its application, so either lookup gives it.
        info.nonLocalizedLabel = info.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter makes package manager queries for launchable apps find this
        // activity.
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(component, filter);
        Class<?> internal = Class.forName("android.content.pm.LauncherActivityInfoInternal");
        // LauncherActivityInfo has no public constructor, so its internal holder is built by
        // reflection with the activity, null for incremental states and the current user.
        Object inner = internal.getConstructor(ActivityInfo.class, Class.forName("android.content.pm.IncrementalStatesInfo"), UserHandle.class)
                .newInstance(info, null, android.os.Process.myUserHandle());
        java.lang.reflect.Constructor<LauncherActivityInfo> make = LauncherActivityInfo.class.getDeclaredConstructor(Context.class, internal);
        make.setAccessible(true);
        // Adding it to the shadow LauncherApps makes the app appear in the launcher's app lists.
        shadowOf((LauncherApps) main.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addActivity(android.os.Process.myUserHandle(), make.newInstance(main, inner));
        if (onDesktop) {
            // addShortcut returns true once the cell is placed, and the test stops here if it is
            // refused.
            assertTrue(main.addShortcut(new app.desktop.model.DesktopItem("", label, "AppIcon", pkg, pkg + ".Main", false, false, 0, false, true, null, null, true)));
        }
    }

    /** The desktop cell labelled label; null asks for an empty cell. */
    private app.desktop.model.DesktopItem cell(String label) {
        for (app.desktop.model.DesktopItem item : desk.mViews) {
            // Empty cells match only a null label and other cells match on label equality; the
            // first match in mViews order is returned.
            if (item.type.equals("AppEmpty") ? label == null : item.label.equals(label)) return item;
        }
        return null;
    }

    /** Holds a finger on the cell until its menu opens, lifts it, then taps the rows labelled rows in turn, each where it shows on the screen. */
    private void menu(String label, int... rows) {
        app.desktop.model.DesktopItem cell = cell(label);
        assertNotNull(label, cell);
        float x = cell.xP + desk.mViewSize / 2f, y = cell.yP + desk.mViewSize / 2f;
        long down = SystemClock.uptimeMillis();
        // The press goes to the cell centre and is held for a second of looper time, so the
        // long-press fires before the finger lifts.
        desk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        desk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        // The label lets a found row skip straight to the next requested row; finishing the inner
        // loop without a match reaches fail.
        next:
        for (int text : rows) {
            // A short idle before each lookup lets a submenu opened by the previous row appear.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The menu is the last child added to the desktop view.
            ViewGroup menu = desk.getChildAt(desk.getChildCount() - 1).findViewById(R.id.menu_container);
            for (int i = 0; i < menu.getChildCount(); i++) {
                View row = menu.getChildAt(i);
                if (main.getString(text).contentEquals(((TextView) row.findViewById(R.id.item_text)).getText())) {
                    int[] at = new int[2];
                    // Rows are tapped at their screen location through the window's decor view, so
                    // a row covered by another view would miss.
                    row.getLocationOnScreen(at);
                    View screen = main.getWindow().getDecorView();
                    long now = SystemClock.uptimeMillis();
                    // The tap hits the row centre, for example a 300 by 48 row at (100, 200) is
                    // tapped at (250, 224).
                    screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
                    // Down and up share one time, so the gesture is a tap, not a long press.
                    screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
                    ShadowLooper.idleMainLooper();
                    continue next;
                }
            }
            fail("no row " + main.getString(text));
        }
    }

    /** Presses OK on the dialog shown last, having typed text into its field when one is given. */
    private void ok(int field, String text) {
        // A null text leaves the field untouched, which is why callers then pass 0 as the field.
        if (text != null) ((EditText) getLatestAlertDialog().findViewById(field)).setText(text);
        getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Serves a picture width px wide at uri, as the camera or gallery would, and returns the wallpaper set from it. */
    private int wallpaperWidthAfter(ShadowActivity.IntentForResult request, Uri uri, Intent data, int width) {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The picture is 10 px high and as wide as asked, so the wallpaper's width tells which
        // picture was used.
        Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier returns a new stream on each call, since a stream once read cannot be read
        // again.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // The result is delivered as if the camera or gallery answered with RESULT_OK.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, data);
        return shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth();
    }

    @Test
    public void b1_customizeOpensThemesLockScreenAndColors() {
        int[] rows = {R.string.themes, R.string.lock_screen, R.string.colors};
        Class<?>[] screens = {ThemesActivity.class, ThemesActivity.class, ColorsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            menu(null, R.string.customize, rows[i]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Themes must open on tab 0 and Lock screen on tab 1; Colors takes no tab, so it is
            // not checked.
            if (i < 2) assertEquals(i, started.getIntExtra("tab_pos", -1));
            // Each choice must also close the menu.
            assertFalse(desk.isMenuVisible);
        }
    }

    @Test
    public void b2_cameraOnlineListAndGalleryGiveTheWallpaper() {
        menu(null, R.string.wallpapers, R.string.camera);
        // The camera row asks for a permission first, and the camera starts only after the grant
        // below.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the Uri it was given in EXTRA_OUTPUT, so no result data is passed.
        assertEquals(30, wallpaperWidthAfter(camera, (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, 30));

        menu(null, R.string.wallpapers, R.string.wallpapers);
        assertEquals(BackgroundSelection.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The gallery asks for storage first.
        menu(null, R.string.wallpapers, R.string.gallery);
        asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED, given here for two permissions.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery answers with the picked Uri as the result data, which the launcher reads the
        // picture from.
        assertEquals(20, wallpaperWidthAfter(gallery, picked, new Intent().setData(picked), 20));
    }

    @Test
    public void b3_systemRowOpensTheWidgetPickerAndLauncherRowAddsAWidget() {
        menu(null, R.string.add_widgets, R.string.system);
        // The System row starts the platform's widget picker for a result.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        menu(null, R.string.add_widgets, R.string.launcher);
        // Item 0 of the launcher's widget list is the clock.
        shadowOf(getLatestAlertDialog()).clickOnItem(0);
        // The clock widget is stored under the Widgets label.
        assertNotNull(DesktopItem.getSystemWidget("Widgets", false, DesktopItemUtils.CLOCK_WIDGET_ID, "ASC"));
        boolean shown = false;
        // The widget counts as shown only when a desktop cell has the clock's id and a created
        // view.
        for (app.desktop.model.DesktopItem item : desk.mViews) shown |= item.widgetId == DesktopItemUtils.CLOCK_WIDGET_ID && item.view != null;
        assertTrue(shown);
    }

    @Test
    public void b4_desktopIconsAddTheTickedAndRemoveTheUnticked() {
        // Stale flags that disagree with the desktop must neither add This PC twice nor skip Network.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean("isThisPcShortcutPresent", false).putBoolean("isNetworkShortcutPresent", true).commit();
        menu(null, R.string.desktop_icons);
        // The user icon starts ticked, so clicking unticks it; network starts unticked and is
        // ticked.
        getLatestAlertDialog().findViewById(R.id.cb_user).performClick();
        getLatestAlertDialog().findViewById(R.id.cb_network).performClick();
        // No field is filled in this dialog, hence 0 and null.
        ok(0, null);
        assertNull(cell(main.getString(R.string.user)));
        assertNotNull(cell(main.getString(R.string.network)));
        // Exactly one stored This PC proves the stale false flag did not add it a second time.
        assertEquals(1, DesktopItem.getItemByLabel(main.getString(R.string.this_pc), "Desktop").size());
        assertEquals(1, DesktopItem.getItemByLabel(main.getString(R.string.network), "Desktop").size());
    }

    @Test
    public void b5_createFolderPutsItOnTheDesktop() {
        menu(null, R.string.create_folder);
        ok(R.id.et_folder_name, "Games");
        // A valid name closes the dialog.
        assertFalse(getLatestAlertDialog().isShowing());
        assertEquals("AppFolderIcon", cell("Games").type);
    }

    @Test
    public void b7_appMenuOpensTintsChangesIconShowsInfoUninstallsAndRemoves() throws Exception {
        install("com.example.notes", "Notes", true);
        menu("Notes", R.string.open);
        assertEquals("com.example.notes.Main", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Tinting is switched on first so the tint row shows in the app's menu.
        AppPreferences2.setTintEnabled(main, true);
        menu("Notes", R.string.tint_color);
        GridView grid = getLatestAlertDialog().findViewById(R.id.gv_icons);
        // populateItems makes the GridView create its child views, which getChildAt needs.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Swatch 1 must give the colour parsed from entry 1 of tint_colors.
        assertEquals(Color.parseColor(main.getResources().getStringArray(R.array.tint_colors)[1]), cell("Notes").tintColor);

        // The applied theme's icons: this app itself stands as the theme package.
        AppPreferences2.setPkgName(main, main.getPackageName());
        // With the theme package set to this app, R.drawable.this_pc resolves in the theme's
        // resources.
        main.themeAppIcons.add(new ThemeResource("this_pc", R.drawable.this_pc));
        menu("Notes", R.string.change_icon);
        grid = getLatestAlertDialog().findViewById(R.id.gv_icons);
        shadowOf(grid).populateItems();
        // Item 0 is the one theme icon added above.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(cell("Notes").useTheme);
        assertEquals("this_pc", cell("Notes").themeResIdName);

        // No rows are given, so the menu just opens and stays up.
        menu("Notes");
        // A tap on the open menu's ll_main view opens the app's details page in system settings.
        desk.getChildAt(desk.getChildCount() - 1).findViewById(R.id.ll_main).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", info.getAction());
        assertEquals("package:com.example.notes", info.getDataString());

        // Uninstall starts the system's, and once it is done every copy goes, the one in a folder too.
        DesktopItemUtils.addToFolder("Work", cell("Notes"));
        menu("Notes", R.string.uninstall);
        ShadowActivity.IntentForResult uninstall = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:com.example.notes", uninstall.intent.getDataString());
        // The system uninstaller's RESULT_OK is what makes the launcher remove the app's cells.
        shadowOf(main).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertNull(cell("Notes"));
        assertEquals(0, DesktopItem.getFolderItems("Work").size());

        install("com.example.mail", "Mail", true);
        menu("Mail", R.string.remove);
        assertEquals(0, DesktopItem.getItemByLabel("Mail", "Desktop").size());
    }

    @Test
    public void b8_adMenuOpensAndRemovesTheAd() {
        desk.adsBitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        // The ad cell's icon is the adsBitmap set just before, and refreshAppGrid puts the new
        // cell on the desktop.
        DesktopItemUtils.addUpdateAdItem(new app.desktop.model.DesktopItem("Deals", "AppAdIcon", null, "com.example.deals"), "Desktop");
        desk.refreshAppGrid();
        menu("Deals", R.string.open);
        // Opening an ad goes to its market page.
        assertEquals("market://details?id=com.example.deals", shadowOf(main).getNextStartedActivity().getDataString());

        menu("Deals", R.string.remove);
        assertEquals(0, DesktopItem.getAdItemByPkg("com.example.deals").size());
        // The removed ad's package is kept under promotionAppPkg.
        assertEquals("com.example.deals", PreferenceManager.getDefaultSharedPreferences(main).getString("promotionAppPkg", null));
    }

    @Test
    public void b9_folderMenuAddsAppsOpensChangesIconRenamesAndRemoves() throws Exception {
        install("com.example.mail", "Mail", false);
        install("com.example.notes", "Notes", false);
        // The apps are installed but not placed on the desktop, so the folder is their only place.
        assertTrue(main.addShortcut(new app.desktop.model.DesktopItem("Work", "AppFolderIcon", "folder_yellow", "Work")));
        menu("Work", R.string.add_apps);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        AppsListActivity list = Robolectric.buildActivity(AppsListActivity.class, pick.intent).setup().get();
        ListView apps = list.findViewById(R.id.apps_list);
        // Positions 0 and 1 are the two installed apps, each ticked once.
        shadowOf(apps).performItemClick(0);
        shadowOf(apps).performItemClick(1);
        list.findViewById(R.id.tv_ok).performClick();
        // The picker's result code and intent are handed back, as the system would deliver them.
        shadowOf(main).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(2, DesktopItem.getFolderItems("Work").size());

        menu("Work", R.string.open);
        // An open folder window is attached to the desktop view itself.
        assertEquals(desk, desk.appFolderWindow.getMenu().getParent());
        // The window is closed so the next long-press reaches the Work cell.
        desk.appFolderWindow.getMenu().findViewById(R.id.cross_btn).performClick();

        menu("Work", R.string.change_icon);
        GridView grid = getLatestAlertDialog().findViewById(R.id.gv_icons);
        shadowOf(grid).populateItems();
        // Picking item 2 must store the entry name of folder_imgs' third image as the folder icon.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        TypedArray images = main.getResources().obtainTypedArray(R.array.folder_imgs);
        assertEquals(main.getResources().getResourceEntryName(images.getResourceId(2, 0)), cell("Work").resIdName);
        // TypedArray must be recycled after use.
        images.recycle();

        menu("Work", R.string.rename);
        ok(R.id.et_folder_name, "Play");
        // Renaming moves the folder's items to the new label, leaving none under the old one.
        assertNull(cell("Work"));
        assertEquals(2, DesktopItem.getFolderItems("Play").size());

        menu("Play", R.string.remove);
        // Removing a folder deletes its row and the items it held.
        assertEquals(0, DesktopItem.getFolderByLabel("Play", "AppFolderIcon").size());
        assertEquals(0, DesktopItem.getFolderItems("Play").size());
    }

    /** Live threads of the icon loaders, such as the app picker's (a Picasso instance each); LooksTest counts them too. */
    static int iconLoaderThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Picasso's dispatcher threads are named Picasso-Dispatcher, and only live ones are
            // counted.
            if (thread.isAlive() && thread.getName().equals("Picasso-Dispatcher")) count++;
        }
        return count;
    }

    @Test
    public void b9_theAppPickerStopsItsIconLoaderWhenItCloses() throws Exception {
        install("com.example.mail", "Mail", false);
        assertTrue(main.addShortcut(new app.desktop.model.DesktopItem("Work", "AppFolderIcon", "folder_yellow", "Work")));
        // Threads already alive are counted first, so only threads left by the pickers count
        // against it.
        int before = iconLoaderThreads();
        for (int i = 0; i < 3; i++) {
            menu("Work", R.string.add_apps);
            ActivityController<AppsListActivity> list = Robolectric.buildActivity(AppsListActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup();
            list.get().findViewById(R.id.tv_cancel).performClick();
            assertTrue(list.get().isFinishing());
            // The finished picker is driven through pause, stop and destroy, as the system does
            // after finish.
            list.pause().stop().destroy();
        }
        // Waits up to 100 rounds of about 20 ms for extra loader threads to end.
        for (int i = 0; i < 100 && iconLoaderThreads() > before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(before >= iconLoaderThreads());
    }

    @Test
    public void b10_contactDialsFileFolderOpensAndBothRemove() {
        // The contact cell's last argument is the number that Dial must call.
        assertTrue(main.addShortcut(new app.desktop.model.DesktopItem("Ann", "ContactIcon", "contacts_icon", "5551234")));
        assertTrue(main.addShortcut(new app.desktop.model.DesktopItem("Music", "FileFolderIcon", "dir_icon", "/sdcard/Music")));
        menu("Ann", R.string.dial);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Dial opens the dialer on a tel Uri; it does not place the call.
        assertEquals("tel:5551234", dial.getDataString());
        menu("Ann", R.string.remove);
        assertEquals(0, DesktopItem.getItemByLabel("Ann", "Desktop").size());

        menu("Music", R.string.open);
        // Opening a file folder shows the built-in file manager, which tv_close hides again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.file_manager_container).getVisibility());
        main.findViewById(R.id.tv_close).performClick();
        menu("Music", R.string.remove);
        assertEquals(0, DesktopItem.getItemByLabel("Music", "Desktop").size());
    }

    @Test
    public void b11_systemIconsOpenShowPropertiesEmptyTheBinAndRemove() throws Exception {
        String thisPc = main.getString(R.string.this_pc), bin = main.getString(R.string.recycle_bin), user = main.getString(R.string.user);
        menu(thisPc, R.string.properties);
        // The properties dialog reports installed memory.
        assertTrue(((TextView) getLatestAlertDialog().findViewById(R.id.tv_ram)).getText().toString().startsWith("Installed Memory (RAM)"));
        getLatestAlertDialog().dismiss();
        menu(thisPc, R.string.open);
        assertEquals(View.VISIBLE, main.findViewById(R.id.file_manager_container).getVisibility());
        main.findViewById(R.id.tv_close).performClick();

        File trash = StudioUtils.getHiddenRecycleBin();
        // One file is put in the hidden recycle bin so its properties show one file.
        assertTrue((trash.isDirectory() || trash.mkdirs()) && new File(trash, "old.txt").createNewFile());
        menu(bin, R.string.properties);
        assertTrue(((TextView) getLatestAlertDialog().findViewById(R.id.tv_bin_contents)).getText().toString().contains("1 File(s)"));
        getLatestAlertDialog().dismiss();
        menu(bin, R.string.empty_recycle_bin);
        // The confirmation has no field, hence 0 and null.
        ok(0, null);
        assertTrue(main.checkIfEmpty());

        menu(user, R.string.remove);
        assertEquals(0, DesktopItem.getItemByLabel(user, "Desktop").size());
    }

    @Test
    public void b11_lockedAppsUnlockAllOnlyAfterTheRightPin() throws Exception {
        AppPreferences2.setAppPin(main, "1234");
        install("com.example.mail", "Mail", true);
        // This app-list popup call leaves Mail locked, as the assertion below checks.
        main.listLongClickShowPopup(new AppInfo("com.example.mail", "Mail", "com.example.mail.Main", "", true, false, null), 3, -1);
        String locked = main.getString(R.string.locked_apps);
        // The locked-apps folder must be on the desktop for its unlock menu.
        assertTrue(main.addShortcut(new app.desktop.model.DesktopItem(locked, "SystemIcon", "locked_app_folder", "launcher_app_locked")));
        assertTrue(cell("Mail").isLocked);

        menu(locked, R.string.unlock_apps);
        // A wrong PIN keeps the dialog open, shows wrong_pin and leaves the locked folder's one
        // entry.
        ok(R.id.et_pin, "9999");
        assertTrue(getLatestAlertDialog().isShowing());
        assertEquals(main.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DesktopItemUtils.getData(locked, "ASC").size());
        // The right PIN closes the dialog, empties the locked folder and the LockedAppDao table,
        // and clears the cell's lock flag.
        ok(R.id.et_pin, "1234");
        assertFalse(getLatestAlertDialog().isShowing());
        assertEquals(0, DesktopItemUtils.getData(locked, "ASC").size());
        assertEquals(0, new LockedAppDao().getAll().size());
        assertFalse(cell("Mail").isLocked);
    }

    @Test
    public void b12_pinGuardsALockedAppsUninstall() throws Exception {
        // Setting and changing the PIN from the settings screen: SettingsAdsTest.
        AppPreferences2.setAppPin(main, "5678");
        install("com.example.mail", "Mail", true);
        // Locks Mail, as in the unlock test.
        main.listLongClickShowPopup(new AppInfo("com.example.mail", "Mail", "com.example.mail.Main", "", true, false, null), 3, -1);
        menu("Mail", R.string.uninstall);
        // Nothing is started before the PIN is given.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        ok(R.id.et_pin, "5678");
        // After the right PIN the system uninstaller is started.
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void setPinMarksTheMissingConfirmationNotTheHiddenOldPin() {
        // The set_pin screen extra selects setting a new PIN, where the old-PIN field is hidden.
        HideAppSetPin set = Robolectric.buildActivity(HideAppSetPin.class, new Intent().putExtra("screen", "set_pin")).setup().get();
        ((EditText) set.findViewById(R.id.et_enter_pin)).setText("4321");
        set.findViewById(R.id.doneBtn).performClick();
        // Marked on the confirm field, not on the old-PIN field that setting hides.
        assertNotNull(((EditText) set.findViewById(R.id.et_confirm_pin)).getError());
        assertNull(((EditText) set.findViewById(R.id.et_enter_old_pin)).getError());
        // Nothing is saved, so the stored PIN stays as it was.
        assertEquals("", AppPreferences2.getAppPin(main));
    }

    @Test
    public void aFolderHoldsAtMostTwentyApps() throws Exception {
        install("com.example.mail", "Mail", false);
        install("com.example.notes", "Notes", false);
        assertTrue(main.addShortcut(new app.desktop.model.DesktopItem("Full", "AppFolderIcon", "folder_yellow", "Full")));
        // 19 apps are put straight in the folder, one below the 20 limit.
        for (int i = 0; i < 19; i++) {
            DesktopItemUtils.addToFolder("Full", new app.desktop.model.DesktopItem("", "App" + i, "AppIcon", "com.example.app" + i, "Main", false, false, 0, true));
        }
        // With 19 the picker opens; two more are refused, one is taken.
        menu("Full", R.string.add_apps);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        AppsListActivity list = Robolectric.buildActivity(AppsListActivity.class, pick.intent).setup().get();
        ListView apps = list.findViewById(R.id.apps_list);
        shadowOf(apps).performItemClick(0);
        // Two more would make 21, one over the limit, so OK is refused with a count of 1 extra and
        // the picker stays open.
        shadowOf(apps).performItemClick(1);
        list.findViewById(R.id.tv_ok).performClick();
        assertFalse(list.isFinishing());
        assertEquals("You have selected 1 extra app(s)", ShadowToast.getTextOfLatestToast());
        // Clicking item 1 again unticks it, leaving one pick, which brings the folder to exactly
        // 20.
        shadowOf(apps).performItemClick(1);
        list.findViewById(R.id.tv_ok).performClick();
        shadowOf(main).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(20, DesktopItem.getFolderItems("Full").size());

        // With 20 it no longer opens.
        menu("Full", R.string.add_apps);
        // At 20 the picker is not started and shortcut_limit_reached is shown instead.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(main.getString(R.string.shortcut_limit_reached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderLabelsAreKeysSoTakenOrReservedNamesAreRefused() {
        assertTrue(main.addShortcut(new app.desktop.model.DesktopItem("Work", "AppFolderIcon", "folder_yellow", "Work")));
        assertTrue(main.addShortcut(new app.desktop.model.DesktopItem("Games", "AppFolderIcon", "folder_yellow", "Games")));
        // Refused names: empty, an existing folder's label, the Desktop and Widgets labels used
        // elsewhere for stored items, and the locked-apps label.
        for (String name : new String[]{"", "Work", "Desktop", "Widgets", main.getString(R.string.locked_apps)}) {
            menu(null, R.string.create_folder);
            ok(R.id.et_folder_name, name);
            // A refused name keeps the dialog open with an error on the name field.
            assertTrue(name, getLatestAlertDialog().isShowing());
            assertNotNull(((EditText) getLatestAlertDialog().findViewById(R.id.et_folder_name)).getError());
            // The refused dialog is dismissed before the next try.
            getLatestAlertDialog().dismiss();
        }
        // The refused attempts added no second Work folder.
        assertEquals(1, DesktopItem.getFolderByLabel("Work", "AppFolderIcon").size());

        // Renaming onto another folder's label is refused too, and each keeps its items.
        DesktopItemUtils.addToFolder("Games", new app.desktop.model.DesktopItem("", "Chess", "AppIcon", "com.example.chess", "Main", false, false, 0, true));
        menu("Games", R.string.rename);
        // Renaming Games onto Work's label is refused, and each folder keeps its own items.
        ok(R.id.et_folder_name, "Work");
        assertTrue(getLatestAlertDialog().isShowing());
        assertEquals(1, DesktopItem.getFolderItems("Games").size());
        assertEquals(0, DesktopItem.getFolderItems("Work").size());
    }
}
