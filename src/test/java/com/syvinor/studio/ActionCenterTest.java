/*
 * Robolectric tests that start MainActivity on a 360x640 dp screen and drive the action center.
 * One test posts notifications straight into NotificationService, opens the panel with the taskbar
 * button, and checks the rows, a click and both clear actions against the service's active list.
 * The other flips the quick tiles and checks the system state and each tile's icon, then the
 * airplane tile and the battery icon, which follow broadcasts. setUp sends the battery broadcast
 * before building the activity, and the tests depend on that order.
 */
package com.syvinor.studio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.notifications.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The action center's notifications and quick toggles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActionCenterTest {
    private Application context;
    private MainActivity main;

    /**
     * The sticky battery broadcast goes out before the activity is built, so a receiver registered
     * at startup gets level 30 right away. The looper then idles one second so that startup work
     * posted to it has run.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the battery level the system keeps as a sticky broadcast
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Tiles carry their icon as the top compound drawable (index 1 of left, top, right, bottom).
     * The shadow gives the resource id it was made from, so asserts can compare it with R.drawable
     * ids.
     */
    private static int icon(TextView tile) {
        return shadowOf(tile.getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /**
     * Posts one notification as the system would and returns it. The content intent's action ends
     * in the id, so a click can be traced to its row: id 2 gives "com.example.OPEN2".
     */
    private StatusBarNotification post(NotificationService service, int id, String title, String text) {
        PendingIntent open = PendingIntent.getActivity(context, id, new Intent("com.example.OPEN" + id), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, "chat").setSmallIcon(R.drawable.android_icon)
                .setContentTitle(title).setContentText(text).setContentIntent(open).build();
        StatusBarNotification sbn = new StatusBarNotification(context.getPackageName(), context.getPackageName(), id, null,
                Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());
        // The notification is added to the shadow's active list first, so getActiveNotifications
        // agrees with what the posted callback saw.
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        // Moves the main looper clock on by 1.1 s, so that work posted with a shorter delay has
        // run before the caller asserts.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return sbn;
    }

    /**
     * In a test the list is never laid out by a window. Measuring and laying it out at exactly
     * 600x1200 px makes the adapter create its row views. With no scrolling, child index pos is
     * adapter position pos.
     */
    private static View row(ListView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        return list.getChildAt(pos);
    }

    /**
     * Two notifications and a repost of Bob must give two rows, not three. Row 0 must be Bob, the
     * newest.
     */
    @Test
    public void postedNotificationsShowOpenAndClear() {
        NotificationService service = Robolectric.setupService(NotificationService.class);
        post(service, 1, "Ann", "Lunch at noon?");
        StatusBarNotification bob = post(service, 2, "Bob", "Call me");
        service.onNotificationPosted(bob);   // a repost replaces its row
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        main.findViewById(R.id.tb_action_center).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.action_center_panel).getVisibility());
        ListView list = main.findViewById(R.id.lv_notifications);
        assertEquals(2, list.getAdapter().getCount());
        View newest = row(list, 0);
        assertEquals("Bob", ((TextView) newest.findViewById(R.id.tv_noti_title)).getText().toString());
        assertEquals("Call me", ((TextView) newest.findViewById(R.id.tv_noti_text)).getText().toString());

        // A row click must send the notification's content intent, which the application shadow
        // records as a started activity, and it must also close the panel.
        newest.performClick();
        assertEquals("com.example.OPEN2", shadowOf(context).getNextStartedActivity().getAction());
        assertEquals(View.GONE, main.findViewById(R.id.action_center_panel).getVisibility());

        // Clear dismisses it in the posting app too; Clear all takes the rest.
        main.findViewById(R.id.tb_action_center).performClick();
        // Clearing row 0 (Bob) must leave one row, and the service's active list must keep only id
        // 1, so the clear also reached the service. Clear all must empty both lists and show the
        // empty label.
        row(list, 0).findViewById(R.id.tv_noti_clear).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals(1, service.getActiveNotifications()[0].getId());
        main.findViewById(R.id.tv_clear_all_notifications).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, service.getActiveNotifications().length);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_no_notifications).getVisibility());
    }

    /**
     * Each toggle reads the state first and expects the opposite after one click, so the test does
     * not depend on the shadow's start state. The icon after the click is white when the feature
     * is now on and black when it is now off.
     */
    @Test
    public void togglesSwitchTheStateAndTheirIconAndTheBatteryFollowsItsBroadcast() {
        main.findViewById(R.id.tb_action_center).performClick();
        WifiManager wifi = (WifiManager) context.getSystemService(WifiManager.class);
        boolean wasOn = wifi.isWifiEnabled();
        TextView wifiTile = main.findViewById(R.id.ac_wifi);
        wifiTile.performClick();
        assertEquals(!wasOn, wifi.isWifiEnabled());
        assertEquals(wasOn ? R.drawable.wifi_black : R.drawable.wifi_white, icon(wifiTile));

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        wasOn = bluetooth.isEnabled();
        TextView bluetoothTile = main.findViewById(R.id.ac_bluetooth);
        bluetoothTile.performClick();
        assertEquals(!wasOn, bluetooth.isEnabled());
        assertEquals(wasOn ? R.drawable.bluetooth_black : R.drawable.bluetooth_white, icon(bluetoothTile));

        // The ringer is first forced to normal, so one click must give silent, the mute_black icon
        // and the mute label.
        AudioManager audio = context.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        TextView sound = main.findViewById(R.id.ac_sound);
        sound.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(R.drawable.mute_black, icon(sound));
        assertEquals(main.getString(R.string.mute), sound.getText().toString());

        // Airplane mode is switched in the settings screen; the tile follows the setting.
        TextView airplane = main.findViewById(R.id.ac_airplane);
        // The tile starts black with airplane mode off. A click only opens the system screen, so
        // the test writes the setting and sends the change broadcast itself, and the tile must
        // then turn white.
        assertEquals(R.drawable.airplane_black, icon(airplane));
        airplane.performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        context.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.airplane_white, icon(airplane));

        // Level 30 from setUp gives normal_02. A new sticky broadcast with level 95 must switch
        // the icon to full.
        ImageView battery = main.findViewById(R.id.tb_tray_battery);
        assertEquals(R.drawable.normal_02, shadowOf(battery.getDrawable()).getCreatedFromResId());
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 95));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.full, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }
}
