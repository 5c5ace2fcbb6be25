/*
 * Backs a list of apps in which each row shows the app label in black, an icon loaded through a
 * Picasso instance owned by this adapter, and, when the list is selectable, a checkbox. The
 * checkbox writes straight back into the row's AppInfo.isSelected, so the caller reads the choices
 * from the same list it passed in. The constructor registers an AppIconHandler over that same list
 * object before building Picasso, so rows and icon lookups share one list. The screen that creates
 * the adapter should call shutdown when it is gone.
 */
package com.syvinor.studio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.icons.AppIconHandler;
import com.syvinor.studio.icons.UserProfile;
import com.syvinor.studio.model2.AppInfo;

import java.util.HashMap;
import java.util.List;

/**
 * List adapter for picking apps. Each adapter builds its own Picasso instance, whose
 * AppIconHandler resolves icons against the same list this adapter shows, and which shutdown
 * stops.
 */
public class AppsListAdapter extends BaseAdapter {

    private List<AppInfo> apps;
    private Context mcontext;
    private boolean isSelectable;
    private Picasso.Builder builder;
    private Picasso mPicasso;

    public AppsListAdapter(Activity activity, List<AppInfo> list, boolean isSelectable, HashMap<String, UserProfile> userManagerHashMap) {
        this.mcontext = activity;
        this.apps = list;
        this.isSelectable = isSelectable;

        if (builder == null)
            builder = new Picasso.Builder(activity);
        // The handler has to be added before build(), because only handlers already on the builder
        // reach the Picasso instance it creates.
        builder.addRequestHandler(new AppIconHandler(activity, apps, userManagerHashMap));
        mPicasso = builder.build();
    }

    /**
     * Stops this adapter's Picasso instance, its threads and its cache, once its screen is gone.
     */
    public void shutdown() {
        mPicasso.shutdown();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.apps_list_item_entry, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.tv_app_name = view.findViewById(R.id.tv_app_name);
            viewHolder.iv_icon = view.findViewById(R.id.iv_icon);
            viewHolder.cb_apps = view.findViewById(R.id.cb_apps);

            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();

        if (isSelectable)
            viewHolder.cb_apps.setVisibility(View.VISIBLE);
        else
            viewHolder.cb_apps.setVisibility(View.GONE);

        // A recycled row has to get this listener, bound to the current position, before
        // setChecked below. Otherwise setChecked would fire the previous row's listener and write
        // this row's state into that other AppInfo.
        viewHolder.cb_apps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                apps.get(i).isSelected = isChecked;
            }
        });


        viewHolder.cb_apps.setChecked(apps.get(i).isSelected);
        viewHolder.tv_app_name.setTextColor(Color.BLACK);
        // The icon key joins the label, user id and package with no separator. Calling into() on a
        // recycled ImageView also drops any earlier request for it, so a late icon cannot land on
        // the wrong row.
        mPicasso.load(AppIconHandler.getUri(apps.get(i).label + apps.get(i).userId + apps.get(i).pkg)).into(viewHolder.iv_icon);
        viewHolder.tv_app_name.setText(apps.get(i).label);
        return view;
    }

    private static class ViewHolder {
        ImageView iv_icon;
        TextView tv_app_name;
        CheckBox cb_apps;
    }
}
