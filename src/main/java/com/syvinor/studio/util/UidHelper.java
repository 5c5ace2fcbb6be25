package com.syvinor.studio.util;

import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the uids of the running processes for the booster (StudioUtils.freeMemory), which then
 * kills the background processes of their packages.
 */
public class UidHelper {
    private static UidHelper instance;

    private UidHelper() {
    }

    public static synchronized UidHelper getInstance() {
        if (instance == null) {
            instance = new UidHelper();
        }
        return instance;
    }

    /**
     * The distinct uids of the processes listed in /proc that this app may see, without the
     * excluded ones, in the order they were found. Null when /proc cannot be listed.
     */
    public int[] getUids(int[] excluded) {
        File[] processes = new File("/proc").listFiles();
        if (processes == null) {
            return null;
        }
        Set<Integer> uids = new LinkedHashSet<>();
        for (File process : processes) {
            if (!process.isDirectory() || !process.getName().matches("\\d+")) {
                continue;
            }
            int uid = readUid(new File(process, "status"));
            if (uid != -1 && !contains(excluded, uid)) {
                uids.add(uid);
            }
        }
        int[] result = new int[uids.size()];
        int i = 0;
        for (Integer uid : uids) {
            result[i++] = uid;
        }
        return result;
    }

    /**
     * The first package that runs under the uid, or null when none does.
     */
    public String getUidPackageName(int uid, PackageManager packageManager) {
        String[] packages = packageManager.getPackagesForUid(uid);
        if (packages != null && packages.length > 0) {
            return packages[0];
        }
        return null;
    }

    /**
     * The real uid from the "Uid:" line of a /proc/PID/status file, or -1 when it can't be read
     * (the process may have ended meanwhile).
     */
    private static int readUid(File statusFile) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(statusFile));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    String[] parts = line.substring(4).trim().split("\\s+");
                    return Integer.parseInt(parts[0]);
                }
            }
        } catch (IOException | NumberFormatException e) {
            return -1;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return -1;
    }

    private static boolean contains(int[] values, int value) {
        if (values != null) {
            for (int v : values) {
                if (v == value) {
                    return true;
                }
            }
        }
        return false;
    }
}
