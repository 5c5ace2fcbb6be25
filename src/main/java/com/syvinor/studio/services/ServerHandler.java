/*
 * Turns messages arriving on the given Looper into start or stop actions on a ServerService held
 * only weakly, so messages for a service that has been collected are dropped. Starting launches
 * the server only if none exists, announces it when the preferences ask for it, and stops the
 * service if the launch fails. Stopping tears the server down and withdraws the announcement if
 * one exists, then stops the service either way.
 */
package com.syvinor.studio.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ServerHandler extends Handler {

    private static final String APP_NAME = "File Manager";

    private final String logName;

    protected ServerHandler(Looper looper, ServerService service, String logName) {
        super(looper);
        this.serviceRef = new WeakReference<>(service);
        this.logName = logName;
    }

    /**
     * Weak so that queued messages do not keep the service alive; handleMessage checks it before
     * every action.
     */
    private final WeakReference<ServerService> serviceRef;

    // arg1: 1 starts the server, 2 stops it
    @Override
    public void handleMessage(Message msg) {
        ServerService service = this.serviceRef.get();
        if (service == null) {
            return;
        }
        // Any arg1 other than 1 or 2 is ignored.
        if (msg.arg1 == 1) {
            this.handleStart(service);
        } else if (msg.arg1 == 2) {
            this.handleStop(service);
        }
    }

    protected void handleStart(ServerService service) {
        if (service.getServer() == null) {
            // Process-wide properties, set before launchServer is called so they are already in
            // place for whatever it creates.
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("java.net.preferIPv6Addresses", "false");

            boolean launchSuccess = service.launchServer();
            // Success needs both a true result and a server that is now set; otherwise the service
            // stops itself.
            if (launchSuccess && service.getServer() != null) {
                if (service.prefsBean.isAnnounce()) {
                    service.announceService();
                }
            } else {
                service.stopSelf();
            }
        }
    }

    protected void handleStop(ServerService service) {
        if (service.getServer() != null) {
            service.stopServer();

            if (service.prefsBean.isAnnounce()) {
                service.unannounceService();
            }
        }

        // Runs even when no server existed, so a stop message always ends the service.
        service.stopSelf();
    }
}
