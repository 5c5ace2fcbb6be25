/*
 * Shows the start menu's app list as one flat list of SectionItem, in which isSection tells letter
 * headers from app rows. App icons are loaded by a Picasso instance owned by the adapter and built
 * with a SectionedAppIconHandler. That handler receives the same items and user-profile map and
 * serves the URIs the app rows request. A header tap switches MainActivity to the grid view; an
 * app tap either asks for a PIN or records a recent app and launches through MainActivity, and a
 * long press opens the app popup. shutdown must be called once the adapter is done, to stop that
 * Picasso instance.
 */
package com.syvinor.studio.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.icons.UserProfile;
import com.syvinor.studio.section.SectionItem;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.StudioUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class StartMenuAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_SECTION_HEADER = 1;
    private static final int VIEW_TYPE_SECTION_ITEM = 2;
    private ArrayList<SectionItem> items;
    private Activity context;
    private Picasso.Builder builder;
    private Picasso mPicasso;
    /**
     * Keyed by the app's userId. Long presses look up the app's profile here, and the icon handler
     * receives the same map.
     */
    private HashMap<String, com.syvinor.studio.icons.UserProfile> userManagerHashMap;

    public StartMenuAppsAdapter(Activity context, ArrayList<SectionItem> items, HashMap<String, com.syvinor.studio.icons.UserProfile> userManagerHashMap) {
        this.items = items;
        this.context = context;
        this.userManagerHashMap = userManagerHashMap;

        if (builder == null) {
            builder = new Picasso.Builder(context);
        }
        // The handler is given the same items list, so it can serve the URIs that
        // AppItemHolder.bind builds from those entries.
        builder.addRequestHandler(new com.syvinor.studio.icons.SectionedAppIconHandler(context, items, userManagerHashMap));
        mPicasso = builder.build();
    }

    /**
     * Stops this adapter's Picasso instance, its threads and its cache, once its activity is gone.
     */
    public void shutdown() {
        mPicasso.shutdown();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Section items must be AlphabetSection and all others AppInfo, because onBindViewHolder
        // casts on this result.
        if (this.items.get(position).isSection()) {
            return VIEW_TYPE_SECTION_HEADER;
        } else {
            return VIEW_TYPE_SECTION_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final SectionItem section = this.items.get(position);
        // With recycling disabled, RecyclerView does not hand this holder to another position, so
        // the listeners and Picasso target set below stay with this row.
        holder.setIsRecyclable(false);
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_SECTION_HEADER:
                SectionHolder sectionHolder = (SectionHolder) holder;
                sectionHolder.bind((com.syvinor.studio.model2.AlphabetSection) section);
                break;

            case VIEW_TYPE_SECTION_ITEM:
                AppItemHolder itemHolder = (AppItemHolder) holder;
                itemHolder.bind((com.syvinor.studio.model2.AppInfo) section, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_SECTION_HEADER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_list_header, parent, false);
            viewHolder = new SectionHolder(itemView);
        } else if (viewType == VIEW_TYPE_SECTION_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_list_item_entry, parent, false);
            viewHolder = new AppItemHolder(itemView);
        }
        return viewHolder;
    }

    private class SectionHolder extends RecyclerView.ViewHolder {
        TextView sectionView;

        SectionHolder(View itemView) {
            super(itemView);
            sectionView = itemView.findViewById(R.id.list_item_section_text);
        }

        void bind(final com.syvinor.studio.model2.AlphabetSection section) {
            // Headers take no long press. The listener and the flag are cleared so that a long
            // press on a header does nothing.
            itemView.setOnLongClickListener(null);
            itemView.setLongClickable(false);
            sectionView.setText(String.valueOf(section.getAlphabet()));
            // Tapping a letter header calls MainActivity.loadStartMenuGridView, so the context
            // must be a MainActivity.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) context).loadStartMenuGridView();
                }
            });
        }
    }

    private class AppItemHolder extends RecyclerView.ViewHolder {
        TextView tv_app_name;
        ImageView iv_icon, iv_hidden_icon, iv_locked_icon;

        AppItemHolder(View itemView) {
            super(itemView);

            tv_app_name = itemView.findViewById(R.id.tv_app_name);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            iv_hidden_icon = itemView.findViewById(R.id.iv_hidden_icon);
            iv_locked_icon = itemView.findViewById(R.id.iv_locked_icon);

        }

        void bind(final com.syvinor.studio.model2.AppInfo item, final int position) {

            // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
            // the badge shows.
            if (item.isHidden)
                iv_hidden_icon.setVisibility(View.VISIBLE);
            else
                iv_hidden_icon.setVisibility(View.INVISIBLE);

            if (item.isLocked)
                iv_locked_icon.setVisibility(View.VISIBLE);
            else
                iv_locked_icon.setVisibility(View.INVISIBLE);

            tv_app_name.setText(item.label);

            // The icon key is label, user id and package joined with no separator, e.g. Mail, 0
            // and com.example.mail give Mail0com.example.mail. SectionedAppIconHandler.getUri
            // turns that key into what Picasso loads.
            mPicasso.load(com.syvinor.studio.icons.SectionedAppIconHandler.getUri(item.label + item.userId + item.pkg)).into(iv_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh ListItem of type AppIcon is built on each tap and used both for the
                    // PIN dialog and for the recent-apps entry.
                    final com.syvinor.studio.model2.ListItem attributes = new com.syvinor.studio.model2.ListItem(item.userId, item.label, "AppIcon", item.pkg, item.activityInfoName, item.isHidden, item.isLocked, item.isCurrentUser);
                    // Locked apps ask for the PIN before launching
                    if (item.isLocked)
                        new com.syvinor.studio.dialog.PinDialog(context, attributes, getAdapterPosition(), "app_pin_start_menu").showDialog();
                    else {
                        // The recent entry is added before the launch, and only when the
                        // recent-apps preference is on. Both calls use the adapter position at tap
                        // time.
                        if (AppPreferences2.getRecentAppsEnabled(context)) {
                            ((MainActivity) context).addRecentApp(attributes);
                        }
                        ((MainActivity) context).listClickListener(getAdapterPosition());
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Unlike the tap handler, the long press uses the position captured at bind
                    // time. An app whose userId has no map entry gets a null profile.
                    UserProfile userProfile = StartMenuAppsAdapter.this.userManagerHashMap.get(item.userId);
                    StudioUtils.showPopup(context, item, position, itemView, userProfile);
                    // Consumes the long press, so the release does not also launch the app.
                    return true;
                }
            });

        }
    }
}
