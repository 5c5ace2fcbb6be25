/*
 * Robolectric tests that drive the launcher's desktop through simulated touches, menus, dialogs
 * and broadcasts, then check both the views on screen and the rows stored under "Widgets". start()
 * builds MainActivity and fills the main and desk fields, so each test calls it before using any
 * helper. The helpers chain together: openAddWidgets long-presses an empty cell and uses tapRow to
 * walk the desktop menu, and addLauncherWidget and addAppWidget build on it. Resizing runs through
 * longPressHosted and resize, and moving through touch, drawDesktop and drag, with the looper
 * idled between steps so posted work and long-press timeouts run.
 */
package com.syvinor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.model2.WeatherInfo;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.StudioUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.desktop.model.DesktopItem;
import desktop.CustomViews.DesktopView;
import desktop.CustomViews.WidgetHostView;
import stubserver.WeatherServer;

/** The launcher's own widgets, Android app widgets, "X Remove" and the weather. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetsTest {
    /**
     * One gibibyte, 2^30 bytes; for example 8 * GB / 4096 gives 2,097,152 blocks of 4096 bytes for
     * the storage stats.
     */
    private static final long GB = 1L << 30;
    /**
     * The Robolectric application, shared with the activity, so the broadcasts, preferences and
     * permissions set here reach it.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); every helper dereferences main or desk, so start() must run first in each
     * test.
     */
    private MainActivity main;
    private DesktopView desk;

    /** The songs the device's "media" provider lists. */
    public static class Songs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores every argument and returns one fixed song; its _data path matches the media info
         * the first test registers with ShadowMediaPlayer, and its duration is 1000 ms.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor songs = new MatrixCursor(new String[]{"_id", "artist", "title", "_data", "_display_name", "duration"});
            songs.addRow(new Object[]{11L, "Ann", "Alpha", "/sdcard/Music/a.mp3", "a.mp3", 1000L});
            return songs;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void start() {
        // setup() takes the activity through create, start and resume; the one-second idle then
        // runs work it posted before desktopView is read.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        desk = main.desktopView;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event's meta state is 0; it is recycled once dispatched because nothing keeps a
        // reference to it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lays the desktop out the way a frame does; dragged widgets follow the finger only then. */
    private void drawDesktop() {
        // The bitmap matches the desktop's size, so the desktop must already be laid out;
        // Bitmap.createBitmap throws on a zero width or height.
        desk.draw(new Canvas(Bitmap.createBitmap(desk.getWidth(), desk.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Long-press at (fromX, fromY), move to (toX, toY), draw and let go. */
    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(desk, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Idling a full second between DOWN and MOVE lets the long-press timeout fire, so the MOVE
        // drags instead of scrolling or tapping.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(desk, MotionEvent.ACTION_MOVE, toX, toY);
        drawDesktop();
        touch(desk, MotionEvent.ACTION_UP, toX, toY);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Long-press on the last empty cell, "Add widgets", then the row named source (System or Launcher). */
    private void openAddWidgets(int source) {
        DesktopItem empty = null;
        // The loop does not break, so the last AppEmpty cell wins; if there is none, empty stays
        // null and the next line throws.
        for (DesktopItem item : desk.mViews) if (item.type.equals("AppEmpty")) empty = item;
        // The press lands at the cell's centre: its top-left corner plus half of mViewSize in each
        // direction.
        float x = empty.xP + desk.mViewSize / 2f, y = empty.yP + desk.mViewSize / 2f;
        touch(desk, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(desk, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
        // The press opens the desktop menu; the first tapRow opens the widgets submenu and the
        // second picks System or Launcher in it.
        tapRow(R.string.add_widgets);
        tapRow(source);
    }

    private void tapRow(int text) {
        // Assumes the newest child of the desktop is the open menu; each row's item_text is
        // compared with the resource string, and the test fails if no row matches.
        ViewGroup rows = desk.getChildAt(desk.getChildCount() - 1).findViewById(R.id.menu_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (main.getString(text).contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.item_text)).getText())) {
                rows.getChildAt(i).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no row " + main.getString(text));
    }

    /** Picks launcher widget number index (0 clock ... 6 music) from the widgets dialog. */
    private void addLauncherWidget(int index) {
        openAddWidgets(R.string.launcher);
        // clickOnItem picks by position in the latest dialog, so index follows the dialog's list
        // order.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private DesktopItem widget(int widgetId) {
        // Returns the first matching item or null; the removal test relies on null once a widget
        // is gone.
        for (DesktopItem item : desk.mViews) if (item.type.equals("AppWidget") && item.widgetId == widgetId) return item;
        return null;
    }

    private String text(int id) {
        return ((TextView) desk.findViewById(id)).getText().toString();
    }

    /** Installs a widget provider, picks it from the system widget picker and lets it bind. */
    private DesktopItem addAppWidget(int minWidthPx, int minHeightPx) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context.getPackageName(), "com.example.ClockProvider");
        // Minimum sizes are given in pixels; at xhdpi one dp is two pixels.
        info.minWidth = minWidthPx;
        info.minHeight = minHeightPx;
        info.label = "Example clock";
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        shadowOf(manager).addInstalledProvider(info);
        // Binding is allowed up front, so the launcher can bind the picked id without asking for
        // the bind permission.
        shadowOf(manager).setAllowedToBindAppWidgets(true);

        openAddWidgets(R.string.system);
        // The launcher is expected to start the system picker for a result; the test reads the id
        // the launcher allocated and returns it with RESULT_OK and the provider, standing in for
        // the picker.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        assertEquals(AppConstants.SELECT_APPWIDGET, pick.requestCode);
        int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Proves the id was bound to the provider and not merely allocated.
        assertEquals(info.provider, manager.getAppWidgetInfo(id).provider);
        DesktopItem added = widget(id);
        assertTrue(added.isSystemWidget);
        return added;
    }

    private WidgetHostView hostOf(DesktopItem item) {
        // The hosted widget is the first child of the item's container view.
        return (WidgetHostView) ((ViewGroup) item.view).getChildAt(0);
    }

    /** Holds a finger on the hosted widget until its size menu opens. */
    private void longPressHosted(DesktopItem item) {
        // Touches at (10, 10) inside the host and holds for a second, long enough for its long
        // press to open the size menu.
        touch(hostOf(item), MotionEvent.ACTION_DOWN, 10, 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotNull(desk.systemWidgetMenu);
    }

    /** Taps row (0 wider, 1 narrower, 2 taller, 3 lower) of the open size menu; false once it is closed. */
    private boolean resize(int row) {
        // Returns false once the menu is gone or empty, which is what ends the loops in
        // resizingStopsAtTheLimits.
        if (desk.systemWidgetMenu == null) return false;
        ViewGroup rows = desk.systemWidgetMenu.getMenu().findViewById(R.id.menu_container);
        if (rows.getChildCount() == 0) return false;
        rows.getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
        return true;
    }

    @Test
    public void launcherWidgetsDialogAddsAllSevenAndEachShowsItsData() {
        // Sent sticky so a receiver registered after start() still gets level 42 of scale 100,
        // shown as "42%".
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100);
        context.sendStickyBroadcast(battery);
        // 8 GB of blocks in total with 3 GB free and available, so 8 - 3 = 5 GB used, shown as
        // "5.00" of "8.00".
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (8 * GB / 4096), (int) (3 * GB / 4096), (int) (3 * GB / 4096));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4 * GB;
        // 4 GB total with 1 GB available gives 3 GB used, shown as "3.00" of "4.00".
        memory.availMem = GB;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Robolectric.setupContentProvider(Songs.class, "media");
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        WeatherInfo berlin = new WeatherInfo();
        // Stored in kelvin: 291.4 - 273 = 18.4, which truncates to the "18°C" checked below.
        berlin.setTemprature("291.4");
        berlin.setLocation("Berlin");
        berlin.setWeatherConditiongString("Clear");
        berlin.setWeatherIcon("01d");
        StudioUtils.SaveWeather(context, berlin);
        // Starts in 24-hour mode, so the clock is expected to read as two digits, a colon and two
        // more digits.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        start();

        for (int i = 0; i < 7; i++) addLauncherWidget(i);
        // The seven launcher widgets are expected to take ids 10001 to 10007 and sit directly on
        // the desktop.
        for (int id = 10001; id <= 10007; id++) assertEquals(desk, widget(id).view.getParent());
        // Adding the clock a second time is refused with a toast, so the stored widgets stay at
        // seven.
        addLauncherWidget(0);
        assertEquals(main.getString(R.string.widget_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals(7, app.database.DesktopItem.getAll("Widgets", "ASC").size());

        assertTrue(text(R.id.tv_time), text(R.id.tv_time).matches("\\d\\d:\\d\\d"));
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "12");
        // Switching to 12-hour mode only shows once the time-change broadcast makes the clock
        // redraw.
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        ShadowLooper.idleMainLooper();
        assertTrue(text(R.id.tv_time), text(R.id.tv_time).matches("\\d{1,2}:\\d\\d\\W+[AP]M"));

        assertEquals("42%", text(R.id.tv_battery_level));
        // The same intent is changed to level 77 and a charging status and sent again, so both
        // battery labels must update.
        context.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_LEVEL, 77)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper();
        assertEquals("77%", text(R.id.tv_battery_level));
        assertEquals(main.getString(R.string.battery_charging), text(R.id.tv_battery_status));

        assertEquals(main.getString(R.string.widget_used_of, "5.00", "8.00"), text(R.id.tv_storage_used));
        assertEquals(main.getString(R.string.widget_used_of, "3.00", "4.00"), text(R.id.tv_ram_used));
        assertEquals("18°C", text(R.id.tv_temp));
        assertEquals("Berlin", text(R.id.tv_weather_loc));

        assertEquals("Alpha", text(R.id.tv_song_title));
        // Tapping play starts the song, and the button label turns to the pause text.
        desk.findViewById(R.id.tv_play_pause).performClick();
        assertEquals(main.getString(R.string.music_pause), text(R.id.tv_play_pause));

        desk.findViewById(R.id.tv_search_widget).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_panel).getVisibility());
    }

    @Test
    public void anAppWidgetIsPickedBoundShownResizedAndDragged() {
        start();
        // 500 x 200 px is 250 x 100 dp at xhdpi's density of 2.
        DesktopItem clock = addAppWidget(500, 200);
        WidgetHostView host = hostOf(clock);
        assertEquals(desk, clock.view.getParent());
        assertEquals(clock.widgetId, host.getAppWidgetId());
        assertEquals(500, clock.view.getLayoutParams().width);   // 250 dp, the provider's minimum
        // A RemoteViews built from the launcher's clock layout plays the provider's update,
        // including a click intent on the background.
        RemoteViews update = new RemoteViews(context.getPackageName(), R.layout.clock_widget);
        update.setTextViewText(R.id.tv_time, "12:30");
        update.setOnClickPendingIntent(R.id.ll_bg, PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        host.updateAppWidget(update);
        assertEquals("12:30", ((TextView) host.findViewById(R.id.tv_time)).getText().toString());

        longPressHosted(clock);
        // One tap on the wider row turns 250 dp into 280 dp, stored in the row and laid out as 560
        // px.
        resize(0);
        assertEquals(280, app.database.DesktopItem.getSystemWidget("Widgets", true, clock.widgetId, "ASC").widgetWidthDp);
        // Looked up again because resizing rebuilds the item and its view.
        clock = widget(clock.widgetId);
        assertEquals(560, clock.view.getLayoutParams().width);

        // Held past 300 ms the hosted widget (rebuilt at its new size, its content sent again)
        // hands its touches to the desktop, which moves it.
        host = hostOf(clock);
        host.updateAppWidget(update);
        ShadowLooper.idleMainLooper();
        touch(host, MotionEvent.ACTION_DOWN, 10, 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(host, MotionEvent.ACTION_MOVE, 300, 700);
        drawDesktop();
        touch(host, MotionEvent.ACTION_UP, 300, 700);
        ShadowLooper.idleMainLooper();
        app.database.DesktopItem row = app.database.DesktopItem.getSystemWidget("Widgets", true, clock.widgetId, "ASC");
        // The drop centres the widget under the finger: 300 - 560 / 2 = 20 px.
        assertEquals(300 - 560 / 2, row.xP);
        assertEquals(700 - clock.view.getHeight() / 2, row.yP);
    }

    @Test
    public void droppingAWidgetOnXRemoveDeletesThatWidgetOnly() {
        start();
        addLauncherWidget(0);
        addLauncherWidget(1);
        // The battery panel sits over "X Remove" (put there in an earlier session).
        DesktopItem battery = widget(10002);
        app.database.DesktopItem row = app.database.DesktopItem.getSystemWidget("Widgets", false, 10002, "ASC");
        // Places the battery panel's centre at mid-width, 50 px above the bottom edge, the same
        // point the clock is later dropped on.
        row.xP = desk.getWidth() / 2 - battery.view.getWidth() / 2;
        row.yP = desk.getHeight() - 50 - battery.view.getHeight() / 2;
        row.save();
        // Reloads the desktop from the database so the edited position takes effect.
        desk.refreshAppGrid();
        ShadowLooper.idleMainLooper();

        // The clock is moved, then a long press on empty space is let go: nothing is removed.
        DesktopItem clock = widget(10001);
        // Desktop coordinates; the grab point lies 5 px inside the clock's top-right corner, and
        // the drop centres it on the screen.
        drag(clock.view.getWidth() - 5, 5, desk.getWidth() / 2f, desk.getHeight() / 2f);
        assertEquals(desk.getWidth() / 2 - clock.view.getWidth() / 2, app.database.DesktopItem.getSystemWidget("Widgets", false, 10001, "ASC").xP);
        DesktopItem empty = null;
        for (DesktopItem item : desk.mViews) if (item.type.equals("AppEmpty")) { empty = item; break; }
        // A long press with no movement on an empty cell opens the desktop menu but must not
        // remove anything.
        drag(empty.xP + 5, empty.yP + 5, empty.xP + 5, empty.yP + 5);
        assertNotNull(widget(10002));
        touch(desk, MotionEvent.ACTION_DOWN, empty.xP + 5, empty.yP + 5);   // closes the desktop menu
        touch(desk, MotionEvent.ACTION_UP, empty.xP + 5, empty.yP + 5);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        // The clock dropped on "X Remove" goes; the battery under it stays.
        drag(desk.getWidth() / 2f, desk.getHeight() / 2f, desk.getWidth() / 2f, desk.getHeight() - 50);
        assertNull(widget(10001));
        assertNull(app.database.DesktopItem.getSystemWidget("Widgets", false, 10001, "ASC"));
        assertNotNull(widget(10002));
        assertNotNull(main.batteryWidget);
    }

    @Test
    public void weatherRefreshShowsTheServersReadingForTheLocation() throws Exception {
        // The server answers from the readings file; its base URL is read only after start().
        WeatherServer server = new WeatherServer(0, new File("stubs/stubserver/data/weather/readings.csv"));
        server.start();
        try {
            // Points the weather updater at the stub server instead of the configured service.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(app.weather.WeatherUpdater.PREF_WEATHER_API_URL, server.getBaseUrl()).commit();
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            Location here = new Location(LocationManager.NETWORK_PROVIDER);
            here.setLatitude(48.90);   // near Paris
            here.setLongitude(2.41);
            // A current timestamp keeps the last known fix fresh.
            here.setTime(System.currentTimeMillis());
            shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
            start();
            addLauncherWidget(3);

            desk.findViewById(R.id.iv_refresh_weather_loc).performClick();
            // The first refresh only asks for location permission; the grant is then delivered by
            // calling the result callback directly.
            assertEquals(AppConstants.LOCATION_PERMISSION_REQUEST, shadowOf(main).getLastRequestedPermission().requestCode);
            shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            main.onRequestPermissionsResult(AppConstants.LOCATION_PERMISSION_REQUEST,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // Polls at most 200 times with 50 ms sleeps, about 10 s, idling the looper each time
            // so main-thread callbacks can store the result.
            for (int i = 0; i < 200 && StudioUtils.RetriveWeatherInfo(main) == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            ShadowLooper.idleMainLooper();

            assertEquals("Paris", StudioUtils.RetriveWeatherInfo(main).getLocation());
            // 293.65 - 273 = 20.65, which truncates to 20.
            assertEquals("20°C", text(R.id.tv_temp));   // 293.65 K
            assertEquals("Clouds", text(R.id.tv_weather_cond));
            assertEquals("Paris", text(R.id.tv_weather_loc));
            // The start menu's glance tiles must show the same reading; if several weather tiles
            // are visible, the last one is checked.
            main.showStartMenu();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            ViewGroup tiles = main.findViewById(R.id.rv_life_at_glance);
            String tile = null;
            for (int i = 0; i < tiles.getChildCount(); i++) {
                View weatherTile = tiles.getChildAt(i).findViewById(R.id.rl_weather);
                if (weatherTile != null && weatherTile.getVisibility() == View.VISIBLE) tile = ((TextView) weatherTile.findViewById(R.id.tv_temp)).getText().toString();
            }
            assertEquals("20°C", tile);
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void resizingStopsAtTheLimits() {
        start();
        DesktopItem widget = addAppWidget(0, 0);   // 150 x 150 dp
        longPressHosted(widget);
        int steps = 0;
        while (resize(1)) steps++;
        assertEquals("Min width limit reached", ShadowToast.getTextOfLatestToast());
        // Shrinks while wider than 180 px: 150 -> 120 -> 90 dp (180 px at xhdpi).
        assertEquals(3, steps);
        app.database.DesktopItem row = app.database.DesktopItem.getSystemWidget("Widgets", true, widget.widgetId, "ASC");
        assertEquals(90, row.widgetWidthDp);

        longPressHosted(widget(widget.widgetId));
        // Taps the taller row until the menu closes; 570 dp is 1140 px at density 2, as the next
        // check confirms.
        while (resize(2)) { }
        assertEquals("Max height limit reached", ShadowToast.getTextOfLatestToast());
        // Grows while less than 180 px short of the 1280 px screen: the last step reaches 570 dp.
        row = app.database.DesktopItem.getSystemWidget("Widgets", true, widget.widgetId, "ASC");
        assertEquals(570, row.widgetHeightDp);
        assertEquals(1140, widget(widget.widgetId).view.getLayoutParams().height);
    }

    @Test
    public void weatherWidgetConvertsKelvinAndCopesWithOddStoredValues() {
        // The taskbar colour is stored as hex without an alpha part and is expected to show fully
        // opaque, as 0xFF3366FF.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("taskbar_color", "3366FF").commit();
        WeatherInfo frost = new WeatherInfo();   // no icon code
        // 272.5 - 273 = -0.5, which truncates toward zero to 0.
        frost.setTemprature("272.5");
        frost.setLocation("Oslo");
        StudioUtils.SaveWeather(context, frost);
        start();
        addLauncherWidget(3);
        // Celsius is Kelvin - 273, truncated toward zero.
        assertEquals("0°C", text(R.id.tv_temp));
        View panel = main.weatherWidget.getViewContainer().findViewById(R.id.ll_bg);
        assertEquals(0xFF3366FF, ((GradientDrawable) panel.getBackground()).getColor().getDefaultColor());

        // Fahrenheit is (K - 273) * 1.8 + 32, rounded up: 300 K is 80.6, shown as 81.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isFahrenheitUnit", true).commit();
        frost.setTemprature("300");
        // Saved again, then the grid is refreshed so the widget redraws with the new value and
        // unit.
        StudioUtils.SaveWeather(context, frost);
        desk.refreshAppGrid();
        assertEquals("81°F", text(R.id.tv_temp));
    }
}
