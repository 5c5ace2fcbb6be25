/*
 * Lists an app's launcher shortcuts in a popup, one row per ShortcutInfo, with the icon resolved
 * through StudioUtils.getShortcutIcon and loaded by Glide. A tap dismisses the popup and starts
 * the shortcut through StudioUtils.startShortcut. Both helpers receive the LauncherApps service
 * fetched once in the constructor, which is null below Lollipop.
 */
package com.syvinor.studio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.util.StudioUtils;

import java.util.List;

public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutItemHolder> {
    private Activity context;
    private List<ShortcutInfo> shortcutInfos;
    private PopupWindow shortcutPopup;
    private LauncherApps launcherApps;

    public ShortcutAdapter(Activity mContext, List<ShortcutInfo> shortcutInfos, PopupWindow shortcutPopup) {
        this.context = mContext;
        this.shortcutInfos = shortcutInfos;
        this.shortcutPopup = shortcutPopup;
        // The launcher-apps system service exists from API 21. On older releases launcherApps
        // stays null and is passed on as null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            launcherApps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    @Override
    public int getItemCount() {
        // The row count follows the caller's list as stored, so changes to that list need a notify
        // call before they appear.
        return shortcutInfos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ShortcutItemHolder holder, final int position) {
        // The icon is looked up anew on each bind, and the loading drawable shows until Glide
        // delivers it.
        Glide.with(context).load(StudioUtils.getShortcutIcon(context, launcherApps, shortcutInfos.get(position))).placeholder(R.drawable.loading).into(holder.ivIcon);
        // getShortLabel needs API 25, so on older releases this code sets no label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            holder.tvLabel.setText(shortcutInfos.get(position).getShortLabel());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup first, so it is gone before the shortcut starts.
                shortcutPopup.dismiss();

                StudioUtils.startShortcut(launcherApps, shortcutInfos.get(position));
            }
        });
    }

    @NonNull
    @Override
    public ShortcutItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = context.getLayoutInflater().inflate(R.layout.item_shortcut, parent, false);
        return new ShortcutItemHolder(view);
    }

    static class ShortcutItemHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvLabel;

        ShortcutItemHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvLabel = itemView.findViewById(R.id.tvLabel);
        }
    }
}
