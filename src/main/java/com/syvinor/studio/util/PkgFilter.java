/*
 * Two fixed sets of package names that the booster skips: packages the system needs to keep
 * running, and packages the user does not see as apps to boost. Both are built once when the class
 * loads, wrapped as unmodifiable, and handed out as they are by the two static getters.
 */
package com.syvinor.studio.util;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages the booster (StudioUtils.freeMemory) leaves running.
 */
public final class PkgFilter {

    /**
     * System packages the phone needs to keep working.
     */
    private static final Set<String> MUST_IGNORE_SYS_PKG = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "android",
            "system",
            "com.android.systemui",
            "com.android.phone",
            "com.android.server.telecom",
            "com.android.settings",
            "com.android.shell",
            "com.android.bluetooth",
            "com.android.nfc",
            "com.android.keychain",
            "com.android.location.fused",
            "com.android.providers.settings",
            "com.android.providers.telephony",
            "com.android.providers.contacts",
            "com.android.providers.media",
            "com.android.providers.downloads",
            "com.android.providers.calendar",
            "com.android.externalstorage",
            "com.android.packageinstaller",
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.android.vending")));

    /**
     * Packages the user does not see as apps to boost: this launcher itself, other home screens,
     * the clock (its alarms) and the wallpaper.
     */
    private static final Set<String> IGNORE_NO_SHOW_PKG = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            R.class.getPackage().getName(),
            "com.android.launcher",
            "com.android.launcher3",
            "com.google.android.apps.nexuslauncher",
            "com.android.deskclock",
            "com.google.android.deskclock",
            "com.android.alarmclock",
            "com.android.wallpaper",
            "com.android.wallpaper.livepicker")));

    /**
     * Only static members, so there are no instances.
     */
    private PkgFilter() {
    }

    /**
     * Returns the same unmodifiable set on every call, so a caller that tries to add or remove a
     * name gets an UnsupportedOperationException.
     */
    public static Set<String> getMustIgnoreSysPkg() {
        return MUST_IGNORE_SYS_PKG;
    }

    /**
     * Also returns the shared unmodifiable set; its first entry is the Java package of the R
     * class, read when the class loads.
     */
    public static Set<String> getIgnore_NoShow_Pkg() {
        return IGNORE_NO_SHOW_PKG;
    }
}
