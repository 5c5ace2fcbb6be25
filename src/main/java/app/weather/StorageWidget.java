/*
 * Shows the internal storage figures from StudioUtils in a desktop panel. The constructor casts
 * the context to MainActivity and registers this instance there. It fills the figures once and
 * hands tickReceiver to WidgetSupport.listenWhileShown, so updateStorage runs again at each attach
 * and on every minute tick while the panel is on screen.
 */
package app.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.StudioUtils;

/**
 * Desktop storage panel: used and free internal storage in GB and a bar of the share used. It is
 * read again when shown and on every minute tick, and registers itself as the MainActivity's
 * storageWidget.
 */
public class StorageWidget {
    private View viewContainer;
    private Context context;
    private TextView tv_storage_used;
    private TextView tv_storage_free;
    private ProgressBar pb_storage;

    /**
     * The intent is not read. The attach listener also calls this with an empty intent, and each
     * call reads the storage figures again.
     */
    private final BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateStorage();
        }
    };

    public StorageWidget(Context context) {
        this.context = context;
        viewContainer = LayoutInflater.from(context).inflate(R.layout.storage_widget, null, false);
        WidgetSupport.paintBackground(context, viewContainer.findViewById(R.id.ll_bg));
        tv_storage_used = viewContainer.findViewById(R.id.tv_storage_used);
        tv_storage_free = viewContainer.findViewById(R.id.tv_storage_free);
        pb_storage = viewContainer.findViewById(R.id.pb_storage);
        ((MainActivity) context).storageWidget = this;
        updateStorage();

        WidgetSupport.listenWhileShown(context, viewContainer, tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public View getViewContainer() {
        return viewContainer;
    }

    public void updateStorage() {
        long total = StudioUtils.getTotalInternalMemorySize();
        long used = StudioUtils.getUsedInternalMemorySize();
        // Total, used and free come from three separate StudioUtils calls; the bar below uses only
        // total and used.
        long free = StudioUtils.getFreeInternalMemorySize();
        tv_storage_used.setText(context.getString(R.string.widget_used_of, StudioUtils.formatSize(used), StudioUtils.formatSize(total)));
        tv_storage_free.setText(context.getString(R.string.widget_free, StudioUtils.formatSize(free)));
        // Percent used, computed in long: 16 GB used of 64 GB gives 16*100/64 = 25. A zero total
        // shows 0 instead of dividing by zero.
        pb_storage.setProgress(total > 0 ? (int) (used * 100 / total) : 0);
    }
}
