package com.syvinor.studio.prefs;

import java.io.File;
import java.io.Serializable;

/**
 * The settings of the network servers, read once by Preferences.loadPrefs and handed to the FTP
 * service when it starts.
 */
public class PrefsBean implements Serializable {

    private final String password;
    private final File startDir;
    private final boolean announce;
    private final String bindIp;
    private final int httpPort;

    public PrefsBean(String password, File startDir, boolean announce, String bindIp, int httpPort) {
        this.password = password;
        this.startDir = startDir;
        this.announce = announce;
        this.bindIp = bindIp;
        this.httpPort = httpPort;
    }

    /** The FTP password; empty means the user name alone logs in. */
    public String getPassword() {
        return password;
    }

    /** The FTP user's home folder. */
    public File getStartDir() {
        return startDir;
    }

    /** Whether the FTP server is announced on the local network (DNS-SD). */
    public boolean isAnnounce() {
        return announce;
    }

    /** The address both servers listen on; null means every interface of the device. */
    public String getBindIp() {
        return bindIp;
    }

    /** The port the LAN file server asks for first. */
    public int getHttpPort() {
        return httpPort;
    }
}
