package com.syvinor.studio.background;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen size and file saving for the wallpaper screens. Pictures are written as JPEG; every path
 * used lies inside the FileProvider's paths (external storage and the app's files folder).
 */
public class WallpaperHelper {
    private static final String TAG = WallpaperHelper.class.getSimpleName();
    private final Context context;

    public WallpaperHelper(Context context) {
        this.context = context;
    }

    /**
     * Width of the screen in pixels.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Saves the picture in the public Pictures folder, in a folder named after the app, under a
     * new name each time. Returns the file's path, or null when it could not be written.
     */
    public String saveImageToGallary(Bitmap bitmap, Activity activity) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.app_name));
        return save(bitmap, folder, "Wallpaper_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Saves the picture under fileName in the app's own files folder, replacing a file of that
     * name. Returns the file's path, or null when it could not be written.
     */
    public String saveToPrivateDirectory(Bitmap bitmap, String fileName) {
        return save(bitmap, new File(context.getFilesDir(), "wallpapers"), fileName);
    }

    private String save(Bitmap bitmap, File folder, String fileName) {
        if (bitmap == null || (!folder.isDirectory() && !folder.mkdirs())) {
            return null;
        }
        File file = new File(folder, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "saving " + file + " failed", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
