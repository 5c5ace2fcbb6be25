package com.syvinor.studio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.model2.ThemeResource;
import com.syvinor.studio.util.AppPreferences2;
import app.desktop.DesktopItemUtils;

import java.util.ArrayList;

/**
 * Fills a grid with one icon per ThemeResource, with the name label of the shared grid-item layout
 * hidden. For each cell, the icon's resource id is looked up in the package returned by
 * AppPreferences2.getPkgName, and the drawable is converted to a bitmap through DesktopItemUtils.
 * That package is read again on every getView, so a change to the stored package shows up as rows
 * are redrawn. The list passed to the constructor is used directly as the data.
 */
public class ThemeIconAdapter extends BaseAdapter {
    private ArrayList<ThemeResource> icons;
    private Context mcontext;

    public ThemeIconAdapter(Context context, ArrayList<ThemeResource> icons) {
        mcontext = context;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int i) {
        return icons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.recent_apps_grid_items, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.iv_icon = view.findViewById(R.id.iv_icon);
            viewHolder.tv_name = view.findViewById(R.id.tv_name);
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();

        viewHolder.tv_name.setVisibility(View.GONE);
        // The lookup and the conversion run on every bind, with no caching, so each scroll redoes
        // this work.
        viewHolder.iv_icon.setImageBitmap(DesktopItemUtils.drawableToBitmap(mcontext, DesktopItemUtils.getDrawableFromPkg(mcontext,
                AppPreferences2.getPkgName(mcontext), icons.get(i).resId), true));
        return view;
    }

    private static class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
