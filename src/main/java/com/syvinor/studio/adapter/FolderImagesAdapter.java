/*
 * Fills a grid with the drawables listed in the folder_imgs array resource, one cell per entry,
 * with the name label hidden. The array is obtained once in the constructor and read by position
 * for the count, for getItem and for each cell, so the cell position is also the index into the
 * array. Both getItem and getView call getDrawable for that index, so they may each receive a
 * separate Drawable object.
 */
package com.syvinor.studio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;

public class FolderImagesAdapter extends BaseAdapter {
    /**
     * Opened in the constructor and read by index for the whole life of the adapter.
     */
    private TypedArray folder_images;
    private Activity mcontext;

    public FolderImagesAdapter(Activity context) {
        this.mcontext = context;
        folder_images = context.getResources().obtainTypedArray(R.array.folder_imgs);
    }

    @Override
    public int getCount() {
        return folder_images.length();
    }

    @Override
    public Object getItem(int i) {
        return folder_images.getDrawable(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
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

        viewHolder.iv_icon.setImageDrawable(folder_images.getDrawable(i));
        // The shared grid-item layout has a name label, and it is hidden because these cells show
        // only images.
        viewHolder.tv_name.setVisibility(View.GONE);
        return view;
    }

    private static class ViewHolder {
        ImageView iv_icon;
        TextView tv_name;
    }
}
