/*
 * Tests the taskbar of MainActivity under Robolectric: its colour and pinned app slots, the
 * contacts panel, the search panel and its recent-items grid. install() registers apps with both
 * the shadow package manager and the shadow LauncherApps, since the launcher reads both. A content
 * provider answers contact queries with fixed rows. Popups are driven by binding a fresh view
 * holder in the popup's option list and clicking it. Results are checked in the views, in the
 * recorded activity starts, and in RecentAppDao.
 */
package com.syvinor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.AppsListActivity;
import com.syvinor.studio.activity.ColorsActivity;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.db.RecentAppDao;
import com.syvinor.studio.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.desktop.model.DesktopItem;

/** The taskbar, its contacts and search panels and the recent items. */
// Legacy graphics (native graphics with the icon loaders' background decoding can abort the JVM),
// with Glyphs so that LauncherActivityInfo.getLabel() answers the label, not the package name.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = TaskbarTest.Glyphs.class)
public class TaskbarTest {
    /**
     * Kept so a test can pause and resume the activity it started.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** Legacy graphics has no fonts; here every character has a glyph, as on a device. */
    @Implements(Paint.class)
    public static class Glyphs extends ShadowPaint {
        @Implementation
        protected boolean hasGlyph(String text) { return true; }
    }

    /** Two contacts with a phone number, as the phone table of the contacts provider gives them. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * The query ignores uri, selection and order, so every query gets both rows and any
         * filtering must happen in the panel. The five values must match the projection's column
         * count, or MatrixCursor rejects the row.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"1", "Alice Smith", "5551001", "Alice", null});
            cursor.addRow(new Object[]{"2", "Bob Jones", "5552002", "Bob", null});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A launchable app as LauncherApps and the package manager list it, also answering extra (e.g. ACTION_DIAL). */
    private static void install(String pkg, String label, String extra) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        // addActivityIfNotPresent returns the ActivityInfo, which is edited and then written back
        // with addOrUpdateActivity.
        ActivityInfo info = shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        // The label is set on the application as well, so lookups by application info get it too.
        info.applicationInfo.nonLocalizedLabel = label;
        info.exported = true;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        if (extra != null) {
            IntentFilter more = new IntentFilter(extra);
            // Implicit intents such as ACTION_DIAL only resolve to activities whose filter has
            // CATEGORY_DEFAULT.
            more.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, more);
        }
        // LauncherActivityInfo has no public constructor, so reflection builds the internal info
        // with no incremental state for the current user. The shadow LauncherApps then lists it
        // like an installed app.
        Class<?> internal = Class.forName("android.content.pm.LauncherActivityInfoInternal");
        Object inner = internal.getConstructor(ActivityInfo.class, Class.forName("android.content.pm.IncrementalStatesInfo"), UserHandle.class)
                .newInstance(info, null, Process.myUserHandle());
        java.lang.reflect.Constructor<LauncherActivityInfo> make = LauncherActivityInfo.class.getDeclaredConstructor(Context.class, internal);
        make.setAccessible(true);
        shadowOf((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE)).addActivity(Process.myUserHandle(), make.newInstance(context, inner));
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Row pos of a list or grid, laid out in place so it has the list as its parent. */
    private static View row(AbsListView list, int pos) {
        // Measuring and laying out at an exact 600 by 1200 px creates the child views, so
        // getChildAt works for rows within that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        return list.getChildAt(pos);
    }

    /** Picks option pos of the popup the last long-press opened. */
    private static void popupOption(int pos) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView options = popup.getContentView().findViewById(R.id.rv_change_app_popup);
        // A fresh view holder of type 0, bound at pos, is clicked instead of a laid-out one, so
        // the popup list need not be laid out; this relies on binding being what attaches the
        // option's action.
        RecyclerView.ViewHolder holder = options.getAdapter().createViewHolder(options, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) options.getAdapter()).bindViewHolder(holder, pos);
        holder.itemView.performClick();
        idle();
    }

    /** Taps the bottom-right corner of the desktop grid. */
    private void tapDesktop() {
        View grid = main.desktopView;
        long now = SystemClock.uptimeMillis();
        // Down and up 5 px inside the bottom-right corner, 50 ms apart, form a tap there.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, grid.getWidth() - 5, grid.getHeight() - 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, grid.getWidth() - 5, grid.getHeight() - 5, 0));
        idle();
    }

    private String launchedClass() {
        // Consumes the next recorded start.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void taskbarTakesTheStoredColourAndItsPinnedAppsLaunchChangeAndUnpin() throws Exception {
        // The phone app also answers ACTION_DIAL, which lets the first start find and pin it.
        install("com.example.phone", "Phone", Intent.ACTION_DIAL);
        install("com.example.mail", "Mail", null);
        start();
        View taskbar = main.findViewById(R.id.taskbar);
        assertEquals(View.VISIBLE, taskbar.getVisibility());
        // Before any swatch is picked the taskbar has its default colour.
        assertEquals(Color.parseColor("#000206"), ((ColorDrawable) taskbar.getBackground()).getColor());

        // A swatch picked in ColorsActivity colours the taskbar when the desktop comes back.
        ColorsActivity colors = Robolectric.buildActivity(ColorsActivity.class).setup().get();
        GridView swatches = colors.findViewById(R.id.gv_colors);
        // getView builds swatch 3's view with its click handling; the click stores the colour.
        swatches.getAdapter().getView(3, null, swatches).performClick();
        controller.pause().resume();
        String swatch = main.getResources().getStringArray(R.array.colors)[3];
        // Entries of the colors array are stored without '#'.
        assertEquals(Color.parseColor("#" + swatch), ((ColorDrawable) taskbar.getBackground()).getColor());

        // The first start pinned the dialer; the other slots offer "+".
        LinearLayout apps = main.findViewById(R.id.tb_apps);
        // Three slots: the pinned dialer, then "+" text views for the empty ones.
        assertEquals(3, apps.getChildCount());
        assertEquals("Phone", apps.getChildAt(0).getContentDescription());
        assertTrue(apps.getChildAt(1) instanceof TextView);
        apps.getChildAt(0).performClick();
        assertEquals("com.example.phone.Main", launchedClass());

        // Change app: AppsListActivity picks Mail for the slot (result 12).
        apps.getChildAt(0).performLongClick();
        popupOption(0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AppsListActivity.class.getName(), pick.getComponent().getClassName());
        // The name is copied from the request and isTaskBar routes the result to the taskbar slot.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("name", pick.getStringExtra("name"))
                .putExtra("isTaskBar", true).putExtra("userId", "(none)://com.example.mail/com.example.mail.Main")
                .putExtra("pkg", "com.example.mail").putExtra("activity_info", "com.example.mail.Main").putExtra("isCurrentUser", true));
        assertEquals("Mail", apps.getChildAt(0).getContentDescription());
        apps.getChildAt(0).performClick();
        assertEquals("com.example.mail.Main", launchedClass());

        // Unpin leaves "+", which asks AppsListActivity for an app.
        apps.getChildAt(0).performLongClick();
        // Option 1 unpins, turning the slot back into "+".
        popupOption(1);
        assertTrue(apps.getChildAt(0) instanceof TextView);
        apps.getChildAt(0).performClick();
        assertTrue(shadowOf(main).getNextStartedActivityForResult().intent.getBooleanExtra("isTaskBar", false));
    }

    @Test
    public void contactsPanelAsksListsFiltersDialsAndAddsToTheDesktop() {
        // Registering under the contacts authority makes the panel's queries reach the Contacts
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        start();
        main.findViewById(R.id.tb_contacts).performClick();
        // The first tap asks for READ_CONTACTS and shows the permission notice.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_contacts_permission).getVisibility());
        shadowOf(main).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric does not call onRequestPermissionsResult itself, so it is called directly
        // with the activity's request code.
        main.onRequestPermissionsResult(AppConstants.CONTACT_PERMISSION_REQUEST, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});

        AbsListView list = main.findViewById(R.id.lv_contacts);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) main.findViewById(R.id.et_contact_search)).setText("JON");
        // Filtering completes asynchronously, so this polls up to 100 rounds of 10 ms and an idle;
        // if it never gets one row, the assertion after the loop fails.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
            SystemClock.sleep(10);
            idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The one row left dials its number as a tel: URI.
        assertEquals("tel:5552002", dial.getDataString());

        // Long-press: "Add to desktop" puts a contact icon on the grid and closes the panel.
        row(list, 0).performLongClick();
        // Option 1 of the contact popup adds it to the desktop.
        popupOption(1);
        assertEquals(View.GONE, main.findViewById(R.id.contacts_panel).getVisibility());
        // Rebuilding the grid makes the new icon appear in mViews.
        main.desktopView.refreshAppGrid();
        boolean onDesktop = false;
        for (DesktopItem item : main.desktopView.mViews) {
            // Any item with the contact's name and the ContactIcon type sets the flag.
            onDesktop |= "Bob Jones".equals(item.label) && "ContactIcon".equals(item.type);
        }
        assertTrue(onDesktop);
    }

    @Test
    public void searchFindsAnAppByPartOfItsNameOrGoesToTheWebAndADesktopTapClosesThePanels() throws Exception {
        // The package does not contain "mail", so finding it with "ail" shows the search matches
        // the label.
        install("com.example.post", "Mail", null);
        install("com.example.maps", "Maps", null);
        start();
        main.findViewById(R.id.tb_search).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_panel).getVisibility());
        ((EditText) main.findViewById(R.id.et_search)).setText("ail");
        AbsListView results = main.findViewById(R.id.lv_search_results);
        // "ail" matches Mail but not Maps.
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(row(results, 0), 0, 0);
        assertEquals("com.example.post.Main", launchedClass());
        assertEquals(View.GONE, main.findViewById(R.id.search_panel).getVisibility());

        main.findViewById(R.id.tb_search).performClick();
        ((EditText) main.findViewById(R.id.et_search)).setText("zzz");
        // No app matches, and the web option sends the typed text as the query.
        assertEquals(0, results.getAdapter().getCount());
        main.findViewById(R.id.tv_search_web).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        assertEquals("zzz", web.getStringExtra(SearchManager.QUERY));

        // A tap on the desktop closes an open panel.
        main.findViewById(R.id.tb_search).performClick();
        // A desktop tap closes either panel.
        tapDesktop();
        assertEquals(View.GONE, main.findViewById(R.id.search_panel).getVisibility());
        main.findViewById(R.id.tb_contacts).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.contacts_panel).getVisibility());
        tapDesktop();
        assertEquals(View.GONE, main.findViewById(R.id.contacts_panel).getVisibility());
    }

    /** Opens the app the search panel finds for text, which records it as recent. */
    private void openFromSearch(String text) {
        main.findViewById(R.id.tb_search).performClick();
        ((EditText) main.findViewById(R.id.et_search)).setText(text);
        AbsListView results = main.findViewById(R.id.lv_search_results);
        results.performItemClick(row(results, 0), 0, 0);
        // Consumes the launch so later reads of started activities see only new ones.
        shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void recentItemsListTheAppsOpenedAndTheirPopupOpensAndRemoves() throws Exception {
        install("com.example.mail", "Mail", null);
        start();
        openFromSearch("mail");

        main.findViewById(R.id.tb_search).performClick();
        // After one launch the recent grid in the search panel shows it.
        GridView recent = main.findViewById(R.id.gv_recent_apps);
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertEquals(1, recent.getAdapter().getCount());
        assertEquals("Mail", ((TextView) row(recent, 0).findViewById(R.id.tv_name)).getText().toString());
        // The long-click listener is called directly with a laid-out row.
        recent.getOnItemLongClickListener().onItemLongClick(recent, row(recent, 0), 0, 0);
        // Option 0 opens the app and closes the panel.
        popupOption(0);
        assertEquals("com.example.mail.Main", launchedClass());
        assertEquals(View.GONE, main.findViewById(R.id.search_panel).getVisibility());

        main.findViewById(R.id.tb_search).performClick();
        recent.getOnItemLongClickListener().onItemLongClick(recent, row(recent, 0), 0, 0);
        // Option 1 removes the item from the grid and from the table.
        popupOption(1);
        assertEquals(0, recent.getAdapter().getCount());
        assertEquals(0, new RecentAppDao().getAll().size());
    }

    @Test
    public void aRecentItemKeepsItsOwnIconWhenTheItemItsRowShowedBeforeWasStillLoading() throws Exception {
        install("com.example.mail", "Mail", null);
        install("com.google.android.googlequicksearchbox", "Google", null);
        start();
        openFromSearch("mail");
        main.findViewById(R.id.tb_search).performClick();
        GridView recent = main.findViewById(R.id.gv_recent_apps);
        // Twenty milliseconds lays the grid out but leaves Mail's icon load pending; the ImageView
        // is kept for later.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);   // laid out; Mail's icon is on its way
        ImageView icon = recent.getChildAt(0).findViewById(R.id.iv_icon);
        // The real-time sleep lets the icon finish decoding off the main thread, so its result is
        // waiting to be posted.
        Thread.sleep(300);   // it is read off the main thread meanwhile, and waits there to be shown
        main.findViewById(R.id.tb_search).performClick();   // closes the panel
        // Google, with an icon of the launcher's own, now heads the recent list.
        openFromSearch("google");   // Google, which has an icon of the launcher's own, comes first now
        main.findViewById(R.id.tb_search).performClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        assertEquals("Google", ((TextView) recent.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // The same ImageView now shows Google, so Mail's pending result arrives for a reused view.
        assertSame(icon, recent.getChildAt(0).findViewById(R.id.iv_icon));
        // For 500 ms of polling, Mail's late result must never replace the Google icon.
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(25);
            idle();
            assertEquals(R.drawable.google_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
