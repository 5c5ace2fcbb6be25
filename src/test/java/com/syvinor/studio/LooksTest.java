/*
 * Drives the launcher's look features through the real screens under Robolectric: the theme
 * store's tabs, slider and tiles, online wallpapers with preview, share, download and set, the
 * colour picker, and a theme package's icons. Before each test, local stub store and wallpaper
 * servers start, MainActivity is built, and the servers' base URLs go into the default
 * preferences, where the screens read them. The helpers act as a user would. menu long-presses an
 * empty desktop cell and taps rows by label. openStore and pickColour build the child activity
 * from the intent MainActivity recorded and hand its result back. waitFor idles the main looper
 * until an asynchronous load arrives.
 */
package com.syvinor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.ColorsActivity;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.activity.SplashActivity;
import com.syvinor.studio.activity.ThemesActivity;
import com.syvinor.studio.background.BackgroundSelection;
import com.syvinor.studio.background.FullScreenViewActivity;
import com.syvinor.studio.model2.store.HeaderSection;
import com.syvinor.studio.model2.store.StoreItem;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.AppPreferences2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.desktop.model.DesktopItem;
import desktop.CustomViews.DesktopView;
import stubserver.StoreServer;
import stubserver.WallpaperServer;

/** The theme store, online wallpapers, colours and the applied theme package. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LooksTest {
    /**
     * Used as the store item's package in the expected market link and as the package name of the
     * fake installed theme; ThemePackage answers only for this name.
     */
    private static final String THEME = "demo.computer.theme.blue";
    /**
     * Kept so pickColour can read the activity recreated after a colour pick and h4 can deliver a
     * new intent to the running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private StoreServer store;
    private WallpaperServer wallpapers;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take a free port, which getBaseUrl then reports; the URLs are
        // known only after start.
        store = new StoreServer(0, new File("stubs/stubserver/data/store"));
        store.start();
        wallpapers = new WallpaperServer(0, new File("stubs/stubserver/data/wallpapers"));
        wallpapers.start();
        // setup runs create, start and resume, so the desktop is built before any test touches it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // One second of main-looper time lets delayed posts from startup run before the test
        // begins.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        FilesTest.forgetFileProviderRoots();
        // commit writes synchronously, so both URLs are stored before any screen that loads from
        // them is started.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("store_server_url", store.getBaseUrl())
                .putString("wallpaper_server_url", wallpapers.getBaseUrl()).commit();
    }

    @After
    public void stop() {
        // h1 stops the store itself and nulls the field, so it is stopped here only while it still
        // runs.
        if (store != null) store.stop();
        wallpapers.stop();
    }

    /** Idles the main looper, where Volley and Glide deliver, until done holds (at most 15 s). */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so a condition that already holds returns at
        // once; the 20 ms sleep gives network threads time between rounds, and the 15 s deadline
        // is measured on the wall clock.
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Long-presses an empty desktop cell, then taps the menu rows labelled rows, in order. */
    private void menu(int... rows) {
        DesktopView desk = main.desktopView;
        // Only the first empty cell in mViews order is pressed; if there is none, no menu opens
        // and the row lookup below fails.
        for (DesktopItem cell : desk.mViews) {
            if (!cell.type.equals("AppEmpty")) continue;
            // The touch lands at the cell centre, for example a cell at xP 40 with mViewSize 100
            // is pressed at x 90.
            float x = cell.xP + desk.mViewSize / 2f, y = cell.yP + desk.mViewSize / 2f;
            long now = SystemClock.uptimeMillis();
            desk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            // A second of looper time, with the finger still down, lets the long-press timeout
            // fire before the up event.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // The up event keeps the down time of its gesture, so the view treats both events as
            // one press.
            desk.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            break;
        }
        for (int row : rows) {
            // The menu is taken as the last child added to the desktop and looked up again for
            // each row, because tapping a row can open a submenu.
            ViewGroup menu = desk.getChildAt(desk.getChildCount() - 1).findViewById(R.id.menu_container);
            // The loop runs to i equal to the count so that reaching the end fails with the
            // missing row's label instead of passing silently.
            for (int i = 0; i <= menu.getChildCount(); i++) {
                if (i == menu.getChildCount()) fail("no row " + main.getString(row));
                // contentEquals compares the shown text whatever CharSequence type the TextView
                // holds.
                if (main.getString(row).contentEquals(((TextView) menu.getChildAt(i).findViewById(R.id.item_text)).getText())) {
                    menu.getChildAt(i).performClick();
                    ShadowLooper.idleMainLooper();
                    break;
                }
            }
        }
    }

    /** Customize > Themes and the store screen it starts. */
    private ThemesActivity openStore() {
        menu(R.string.customize, R.string.themes);
        // Taking the recorded start consumes it, so a later call sees only newer starts.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppConstants.THEME_ACTIVITY_CODE, started.requestCode);
        // The store is built from the very intent MainActivity sent, so its extras reach the new
        // screen.
        return Robolectric.buildActivity(ThemesActivity.class, started.intent).setup().get();
    }

    /** The tile grid of the store tab shown now, null until that tab is made. */
    private static RecyclerView shownTiles(ThemesActivity themes) {
        ViewPager pager = themes.findViewById(R.id.pager);
        // The fragment's view is null until the pager has created that page, which waitFor callers
        // treat as not ready.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return page == null ? null : (RecyclerView) page.findViewById(R.id.recycler);
    }

    private static void tapTile(ThemesActivity themes, int position) throws Exception {
        // Waits until the adapter has more items than the position, for example at least 2 items
        // for position 1.
        waitFor(() -> shownTiles(themes) != null && shownTiles(themes).getAdapter().getItemCount() > position);
        RecyclerView tiles = shownTiles(themes);
        // A RecyclerView makes no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 720, 1000);
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void h1_themesShowsTheFourStoreTabsAndTheSliderAndATileOpensItsItem() throws Exception {
        ThemesActivity themes = openStore();
        BottomNavigationView tabs = themes.findViewById(R.id.navigation);
        int[] items = {R.id.games_menu, R.id.app_menu, R.id.lock_screen_menu, R.id.theme_menu};
        int[] counts = {2, 2, 3, 5};   // as in the store data; "Default" comes before the themes
        for (int i = 0; i < 4; i++) {
            tabs.setSelectedItemId(items[i]);
            // Copied into a local that never changes, so the lambda below can read it.
            int expected = counts[i];
            waitFor(() -> shownTiles(themes) != null && shownTiles(themes).getAdapter().getItemCount() == expected);
        }
        // The slider's first child is the ViewPager that holds its slides.
        ViewPager slides = (ViewPager) ((ViewGroup) themes.findViewById(R.id.imageSlider)).getChildAt(0);
        assertEquals(3, slides.getAdapter().getCount());
        // The theme tab was selected last and its position 0 is Default, so tile 1 is the first
        // theme, which opens that theme's market page.
        tapTile(themes, 1);
        assertEquals("market://details?id=" + THEME, shadowOf(themes).getNextStartedActivity().getDataString());

        // an incomplete header empties the slider, and a complete one after it fills it again
        themes.setSlidingView(new HeaderSection());
        // A header with neither base URL nor items leaves no slides.
        assertEquals(0, slides.getAdapter().getCount());
        HeaderSection header = new HeaderSection();
        header.setBaseUrl(store.getBaseUrl());
        header.setHeader(new ArrayList<>(Collections.singletonList(new StoreItem("Blue"))));
        themes.setSlidingView(header);
        // One StoreItem with a base URL gives exactly one slide.
        assertEquals(1, slides.getAdapter().getCount());

        // with the store unreachable, the last answer it gave is shown
        store.stop();
        // Nulling the field keeps stop() from stopping the server a second time.
        store = null;
        ThemesActivity offline = openStore();
        // 5 is the theme tab's count seen while the server answered, so these tiles come from data
        // kept from that answer.
        waitFor(() -> shownTiles(offline) != null && shownTiles(offline).getAdapter().getItemCount() == 5);
    }

    @Test
    public void h2_wallpapersListsTheServersPicturesAndAPreviewSharesDownloadsAndSetsOne() throws Exception {
        // The Wallpapers submenu's own Wallpapers row starts the online list, whose request is
        // recorded on MainActivity.
        menu(R.string.wallpapers, R.string.wallpapers);
        ShadowActivity.IntentForResult online = shadowOf(main).getNextStartedActivityForResult();
        BackgroundSelection list = Robolectric.buildActivity(BackgroundSelection.class, online.intent).setup().get();
        GridView grid = list.findViewById(R.id.grid_view);
        // The stub wallpaper data holds four pictures.
        waitFor(() -> grid.getCount() == 4);
        // Position 2, the third picture, is the one served as images/wall_sky.png.
        grid.performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult picked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(wallpapers.getBaseUrl() + "images/wall_sky.png", picked.intent.getStringExtra(FullScreenViewActivity.TAG_SEL_IMAGE));
        FullScreenViewActivity preview = Robolectric.buildActivity(FullScreenViewActivity.class, picked.intent).setup().get();
        // The set-wallpaper button is waited for as the sign that the full-size picture has
        // loaded.
        waitFor(() -> preview.findViewById(R.id.llSetWallpaper).getVisibility() == View.VISIBLE);

        // Earlier starts are dropped so the share start is the next one recorded.
        shadowOf(preview).clearNextStartedActivities();
        preview.findViewById(R.id.llShare).performClick();
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        // The started intent is a chooser; the share intent it wraps is read from EXTRA_INTENT.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // read returns -1 only at end of stream, so a value of 0 or more shows the content Uri
        // opens to at least one byte.
        assertTrue(preview.getContentResolver().openInputStream(shared).read() >= 0);

        // the download asks for storage first
        preview.findViewById(R.id.llDownloadWallpaper).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(preview).getLastRequestedPermission();
        shadowOf(preview.getApplication()).grantPermissions(asked.requestedPermissions);
        // 0 is PackageManager.PERMISSION_GRANTED, one entry per requested permission.
        preview.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        // A broadcast is sent once the download has saved, so the first one recorded marks
        // completion.
        waitFor(() -> !shadowOf(preview.getApplication()).getBroadcastIntents().isEmpty());
        // The download goes to a folder named after the app inside the public Pictures directory,
        // which must then hold one file.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), main.getString(R.string.app_name));
        assertEquals(1, saved.list().length);

        preview.findViewById(R.id.llSetWallpaper).performClick();
        // The shadow WallpaperManager keeps the bitmap last set for FLAG_SYSTEM, so its width
        // shows the picture was applied.
        assertEquals(256, shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        // The preview's result is handed to the list, which finishes with RESULT_OK in turn.
        shadowOf(list).receiveResult(picked.intent, shadowOf(preview).getResultCode(), null);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    /** On Android 7 the shared wallpaper is a content Uri too; a download that cannot be saved says so and frees the screen. */
    @Test
    public void h2_aPreviewSharesAContentUriOnAndroid7AndADownloadThatCannotBeSavedSaysSo() throws Exception {
        menu(R.string.wallpapers, R.string.wallpapers);
        BackgroundSelection list = Robolectric.buildActivity(BackgroundSelection.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        GridView grid = list.findViewById(R.id.grid_view);
        waitFor(() -> grid.getCount() == 4);
        grid.performItemClick(null, 2, 2);
        FullScreenViewActivity preview = Robolectric.buildActivity(FullScreenViewActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> preview.findViewById(R.id.llSetWallpaper).getVisibility() == View.VISIBLE);

        shadowOf(preview).clearNextStartedActivities();
        // The real SDK level is saved so it can be put back once the share has started.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is set through reflection to make the share code
        // take its Android 7 path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N);
        preview.findViewById(R.id.llShare).performClick();
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // a file stands where the gallery folder goes, so the picture cannot be saved
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A plain file with the app folder's name blocks creating that folder, so saving the
        // picture must fail.
        assertTrue((pictures.isDirectory() || pictures.mkdirs()) && new File(pictures, main.getString(R.string.app_name)).createNewFile());
        // Granting storage in advance lets the download run without a permission prompt.
        shadowOf(preview.getApplication()).grantPermissions(MainActivity.STORAGE_PERMISSION);
        preview.findViewById(R.id.llDownloadWallpaper).performClick();
        // The dialog shown latest is the saving-progress dialog; it must close once the save
        // fails, freeing the screen.
        Dialog saving = ShadowDialog.getLatestDialog();
        assertTrue(saving.isShowing());
        waitFor(() -> !saving.isShowing());
        assertEquals(main.getString(R.string.msg_unknown_error), ShadowToast.getTextOfLatestToast());
    }

    /** Customize > Colors, taps swatch (-1: Default) and hands the result back; the desktop is rebuilt. */
    private void pickColour(int swatch) {
        menu(R.string.customize, R.string.colors);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AppConstants.COLORS_ACTIVITY, started.requestCode);
        ColorsActivity colours = Robolectric.buildActivity(ColorsActivity.class, started.intent).setup().get();
        // Idling lets the swatch grid create its children before one is tapped by index.
        ShadowLooper.idleMainLooper();
        GridView swatches = colours.findViewById(R.id.gv_colors);
        (swatch < 0 ? colours.findViewById(R.id.tv_default_color) : swatches.getChildAt(swatch)).performClick();
        // The pick finishes the colour screen at once.
        assertTrue(colours.isFinishing());
        // Handing the result back makes MainActivity recreate itself; the idle lets the recreation
        // finish.
        shadowOf(main).receiveResult(started.intent, shadowOf(colours).getResultCode(), null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // assertNotSame proves a new activity replaced the old one, and main is then switched to
        // it.
        assertNotSame(main, controller.get());
        main = controller.get();
    }

    private void assertColours(int taskbar, int startMenu) {
        // The taskbar's background is a ColorDrawable holding the chosen colour.
        assertEquals(taskbar, ((ColorDrawable) main.findViewById(R.id.taskbar).getBackground()).getColor());
        // The widget on the desktop has a GradientDrawable background that must carry the taskbar
        // colour too.
        assertEquals(taskbar, ((GradientDrawable) main.desktopView.findViewById(R.id.ll_bg).getBackground()).getColor().getDefaultColor());
        // The start menu exists only once opened, so it is opened before its background is read.
        main.findViewById(R.id.tb_start).performClick();
        assertEquals(startMenu, ((ColorDrawable) main.findViewById(R.id.ll_start_menu).getBackground()).getColor());
    }

    @Test
    public void h3_aSwatchRecoloursTaskbarStartMenuAndWidgetsAndDefaultRestoresThem() {
        // A launcher widget is added so ll_bg exists on the desktop.
        menu(R.string.add_widgets, R.string.launcher);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // a clock widget
        assertColours(0xFF000206, 0x77171717);   // before any pick, as Default gives them
        pickColour(3);
        assertColours(0xFFCA5010, 0xFFCA5010);   // R.array.colors[3]
        pickColour(-1);
        assertColours(0xFF000206, 0x77171717);
    }

    @Test
    public void h3_theDesktopRebuiltForAColourStopsTheIconLoadersOfTheOneBefore() throws Exception {
        // Loader threads already alive from other work are counted first, so only threads left by
        // the rebuilt desktops count against it.
        int before = MenusTest.iconLoaderThreads();
        pickColour(3);
        pickColour(-1);
        // Waits up to 100 rounds of about 20 ms for extra loader threads to end.
        for (int i = 0; i < 100 && MenusTest.iconLoaderThreads() > before; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(before >= MenusTest.iconLoaderThreads());
    }

    /** The theme package's resources: a magenta drawable for each icon it re-draws, listed in theme_icons. */
    private static class ThemePackage extends Resources {
        /**
         * The list order sets the ids: computer_this_pc is 0x7f7f0000, launcher_control_wifi
         * 0x7f7f0001, launcher_control_n_wifi 0x7f7f0002.
         */
        private static final List<String> ICONS = Arrays.asList("computer_this_pc", "launcher_control_wifi", "launcher_control_n_wifi");
        /**
         * One bitmap is shared by every icon this package returns.
         */
        private final Bitmap magenta = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);

        ThemePackage(Resources app) {
            super(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration());
            // Filling the bitmap with MAGENTA lets tests spot a themed icon by a single pixel.
            magenta.eraseColor(Color.MAGENTA);
        }

        @Override
        public int getIdentifier(String name, String type, String pkg) {
            // Any other package gets 0, which getIdentifier returns for a resource not found.
            if (!THEME.equals(pkg)) return 0;
            if (type.equals("array") && name.equals("theme_icons")) return 0x7f7f0100;
            return type.equals("drawable") && ICONS.contains(name) ? 0x7f7f0000 + ICONS.indexOf(name) : 0;
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) {
            // Shifting out the low byte matches 0x7f7f0000 through 0x7f7f00ff, for example
            // 0x7f7f0001 >> 8 gives 0x7f7f00; the array id 0x7f7f0100 gives 0x7f7f01 and falls
            // through.
            return id >> 8 == 0x7f7f00 ? new BitmapDrawable(this, magenta) : super.getDrawable(id, theme);
        }

        @Override
        public String[] getStringArray(int id) {
            return id == 0x7f7f0100 ? ICONS.toArray(new String[0]) : super.getStringArray(id);
        }
    }

    private int thisPcPixel() {
        for (DesktopItem cell : main.desktopView.mViews) {
            // Samples the This PC icon at half its width and a third of its height, for example
            // (24, 16) on a 48 by 48 icon.
            if (main.getString(R.string.this_pc).equals(cell.label)) return cell.icon.getPixel(cell.icon.getWidth() / 2, cell.icon.getHeight() / 3);
        }
        throw new AssertionError("no This PC");
    }

    @Test
    public void h4_aThemePackageThatNamesItselfReiconsDesktopAndActionCenterUntilDefault() throws Exception {
        PackageInfo theme = new PackageInfo();
        theme.packageName = THEME;
        theme.applicationInfo = new ApplicationInfo();
        theme.applicationInfo.packageName = THEME;
        // The fake package must be installed for the launcher to accept THEME as a theme.
        shadowOf(main.getPackageManager()).installPackage(theme);
        ShadowPackageManager.resources.put(THEME, new ThemePackage(main.getResources()));
        int ownIcon = thisPcPixel();
        assertNotEquals(Color.MAGENTA, ownIcon);

        // the theme app starts the launcher, which learns its name from the referrer
        Intent fromTheme = new Intent().putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + THEME));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, fromTheme).setup().get();
        // Ten seconds of looper time let the splash screen's delayed start of the main screen run.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The splash's started intent is delivered to the running MainActivity as a new intent,
        // not to a fresh one.
        controller.newIntent(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertFalse(AppPreferences2.getIsAppliedThemePurchased(main));   // no purchase answered: unpaid
        assertEquals(Color.MAGENTA, thisPcPixel());
        // Three icons, as many as theme_icons lists.
        assertEquals(3, main.themeAppIcons.size());
        main.findViewById(R.id.tb_action_center).performClick();
        // Index 1 of the compound drawables is the top one, where the Wi-Fi icon is drawn.
        Bitmap wifi = ((BitmapDrawable) ((TextView) main.findViewById(R.id.ac_wifi)).getCompoundDrawables()[1]).getBitmap();
        assertEquals(Color.MAGENTA, wifi.getPixel(wifi.getWidth() / 2, wifi.getHeight() / 2));

        // the store's Default tile brings back the launcher's own icons
        ThemesActivity themes = openStore();
        // Tile 0 of the theme tab is Default.
        tapTile(themes, 0);
        assertTrue(themes.isFinishing());
        // Handing the store's result back makes the desktop drop the theme icons.
        shadowOf(main).receiveResult(themes.getIntent(), shadowOf(themes).getResultCode(), null);
        assertEquals(ownIcon, thisPcPixel());
        assertTrue(main.themeInfo.isEmpty());
    }
}
