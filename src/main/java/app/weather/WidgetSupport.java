package app.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.syvinor.studio.activity.MainActivity;

/**
 * What the launcher's own desktop widgets share: the panel colour and the broadcasts that keep
 * them live. The context must be a MainActivity.
 */
final class WidgetSupport {

    private WidgetSupport() {
    }

    /**
     * Paints a widget's panel: the colour chosen in ColorsActivity (color_pos) wins;
     * otherwise, when no taskbar drawable is set, the taskbar colour is used. With a taskbar
     * drawable the layout's own background stays.
     */
    static void paintBackground(Context context, View panel) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int pos = settings.getInt("color_pos", -1);
        if (pos != -1) {
            panel.setBackground(((MainActivity) context).createWidgetBg(((MainActivity) context).colors[pos]));
        } else {
            String drawableId = settings.getString("taskbar_drawable_id", "");
            if (drawableId == null || drawableId.isEmpty() || drawableId.equals("0")) {
                String hexColor = settings.getString("taskbar_color", "#EDEDED");
                if (hexColor.startsWith("#")) hexColor = hexColor.substring(1);
                panel.setBackground(((MainActivity) context).createWidgetBg(hexColor));
            }
        }
    }

    /**
     * Registers the receiver while the widget is on the desktop: from attach to detach, so a
     * widget that is removed or rebuilt stops listening. At attach the receiver also runs once,
     * with an empty intent, so what changed while the widget was off the screen shows at once.
     */
    static void listenWhileShown(final Context context, View widget, final BroadcastReceiver receiver, final IntentFilter filter) {
        widget.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                context.registerReceiver(receiver, filter);
                receiver.onReceive(context, new Intent());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                try {
                    context.unregisterReceiver(receiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
