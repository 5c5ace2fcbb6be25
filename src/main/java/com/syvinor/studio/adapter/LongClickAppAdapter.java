/*
 * Builds the rows of the popup that appears when an app is long-pressed, taking each row's label
 * and icon by the same position from two resource arrays. The constructor swaps the labels at
 * index 2 and 3 for unhide and unlock text when the app is already hidden or locked. A tap
 * dismisses the popup and hands the app, the row position and the app's list position to
 * MainActivity, so the hosting activity must be a MainActivity or the cast fails.
 */
package com.syvinor.studio.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;

public class LongClickAppAdapter extends RecyclerView.Adapter<LongClickAppAdapter.LongClickItemHolder> {
    private Activity context;
    private String[] long_click_app_options;
    /**
     * Icons are matched to labels by index, so this array must hold at least as many entries as
     * long_click_app_options, since the row count comes from the labels.
     */
    private TypedArray long_click_app_imgs;
    private PopupWindow shortcutPopup;
    private com.syvinor.studio.model2.AppInfo appDetail;
    private int app_position;

    public LongClickAppAdapter(Activity mContext, com.syvinor.studio.model2.AppInfo appDetail, int app_position, PopupWindow shortcutPopup) {
        this.context = mContext;
        this.appDetail = appDetail;
        this.app_position = app_position;
        this.shortcutPopup = shortcutPopup;
        this.long_click_app_options = mContext.getResources().getStringArray(R.array.long_click_app_options);
        this.long_click_app_imgs = mContext.getResources().obtainTypedArray(R.array.long_click_app_imgs);

        // Index 2 and, below, index 3 are fixed slots, so the label array needs at least four
        // entries for an app that is both hidden and locked.
        if (appDetail.isHidden)
            this.long_click_app_options[2] = mContext.getString(R.string.unhide_app);

        if (appDetail.isLocked)
            this.long_click_app_options[3] = mContext.getString(R.string.unlock_app);
    }

    @Override
    public int getItemCount() {
        return long_click_app_options.length;
    }

    @Override
    public void onBindViewHolder(@NonNull LongClickItemHolder holder, final int position) {
        holder.tvLabel.setText(long_click_app_options[position]);
        Glide.with(context).load(long_click_app_imgs.getDrawable(position)).placeholder(R.drawable.loading).into(holder.ivIcon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first. The position passed on is the option's index in the
                // resource array, so reordering that array changes which action each row triggers.
                shortcutPopup.dismiss();
                ((MainActivity) context).listLongClickShowPopup(appDetail, position, app_position);
            }
        });
    }

    @NonNull
    @Override
    public LongClickItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = context.getLayoutInflater().inflate(R.layout.item_app_long_click, parent, false);
        return new LongClickItemHolder(view);
    }

    static class LongClickItemHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvLabel;

        LongClickItemHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvLabel = itemView.findViewById(R.id.tvLabel);
        }
    }
}
