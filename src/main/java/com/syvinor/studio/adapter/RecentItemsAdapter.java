/*
 * Shows recent items as a grid of icons with names. Built-in entries are matched by name against
 * string resources, and three fixed app names also get bundled drawables. Other entries with
 * infoName set load their icon through a Picasso instance built for this adapter with an
 * InfoAppIconHandler. Folders and non-app entries get a folder icon. shutdown releases that
 * Picasso instance.
 */
package com.syvinor.studio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.db.RecentAppRecord;
import com.syvinor.studio.icons.InfoAppIconHandler;
import com.syvinor.studio.icons.UserProfile;

import java.util.HashMap;
import java.util.List;

public class RecentItemsAdapter extends BaseAdapter
{
    private Activity mcontext;
    private List<RecentAppRecord> recentAppInfo;
    private Picasso.Builder builder;
    private Picasso mPicasso;
    public RecentItemsAdapter (Activity context, List<RecentAppRecord> info, HashMap<String, UserProfile> userProfiles)
    {
        mcontext   = context;
        recentAppInfo = info;
        // Each adapter builds its own Picasso instance rather than the shared one, so shutdown
        // affects only this adapter.
        if(builder==null) {
            builder = new Picasso.Builder(context);
        }

        // app icons are served through a custom request handler
        builder.addRequestHandler(new InfoAppIconHandler(context, info, userProfiles));
        // The handler is built from the same list the adapter shows, together with the profile
        // map.
        mPicasso = builder.build();
    }

    /**
     * Stops this adapter's Picasso instance, its threads and its cache, once its activity is gone.
     */
    public void shutdown() {
        mPicasso.shutdown();
    }

    @Override
    public int getCount() {
        return recentAppInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return recentAppInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View v, ViewGroup vg)
    {
        RecentAppHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.recent_apps_grid_items, vg, false);
            viewHolder = new RecentAppHolder();
            viewHolder.iv_icon = v.findViewById(R.id.iv_icon);
            viewHolder.tv_name = v.findViewById(R.id.tv_name);
            v.setTag(viewHolder);
        } else {
            viewHolder = (RecentAppHolder) v.getTag();
        }

        // Recycled rows drop any long-click listener and long-clickability they had.
        v.setOnLongClickListener(null);
        v.setLongClickable(false);

        // An icon still loading for the item this row showed before is cancelled, and a row that
        // no branch below matches shows no icon rather than the previous item's.
        mPicasso.cancelRequest(viewHolder.iv_icon);
        viewHolder.iv_icon.setImageDrawable(null);

        // Names are compared exactly with the localized string resources, so only the current
        // locale's wording matches.
        if (recentAppInfo.get(i).name.equals(mcontext.getString(R.string.this_pc))) {
            viewHolder.iv_icon.setImageResource(R.drawable.this_pc);
        } else if (recentAppInfo.get(i).name.equals(mcontext.getString(R.string.recycle_bin))) {
            viewHolder.iv_icon.setImageResource(R.drawable.recycle_bin);
        } else if (recentAppInfo.get(i).name.equals(mcontext.getString(R.string.user))) {
            viewHolder.iv_icon.setImageResource(R.drawable.user);
        } else if (recentAppInfo.get(i).name.equals(mcontext.getString(R.string.network))) {
            viewHolder.iv_icon.setImageResource(R.drawable.network_icon);
        }
        else if (recentAppInfo.get(i).name.equals("WhatsApp") && recentAppInfo.get(i).isCurrentUser) {
            viewHolder.iv_icon.setImageResource(R.drawable.whatsapps);
        }
        else if (recentAppInfo.get(i).name.equals("YouTube")) {
            viewHolder.iv_icon.setImageResource(R.drawable.youtube_icon);
        }
        else if (recentAppInfo.get(i).name.equals("Google")) {
            viewHolder.iv_icon.setImageResource(R.drawable.google_icon);
        }
        else if (recentAppInfo.get(i).infoName != null)
        {
            // The key joins name, userId and package with no separator; for example, name "Mail",
            // userId 0 and package "a.b" give "Mail0a.b".
            mPicasso.load(InfoAppIconHandler.getUri(recentAppInfo.get(i).name + recentAppInfo.get(i).userId + recentAppInfo.get(i).pkg)).into(viewHolder.iv_icon);
        }
        else if((recentAppInfo.get(i).type!=null && recentAppInfo.get(i).type.equals("FileFolderIcon")) || (!recentAppInfo.get(i).isApp))
        {
            // Reached only when infoName is null. A non-app entry, or one typed "FileFolderIcon",
            // gets the folder icon; anything else keeps the cleared image.
            viewHolder.iv_icon.setImageResource(R.drawable.dir_icon);
        }

        viewHolder.tv_name.setText(recentAppInfo.get(i).name);

        return v;
    }

    private static class RecentAppHolder
    {
        ImageView iv_icon;
        TextView tv_name;
    }
}
