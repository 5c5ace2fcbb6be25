/*
 * Gives a ViewPager one full-size ImageView per file path: instantiateItem builds and attaches the
 * view, and destroyItem detaches it. The view itself is returned as the page key, which is why
 * isViewFromObject only checks identity.
 */
package com.syvinor.studio.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * One page per picture path for ImageViewerActivity's pager. Each page is an ImageView that shows
 * the whole picture.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList<String> imagePaths;

    public ImagePagerAdapter(Activity activity, ArrayList<String> imagePaths) {
        this.activity = activity;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        // The list is read at call time, so any change to its size must be followed by
        // notifyDataSetChanged, or the pager throws.
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each page view carries its own path as its tag.
        imageView.setTag(imagePaths.get(position));
        // The picture loads asynchronously from the local file, and the request is tied to the
        // activity's lifecycle.
        Glide.with(activity)
                .load(new File(imagePaths.get(position)))
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
