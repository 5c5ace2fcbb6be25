/*
 * Full-screen pager over the picture files in the folder of the image named by the "image_path"
 * extra, opened on that image. onCreate builds image_paths, which the toolbar handler reads to act
 * on the current page: show file properties, set it as wallpaper, or share it. Setting the
 * wallpaper goes through three threads: Glide decodes a bitmap, a background thread applies it,
 * and the UI thread then dismisses the progress dialog and shows a toast. When the extra is
 * missing, image_paths stays null and every button does nothing.
 */
package com.syvinor.studio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.adapter.ImagePagerAdapter;
import com.syvinor.studio.model2.FileItem;
import com.syvinor.studio.util.FileActions;
import com.syvinor.studio.util.StudioUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ImageViewerActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set only when an image path was supplied. onClick reads it after checking image_paths, so it
     * is never touched while unset.
     */
    ViewPager viewPager;
    PagerAdapter adapter;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_detail) {
            if (image_paths != null && image_paths.size() > 0) {
                // The size and last-modified time are read from the file on disk and stored on the
                // item before the properties dialog shows it.
                FileItem file = new FileItem(image_paths.get(viewPager.getCurrentItem()));
                file.setSize(file.getPath().length());
                file.setLastModified(new Date(file.getPath().lastModified()));
                FileActions.showProperties(file,this);
            }
        } else if (id == R.id.iv_set_wallpaper) {
            try {
                if (image_paths != null && image_paths.size() > 0) {
                    // The dialog cannot be cancelled. It is dismissed once the wallpaper has been
                    // applied or the picture failed to load.
                    pd_progressDialog.show();
                    Glide.with(this)
                            .asBitmap()
                            .load(image_paths.get(viewPager.getCurrentItem()))
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // Glide delivers the bitmap on the main thread, so applying
                                    // the wallpaper is moved to a new thread. The dialog and toast
                                    // are then posted back with runOnUiThread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            StudioUtils.setMobWallpaper(ImageViewerActivity.this, resource);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Dismissing is skipped if the activity is
                                                    // finishing, since dismissing a dialog whose window
                                                    // is going away can throw.
                                                    if (pd_progressDialog != null && pd_progressDialog.isShowing() && !isFinishing()) {
                                                        pd_progressDialog.dismiss();
                                                    }
                                                    Toast.makeText(ImageViewerActivity.this, "Wallpaper applied", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }).start();

                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    if (pd_progressDialog.isShowing() && !isFinishing()) {
                                        pd_progressDialog.dismiss();
                                    }
                                    Toast.makeText(ImageViewerActivity.this, "Unable to set wallpaper.!", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                }
            } catch (Exception e) {
                Toast.makeText(this, "Unable to set wallpaper.!", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.iv_share) {
            try {
                if (image_paths != null && image_paths.size() > 0) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    Uri imageURI = null;
                    // From N on, where a file Uri throws, the file is shared through FileProvider
                    // as a content Uri. The authority must match the provider declared as package
                    // name plus ".fileprovider".
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        imageURI = Uri.fromFile(new File(image_paths.get(viewPager.getCurrentItem())));
                    }else{
                        imageURI = FileProvider.getUriForFile(ImageViewerActivity.this,getPackageName() + ".fileprovider", new File(image_paths.get(viewPager.getCurrentItem())));
                    }
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI);
                    startActivity(Intent.createChooser(shareIntent, "Share image using"));
                }
            } catch (IllegalArgumentException e) {
                Toast.makeText(this, "Unable to share image.!", Toast.LENGTH_LONG).show();
            }
        }
    }

    ArrayList<String> image_paths = null;
    private ProgressDialog pd_progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_activity);
        // A single dialog is built here and reused for every wallpaper request.
        pd_progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        pd_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd_progressDialog.setTitle("Applying Wallpaper");
        pd_progressDialog.setMessage("Please Wait...");
        pd_progressDialog.setCancelable(false);
        String img_path = getIntent().getStringExtra("image_path");
        if (img_path != null) {
            File parent = new File(img_path).getParentFile();
            // Files that are not pictures are skipped. Order is whatever listFiles returns, which
            // File does not guarantee. A folder that cannot be listed leaves the opened file alone.
            File[] images = parent.listFiles();
            if (images == null) images = new File[]{new File(img_path)};
            image_paths = new ArrayList<>();
            for (File file : images) {
                if (!StudioUtils.isPicture(file)) {
                    continue;
                }
                image_paths.add(file.getAbsolutePath());
            }
            // The start page is the index whose absolute path equals the supplied path. Example:
            // if the folder lists a.jpg, notes.txt, b.png and b.png was opened, image_paths is
            // [a.jpg, b.png] and curr_item is 1. A path that matches no entry starts at page 0.
            int curr_item =0;
            for (int i=0;i<image_paths.size();i++) {
                if(image_paths.get(i).equals(img_path)){
                    curr_item =i;
                }
            }

            viewPager = findViewById(R.id.pager);
            adapter = new ImagePagerAdapter(this, image_paths);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(curr_item);
            // Keeps one page on each side of the current one built in memory.
            viewPager.setOffscreenPageLimit(1);
        } else {
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
        }
        // Listeners are attached even when no path was given. onClick then does nothing because
        // image_paths is null.
        findViewById(R.id.iv_set_wallpaper).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_detail).setOnClickListener(this);
    }
}
