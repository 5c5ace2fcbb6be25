/*
 * Binds store header items to slider pages. getCount and onBindViewHolder both read
 * header.getHeader() when they are called. Each bound slide gets a Glide load and a click handler
 * that passes the item's package to ThemeAdapter.openStorePage.
 */
package com.syvinor.studio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.ThemesActivity;
import com.syvinor.studio.model2.store.HeaderSection;
import com.syvinor.studio.model2.store.StoreItem;

/**
 * Slides of the theme store's header: one picture (baseUrl + image) per header item; a tap opens
 * the item's store page. It reads the given HeaderSection on every change, so the activity fills
 * that same instance.
 */
public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SlideHolder> {
    private final ThemesActivity activity;
    private final HeaderSection header;

    public SliderAdapter(ThemesActivity activity, HeaderSection header) {
        this.activity = activity;
        this.header = header;
    }

    @Override
    public int getCount() {
        return header.getHeader().size();
    }

    @Override
    public SlideHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_slider_item, parent, false);
        return new SlideHolder(view);
    }

    @Override
    public void onBindViewHolder(SlideHolder holder, int position) {
        // position must stay below getCount(), so the header list must not shrink between the
        // count and this bind.
        final StoreItem item = header.getHeader().get(position);
        // With a null baseUrl or image, the load is skipped and nothing sets a picture. Otherwise
        // the two are joined with no separator, so "base/" and "a.png" load "base/a.png".
        if (header.getBaseUrl() != null && item.image != null) {
            Glide.with(activity).load(header.getBaseUrl() + item.image).into(holder.image);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openStorePage returns at once on a null pkg, so tapping a slide with no package
                // does nothing.
                ThemeAdapter.openStorePage(activity, item.pkg);
            }
        });
    }

    static class SlideHolder extends SliderViewAdapter.ViewHolder {
        final ImageView image;

        SlideHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_slide_image);
        }
    }
}
