/*
 * Drives MainActivity under Robolectric to check the launcher settings screen, the PIN screen it
 * opens and the remove-ads offer shown on the way to themes. Helpers synthesise flings, taps and
 * long presses on the DesktopView. They then read the activity starts Robolectric records instead
 * of running them, and build the next activity from the recorded intent when a test has to go into
 * it. Settings reach the desktop only once closeSettings hands MainActivity its result.
 * MainActivity.isAdRemoved and the paid answer set through BillingStandIn are static and outlive
 * an activity, so reset() restores both after every test.
 */
package com.syvinor.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.HideAppSetPin;
import com.syvinor.studio.activity.LauncherSettingsActivity;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.activity.ThemesActivity;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.billing.BillingStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import desktop.CustomViews.DesktopView;

/** Launcher settings, the app PIN, ads and the remove-ads offer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsAdsTest {
    /**
     * Rebuilt by start() before each test and replaced in adsGoOnlyAfterAPaidPurchase; every
     * helper reads the current instance.
     */
    private MainActivity main;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume. The one-second idle runs
        // posted layout and loading work, so the desktop has a size before any touch event uses
        // getWidth() or getHeight().
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @After
    public void reset() {
        // Static fields survive between tests in the same JVM, so a purchase in one test would
        // otherwise remove ads in the next.
        MainActivity.isAdRemoved = false;
        BillingStandIn.setTestAnswerPaid(false);
    }

    @Test
    public void settingsOpenFromFlingMenuAndIcon() {
        // Direction 1 is a rightward swipe along the bottom of the desktop; with gestures enabled
        // it opens settings for a result.
        fling(main.desktopView, 1);
        assertSettingsStarted();
        // Row 5 of the desktop menu is the settings entry; each assertSettingsStarted consumes one
        // recorded start, so the three routes are checked separately.
        desktopMenuRow(5).performClick();
        assertSettingsStarted();
        String label = main.getString(R.string.launcher_settings);
        // A SystemIcon item carrying LAUNCHER_SETTINGS_PKG is the desktop's settings shortcut;
        // addShortcut returns false if it could not place it.
        assertTrue(main.addShortcut(new app.desktop.model.DesktopItem(label, "SystemIcon", "widget_setting", AppConstants.LAUNCHER_SETTINGS_PKG)));
        for (app.desktop.model.DesktopItem icon : main.desktopView.mViews) {
            // xP and yP are an icon's top-left corner, so adding half of mViewSize taps its
            // centre: with xP 0 and mViewSize 80 the tap lands at x 40.
            if (label.equals(icon.label)) tap(main.desktopView, icon.xP + main.desktopView.mViewSize / 2f, icon.yP + main.desktopView.mViewSize / 2f);
        }
        assertSettingsStarted();
    }

    @Test
    public void settingsTakeEffect() {
        DesktopView desktop = main.desktopView;
        // Captured before the change so the assertions below can compare against the old grid and
        // the old position of the second icon.
        int cells = desktop.totalGridSize;
        int secondIconY = desktop.mViews.get(1).yP;
        ActivityController<LauncherSettingsActivity> settings = openSettings();
        ListPreference grid = fragment(settings).findPreference("grid_size");
        // Mirrors what the preference UI does: the change listener runs first and the value is
        // stored only if it accepts "2".
        if (grid.callChangeListener("2")) grid.setValue("2");
        // The assertions below expect these clicks to turn gestures off and the showing of hidden
        // apps on.
        fragment(settings).findPreference("isGestureEnabled").performClick();
        fragment(settings).findPreference("isShowHiddenApp").performClick();
        closeSettings(settings);

        // A larger cell count and a second icon moved up both show the grid now has smaller cells;
        // mViews holds one entry per cell, empty ones included.
        assertTrue(desktop.totalGridSize > cells);
        assertTrue(desktop.mViews.get(1).yP < secondIconY);
        assertEquals(desktop.totalGridSize, desktop.mViews.size());
        // The refresh flag is cleared once the desktop has rebuilt its grid, so it cannot trigger
        // a second rebuild.
        assertFalse(AppPreferences2.getRefreshGrid(main));
        assertTrue(AppPreferences2.getShowHiddenApps(main));
        fling(desktop, 1);
        // With gestures off the same fling that opened settings earlier must start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pinIsSetThenChangedFromSettings() {
        ActivityController<LauncherSettingsActivity> settings = openSettings();
        // On first use the PIN entry opens the SET_PIN screen, which has no old-PIN field, hence
        // the null.
        enterPin(settings, AppConstants.SET_PIN, null, "1234");
        assertEquals("1234", AppPreferences2.getAppPin(main));
        // Pausing and resuming lets the fragment re-read the stored PIN and retitle its entry to
        // "change PIN".
        settings.pause().resume();
        assertEquals(main.getString(R.string.settings_change_pin), fragment(settings).findPreference("app_pin_screen").getTitle().toString());
        // A wrong old PIN must leave the screen open and show the toast below, with the stored PIN
        // unchanged until the next call.
        HideAppSetPin wrongOld = enterPin(settings, AppConstants.CHANGE_PIN, "9999", "5678");
        assertFalse(wrongOld.isFinishing());
        assertEquals("Incorrect old Pin", ShadowToast.getTextOfLatestToast());
        enterPin(settings, AppConstants.CHANGE_PIN, "1234", "5678");
        assertEquals("5678", AppPreferences2.getAppPin(main));
    }

    @Test
    public void themesOfferRemovalThatAnswersUnpaidUntilNeverAgain() {
        ViewGroup banner = main.findViewById(R.id.banner_container);
        // No ad is loaded into the banner container at start.
        assertEquals(0, banner.getChildCount());
        AlertDialog offer = openThemes();
        // The paid answer is false here, so accepting the offer must neither remove ads, nor
        // record the purchase, nor show the success toast.
        press(offer, DialogInterface.BUTTON_POSITIVE);
        assertFalse(MainActivity.isAdRemoved);
        assertFalse(BillingStandIn.isPurchased("no_ads"));
        assertNotEquals(main.getString(R.string.remove_ads_done), ShadowToast.getTextOfLatestToast());

        offer = openThemes();
        // An unpaid attempt does not suppress the offer; it appears again on the next visit.
        assertTrue(offer.isShowing());
        // The neutral button stops the offer, so the next visit shows no new dialog and the latest
        // dialog is still this one.
        press(offer, DialogInterface.BUTTON_NEUTRAL);
        openThemes();
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adsGoOnlyAfterAPaidPurchase() {
        // Set before building a new activity to show that a fresh MainActivity clears the flag, so
        // ad removal comes only from the purchase path below.
        MainActivity.isAdRemoved = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(MainActivity.isAdRemoved);

        // With the paid answer true the positive button sets isAdRemoved.
        BillingStandIn.setTestAnswerPaid(true);
        press(openThemes(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainActivity.isAdRemoved);
        Dialog last = ShadowDialog.getLatestDialog();
        // After removal, opening themes must not show the offer again; an unchanged latest dialog
        // proves it.
        openThemes();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the click handlers and callbacks the button posts, so the assertions see their
        // effects.
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View view, float x, float y) {
        // Down and up at the same point 50 ms apart is a tap, not a long press; the 500 ms idle
        // lets the posted click and any activity start run.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private void fling(View view, int direction) {
        long t = SystemClock.uptimeMillis();
        // The swipe starts 200 px left of centre for direction 1, 50 px above the bottom. On a 720
        // px wide view it runs from 160 to 560.
        float x = view.getWidth() / 2f - direction * 200, y = view.getHeight() - 50;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of 100 px, 10 ms apart, then the up 400 px from the start at 50 ms give 8000
        // px/s, fast enough to count as a fling.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + direction * i * 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + direction * 400, y, 0));
    }

    /** Long-presses an empty spot of the desktop and returns that row of the desktop menu. */
    private View desktopMenuRow(int row) {
        DesktopView desktop = main.desktopView;
        long t = SystemClock.uptimeMillis();
        // The down is sent without an up, so the long click that follows acts at this corner, 20
        // px in from the bottom-right edges.
        desktop.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, desktop.getWidth() - 20, desktop.getHeight() - 20, 0));
        desktop.performLongClick();
        // Menu rows carry their index as an Integer tag.
        return desktop.findViewWithTag(row);
    }

    private void assertSettingsStarted() {
        // Consumes the recorded start, so each call checks the next start and fails if none was
        // recorded.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LauncherSettingsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(AppConstants.LAUNCHER_SETTINGS_ACTIVITY, started.requestCode);
    }

    private ActivityController<LauncherSettingsActivity> openSettings() {
        fling(main.desktopView, 1);
        // peek leaves the intent recorded, because closeSettings must take the same intent to
        // deliver the result for it.
        return Robolectric.buildActivity(LauncherSettingsActivity.class, shadowOf(main).peekNextStartedActivity()).setup();
    }

    private void closeSettings(ActivityController<LauncherSettingsActivity> settings) {
        // Closes settings as the up button would; MainActivity then gets RESULT_CANCELED for the
        // recorded request and reapplies the settings. The one-second idle lets it rebuild the
        // desktop.
        settings.get().onSupportNavigateUp();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static PreferenceFragmentCompat fragment(ActivityController<LauncherSettingsActivity> settings) {
        // The settings fragment is placed straight into android.R.id.content.
        return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the PIN entry of the settings screen and fills in the screen it starts. */
    private static HideAppSetPin enterPin(ActivityController<LauncherSettingsActivity> settings, String screen, String oldPin, String pin) {
        fragment(settings).findPreference("app_pin_screen").performClick();
        // The screen extra tells the PIN screen whether to set a new PIN or change one.
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(screen, intent.getStringExtra("screen"));
        HideAppSetPin pinScreen = Robolectric.buildActivity(HideAppSetPin.class, intent).setup().get();
        // Only the change screen has the old-PIN field.
        if (oldPin != null) ((EditText) pinScreen.findViewById(R.id.et_enter_old_pin)).setText(oldPin);
        ((EditText) pinScreen.findViewById(R.id.et_enter_pin)).setText(pin);
        ((EditText) pinScreen.findViewById(R.id.et_confirm_pin)).setText(pin);
        pinScreen.findViewById(R.id.doneBtn).performClick();
        return pinScreen;
    }

    /** Desktop menu > Customize > Themes; returns the latest dialog then. */
    private AlertDialog openThemes() {
        // Row 0 of the desktop menu opens Customize; tag 0 of that menu is Themes.
        desktopMenuRow(0).performClick();
        main.desktopView.customizeMenu.getMenu().findViewWithTag(0).performClick();
        // ThemesActivity is only recorded; the remove-ads offer is a dialog MainActivity shows
        // itself, after the idle.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ThemesActivity.class.getName(), started.intent.getComponent().getClassName());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // If no new dialog appeared this returns the previous one, which is why the tests compare
        // with assertSame.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
