/*
 * Keeps a desktop panel in step with the battery: the constructor fills the views from the last
 * battery broadcast and then hands a receiver to WidgetSupport.listenWhileShown, which feeds later
 * broadcasts through updateBattery. The context must be a MainActivity, because the constructor
 * casts it to store itself there.
 */
package app.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.StudioUtils;

/**
 * Desktop battery panel: the charge in percent, a bar and whether it is charging. It follows the
 * system's battery broadcast and registers itself as the MainActivity's batteryWidget.
 */
public class BatteryWidget {
    private View viewContainer;
    private ImageView iv_battery;
    private TextView tv_battery_level;
    private TextView tv_battery_status;
    private ProgressBar pb_battery;

    /**
     * Each broadcast this receiver gets goes straight to updateBattery, so the sticky first read
     * and later updates share one code path.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBattery(intent);
        }
    };

    public BatteryWidget(Context context) {
        viewContainer = LayoutInflater.from(context).inflate(R.layout.battery_widget, null, false);
        WidgetSupport.paintBackground(context, viewContainer.findViewById(R.id.ll_bg));
        iv_battery = viewContainer.findViewById(R.id.iv_battery);
        tv_battery_level = viewContainer.findViewById(R.id.tv_battery_level);
        tv_battery_status = viewContainer.findViewById(R.id.tv_battery_status);
        pb_battery = viewContainer.findViewById(R.id.pb_battery);
        ((MainActivity) context).batteryWidget = this;

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The battery broadcast is sticky: the last one is returned at once.
        Intent lastState = context.registerReceiver(null, filter);
        if (lastState != null) {
            updateBattery(lastState);
        }
        WidgetSupport.listenWhileShown(context, viewContainer, batteryReceiver, filter);
    }

    public View getViewContainer() {
        return viewContainer;
    }

    /**
     * Shows a battery broadcast. One without a level is ignored.
     */
    public void updateBattery(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // A scale of 100 is assumed when the broadcast carries none.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level < 0) {
            return;
        }
        // The level is scaled to a percentage with integer division, e.g. level 45 of scale 50
        // gives 90 and level 1 of scale 3 gives 33. A scale of zero or below leaves the level as
        // it is.
        int percent = scale > 0 ? level * 100 / scale : level;
        tv_battery_level.setText(percent + "%");
        pb_battery.setProgress(percent);
        StudioUtils.showBatteryLevel(intent, iv_battery);

        // A missing status reads as -1 and a missing plug state as 0, which together show the
        // on-battery text.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Full is checked before charging. A plugged-in battery that is neither full nor charging
        // still gets the plugged text.
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            tv_battery_status.setText(R.string.battery_full);
        } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            tv_battery_status.setText(R.string.battery_charging);
        } else if (plugged != 0) {
            tv_battery_status.setText(R.string.battery_plugged);
        } else {
            tv_battery_status.setText(R.string.battery_on_battery);
        }
    }
}
