/*
 * Shows the current time and date in a desktop panel and redraws both through updateTime. A draw
 * happens at construction, and a receiver for minute ticks and time or zone changes is handed to
 * WidgetSupport.listenWhileShown.
 */
package app.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;

import java.util.Date;

/**
 * Desktop clock: the time (12 or 24 hour, as the device is set) and the date. It is redrawn on
 * every minute tick and when the time or time zone is changed.
 */
public class ClockWidget {
    private View viewContainer;
    private Context context;
    private TextView tv_time;
    private TextView tv_date;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public ClockWidget(Context context) {
        this.context = context;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.clock_widget, null, false);
        WidgetSupport.paintBackground(context, viewContainer.findViewById(R.id.ll_bg));
        tv_time = viewContainer.findViewById(R.id.tv_time);
        tv_date = viewContainer.findViewById(R.id.tv_date);
        // The first draw is done here because the tick broadcast only comes at the next minute
        // boundary.
        updateTime();

        // Each of the three actions leads to the same full redraw; the receiver does not check
        // which one arrived.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        WidgetSupport.listenWhileShown(context, viewContainer, timeReceiver, filter);
    }

    public View getViewContainer() {
        return viewContainer;
    }

    public void updateTime() {
        Date now = new Date(System.currentTimeMillis());
        // getTimeFormat returns the 12 or 24 hour format that matches the device setting.
        tv_time.setText(DateFormat.getTimeFormat(context).format(now));
        // The date pattern is fixed: full weekday name, day of month without a leading zero, then
        // full month name.
        tv_date.setText(DateFormat.format("EEEE, d MMMM", now));
    }
}
