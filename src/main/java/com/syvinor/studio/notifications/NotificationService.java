/*
 * Notification listener that forwards each posted notification to the rest of the app as a local
 * "Msg" broadcast, and cancels notifications when asked with a local "ClearMsg" broadcast.
 * onNotificationPosted defers sendNotification by one second on handler. sendNotification gathers
 * package, ticker, title, text, id, key, post time, content intent and an icon bitmap into the
 * intent. onCreate sets context and registers the clear receiver, and onDestroy unregisters it, so
 * sendNotification relies on onCreate having run.
 */
package com.syvinor.studio.notifications;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.util.StudioUtils;

import java.io.ByteArrayOutputStream;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationService extends NotificationListenerService {
    /**
     * Application context, set in onCreate and used for broadcasting and for the fallback
     * drawable.
     */
    Context context;
    /**
     * Created along with the service, so delayed sends run on the looper of the thread that
     * constructed it.
     */
    Handler handler = new Handler();

    /**
     * Does nothing for an sbn whose notification is null; any text field the notification lacks is
     * sent as null.
     */
    private void sendNotification(StatusBarNotification sbn) {
        if (sbn.getNotification() != null) {
            String pack = sbn.getPackageName();
            String ticker = null;
            if (sbn.getNotification().tickerText != null) {
                ticker = sbn.getNotification().tickerText.toString();
            }
            if (sbn.getNotification().largeIcon != null) {
                Bitmap icon = sbn.getNotification().largeIcon;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.toByteArray();
            }
            String title = null;
            String text = null;
            // Title and text come from the extras Bundle, read only from KitKat on; on earlier
            // versions both are sent as null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (sbn.getNotification().extras != null) {
                    Bundle bundle = sbn.getNotification().extras;
                    if (bundle.getCharSequence(Notification.EXTRA_TITLE) != null) {
                        title = bundle.getCharSequence(Notification.EXTRA_TITLE).toString();
                    }
                    if (bundle.getCharSequence(Notification.EXTRA_TEXT) != null) {
                        text = bundle.getCharSequence(Notification.EXTRA_TEXT).toString();
                    }
                }
            }
            String id;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                id = String.valueOf(sbn.getId());
            } else {
                id = String.valueOf(sbn.getId());
            }
            Bitmap notificationIcon = null;
            try {
                // The small icon is a resource id of the posting app, so it is loaded from that
                // package's resources; a missing package or resource is caught and the icon stays
                // null.
                Context pkgContext = createPackageContext(pack, 0);
                Resources res = pkgContext.getResources();
                Drawable smallIcon = res.getDrawable(sbn.getNotification().icon);
                if (smallIcon != null) {
                    notificationIcon = StudioUtils.drawableToBmp(null, smallIcon, 20);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } catch (OutOfMemoryError out_of_memory) {
                out_of_memory.printStackTrace();
            }

            Log.i("Package", pack);
            Intent msgIntent = new Intent("Msg");
            
            msgIntent.putExtra("id", id);
            // The key lets the action center ask this listener to cancel the notification.
            msgIntent.putExtra("key", sbn.getKey());
            msgIntent.putExtra("package", pack);
            msgIntent.putExtra("ticker", ticker);
            msgIntent.putExtra("title", title);
            // postTime is the posting time in milliseconds since the epoch, sent as a long extra.
            msgIntent.putExtra("postTime", sbn.getPostTime());
            msgIntent.putExtra("text", text);

            // Without the app's own small icon, the bundled android_icon drawable is converted and
            // sent instead.
            if (notificationIcon == null) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.android_icon);
                Bitmap bitmap = StudioUtils.drawableToBmp(null, drawable, 20);
                msgIntent.putExtra("icon", bitmap);
            } else {
                msgIntent.putExtra("icon", notificationIcon);
            }

            // contentIntent may be null, in which case this extra is null.
            msgIntent.putExtra("pendingIntent", sbn.getNotification().contentIntent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }

    // The action center sends "ClearMsg" with the key of a notification to dismiss, or no key to
    // dismiss them all. Only the listener can cancel another app's notification.
    private final BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String key = intent.getStringExtra("key");
            if (key != null) {
                cancelNotification(key);
            } else {
                cancelAllNotifications();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        LocalBroadcastManager.getInstance(context).registerReceiver(clearReceiver, new IntentFilter("ClearMsg"));
    }

    @Override
    public void onDestroy() {
        // Uses the same context that registered the receiver in onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(clearReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        // The sbn is captured as it was posted; one removed during the delay is still broadcast,
        // since onNotificationRemoved only logs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendNotification(sbn);
            }
        }, 1000);

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i("Msg", "Notification Removed");
    }

}
