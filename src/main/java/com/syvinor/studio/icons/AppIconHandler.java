/*
 * Resolves Picasso requests for app-icon:<key> URIs into launcher icon bitmaps. The key is an
 * entry's label, userId and pkg joined with no separator. load scans the apps list given to the
 * constructor for that key. It then draws the icon by one of three routes: the badged launcher
 * icon for an app of another profile on Lollipop and later, the calendar helper's drawable for the
 * calendar package, or the icon of the entry's activity. The list and profile map are held by
 * reference, so changes the caller makes to them reach later loads.
 */
package com.syvinor.studio.icons;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.syvinor.studio.model2.AppInfo;
import com.syvinor.studio.util.CalendarIconHelper;
import com.syvinor.studio.util.StudioUtils;

import java.util.HashMap;
import java.util.List;

public class AppIconHandler extends RequestHandler {
    /**
     * Keyed by the entry's userId; that profile's real handle selects whose launcher activities
     * are listed. A userId missing from this map yields no icon.
     */
    private HashMap<String, UserProfile> userManagerHashMap;

    public AppIconHandler(Activity context, List<AppInfo> apps, HashMap<String, UserProfile> userManagerHashMap) {
        this.context = context;
        this.mPackageManager = context.getPackageManager();
        this.apps = apps;
        this.userManagerHashMap = userManagerHashMap;
    }

    private static final String SCHEME_APP_ICON = "app-icon";
    private PackageManager mPackageManager;
    private Activity context;
    private List<AppInfo> apps;

    /**
     * fromParts encodes the key and getSchemeSpecificPart in load decodes it, so labels with
     * spaces or slashes survive the round trip.
     */
    public static Uri getUri(String appID) {
        return Uri.fromParts(SCHEME_APP_ICON, appID, null);
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return SCHEME_APP_ICON.equals(data.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) {
        String appID = data.uri.getSchemeSpecificPart();
        int index = -1;
        for (int i = 0; i < apps.size(); i++) {
            // The first match wins; e.g. label "Clock", userId 0 and pkg "com.example.clock" must
            // equal "Clock0com.example.clock".
            if ((apps.get(i).label + apps.get(i).userId + apps.get(i).pkg).equals(appID)) {
                index = i;
                break;
            }
        }
        // A key that matches no entry, such as one for an app since removed, gives no bitmap.
        if (index == -1) {
            return null;
        }
        Bitmap bitmap = null;
        // Apps of the current user, and every app below Lollipop, skip LauncherApps; if that
        // service is null the bitmap stays null and load returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !apps.get(index).isCurrentUser) {
            LauncherApps launcherApps = (LauncherApps) this.context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            if (launcherApps != null) {
                UserProfile userProfile = userManagerHashMap.get(apps.get(index).userId);
                if (userProfile == null) {
                    return null;
                }
                // A package with no launcher activity left in that profile gives no bitmap.
                List<LauncherActivityInfo> activities =
                        launcherApps.getActivityList(apps.get(index).pkg, userProfile.getRealHandle());
                if (activities.isEmpty()) {
                    return null;
                }
                LauncherActivityInfo launcherActivityInfo = activities.get(0);
                // Density 0 means the default density.
                bitmap = StudioUtils.drawableToBmp(this.context, launcherActivityInfo.getBadgedIcon(0), 35);
            }
        } else if ("com.google.android.calendar".equals(apps.get(index).pkg)) {
            bitmap = StudioUtils.drawableToBmp(this.context, CalendarIconHelper.getDrawable(this.context, "com.google.android.calendar", apps.get(index).activityInfoName), 35);
        } else {
            // If the named activity no longer resolves, the bitmap stays null and load returns
            // null.
            ActivityInfo info = StudioUtils.getActivityInfo(this.context, apps.get(index).pkg, apps.get(index).activityInfoName);
            if (info != null) {
                bitmap = StudioUtils.drawableToBmp(this.context, info.loadIcon(mPackageManager), 35);
            }
        }

        if (bitmap != null) {
            return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
        } else
            return null;
    }
}
