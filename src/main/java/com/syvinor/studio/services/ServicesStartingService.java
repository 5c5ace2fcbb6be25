/*
 * Acts as a one-shot toggle: each start command checks whether any server is running, then stops
 * them all or starts them with the saved preferences and the port held in ServerService.
 */
package com.syvinor.studio.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.syvinor.studio.prefs.Preferences;
import com.syvinor.studio.util.ServerController;

public class ServicesStartingService extends Service {
    @Override
    public void onCreate() {
    }

    // Toggles the servers: starts them when none is running, stops them otherwise.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context = getBaseContext();
        if (ServerController.checkServicesRunning(context).atLeastOneRunning()) {
            ServerController.stopServers(context);
        } else {
            ServerController.startServers(context,
                    Preferences.loadPrefs(Preferences.getPrefs(context)),
                    null,
                    ServerService.port);
        }
        // All work happens synchronously above, so the service ends itself right after one
        // command.
        stopSelf();
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; only start commands are handled.
        return null;
    }

    @Override
    public void onDestroy() {
    }
}
