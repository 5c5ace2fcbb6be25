/*
 * Reads the settings of both network servers from the private "network_servers" preferences file
 * and turns them into a PrefsBean, filling in a default for each key that was never written. The
 * LAN file server and the FTP service both read settings through loadPrefs(getPrefs(context)), so
 * a change to a key or a default here reaches both.
 */
package com.syvinor.studio.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * The settings of the LAN file server and the FTP server, kept in their own preferences file.
 */
public class Preferences {

    public static final String PREFS_NAME = "network_servers";

    public static final String PREF_PASSWORD = "ftp_password";
    public static final String PREF_START_DIR = "ftp_start_dir";
    public static final String PREF_ANNOUNCE = "ftp_announce";
    /** Address to listen on, e.g. "127.0.0.1"; empty listens on every interface. */
    public static final String PREF_BIND_IP = "bind_ip";
    public static final String PREF_HTTP_PORT = "http_port";

    public static final int DEFAULT_HTTP_PORT = 8080;

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PrefsBean loadPrefs(SharedPreferences prefs) {
        // An empty start folder means the external storage root; any other text is taken as a path
        // as it stands.
        String startDir = prefs.getString(PREF_START_DIR, "");
        String bindIp = prefs.getString(PREF_BIND_IP, "");
        return new PrefsBean(
                prefs.getString(PREF_PASSWORD, ""),
                startDir.isEmpty() ? Environment.getExternalStorageDirectory() : new java.io.File(startDir),
                prefs.getBoolean(PREF_ANNOUNCE, false),
                bindIp.trim().isEmpty() ? null : bindIp.trim(),
                prefs.getInt(PREF_HTTP_PORT, DEFAULT_HTTP_PORT));
    }
}
