/*
 * Exercises the start menu of MainActivity under Robolectric. The tests register fake launchable
 * apps with the shadow package manager, start the activity, and open the menu from the taskbar or
 * with an upward fling. Rows and tiles are scrolled into view, clicked or long-pressed; popups are
 * read from the shadow application. Results are checked in the views, in the activity starts
 * Robolectric records, and in the DAO tables for recent, hidden, locked and start-menu apps. Apps
 * must be installed, and DAO or preference state written, before start() or before a menu opening
 * that reloads the list.
 */
package com.syvinor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.AppsListActivity;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.db.HiddenAppDao;
import com.syvinor.studio.db.LockedAppDao;
import com.syvinor.studio.db.RecentAppDao;
import com.syvinor.studio.db.RecentAppRecord;
import com.syvinor.studio.db.StartMenuAppDao;
import com.syvinor.studio.model2.WeatherInfo;
import com.syvinor.studio.util.AppPreferences2;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start menu's app list, letter grid, long-press popup and life-at-a-glance tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartMenuTest {
    /**
     * Shared by the shadow package manager, preferences and popup lookups.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private RecyclerView apps;

    /**
     * 300 ms covers the posted work after a click, such as a list rebind or a popup showing.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private void install(String... labels) {
        for (String label : labels) {
            // A label maps to package com.example.<label in lower case> with activity
            // com.example.Main, so "Maps" becomes com.example.maps.
            ComponentName component = new ComponentName("com.example." + label.toLowerCase(), "com.example.Main");
            // The non-localized label is the name the start menu lists.
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
            // Without a MAIN/LAUNCHER filter the activity would not be returned by the
            // launcher-activity query the menu is built from.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Only valid after start(), since each start() builds a new activity and view tree.
        apps = main.findViewById(R.id.rv_start_menu_apps);
    }

    /** Opens the start menu with the taskbar's start button. */
    private void openStart() {
        main.findViewById(R.id.tb_start).performClick();
        idle();
        // Fails at once if the button did not open the panel, rather than later with a missing
        // row.
        assertEquals(View.VISIBLE, main.findViewById(R.id.start_menu_panel).getVisibility());
    }

    /** The start menu list as shown, row by row: letter headers and app names. */
    private List<String> rows() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < apps.getAdapter().getItemCount(); i++) {
            View row = rowAt(apps, i);
            TextView text = row.findViewById(R.id.tv_app_name);
            // Header rows have no tv_app_name, so their section letter is read instead.
            shown.add((text != null ? text : (TextView) row.findViewById(R.id.list_item_section_text)).getText().toString());
        }
        return shown;
    }

    /** The row at position of list, scrolled into view. */
    private View rowAt(RecyclerView list, int position) {
        // A RecyclerView only holds views for laid-out positions; scrolling and idling first keeps
        // findViewHolderForAdapterPosition from returning null.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(String label) {
        // The label must be in the list as shown; rows() re-reads every row each call.
        return rowAt(apps, rows().indexOf(label));
    }

    private View tile(int position) {
        return rowAt(main.findViewById(R.id.rv_life_at_glance), position);
    }

    /** Holds a finger on view until its long press runs, then lifts it: the popup stays and nothing starts. */
    private void hold(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View screen = main.getWindow().getDecorView();
        // Earlier starts are cleared so the null check below sees only this gesture.
        shadowOf(main).clearNextStartedActivities();
        long down = SystemClock.uptimeMillis();
        // The touch goes 5 px inside the view's top-left corner through the decor view, as a real
        // finger would.
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // A one-second hold passes the long-press timeout, so the popup opens before the finger
        // lifts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        idle();
        // The lift after a long press must not count as a tap: the popup stays, no app starts and
        // the menu stays open.
        assertTrue(shadowOf(context).getLatestPopupWindow().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, main.findViewById(R.id.start_menu_panel).getVisibility());
    }

    /** Taps an option of the latest popup's list. */
    private void popupOption(int listId, int option) {
        // The idle lets the popup lay out its options before one is looked up.
        idle();
        RecyclerView options = shadowOf(context).getLatestPopupWindow().getContentView().findViewById(listId);
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
        idle();
    }

    private void enterPin(String pin) {
        // The PIN prompt is the latest alert dialog; it must already be showing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_pin)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private boolean badge(String label, int id) {
        // A badge is an icon view that is visible, not merely present.
        return row(label).findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void d1_anUpFlingShowsTheAppsAndATapLaunchesOneAndRecordsIt() {
        install("Mail", "Maps");
        start();
        View desktop = main.desktopView;
        long down = SystemClock.uptimeMillis();
        float x = desktop.getWidth() / 2f, y = desktop.getHeight() / 2f;
        // Each step is {action, time offset, distance}, with half of the distance applied: the
        // finger moves up 500 px at 10 ms and 1000 px at 20 ms, a fast upward fling.
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 0, 0}, {MotionEvent.ACTION_MOVE, 10, -1000}, {MotionEvent.ACTION_UP, 20, -2000}}) {
            MotionEvent event = MotionEvent.obtain(down, down + (long) step[1], (int) step[0], x, y + step[2] / 2, 0);
            desktop.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.start_menu_panel).getVisibility());
        // The launcher itself is also a launchable app, so it is listed under C; each letter
        // header precedes its apps.
        assertEquals(Arrays.asList("C", "Computer Launcher", "M", "Mail", "Maps"), rows());

        row("Maps").performClick();
        Intent launched = shadowOf(main).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.maps", "com.example.Main"), launched.getComponent());
        // Launching an app closes the start menu.
        assertEquals(View.GONE, main.findViewById(R.id.start_menu_panel).getVisibility());
        // The newest recent app is first.
        RecentAppRecord recent = new RecentAppDao().getAll().get(0);
        assertEquals("com.example.maps", recent.pkg);
        assertTrue(recent.isApp);

        // A locked app asks for the PIN and starts once it is given.
        AppPreferences2.setAppPin(context, "1234");
        // The boolean marks an app of the current user, as in the sorting test below.
        new LockedAppDao().save("Mail", "com.example.mail", true);
        openStart();
        row("Mail").performClick();
        // A locked app starts nothing until its PIN is given.
        assertNull(shadowOf(main).getNextStartedActivity());
        enterPin("1234");
        assertEquals("com.example.mail", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("com.example.mail", new RecentAppDao().getAll().get(0).pkg);
    }

    @Test
    public void d2_aLetterOfTheLetterGridScrollsToItsApps() {
        // These labels leave gaps in the alphabet, such as I, so some letters of the grid must be
        // disabled.
        install("Alarm", "Books", "Clock", "Drive", "Email", "Files", "Gallery", "Health", "Jazz", "Keep", "Notes",
                "Office", "Photos", "Radio", "Store", "Tasks", "Voice", "Wallet", "Zoom");
        start();
        openStart();
        // Position 0 is a header row; tapping it opens the letter grid.
        rowAt(apps, 0).performClick();
        GridView letters = main.findViewById(R.id.gv_start_menu_letters);
        assertEquals(View.VISIBLE, letters.getVisibility());
        // The grid lists "#" then A to Z, so G is at index 7 and index 9 is I.
        int g = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('G');
        assertFalse(letters.getAdapter().isEnabled(g + 2));   // no app starts with I
        // Choosing a letter hides the grid and scrolls the list until that letter's header is the
        // first visible row.
        letters.performItemClick(null, g, g);
        idle();
        assertEquals(View.GONE, letters.getVisibility());
        int first = ((LinearLayoutManager) apps.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals("G", ((TextView) apps.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.list_item_section_text)).getText().toString());
    }

    @Test
    public void d3_theLongPressPopupShowsShortcutsAndPinsHidesAndLocksAnApp() {
        install("Mail", "Maps");
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // The builder takes its package from context, so the shortcut belongs to the launcher's
        // own package; that is why the launcher's row is long-pressed.
        shadowOf(launcherApps).addDynamicShortcut(new ShortcutInfo.Builder(context, "window").setShortLabel("New window").setIntent(new Intent(Intent.ACTION_MAIN)).build());
        start();
        openStart();
        // An app's shortcuts head its popup.
        row("Computer Launcher").performLongClick();
        idle();
        RecyclerView shortcuts = shadowOf(context).getLatestPopupWindow().getContentView().findViewById(R.id.rv_app_shortcut);
        assertEquals("New window", ((TextView) shortcuts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvLabel)).getText().toString());
        // Dismissed so the popup helpers afterwards find the next popup, not this one.
        shadowOf(context).getLatestPopupWindow().dismiss();
        hold(row("Mail"));
        // Option 0 pins Mail as a start tile; its record is at index 3, after the three tiles that
        // exist from the start.
        popupOption(R.id.rv_app_long_click_options, 0);
        assertEquals("Mail", new StartMenuAppDao().getAll().get(3).name);
        row("Mail").performLongClick();
        popupOption(R.id.rv_app_long_click_options, 1);
        assertEquals(1, app.database.DesktopItem.getItemByLabel("Mail", "Desktop").size());
        row("Mail").performLongClick();
        // Option 4 opens the system app-details screen for the package.
        popupOption(R.id.rv_app_long_click_options, 4);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.mail", info.getDataString());

        // Locking needs a PIN first; then the badge shows and the app goes into Locked Apps.
        row("Mail").performLongClick();
        // Option 3 locks; without a stored PIN it only shows a toast and locks nothing.
        popupOption(R.id.rv_app_long_click_options, 3);
        assertEquals(context.getString(R.string.sm_set_pin_first), ShadowToast.getTextOfLatestToast());
        AppPreferences2.setAppPin(context, "1234");
        row("Mail").performLongClick();
        popupOption(R.id.rv_app_long_click_options, 3);
        assertTrue(badge("Mail", R.id.iv_locked_icon));
        assertTrue(new StartMenuAppDao().getAll().get(3).isLocked);
        // A locked app is also filed in the Locked Apps folder.
        assertEquals(1, app.database.DesktopItem.getFolderItems(context.getString(R.string.locked_apps)).size());
        // Unlocking asks the PIN.
        row("Mail").performLongClick();
        popupOption(R.id.rv_app_long_click_options, 3);
        // Unlocking needs the PIN, and it removes the app from the locked table and from the
        // folder.
        enterPin("1234");
        assertFalse(badge("Mail", R.id.iv_locked_icon));
        assertTrue(new LockedAppDao().getAll().isEmpty());
        assertEquals(0, app.database.DesktopItem.getFolderItems(context.getString(R.string.locked_apps)).size());

        // A hidden app leaves the list.
        row("Maps").performLongClick();
        // Option 2 hides the app; with the hidden apps not shown, Maps leaves the list.
        popupOption(R.id.rv_app_long_click_options, 2);
        assertEquals(Arrays.asList("C", "Computer Launcher", "M", "Mail"), rows());
        assertEquals(1, new HiddenAppDao().getAll().size());
    }

    @Test
    public void d4_theTilesShowTheDateAndWeatherAndAreAddedChangedAndRemoved() {
        install("Mail", "Maps");
        WeatherInfo weather = new WeatherInfo();
        weather.setLocation("Oslo");
        weather.setTemprature("300");
        weather.setWeatherConditiongString("Clear");
        weather.setWeatherIcon("01d");
        // Weather is saved before start() so the tile reads it on its first bind.
        StudioUtils.SaveWeather(context, weather);
        start();
        openStart();
        // The date tile shows today's day of the month.
        assertEquals(new SimpleDateFormat("dd").format(new Date()), ((TextView) tile(1).findViewById(R.id.tv_date)).getText().toString());
        // The stored 300 must show as 27°C: 300 − 273.15 = 26.85, rounded.
        assertEquals("27°C", ((TextView) tile(2).findViewById(R.id.tv_temp)).getText().toString());
        assertEquals("Oslo", ((TextView) tile(2).findViewById(R.id.tv_weather_loc)).getText().toString());
        // Tile 3 opens the still-image camera.
        tile(3).performClick();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(main).getNextStartedActivity().getAction());

        openStart();
        // The add button asks for an app with position −1, and the pick becomes a new tile after
        // tiles 0 to 3.
        tile(0).findViewById(R.id.iv_add_apps).performClick();
        pickApp("Mail", -1);
        assertEquals("Mail", ((TextView) tile(4).findViewById(R.id.tv_app_name)).getText().toString());
        tile(4).performClick();
        assertEquals("com.example.mail", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        openStart();
        hold(tile(4));
        // Option 0 replaces the app. A tile sits one position after its record, so tile 4 is asked
        // for with position 3 and Maps lands at record index 3.
        popupOption(R.id.rv_change_app_popup, 0);
        pickApp("Maps", 3);
        assertEquals("Maps", new StartMenuAppDao().getAll().get(3).name);
        // Option 1 removes the tile; removing tile 1 deletes its record and leaves the three names
        // below.
        tile(1).performLongClick();
        popupOption(R.id.rv_change_app_popup, 1);
        List<String> left = new ArrayList<>();
        for (com.syvinor.studio.db.StartMenuAppRecord record : new StartMenuAppDao().getAll()) left.add(record.name);
        assertEquals(Arrays.asList("Weather", "Camera", "Maps"), left);
    }

    /** Checks the app asked AppsListActivity for result 49 and answers with the app AppsListActivity would return. */
    private void pickApp(String label, int position) {
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The request code and class show the tile asked the app picker, and the position extra
        // shows which slot the pick is for.
        assertEquals(49, asked.requestCode);
        assertEquals(AppsListActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(position, asked.intent.getIntExtra("position", -1));
        String pkg = "com.example." + label.toLowerCase();
        // The extras are what the start menu reads from a pick; userId joins package and activity
        // class in the form these tests use.
        Intent data = new Intent().putExtra("userId", "(none)://" + pkg + "/com.example.Main").putExtra("position", position)
                .putExtra("name", label).putExtra("pkg", pkg).putExtra("activity_info", "com.example.Main")
                .putExtra("isLocked", false).putExtra("isCurrentUser", true);
        // Delivered for the same intent that was recorded, so the activity's result handler runs
        // as after a real pick.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void theListIsSortedUnderLettersWithHashFirstAndFiltersHiddenAndMarksLockedApps() {
        install("beta", "Alarm", "1Password", "Mail", "maps", "Notes");
        new HiddenAppDao().save("Notes", "com.example.notes", true);
        // Saved with false, so it must stay listed, since a hidden record for another profile does
        // not hide the current user's app.
        new HiddenAppDao().save("beta", "com.example.beta", false);   // another profile's app
        new LockedAppDao().save("Mail", "com.example.mail", true);
        start();
        openStart();
        // Sorting ignores case, so beta is under B and maps follows Mail; names starting with a
        // digit go under "#", which comes first. Notes is hidden.
        assertEquals(Arrays.asList("#", "1Password", "A", "Alarm", "B", "beta", "C", "Computer Launcher", "M", "Mail", "maps"), rows());
        assertTrue(badge("Mail", R.id.iv_locked_icon));
        assertFalse(badge("maps", R.id.iv_locked_icon));

        AppPreferences2.setShowHiddenApps(context, true);
        // Opening the menu reloads the list, so it is closed and reopened after the preference
        // changes.
        main.findViewById(R.id.tb_start).performClick();   // closes; opening reloads the list
        openStart();
        assertTrue(rows().contains("Notes"));
        assertTrue(badge("Notes", R.id.iv_hidden_icon));
        assertFalse(badge("beta", R.id.iv_hidden_icon));
        row("Notes").performLongClick();
        // On a hidden app option 2 unhides it; the table still holds the other-profile record, so
        // its size is 1.
        popupOption(R.id.rv_app_long_click_options, 2);   // now "Unhide app"
        assertFalse(badge("Notes", R.id.iv_hidden_icon));
        assertEquals(1, new HiddenAppDao().getAll().size());
    }

    @Test
    public void recentAppsKeepTheNewestTenOncePerAppWhileEnabled() {
        String[] labels = {"A0", "A1", "A2", "A3", "A4", "A5", "A6", "A7", "A8", "A9", "B0"};
        install(labels);
        start();
        // Eleven launches in order; the list keeps ten, so A0 drops out.
        for (String label : labels) {
            openStart();
            row(label).performClick();
        }
        openStart();
        // Launching A5 again moves it to the front without a second copy: A5, B0, A9, A8, A7, A6,
        // A4, A3, A2, A1, so index 9 is A1.
        row("A5").performClick();
        List<RecentAppRecord> recent = new RecentAppDao().getAll();
        assertEquals(10, recent.size());
        assertEquals("A5", recent.get(0).name);
        assertEquals("B0", recent.get(1).name);
        assertEquals("A1", recent.get(9).name);

        // With recent apps disabled, a launch leaves the list unchanged.
        AppPreferences2.setRecentAppsEnabled(context, false);
        openStart();
        row("A0").performClick();
        assertEquals("A5", new RecentAppDao().getAll().get(0).name);
        assertEquals(10, new RecentAppDao().getAll().size());
    }
}
