package com.syvinor.studio.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ServerHandler extends Handler {

    private static final String APP_NAME = "File Manager";

    private final String logName;

    protected ServerHandler(Looper looper, ServerService appContext, String logName) {
        super(looper);
        // Held weakly so queued messages don't keep the service alive; handleMessage drops them
        // once it has been collected.
        this.serviceRef = new WeakReference<>(appContext);
        this.logName = logName;
    }

    private final WeakReference<ServerService> serviceRef;

    // arg1: 1 starts the server, 2 stops it
    @Override
    public void handleMessage(Message msg) {
        ServerService appContext = this.serviceRef.get();
        if (appContext == null) {
            return;
        }
        if (msg.arg1 == 1) {
            this.handleStart(appContext);
        } else if (msg.arg1 == 2) {
            this.handleStop(appContext);
        }
    }

    protected void handleStart(ServerService appContext) {
        // A start request while a server already exists launches nothing.
        if (appContext.getServer() == null) {
            // Set before launchServer so they are in place when the server opens its sockets.
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("java.net.preferIPv6Addresses", "false");

            boolean launchSuccess = appContext.launchServer();
            if (launchSuccess && appContext.getServer() != null) {
                if (appContext.prefsBean.isAnnounce()) {
                    appContext.announceService();
                }
            } else {
                // A failed launch ends the service rather than leaving it running without a
                // server.
                appContext.stopSelf();
            }
        }
    }

    protected void handleStop(ServerService appContext) {
        if (appContext.getServer() != null) {
            appContext.stopServer();

            if (appContext.prefsBean.isAnnounce()) {
                appContext.unannounceService();
            }
        }

        // Stopping always ends the service, even when no server was running.
        appContext.stopSelf();
    }
}
