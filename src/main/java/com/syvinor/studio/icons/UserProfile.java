package com.syvinor.studio.icons;

import android.os.Process;
import android.os.UserHandle;

/**
 * One user profile of the device (the owner or a work profile): its serial number from
 * UserManager and its UserHandle for LauncherApps.
 */
public class UserProfile {
    private final long serial;
    private final UserHandle handle;

    public UserProfile(long serial, UserHandle handle) {
        this.serial = serial;
        this.handle = handle;
    }

    public UserHandle getRealHandle() {
        return handle;
    }

    /**
     * True for the profile this launcher runs in.
     */
    public boolean isCurrentUser() {
        return handle == null || handle.equals(Process.myUserHandle());
    }

    /**
     * Keys of the current user stay as they are; another profile appends its serial number after
     * the separator, e.g. "(none)://a.b/a.b.Main" gives "(none)://a.b/a.b.Main/10".
     */
    public String addUserSuffixToString(String str, char separator) {
        if (isCurrentUser()) {
            return str;
        }
        return str + separator + serial;
    }
}
