/*
 * Picasso handler for app-icon:<key> URIs whose apps come from a list that mixes section headers
 * with AppInfo rows. load skips header rows and matches the key against each app row's label,
 * userId and pkg joined with no separator. It draws the icon from the matching row: the badged
 * first launcher activity of its profile for another user's app on Lollipop and later, the
 * calendar helper for the calendar package, or otherwise the row's activity icon. Every route
 * passes 40 to drawableToBmp, and every lookup that fails leaves a null result.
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
import com.syvinor.studio.section.SectionItem;
import com.syvinor.studio.util.CalendarIconHelper;
import com.syvinor.studio.util.StudioUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectionedAppIconHandler extends RequestHandler {
    /**
     * Keyed by AppInfo.userId; a row whose userId has no profile here gets no icon.
     */
    private HashMap<String, UserProfile> userManagerHashMap;

    public SectionedAppIconHandler(Activity context, ArrayList<SectionItem> apps, HashMap<String, UserProfile> userManagerHashMap) {
        this.context = context;
        this.mPackageManager = context.getPackageManager();
        this.apps = apps;
        this.userManagerHashMap = userManagerHashMap;
    }

    private static final String SCHEME_APP_ICON = "app-icon";
    private PackageManager mPackageManager;
    private Activity context;
    private ArrayList<SectionItem> apps;

    /**
     * fromParts encodes the key, and load reads it back decoded with getSchemeSpecificPart.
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
            // isSection is tested first so header rows are never cast to AppInfo; a match such as
            // "Mail" + 0 + "com.example.mail" = "Mail0com.example.mail" ends the scan.
            if (!apps.get(i).isSection() && (((AppInfo) apps.get(i)).label + ((AppInfo) apps.get(i)).userId + ((AppInfo) apps.get(i)).pkg).equals(appID))
            {
                index = i;
                break;
            }
        }
        // A key that matches no row, such as one for an app since removed, gives no bitmap.
        if (index == -1) {
            return null;
        }
        Bitmap bitmap = null;
        // index always points at an app row, so the casts from here on hold; current-user rows and
        // all rows below Lollipop go to the branches below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !((AppInfo)apps.get(index)).isCurrentUser) {

            LauncherApps launcherApps = (LauncherApps) this.context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            // With no LauncherApps service the bitmap stays null and load returns null.
            if (launcherApps != null) {

                UserProfile userProfile = userManagerHashMap.get(((AppInfo)apps.get(index)).userId);
                if (userProfile == null) {
                    return null;
                }
                // Uses the first launcher activity the package has in that profile; with none
                // left there it gives no bitmap.
                List<LauncherActivityInfo> activities = launcherApps.getActivityList(((AppInfo)apps.get(index)).pkg, userProfile.getRealHandle());
                if (activities.isEmpty()) {
                    return null;
                }
                LauncherActivityInfo launcherActivityInfo = activities.get(0);
                // A density of 0 requests the default density.
                bitmap = StudioUtils.drawableToBmp(this.context, launcherActivityInfo.getBadgedIcon(0), 40);

            }
        } else if ("com.google.android.calendar".equals(((AppInfo)apps.get(index)).pkg)) {
            bitmap = StudioUtils.drawableToBmp(this.context, CalendarIconHelper.getDrawable(this.context, "com.google.android.calendar", ((AppInfo)apps.get(index)).activityInfoName), 40);
        } else {
            ActivityInfo info = StudioUtils.getActivityInfo(this.context, ((AppInfo)apps.get(index)).pkg, ((AppInfo)apps.get(index)).activityInfoName);
            if (info != null) {
                bitmap = StudioUtils.drawableToBmp(this.context, info.loadIcon(mPackageManager), 40);
            }
        }
        if (bitmap != null) {
            return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
        } else
            return null;
    }
}
