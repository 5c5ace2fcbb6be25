package com.syvinor.studio.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.model2.store.StoreItem;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.AppPreferences2;

import java.util.ArrayList;

/**
 * Tiles of one store tab: picture (baseUrl + image), name and a "New" mark. A tap opens the item's
 * store page by package; the "Default" tile of the themes tab goes back to the launcher's own
 * theme and returns RESULT_OK, so the desktop redraws its icons.
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {
    private final Activity activity;
    private final ArrayList<StoreItem> items;
    private final String screen;
    private String baseUrl;

    public ThemeAdapter(Activity activity, ArrayList<StoreItem> items, String screen) {
        this.activity = activity;
        this.items = items;
        this.screen = screen;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @NonNull
    @Override
    public ThemeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_grid_item, parent, false);
        return new ThemeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeHolder holder, int position) {
        final StoreItem item = items.get(position);
        holder.name.setText(item.name);
        holder.newMark.setVisibility(item.isNew ? View.VISIBLE : View.GONE);
        if (isDefaultTile(item)) {
            Glide.with(activity).clear(holder.image);
            holder.image.setImageResource(R.drawable.default_theme);
        } else if (baseUrl != null && item.image != null) {
            Glide.with(activity).load(baseUrl + item.image).into(holder.image);
        } else {
            Glide.with(activity).clear(holder.image);
            holder.image.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDefaultTile(item)) {
                    // No theme package is applied any more; MainActivity restores its own icons
                    // when it gets the result.
                    AppPreferences2.setPkgName(activity, null);
                    AppPreferences2.setIsAppliedThemePurchased(activity, false);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    openStorePage(activity, item.pkg);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private boolean isDefaultTile(StoreItem item) {
        return AppConstants.THEME_MARKET.equals(screen) && item.pkg == null && "Default".equals(item.name);
    }

    /**
     * Opens the store page of pkg, in the store app when there is one, else in the browser.
     */
    static void openStorePage(Activity activity, String pkg) {
        if (pkg == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    static class ThemeHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView newMark;

        ThemeHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_theme_image);
            name = itemView.findViewById(R.id.tv_theme_name);
            newMark = itemView.findViewById(R.id.tv_theme_new);
        }
    }
}
