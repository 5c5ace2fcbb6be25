/*
 * Supplies one titled section of a sectioned RecyclerView: a header whose add button opens
 * AppsListActivity, and one tile per AppEntry. Entries whose section name is "lifeAtGlance" are
 * laid out by name as a date card, a weather card, or an app tile. An app tile has a coloured
 * background and an icon taken from a named drawable or from the installed app. Taps and long
 * presses rebuild an AppInfo from the entry and hand it to MainActivity or to a PinDialog, so the
 * hosting activity must be a MainActivity on those paths. The list is read again at bind time and
 * at click time, so the caller owns it.
 */
package com.syvinor.studio.adapter;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.AppsListActivity;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.dialog.PinDialog;
import com.syvinor.studio.icons.UserProfile;
import com.syvinor.studio.model2.AppEntry;
import com.syvinor.studio.model2.AppInfo;
import com.syvinor.studio.model2.WeatherInfo;
import com.syvinor.studio.util.CalendarIconHelper;
import com.syvinor.studio.util.StudioUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppsSection extends StatelessSection {

    private String title;
    private ArrayList<AppEntry> list;
    private Activity context;
    private SharedPreferences sharedPreferences;

    public AppsSection(Activity context, String title, ArrayList<AppEntry> list) {
        super(new SectionParameters.Builder(R.layout.sectioned_recyclerview_item)
                .headerResourceId(R.layout.sectioned_recyclerview_header)
                .build());

        this.context = context;
        this.title = title;
        this.list = list;
        // Read on every weather bind, so a change to the Fahrenheit setting shows the next time
        // the card is bound.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    @Override
    public int getContentItemsTotal() {
        return list.size();
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        final HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;

        headerViewHolder.tvTitle.setText(title);

        headerViewHolder.iv_add_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker for the desktop grid rather than the task bar, with request
                // code 49. Starting it through the stored Activity sends the result back to that
                // activity.
                context.startActivityForResult(new Intent(context, AppsListActivity.class).putExtra("isTaskBar", false), 49);
            }
        });
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final String name = list.get(position).name;
        // A null drawable name becomes "", so the isEmpty tests below and in the click handler
        // need no separate null check.
        final String resIdName = list.get(position).resIdName == null ? "" : list.get(position).resIdName;
        final String pkg = list.get(position).pkg;

        // Entries from any other section skip the layout switch entirely, so a recycled holder
        // keeps whatever the previous binding showed. The click listeners below are still attached
        // to those entries.
        if (list.get(position).sectionName.equals("lifeAtGlance")) {
            switch (name) {
                case "Calendar":
                    itemHolder.imgItem.setVisibility(View.GONE);
                    itemHolder.tv_app_name.setVisibility(View.GONE);
                    itemHolder.ll_rv_sectioned.setBackgroundColor(Color.TRANSPARENT);
                    itemHolder.rl_weather.setVisibility(View.GONE);
                    itemHolder.ll_calendar.setVisibility(View.VISIBLE);
                    SimpleDateFormat formatter;
                    // "dd" always gives two digits and "EEEE" the full weekday name in the default
                    // locale; on the 5th of a Sunday the card reads "05" and "Sunday".
                    formatter = new SimpleDateFormat("dd");
                    String dateTxt = formatter.format(new Date());
                    itemHolder.tv_date.setText(dateTxt);
                    formatter = new SimpleDateFormat("EEEE");
                    dateTxt = formatter.format(new Date());
                    itemHolder.tv_day.setText(dateTxt);
                    break;
                case "Photos":
                    itemHolder.imgItem.setVisibility(View.VISIBLE);
                    itemHolder.tv_app_name.setVisibility(View.VISIBLE);
                    itemHolder.tv_app_name.setText(name);
                    itemHolder.rl_weather.setVisibility(View.GONE);
                    itemHolder.ll_calendar.setVisibility(View.GONE);
                    // Only the Google Photos package gets the 15 dp padding here. Other Photos
                    // entries keep the padding the recycled view already had.
                    if (pkg.equals("com.google.android.apps.photos")) {
                        itemHolder.imgItem.setPadding((int) StudioUtils.convertDpToPixel(15, context), (int) StudioUtils.convertDpToPixel(15, context), (int) StudioUtils.convertDpToPixel(15, context), (int) StudioUtils.convertDpToPixel(15, context));
                        // Color.parseColor throws on a string it cannot parse, so each entry's
                        // color must be a valid colour string such as "#RRGGBB".
                        itemHolder.ll_rv_sectioned.setBackgroundColor(Color.parseColor(list.get(position).color));
                        if (!resIdName.isEmpty()) {
                            // getIdentifier looks the name up among this app's own drawables, so a
                            // named icon always comes from the launcher's resources and never from
                            // the entry's package.
                            int resId = context.getResources().getIdentifier(resIdName, "drawable", context.getPackageName());
                            itemHolder.imgItem.setImageResource(resId);
                        }
                        else {
                            displayIcon(itemHolder.imgItem, list.get(position));
                        }
                    } else {
                        if (!resIdName.isEmpty()) {
                            int resId = context.getResources().getIdentifier(resIdName, "drawable", context.getPackageName());
                            itemHolder.imgItem.setImageResource(resId);
                        }
                        else {
                            displayIcon(itemHolder.imgItem, list.get(position));
                        }
                        itemHolder.ll_rv_sectioned.setBackgroundColor(Color.parseColor(list.get(position).color));
                    }
                    break;
                case "Weather":
                    itemHolder.imgItem.setVisibility(View.GONE);
                    itemHolder.tv_app_name.setVisibility(View.GONE);
                    itemHolder.ll_rv_sectioned.setBackgroundColor(Color.TRANSPARENT);
                    itemHolder.rl_weather.setVisibility(View.VISIBLE);
                    itemHolder.ll_calendar.setVisibility(View.GONE);
                    // When no weather has been stored this returns null, and the card is made
                    // visible without any of its texts or images being updated.
                    WeatherInfo weatherInfo = StudioUtils.RetriveWeatherInfo(context);
                    if (weatherInfo != null) {
                        if (!sharedPreferences.getBoolean("isFahrenheitUnit", false)) {
                            if (weatherInfo.getTemprature() != null)
                                try {
                                    // The stored temperature is a string in kelvin, and the code
                                    // subtracts 273 rather than 273.15. Casting to int truncates
                                    // toward zero, so "300.6" gives 27.6 and then "27°C", while
                                    // "272.5" gives -0.5 and then "0°C".
                                    float tempNew = Float.parseFloat(weatherInfo.getTemprature()) - 273;
                                    int celsius = (int) tempNew;
                                    itemHolder.tv_temp.setText(String.valueOf(celsius + "°C"));
                                } catch (Exception e) {
                                    // A temperature that will not parse only logs here, leaving
                                    // the previous text in the view.
                                    e.printStackTrace();
                                }
                        } else {
                            if (weatherInfo.getTemprature() != null)
                                try {
                                    float tempNew = Float.parseFloat(weatherInfo.getTemprature()) - 273;
                                    // Converts via Celsius and rounds up, unlike the Celsius
                                    // branch. For "300" the code computes 27 × 1.8 = 48.6, adds 32
                                    // to get 80.6, and shows "81°F".
                                    tempNew = tempNew * 1.8f;
                                    tempNew = tempNew + 32;
                                    int fahrenheit = (int) Math.ceil(tempNew);
                                    itemHolder.tv_temp.setText(String.valueOf(fahrenheit + "°F"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                        itemHolder.tv_weather_loc.setText(weatherInfo.getLocation());
                        itemHolder.tv_weather_cond.setText(weatherInfo.getWeatherConditiongString());
                        // Icon codes not listed here (a missing code reads "null") change neither
                        // the icon nor the background, so a recycled view keeps the ones it last
                        // showed.
                        switch (String.valueOf(weatherInfo.getWeatherIcon())) {
                            case "01d":
                                itemHolder.iv_weather_cond.setImageResource(R.drawable.weather_icon_sunny);
                                itemHolder.rl_weather.setBackgroundResource(R.drawable.sunny);
                                break;

                            case "02d":
                                itemHolder.iv_weather_cond.setImageResource(R.drawable.weather_icon_partly_cloudy);
                                itemHolder.rl_weather.setBackgroundResource(R.drawable.cloudy);
                                break;

                            case "01n":
                                itemHolder.iv_weather_cond.setImageResource(R.drawable.weather_icon_partly_cloudy_night);
                                itemHolder.rl_weather.setBackgroundResource(R.drawable.night);
                                break;

                            case "02n":
                                itemHolder.iv_weather_cond.setImageResource(R.drawable.weather_icon_mostly_cloudy_night);
                                itemHolder.rl_weather.setBackgroundResource(R.drawable.night);
                                break;

                            case "03d":
                            case "03n":
                                itemHolder.iv_weather_cond.setImageResource(R.drawable.weather_icon_cloudy);
                                itemHolder.rl_weather.setBackgroundResource(R.drawable.cloudy);
                                break;

                            case "04d":
                            case "04n":
                                itemHolder.iv_weather_cond.setImageResource(R.drawable.weather_icon_smoky);
                                itemHolder.rl_weather.setBackgroundResource(R.drawable.cloudy);
                                break;

                            case "09d":
                            case "09n":
                                itemHolder.iv_weather_cond.setImageResource(R.drawable.weather_icon_showers);
                                itemHolder.rl_weather.setBackgroundResource(R.drawable.cloudy);
                                break;

                            case "10d":
                                itemHolder.iv_weather_cond.setImageResource(R.drawable.weather_icon_scattered_thunderstorms);
                                itemHolder.rl_weather.setBackgroundResource(R.drawable.t_storm);
                                break;

                            case "11d":
                            case "11n":
                                itemHolder.iv_weather_cond.setImageResource(R.drawable.weather_icon_thunderstorms);
                                itemHolder.rl_weather.setBackgroundResource(R.drawable.t_storm);
                                break;

                            case "10n":
                                itemHolder.iv_weather_cond.setImageResource(R.drawable.weather_icon_drizzle);
                                itemHolder.rl_weather.setBackgroundResource(R.drawable.cloudy);
                                break;

                            case "13d":
                                itemHolder.iv_weather_cond.setImageResource(R.drawable.weather_icon_heavy_snow);
                                itemHolder.rl_weather.setBackgroundResource(R.drawable.snow);
                                break;

                            case "50d":
                            case "50n":
                                itemHolder.iv_weather_cond.setImageResource(R.drawable.weather_icon_windy);
                                // The fog codes share one icon, and only the condition text
                                // "Smoke" picks the cloudy background over the sunny one.
                                if (weatherInfo.getWeatherConditiongString().equals("Smoke"))
                                    itemHolder.rl_weather.setBackgroundResource(R.drawable.cloudy);
                                else
                                    itemHolder.rl_weather.setBackgroundResource(R.drawable.sunny);
                                break;
                        }
                    }
                    break;
                default:
                    // Any other name is treated as a plain app tile. It always gets 15 dp padding
                    // and its entry colour, and its icon comes from a named drawable or from the
                    // installed app.
                    itemHolder.imgItem.setVisibility(View.VISIBLE);
                    itemHolder.tv_app_name.setVisibility(View.VISIBLE);
                    itemHolder.tv_app_name.setText(name);
                    itemHolder.rl_weather.setVisibility(View.GONE);
                    itemHolder.ll_calendar.setVisibility(View.GONE);

                    itemHolder.imgItem.setPadding((int) StudioUtils.convertDpToPixel(15, context), (int) StudioUtils.convertDpToPixel(15, context), (int) StudioUtils.convertDpToPixel(15, context), (int) StudioUtils.convertDpToPixel(15, context));
                    if (!resIdName.isEmpty()) {
                        int resId = context.getResources().getIdentifier(resIdName, "drawable", context.getPackageName());
                        itemHolder.imgItem.setImageResource(resId);
                    }
                    else {
                        displayIcon(itemHolder.imgItem, list.get(position));
                    }
                    itemHolder.ll_rv_sectioned.setBackgroundColor(Color.parseColor(list.get(position).color));
                    break;
            }
        }

        itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A Calendar entry with no package opens the system calendar through its content
                // URI. A Calendar entry with a package falls through to the last branch and is
                // launched like any other app.
                if (name.equals("Calendar") && (pkg == null || pkg.isEmpty())) {
                    try {
                        Intent calIntent = new Intent(Intent.ACTION_VIEW);
                        calIntent.setData(Uri.parse("content://com.android.calendar/time"));
                        context.startActivity(calIntent);
                    } catch (Exception exception) {
                        Toast.makeText(context, "Calendar app not found", Toast.LENGTH_LONG).show();
                    }
                } else if (name.equals("Camera") && !resIdName.isEmpty()) {
                    // A Camera entry that names a built-in drawable has no package, activity or
                    // user. It gets empty strings for those fields, is flagged as the current
                    // user, and keeps only its lock flag and drawable name.
                    AppInfo appInfo = new AppInfo(name, "", "", "", true, list.get(position).isLocked, resIdName);

                    if (appInfo.isLocked)
                        new PinDialog(context, appInfo, -1, "life_at_glance_app", null).showDialog();
                    else
                        ((MainActivity) context).lifeAtGlanceAppClickListener(appInfo);
                } else if (name.equals("Weather") && (pkg == null || pkg.isEmpty())) {
                    // Asks MainActivity for location access. If that call throws, including the
                    // ClassCastException when the host is not a MainActivity, a web search for
                    // "Weather" is tried instead.
                    try {
                        ((MainActivity) context).getLocationPermission(false);
                    } catch (Exception ee) {
                        try {
                            Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
                            searchIntent.putExtra(SearchManager.QUERY, "Weather");
                            context.startActivity(searchIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Unlike the long-press path, this reads the package and name from the list
                    // again at click time, so it uses whatever entry is at this position when the
                    // tap happens.
                    AppInfo appInfo = new AppInfo(list.get(position).pkg, list.get(position).name, list.get(position).infoName, list.get(position).userId, list.get(position).isCurrentUser, list.get(position).isLocked, resIdName);

                    if (appInfo.isLocked)
                        new PinDialog(context, appInfo, -1, "life_at_glance_app", null).showDialog();
                    else
                        ((MainActivity) context).lifeAtGlanceAppClickListener(appInfo);
                }
            }
        });

        itemHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only tiles of the "lifeAtGlance" section open the change-app popup. Long presses
                // on other tiles do nothing but are still consumed.
                if (list.get(position).sectionName.equals("lifeAtGlance")) {
                    AppInfo appInfo = new AppInfo(pkg, name, list.get(position).infoName, list.get(position).userId, list.get(position).isCurrentUser, list.get(position).isLocked, resIdName);
                    ((MainActivity) context).changeAppPopup(view, appInfo, position, false);
                }
                // Consumes the long press, so the release does not also open the tile.
                return true;
            }
        });
    }

    /**
     * Holds the header title and the add button bound in onBindHeaderViewHolder.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private ImageView iv_add_apps;

        HeaderViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            iv_add_apps = view.findViewById(R.id.iv_add_apps);
        }
    }

    /**
     * One holder serves every tile kind. Each branch of onBindItemViewHolder switches the app,
     * calendar and weather panels on or off, because a recycled holder may come from a different
     * kind of tile.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView imgItem;
        private TextView tv_day, tv_date, tv_app_name;

        private RelativeLayout rl_weather;
        private LinearLayout ll_calendar;
        private LinearLayout ll_rv_sectioned;
        TextView tv_weather_cond, tv_temp, tv_weather_loc;
        ImageView iv_weather_cond;

        ItemViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            imgItem = rootView.findViewById(R.id.imgItem);
            tv_day = rootView.findViewById(R.id.tv_day);
            tv_date = rootView.findViewById(R.id.tv_date);
            tv_app_name = rootView.findViewById(R.id.tv_app_name);

            ll_calendar = rootView.findViewById(R.id.ll_calendar);
            ll_rv_sectioned = rootView.findViewById(R.id.ll_rv_sectioned);

            rl_weather = rootView.findViewById(R.id.rl_weather);
            tv_weather_cond = rootView.findViewById(R.id.tv_weather_cond);
            tv_temp = rootView.findViewById(R.id.tv_temp);
            tv_weather_loc = rootView.findViewById(R.id.tv_weather_loc);
            iv_weather_cond = rootView.findViewById(R.id.iv_weather_cond);
        }
    }

    /**
     * Sets the icon of an installed app. Work-profile entries on Lollipop and later go through
     * LauncherApps, and other entries go through the PackageManager.
     */
    private void displayIcon(ImageView icon, AppEntry item) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !item.isCurrentUser) {
                LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                if (launcherApps != null) {
                    // The user id is looked up in MainActivity's profile map. An id that is not in
                    // the map leaves the view's previous image unchanged.
                    UserProfile userHandle = ((MainActivity) context).userManagerHashMap.get(item.userId);
                    if (userHandle != null) {
                        List<LauncherActivityInfo> appsList = launcherApps.getActivityList(item.pkg, userHandle.getRealHandle());
                        // Takes the first launcher activity of the package in that profile.
                        // getBadgedIcon(0) asks for the default density and adds the profile
                        // badge.
                        LauncherActivityInfo appInfo = appsList.get(0);
                        Drawable drawableIcon = appInfo.getBadgedIcon(0);
                        icon.setImageDrawable(StudioUtils.drawableToBitmap(context, drawableIcon, true));
                    }
                }
            } else {
                // Google Calendar is given to CalendarIconHelper together with the activity name.
                // Every other package uses its activity's icon when the activity name resolves,
                // and the whole application's icon when it does not.
                if ("com.google.android.calendar".equals(item.pkg))
                    icon.setImageDrawable(StudioUtils.drawableToBitmap(context, CalendarIconHelper.getDrawable(context, "com.google.android.calendar", item.infoName), true));
                else if (item.infoName != null && !item.infoName.isEmpty()) {
                    ActivityInfo activityInfo = StudioUtils.getActivityInfo(context, item.pkg, item.infoName);
                    if (activityInfo != null)
                        icon.setImageDrawable(StudioUtils.drawableToBitmap(context, activityInfo.loadIcon(context.getPackageManager()), true));
                    else
                        icon.setImageDrawable(StudioUtils.drawableToBitmap(context, context.getPackageManager().getApplicationIcon(item.pkg), true));
                } else
                    icon.setImageDrawable(StudioUtils.drawableToBitmap(context, context.getPackageManager().getApplicationIcon(item.pkg), true));
            }
        } catch (PackageManager.NameNotFoundException | IndexOutOfBoundsException e) {
            // An uninstalled package, or one with no launcher activity left in its profile, only
            // logs here, and the view keeps its previous image.
            e.printStackTrace();
        }
    }
}
