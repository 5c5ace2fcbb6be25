/*
 * Robolectric tests of the launcher desktop: the splash hand-off, first-run seeding of the grid
 * and its stored rows, taps that open apps, the file manager, themes and the dialer, locked apps,
 * drags that swap cells or move apps into a folder and out again, the folder window's ads and
 * widgets, and flings that open panels. The helpers send raw MotionEvents at cell centres (xP or
 * yP plus half of mViewSize) and advance the main looper, so long presses and posted work fire.
 * startDesktop must run first, because every grid helper reads the grid field it sets.
 */
package com.syvinor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.syvinor.studio.activity.LauncherSettingsActivity;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.activity.SplashActivity;
import com.syvinor.studio.activity.ThemesActivity;
import com.syvinor.studio.model2.ListItem;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.AppPreferences2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.desktop.model.DesktopItem;
import desktop.CustomViews.DesktopView;
import desktop.CustomViews.FolderView;

/** The start, the desktop grid, taps, drags, folders and flings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DesktopTest {
    /**
     * grid stays null until startDesktop, which sets it from main.desktopView. Tests that recreate
     * the activity must read it again.
     */
    private Application context;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private DesktopView grid;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The controller is kept so that tests can change the configuration or recreate the activity.
     * The one-second idle lets startup work fill the grid before it is read.
     */
    private void startDesktop() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        grid = main.desktopView;
    }

    /**
     * Empty placeholder cells have type "AppEmpty" and are skipped, so a label found only on a
     * placeholder counts as absent. Null means no icon with that label, and the tests assert on
     * that after an item moves into a folder.
     */
    private DesktopItem cell(String label) {
        for (DesktopItem item : grid.mViews) {
            if (label.equals(item.label) && !item.type.equals("AppEmpty")) return item;
        }
        return null;
    }

    private DesktopItem firstEmptyCell() {
        for (DesktopItem item : grid.mViews) {
            if (item.type.equals("AppEmpty")) return item;
        }
        return null;
    }

    /**
     * Sends one event whose down time equals its event time, with no meta state.
     * MotionEvent.obtain takes the event from a pool, so it is recycled after dispatch.
     */
    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up come at once at the cell centre, so no long press fires. For example, xP 40 with
     * mViewSize 80 taps at x 80. The 500 ms idle lets the click's posted work run.
     */
    private void tap(DesktopItem item) {
        float x = item.xP + grid.mViewSize / 2f, y = item.yP + grid.mViewSize / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        touch(grid, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Long-presses the item until its drag starts, moves it onto target and lets go. */
    private void drag(DesktopItem item, DesktopItem target) {
        // Holding for a second before the move lets the long press that starts the drag fire. A
        // single move then jumps straight to the target's centre before the release.
        float x = item.xP + grid.mViewSize / 2f, y = item.yP + grid.mViewSize / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(grid, MotionEvent.ACTION_MOVE, target.xP + grid.mViewSize / 2f, target.yP + grid.mViewSize / 2f);
        touch(grid, MotionEvent.ACTION_UP, target.xP + grid.mViewSize / 2f, target.yP + grid.mViewSize / 2f);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Three events 10 ms apart from the grid centre. A dx of 2000 px over 20 ms is about 100000
     * px/s, far above any fling threshold. The sign of dx or dy picks the direction.
     */
    private void fling(float dx, float dy) {
        long down = SystemClock.uptimeMillis();
        float x = grid.getWidth() / 2f, y = grid.getHeight() / 2f;
        MotionEvent[] events = {
                MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0),
                MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0),
                MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0)};
        for (MotionEvent event : events) {
            grid.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * A MAIN/LAUNCHER filter in the shadow package manager makes the component launchable.
     * addActivityIfNotPresent lets a test install the same package twice. addShortcut must
     * succeed, and the result is the placed cell.
     */
    private DesktopItem installAppOnDesktop(String pkg, String label) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        assertTrue(main.addShortcut(new DesktopItem("", label, "AppIcon", pkg, component.getClassName(), false, false, 0, true)));
        return cell(label);
    }

    /**
     * The referrer's android-app host becomes the package name. Idling ten seconds gets past the
     * splash delay. The splash must start MainActivity with that name as "pkgeName", finish
     * itself, and store both the screen and the package.
     */
    @Test
    public void splashStoresTheScreenAndTheThemeThenOpensTheDesktop() {
        Intent start = new Intent(context, SplashActivity.class)
                .putExtra("screen", "themes")
                .putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://my.computer.theme.blue"));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, start).setup();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("my.computer.theme.blue", next.getStringExtra("pkgeName"));
        assertTrue(splash.get().isFinishing());
        assertEquals("themes", AppPreferences2.getScreen(context));
        assertEquals("my.computer.theme.blue", AppPreferences2.getPkgName(context));
    }

    /**
     * The stored row count for "Desktop" must equal totalGridSize, so every cell is stored, empty
     * ones included. After the landscape configuration change, the stored This PC row must have
     * landscape coordinates of 0 or more.
     */
    @Test
    public void firstRunSeedsTheGridAndLaysOutBothOrientations() {
        startDesktop();
        DesktopItem thisPc = cell(context.getString(com.syvinor.computer.launcher.windows10.win10.launcher.R.string.this_pc));
        assertNotNull(thisPc);
        assertNotNull(cell("User"));
        assertNotNull(cell("Recycle Bin"));
        assertEquals(grid.totalGridSize, app.database.DesktopItem.getAll("Desktop", "ASC").size());
        assertTrue(thisPc.xP >= 0 && thisPc.yP >= 0);

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<app.database.DesktopItem> rows = app.database.DesktopItem.getItemByLabel("This PC", "Desktop");
        assertTrue(rows.get(0).xL >= 0 && rows.get(0).yL >= 0);
    }

    /**
     * Tapping an app must launch its main activity. This PC must show the file manager container
     * with a fragment in it. Through onItemClickListener, a SystemIcon item for THEME_PKG must
     * open ThemesActivity, and a ContactIcon item must dial its number as a tel: uri.
     */
    @Test
    public void tappingIconsOpensTheirTargets() {
        startDesktop();
        tap(installAppOnDesktop("com.example.mail", "Mail"));
        Intent launched = shadowOf(main).getNextStartedActivity();
        assertEquals("com.example.mail.Main", launched.getComponent().getClassName());

        tap(cell("This PC"));
        assertEquals(View.VISIBLE, main.findViewById(com.syvinor.computer.launcher.windows10.win10.launcher.R.id.file_manager_container).getVisibility());
        assertNotNull(main.getSupportFragmentManager().findFragmentById(com.syvinor.computer.launcher.windows10.win10.launcher.R.id.file_manager_container));

        main.onItemClickListener(new ListItem("Theme", "SystemIcon", 0, AppConstants.THEME_PKG), "");
        assertEquals(ThemesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onItemClickListener(new ListItem("Ann", "ContactIcon", 0, "5551234"), "");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
    }

    /**
     * After a lock by package, refreshAppGrid redraws the grid. The tap must start nothing and
     * show a dialog instead.
     */
    @Test
    public void aLockedAppAsksForThePinInsteadOfStarting() {
        startDesktop();
        DesktopItem mail = installAppOnDesktop("com.example.mail", "Mail");
        app.desktop.DesktopItemUtils.lockUnlockDesktopApp("", "com.example.mail", true, true);
        grid.refreshAppGrid();
        tap(cell("Mail"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(mail);
    }

    /**
     * With the menu flag set, a tap must only close the menu and launch nothing.
     */
    @Test
    public void aTapThatClosesAMenuOpensNothing() {
        startDesktop();
        DesktopItem mail = installAppOnDesktop("com.example.mail", "Mail");
        grid.isMenuVisible = true;
        tap(mail);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(!grid.isMenuVisible);
    }

    /**
     * The activity is recreated so that the grid is read back from storage. User must now sit at
     * the empty cell's old pixel position, and its old position must hold an AppEmpty cell.
     */
    @Test
    public void draggingAnIconSwapsItWithTheTargetCellAndKeepsIt() {
        startDesktop();
        DesktopItem user = cell("User");
        DesktopItem empty = firstEmptyCell();
        int emptyX = empty.xP, emptyY = empty.yP, userX = user.xP, userY = user.yP;
        drag(user, empty);

        controller.recreate();
        main = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        grid = main.desktopView;
        DesktopItem moved = cell("User");
        assertEquals(emptyX, moved.xP);
        assertEquals(emptyY, moved.yP);
        boolean cellLeftEmpty = false;
        for (DesktopItem item : grid.mViews) {
            if (item.xP == userX && item.yP == userY) cellLeftEmpty = item.type.equals("AppEmpty");
        }
        assertTrue(cellLeftEmpty);
    }

    /**
     * The first drop must put one row in the folder and take Mail off the grid. A second copy must
     * be refused with a toast, and the count must stay one. removeSysIconShortcut then removes
     * that second desktop copy.
     */
    @Test
    public void droppingAnAppOnAFolderMovesItInOnceAndTheFolderWindowGivesItBack() {
        startDesktop();
        assertTrue(main.addShortcut(new DesktopItem("Work", "AppFolderIcon", "folder_yellow", "Work")));
        DesktopItem mail = installAppOnDesktop("com.example.mail", "Mail");
        drag(mail, cell("Work"));
        assertEquals(1, app.database.DesktopItem.getFolderItems("Work").size());
        assertNull(cell("Mail"));

        // The same app once more is refused.
        DesktopItem again = installAppOnDesktop("com.example.mail", "Mail");
        drag(again, cell("Work"));
        assertEquals(1, app.database.DesktopItem.getFolderItems("Work").size());
        assertEquals(context.getString(com.syvinor.computer.launcher.windows10.win10.launcher.R.string.Shortcut_already_present), ShadowToast.getTextOfLatestToast());
        main.removeSysIconShortcut("Mail", "com.example.mail");

        // The folder window lists it; dragging it out of the window puts it back on the grid.
        tap(cell("Work"));
        FolderView folder = main.findViewById(com.syvinor.computer.launcher.windows10.win10.launcher.R.id.folderView);
        List<DesktopItem> listed = ReflectionHelpers.getField(folder, "mViews");
        assertEquals("Mail", listed.get(0).label);
        pressAndMove(folder, listed.get(0), -50, -50);
        release(folder, -50, -50);
        assertEquals(0, app.database.DesktopItem.getFolderItems("Work").size());
        assertNotNull(cell("Mail"));
    }

    /** Puts a new app into a new desktop folder of that name and opens the folder window. */
    private FolderView openFolderWithMail(String name) {
        assertTrue(main.addShortcut(new DesktopItem(name, "AppFolderIcon", "folder_yellow", name)));
        drag(installAppOnDesktop("com.example.mail", "Mail"), cell(name));
        assertEquals(1, app.database.DesktopItem.getFolderItems(name).size());
        tap(cell(name));
        return main.findViewById(com.syvinor.computer.launcher.windows10.win10.launcher.R.id.folderView);
    }

    /** Long-presses the folder cell until its drag starts and moves the finger to x, y. */
    private void pressAndMove(FolderView folder, DesktopItem item, float x, float y) {
        touch(folder, MotionEvent.ACTION_DOWN, item.xP + folder.mViewSize / 2f, item.yP + folder.mViewSize / 2f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(folder, MotionEvent.ACTION_MOVE, x, y);
    }

    /**
     * Ends the gesture, then idles 500 ms so the drop's posted work runs.
     */
    private void release(FolderView folder, float x, float y) {
        touch(folder, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Draws the whole window into a bitmap of its size, so draw paths run during a drag. The
     * window must already be laid out, because Bitmap.createBitmap rejects a width or height of 0.
     */
    private void drawWindow() {
        View window = main.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Mail is first dropped on the empty cell inside the folder. A long press on the second cell,
     * dragged out of the window, must then leave the folder with one row and Mail off the grid.
     */
    @Test
    public void aLongPressOnAnEmptyFolderCellAfterADragInsideMovesNothingOut() {
        startDesktop();
        FolderView folder = openFolderWithMail("Work");
        List<DesktopItem> listed = ReflectionHelpers.getField(folder, "mViews");
        DesktopItem mail = listed.get(0), empty = listed.get(1);
        pressAndMove(folder, mail, empty.xP + folder.mViewSize / 2f, empty.yP + folder.mViewSize / 2f);
        release(folder, empty.xP + folder.mViewSize / 2f, empty.yP + folder.mViewSize / 2f);

        pressAndMove(folder, empty, -50, -50);
        release(folder, -50, -50);
        assertEquals(1, app.database.DesktopItem.getFolderItems("Work").size());
        assertNull(cell("Mail"));
    }

    /**
     * NATIVE graphics mode makes drawing really rasterize. In the locked-apps folder, the window
     * is drawn during a press on Mail and during a press on the empty cell, each released where
     * Mail sits. Mail must still be listed first.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLockedFolderDrawsALongPressOnAnEmptyCellAfterADrag() {
        startDesktop();
        FolderView folder = openFolderWithMail(context.getString(com.syvinor.computer.launcher.windows10.win10.launcher.R.string.locked_apps));
        List<DesktopItem> listed = ReflectionHelpers.getField(folder, "mViews");
        DesktopItem mail = listed.get(0), empty = listed.get(1);
        float x = mail.xP + folder.mViewSize / 2f, y = mail.yP + folder.mViewSize / 2f;
        pressAndMove(folder, mail, x, y);
        drawWindow();
        release(folder, x, y);

        pressAndMove(folder, empty, x, y);
        drawWindow();
        release(folder, x, y);
        assertEquals("Mail", listed.get(0).label);
    }

    /**
     * An ad item given a 48x48 bitmap must keep that icon in the item that setViews returns. The
     * last argument is 30 dp converted to pixels.
     */
    @Test
    public void theFolderWindowShowsAnAdIconWithThePictureItCameWith() {
        startDesktop();
        FolderView folder = openFolderWithMail("Work");
        DesktopItem ad = new DesktopItem("Game", "AppAdIcon", "com.example.game", "https://example.com/game", "");
        ad.icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);

        List<DesktopItem> shown = folder.setViews(new ArrayList<>(Arrays.asList(ad)), folder.mViewSize, app.desktop.DesktopItemUtils.convertDpToPixel(main, 30));
        assertNotNull(shown.get(0).icon);
    }

    /**
     * The clock widget's view is added as a child first. setViews must return the item still
     * holding that same view, and drawing the window must not fail.
     */
    @Test
    public void theFolderWindowPlacesAWidgetItIsGiven() {
        startDesktop();
        FolderView folder = openFolderWithMail("Work");
        DesktopItem clock = new DesktopItem();
        clock.type = "AppWidget";
        clock.widgetId = app.desktop.DesktopItemUtils.CLOCK_WIDGET_ID;
        clock.view = app.desktop.DesktopItemUtils.getWidget(main, clock, grid);
        folder.addView(clock.view);

        List<DesktopItem> shown = folder.setViews(new ArrayList<>(Arrays.asList(clock)), folder.mViewSize, app.desktop.DesktopItemUtils.convertDpToPixel(main, 30));
        drawWindow();
        assertEquals(clock.view, shown.get(0).view);
    }

    /**
     * A fast fling up must open the start menu, a left fling the action center, and a right fling
     * the launcher settings activity.
     */
    @Test
    public void eachFlingCallsItsPanel() {
        startDesktop();
        int fast = 2000;
        fling(0, -fast);
        assertEquals(View.VISIBLE, main.findViewById(com.syvinor.computer.launcher.windows10.win10.launcher.R.id.start_menu_panel).getVisibility());
        fling(-fast, 0);
        assertEquals(View.VISIBLE, main.findViewById(com.syvinor.computer.launcher.windows10.win10.launcher.R.id.action_center_panel).getVisibility());
        fling(fast, 0);
        assertEquals(LauncherSettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
