/*
 * Activity that shows one wallpaper full screen, taking its URL from the TAG_SEL_IMAGE extra.
 * Glide decodes the image into a bitmap, which goes both to a zoomable SubsamplingScaleImageView
 * and to the bitmap field. The set, share and download buttons stay hidden while loading because
 * all three act on that field. Share and download write the bitmap to a file on a new thread, then
 * return to the main thread to send the result and dismiss the shared progress dialog. Download
 * first asks for storage permission through EasyPermissions with request code 37 and resumes in
 * onPermissionsGranted. Setting the wallpaper returns RESULT_OK, so the calling grid closes as
 * well.
 */
package com.syvinor.studio.background;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.StudioUtils;

import java.io.File;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class FullScreenViewActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks
{

    /**
     * Extra key under which BackgroundSelection passes the full image URL.
     */
    public static final String TAG_SEL_IMAGE = "selectedImage";
    SubsamplingScaleImageView imageView;
    /**
     * Screen height and width in pixels, read from the display metrics in onCreate.
     */
    int height = 0;
    int width = 0;
    private ProgressBar pbLoader;
    private String selectedImageUrl;
    private LinearLayout llSetWallpaper, llShare, llDownloadWallpaper;
    private WallpaperHelper wallpaperHelper;
    private ProgressDialog pd_progressDialog;
    /**
     * Stays null until Glide delivers the image.
     */
    Bitmap bitmap = null;

    private void downloadWallpaper()
    {
        pd_progressDialog.setTitle("Downloading Wallpaper");

        // Showing is skipped while the activity is finishing. Any exception from show() is printed
        // instead of thrown, so the save below still starts.
        if(!isFinishing())
        {
            try
            {
                pd_progressDialog.show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The thread captures the bitmap current at the click; later changes to the field do not
        // affect this save.
        Bitmap finalBitmap = bitmap;
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                // Saving runs off the main thread. A null path means the save failed, and then no
                // broadcast is sent but an error is shown.
                String path = wallpaperHelper.saveImageToGallary(finalBitmap, FullScreenViewActivity.this);

                // The saved file goes to StudioUtils.scanFiles on the worker thread, before the
                // main-thread update.
                if (path != null)
                {
                    StudioUtils.scanFiles(FullScreenViewActivity.this, new File(path));

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Broadcast with a custom action and a message extra, sent only after
                            // a successful save.
                            Intent wallpaperDownloaded = new Intent("android.intent.action.WALLPAPERDOWNLOADED").putExtra("WALLPAPER_CHANGED", "Wallpaper Downloaded Successfully!");
                            sendBroadcast(wallpaperDownloaded);

                            // The dialog is not dismissed once the activity is finishing, to avoid
                            // touching a window that is going away.
                            if(!isFinishing())
                            {
                                pd_progressDialog.dismiss();
                            }
                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if(!isFinishing())
                            {
                                pd_progressDialog.dismiss();
                            }
                            Toast.makeText(FullScreenViewActivity.this, getString(R.string.msg_unknown_error), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();
    }

    private void fetchFullResolutionImage()
    {
        // Hides the actions so none can run before bitmap is set.
        pbLoader.setVisibility(View.VISIBLE);
        llSetWallpaper.setVisibility(View.GONE);
        llShare.setVisibility(View.GONE);
        llDownloadWallpaper.setVisibility(View.GONE);

        Glide.with(this)
                .asBitmap()
                .load(selectedImageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                    {
                        // The same bitmap feeds the viewer and the field that set, share and
                        // download read.
                        imageView.setImage(ImageSource.bitmap(resource));
                        bitmap = resource;
                        pbLoader.setVisibility(View.GONE);
                        llSetWallpaper.setVisibility(View.VISIBLE);
                        llShare.setVisibility(View.VISIBLE);
                        llDownloadWallpaper.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    public void onClick(View v) {

        // One listener serves all four buttons, dispatched by view id.
        switch (v.getId()) {
            case R.id.llShare:

                // The one dialog from onCreate is reused, so its title is set on every show.
                pd_progressDialog.setTitle("Sharing Wallpaper");

                if(!isFinishing())
                {
                    try
                    {
                        pd_progressDialog.show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                Bitmap finalBitmap = bitmap;
                new Thread(new Runnable() {
                    @Override
                    public void run()
                {
                    // Always writes under the same file name, ShareWallpaper.jpg; a null path
                    // means the save failed.
                    String path = wallpaperHelper.saveToPrivateDirectory(finalBitmap,"ShareWallpaper.jpg");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // getUriForFile throws IllegalArgumentException when the file lies
                            // outside the provider's configured paths. The catch shows the same
                            // failure toast and still dismisses the dialog.
                            try {
                                if (path != null)
                                {
                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.setType("image/jpeg");

                                    Uri pictureUri;

                                    // Before N a file URI is used. N and later, where a file URI
                                    // throws, get a content URI from the FileProvider registered
                                    // under packageName + ".fileprovider".
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                                    {
                                        pictureUri = Uri.fromFile(new File(path));
                                    }
                                    else
                                    {
                                        pictureUri = FileProvider.getUriForFile(FullScreenViewActivity.this, getPackageName() + ".fileprovider", new File(path));
                                    }

                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);

                                    // The chooser lets the user pick a target app each time
                                    // instead of using a default.
                                    startActivity(Intent.createChooser(sharingIntent, "Share Wallpaper!"));
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            getApplicationContext().getString(R.string.toast_wallpaper_shared_failed),
                                            Toast.LENGTH_LONG).show();
                                }

                                if(!isFinishing())
                                {
                                    pd_progressDialog.dismiss();
                                }
                            }
                            catch (IllegalArgumentException ex)
                            {
                                Toast.makeText(FullScreenViewActivity.this,
                                        getString(R.string.toast_wallpaper_shared_failed),
                                        Toast.LENGTH_LONG).show();

                                if(!isFinishing())
                                {
                                    pd_progressDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }).start();

                break;

            case R.id.llSetWallpaper:

                // The bitmap field is passed as it stands; returning RESULT_OK then makes
                // BackgroundSelection finish too.
                StudioUtils.setMobWallpaper(this, bitmap);

                setResult(RESULT_OK);
                finish();
                break;

            case R.id.back_button:
                finish();
                break;

            case R.id.llDownloadWallpaper:

                // Request code 37 is the one onPermissionsGranted and onRationaleDenied check for.
                if (!StudioUtils.hasPermissions(this, MainActivity.STORAGE_PERMISSION))
                {
                    EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage),
                            37, MainActivity.STORAGE_PERMISSION);
                }
                else
                {
                    downloadWallpaper();
                }

                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_view);

        // Created once and reused for share and download with different titles. It cannot be
        // cancelled, so only the worker's dismiss closes it.
        pd_progressDialog = new ProgressDialog(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        pd_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd_progressDialog.setTitle("Loading");
        pd_progressDialog.setMessage("Please Wait...");
        pd_progressDialog.setCancelable(false);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        width = dm.widthPixels;

        imageView = findViewById(R.id.image_view);
        llSetWallpaper = findViewById(R.id.llSetWallpaper);
        llShare = findViewById(R.id.llShare);
        llDownloadWallpaper = findViewById(R.id.llDownloadWallpaper);
        ImageView backArrow = findViewById(R.id.back_button);
        pbLoader = findViewById(R.id.pbLoader);

        wallpaperHelper = new WallpaperHelper(this);

        // get intent data
        Intent intent = getIntent();

        llSetWallpaper.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llDownloadWallpaper.setOnClickListener(this);

        // Alpha 70 out of 255 leaves each button background about 27% opaque.
        llSetWallpaper.getBackground().setAlpha(70);
        llShare.getBackground().setAlpha(70);
        llDownloadWallpaper.getBackground().setAlpha(70);

        backArrow.setOnClickListener(this);

        // Full image url

        selectedImageUrl = intent.getStringExtra(TAG_SEL_IMAGE);
        // Without a URL nothing is loaded and only an error toast is shown.
        if (selectedImageUrl != null) {
            fetchFullResolutionImage();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_unknown_error),
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms)
    {
        // Check whether the user denied permissions and checked NEVER ASK AGAIN.
        // This will display a dialog directing them to enable the permission in app settings.

        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
        {
            new AppSettingsDialog.Builder(this)
                    .setThemeResId(R.style.AlertDialogCustom)
                    .build()
                    .show();
        }
        else
        {
            Toast.makeText(this,"Required permission is not granted.!",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Permission is checked again before downloading, because this callback can list only some
        // of the requested permissions.
        if (requestCode == 37)
        {
            if (StudioUtils.hasPermissions(this,MainActivity.STORAGE_PERMISSION))
            {
                downloadWallpaper();
            }
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode)
    {

    }

    @Override
    public void onRationaleDenied(int requestCode)
    {
        if (requestCode == 37)
        {
            Toast.makeText(this,"Required permission is not granted.!",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding the result is what lets EasyPermissions call the callbacks above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
