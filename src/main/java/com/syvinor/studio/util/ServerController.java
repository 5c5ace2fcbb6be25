package com.syvinor.studio.util;

import android.content.Context;
import android.content.Intent;

import com.syvinor.studio.prefs.PrefsBean;
import com.syvinor.studio.services.ServerService;

import java.io.File;

/**
 * Starts and stops the network servers run as services (the FTP server, ServerService).
 */
public class ServerController {

    /** Which servers run. */
    public static class ServersRunningBean {
        public boolean ftp;

        public boolean atLeastOneRunning() {
            return ftp;
        }
    }

    public static ServersRunningBean checkServicesRunning(Context context) {
        ServersRunningBean bean = new ServersRunningBean();
        bean.ftp = ServerService.isRunning();
        return bean;
    }

    /**
     * Starts the FTP server with these settings on port; homeDir is the FTP user's home folder,
     * null for the start folder of the settings.
     */
    public static void startServers(Context context, PrefsBean prefsBean, File homeDir, int port) {
        Intent intent = new Intent(context, ServerService.class);
        intent.putExtra(ServerService.EXTRA_PREFS, prefsBean);
        intent.putExtra(ServerService.EXTRA_PORT, port);
        if (homeDir != null) {
            intent.putExtra(ServerService.EXTRA_HOME_DIR, homeDir.getAbsolutePath());
        }
        context.startService(intent);
    }

    public static void stopServers(Context context) {
        context.stopService(new Intent(context, ServerService.class));
    }
}
