/*
 * Shows the device's memory figures from ActivityManager.MemoryInfo in a desktop panel, and
 * releases memory in the background when asked. The constructor builds the views and wires the
 * Boost button. It also fills the figures once and hands tickReceiver to
 * WidgetSupport.listenWhileShown, so updateRam runs again at each attach and on each minute tick
 * while the panel is attached. boost runs StudioUtils.freeMemory on a new thread, then posts the
 * button reset, a fresh reading and the toast back to the main looper. The context must be a
 * MainActivity, as the constructor casts it.
 */
package app.weather;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.StudioUtils;

import app.desktop.model.DesktopItem;
import desktop.CustomViews.DesktopView;

/**
 * Desktop RAM panel: memory in use and free, and a Boost button that asks the system to stop
 * background processes (StudioUtils.freeMemory) and reports the result. It is read again when
 * shown and on every minute tick, and registers itself as the MainActivity's ramWidget.
 */
public class RamWidget {
    private View viewContainer;
    private Context context;
    private DesktopItem item;
    private DesktopView desktopView;
    private TextView tv_ram_used;
    private TextView tv_ram_free;
    private ProgressBar pb_ram;
    private TextView tv_boost;
    /**
     * Guards boost against a second run. It is set in boost and cleared in the runnable posted to
     * the main looper, so it is only touched on the main thread.
     */
    private boolean isBoosting = false;

    /**
     * The intent is not read. WidgetSupport.listenWhileShown also calls this with an empty intent
     * at attach, and each call simply reads the memory again.
     */
    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRam();
        }
    };

    public RamWidget(Context context, DesktopItem item, DesktopView desktopView) {
        this.context = context;
        this.item = item;
        this.desktopView = desktopView;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.ram_widget, null, false);
        WidgetSupport.paintBackground(context, viewContainer.findViewById(R.id.ll_bg));
        tv_ram_used = viewContainer.findViewById(R.id.tv_ram_used);
        tv_ram_free = viewContainer.findViewById(R.id.tv_ram_free);
        pb_ram = viewContainer.findViewById(R.id.pb_ram);
        tv_boost = viewContainer.findViewById(R.id.tv_boost);
        ((MainActivity) context).ramWidget = this;
        tv_boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boost();
            }
        });
        // Fills the figures before the first layout; the attach listener below reads them again
        // once the panel is on screen.
        updateRam();

        WidgetSupport.listenWhileShown(context, viewContainer, tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public View getViewContainer() {
        return viewContainer;
    }

    public void updateRam() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long total = memoryInfo.totalMem;
        long free = memoryInfo.availMem;
        // Math.max keeps the used figure at zero or above, should availMem ever read higher than
        // totalMem.
        long used = Math.max(0, total - free);
        tv_ram_used.setText(context.getString(R.string.widget_used_of, StudioUtils.formatSize(used), StudioUtils.formatSize(total)));
        tv_ram_free.setText(context.getString(R.string.widget_free, StudioUtils.formatSize(free)));
        // Percent used, computed in long so byte counts can't overflow; 3 GB used of 4 GB gives
        // 3*100/4 = 75. A zero total gives 0 instead of dividing by zero.
        pb_ram.setProgress(total > 0 ? (int) (used * 100 / total) : 0);
    }

    /**
     * Ignored while this widget is being dragged or a boost is running. Closes any open desktop
     * menu, then frees memory off the main thread and shows the result.
     */
    private void boost() {
        // A tap that ends a drag of this widget does nothing, and so does any tap while a boost is
        // still running.
        if (item.isDraging || isBoosting) {
            return;
        }
        desktopView.hideMenu();
        // Set before the thread starts, so a second tap arriving before the result is ignored by
        // the check above.
        isBoosting = true;
        tv_boost.setText(R.string.widget_boosting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // freeMemory runs off the main thread. A null result makes the toast below show
                // widget_boost_failed.
                final String result = StudioUtils.freeMemory(context);
                // The views may only be changed on the main thread, so the reset, the reading and
                // the toast are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isBoosting = false;
                        tv_boost.setText(R.string.widget_boost);
                        // Reads memory again right away, so the panel shows the figures after the
                        // boost without waiting for the next tick.
                        updateRam();
                        Toast.makeText(context, result != null ? result : context.getString(R.string.widget_boost_failed), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }
}
