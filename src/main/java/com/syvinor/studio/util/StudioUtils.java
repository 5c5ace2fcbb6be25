/*
 * Static helpers for a desktop-style app: file-manager work (copy, move, delete, zip, size and
 * icon lookup), bitmap decoding and scaling, device toggles and action-center tiles, and app icon
 * and shortcut lookup. File operations on removable storage go through Storage Access Framework
 * documents found by getDocumentFileIfAllowedToWrite, and other paths use java.io. Each change is
 * then pushed to the media scanner. A move or copy is a two-step protocol: setPasteSrcFile stores
 * the clipboard file and mode, then paste reads them, runs the recursive doPaste and scans the
 * pasted files in one batch. The static fields hold process-wide state shared across calls: the
 * clipboard, the pending scan batch, the counters used by dirInfo and the shortcut icon cache.
 */
package com.syvinor.studio.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.ShortcutInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.os.EnvironmentCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.Gson;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.FileManagerFragment;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.adapter.LongClickAppAdapter;
import com.syvinor.studio.adapter.ShortcutAdapter;
import com.syvinor.studio.callback.GotoPathCallback;
import com.syvinor.studio.db.ThemeInfoRecord;
import com.syvinor.studio.icons.UserProfile;
import com.syvinor.studio.model2.AppInfo;
import com.syvinor.studio.model2.AudioTrack;
import com.syvinor.studio.model2.ContactInfo;
import com.syvinor.studio.model2.FileItem;
import com.syvinor.studio.model2.WeatherInfo;

import app.desktop.model.DesktopItem;
import app.desktop.DesktopItemUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public final class StudioUtils {


    /**
     * Paste modes kept in pasteMode; setPasteSrcFile reduces any mode with % 2, so only these two
     * values are stored for non-negative input.
     */
    public static final int PASTE_MODE_COPY = 0;
    public static final int PASTE_MODE_MOVE = 1;  // copy and delete
    private static final String TAG = "com.syvinor.studio.util.s";
    private static final String PREFS_WEATHER = "weather_response";
    /**
     * Running counters for dirInfo; they are never reset here and grow across calls, so a caller
     * must zero both before each count.
     */
    public static int folders = 0;
    /**
     * Paired with folders: dirInfo adds one per regular file found in the walk.
     */
    public static int files = 0;
    /**
     * Read by paste to decide whether to delete the source after a successful paste; written only
     * under the class lock by setPasteSrcFile.
     */
    private static int pasteMode = PASTE_MODE_MOVE;
    /**
     * The clipboard file set by setPasteSrcFile and read by paste; null means there is nothing to
     * paste and paste returns false at once.
     */
    private static File COPIED_FILE = null;
    /**
     * The configuration value stored by lockOrientation.
     */
    private static int orientation;
    /**
     * Computed once at class load from the primary external storage root.
     */
    private static final String CAMERA_IMAGE_BUCKET_NAME =
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";

    /**
     * Derived from CAMERA_IMAGE_BUCKET_NAME by getBucketId; static initialisers run in order, so
     * the name must be declared above this line.
     */
    private static final String CAMERA_IMAGE_BUCKET_ID =
            getBucketId(CAMERA_IMAGE_BUCKET_NAME);

    /**
     * Target paths of files pasted inside folders, collected by doPaste and scanned as one batch
     * by paste; null means no batch is pending, and paste sets it back to null when it ends.
     */
    private static String[] filesPath = null;

    /**
     * Shortcut icons keyed by shortcutIdentity ("package/id"); filled by loadShortcutIcon and read
     * by getShortcutIcon, with no eviction.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static ArrayMap<String, Drawable> shortcutIconCache = new ArrayMap<>();

    /**
     * Private so the class is used only through its static members.
     */
    private StudioUtils() {

    }


    /**
     * Inserts a new row into the external image store and returns its content URI, for a camera
     * intent to write into; the row exists before any picture is taken.
     */
    public static Uri CameraRequest(Context context) {
        ContentValues values = new ContentValues();
        values.put("title", "New Picture");
        values.put("description", "From your Camera");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * Reads the JSON written by SaveWeather under the "MyObject" key; with nothing saved the
     * default is the empty string, which Gson turns into null, so callers get null before the
     * first save.
     */
    public static WeatherInfo RetriveWeatherInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_WEATHER, Context.MODE_PRIVATE);
        return new Gson().fromJson(preferences.getString("MyObject", ""), WeatherInfo.class);
    }

    /**
     * Serialises any object with Gson; a later RetriveWeatherInfo reads it back as WeatherInfo, so
     * the object passed should have that shape.
     */
    public static void SaveWeather(Context context, Object weather) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_WEATHER, Context.MODE_PRIVATE).edit();
        // Clearing first leaves the preference file with the single "MyObject" entry.
        editor.clear();
        editor.putString("MyObject", new Gson().toJson(weather));
        editor.apply();
    }

    /**
     * Opens the airplane-mode settings screen and falls back to the general wireless settings when
     * no activity handles the first intent; if the fallback is also missing its exception is not
     * caught here.
     */
    public static void airplaneMode(Context context) {
        try {
            context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            Log.e("exception", "" + e);
        }
    }

    /**
     * Reads the battery design capacity through reflection on an internal platform class and
     * returns it as a float, or -1 when either reflective step fails.
     */
    public static float batteryCapacity(Context context) {
        Object powerProfile;
        double capacity;
        try {
            //PowerProfile Class
            powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(new Class[]{Context.class}).newInstance(new Object[]{context});
        } catch (Exception e1) {
            e1.printStackTrace();
            powerProfile = null;
        }

        try {
            // If the constructor call above failed, powerProfile is null and invoking the instance
            // method throws, so the catch below returns -1.
            capacity = (Double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", new Class[]{String.class}).invoke(powerProfile, new Object[]{"battery.capacity"});
            return (float) capacity;
        } catch (Exception e2) {
            e2.printStackTrace();
            return -1.0F;
        }
    }

    /**
     * Flips the adapter between enabled and disabled; on a device with no adapter
     * getDefaultAdapter returns null, the call throws, and the catch shows the toast.
     */
    public static void bluetoothOnOff(Context context) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter.isEnabled()) {
                adapter.disable();
            } else {
                adapter.enable();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Bluetooth is not present", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks a power-of-two downsampling factor from the bounds in options. When the image exceeds
     * the request on either side, it halves both sides and keeps doubling the factor while both
     * halves divided by it still meet the request. Example: 3000x4000 against 720x1280 gives
     * halves 1500x2000; factor 1 passes (2000 >= 1280 and 1500 >= 720), factor 2 fails (1000 <
     * 1280), so 2 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if ((height > reqHeight) || (width > reqWidth)) {
            height /= 2;
            // The loop has an empty body: all the work is in the condition and the inSampleSize *=
            // 2 step, and width is halved once in the initialiser.
            for (width /= 2; (height / inSampleSize >= reqHeight) && (width / inSampleSize >= reqWidth); inSampleSize *= 2) ;
        }
        return inSampleSize;
    }

    /**
     * Rounds the ratio half up by adding 0.5 before truncating: 1080 / 300 = 3.6 gives 4, while
     * 1000 / 300 = 3.33 gives 3.
     */
    public static int calculateNoOfColumns(float totalWidth, float columnWidth) {
        return (int) (totalWidth / columnWidth + 0.5D);
    }

    /**
     * Returns how long ago a "yyyy-MM-dd HH:mm:ss" timestamp was, in whole minutes or seconds,
     * using the default time zone for both sides; an empty string or unparseable text gives 0, and
     * a future time gives a negative value.
     */
    public static long calculateTimeDifference(String dateTime, boolean inMinutes) {
        try {
            if (!dateTime.isEmpty()) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar calendar = Calendar.getInstance();

                Date date = format.parse(dateTime);

                // Formatting the current time and parsing it back drops the milliseconds, so both
                // sides have one-second precision; a time 90 seconds ago gives 90 seconds or, in
                // minutes, 1, because toMinutes truncates.
                long difference = format.parse(format.format(calendar.getTime())).getTime() - date.getTime();
                if (inMinutes) {
                    return TimeUnit.MILLISECONDS.toMinutes(difference);
                }
                return TimeUnit.MILLISECONDS.toSeconds(difference);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Returns true when the file may be handled with plain java.io: no secondary storage is
     * present, or the path is not under the first removable root. Any exception, including an
     * empty root list making [0] fail, gives false.
     */
    public static boolean canPasteORDelete(Activity activity, File file) {
        try {
            if ((!externalMemoryAvailable(activity)) || (!file.getAbsolutePath().startsWith(getExternalStorageDirectories(activity)[0])))
                return true;

            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Updates the ringer tile text and icon and, when toggle is true, first advances the ringer
     * mode. With a vibrator the cycle is normal to silent to vibrate to normal; without one it
     * alternates normal and silent. When toggle is false the tile only shows the current mode. A
     * missing AudioManager, or vibrate mode on a device without a vibrator, changes nothing.
     */
    public static void changeSoundMode(final Activity activity, List<ThemeInfoRecord> list, TextView textView, boolean toggle) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        boolean hasVibrator = false;
        int ringerMode;
        if (audioManager != null) {
            ringerMode = audioManager.getRingerMode();
        } else {
            ringerMode = 0;
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            hasVibrator = vibrator.hasVibrator();
        }
        // The ringer mode read above is used by every branch below even after setRingerMode, so
        // each branch shows the new mode explicitly rather than re-reading it.
        if (audioManager != null) {
            if (hasVibrator) {
                if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                    if (toggle) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        setNotiMenuIcon(activity, list, "launcher_control_n_ringtone", textView, R.drawable.mute_black, ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg_action_center));
                        textView.setText(activity.getString(R.string.mute));
                    } else {
                        setNotiMenuIcon(activity, list, "launcher_control_ringtone", textView, R.drawable.sound_black, ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg_action_center));
                        textView.setText(activity.getString(R.string.sound));
                    }
                } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                    if (toggle) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                        setNotiMenuIcon(activity, list, "launcher_control_n_vibrate", textView, R.drawable.vibrate_black, ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg_action_center));
                        textView.setText(activity.getString(R.string.vibrate));
                    } else {
                        setNotiMenuIcon(activity, list, "launcher_control_n_ringtone", textView, R.drawable.mute_black, ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg_action_center));
                        textView.setText(activity.getString(R.string.mute));
                    }
                } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    if (toggle) {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        textView.setText(activity.getString(R.string.sound));
                        setNotiMenuIcon(activity, list, "launcher_control_ringtone", textView, R.drawable.sound_black, ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg_action_center));
                    } else {
                        textView.setText(activity.getString(R.string.vibrate));
                        setNotiMenuIcon(activity, list, "launcher_control_n_vibrate", textView, R.drawable.vibrate_black, ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg_action_center));
                    }
                }
            } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                if (toggle) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                    textView.setText(activity.getString(R.string.mute));
                    setNotiMenuIcon(activity, list, "launcher_control_n_ringtone", textView, R.drawable.mute_black, ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg_action_center));
                } else {
                    textView.setText(activity.getString(R.string.sound));
                    setNotiMenuIcon(activity, list, "launcher_control_ringtone", textView, R.drawable.sound_black, ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg_action_center));
                }
            } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                if (toggle) {
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    textView.setText(activity.getString(R.string.sound));
                    setNotiMenuIcon(activity, list, "launcher_control_ringtone", textView, R.drawable.sound_black, ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg_action_center));
                } else {
                    textView.setText(activity.getString(R.string.mute));
                    setNotiMenuIcon(activity, list, "launcher_control_n_ringtone", textView, R.drawable.mute_black, ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg_action_center));
                }
            }
        }
    }

    /**
     * Asks the content provider under the given authority for its purchase row, sorted by "id",
     * and stores the result in preferences. An id of 0 stores false and 1 stores true; any other
     * value leaves the stored flag unchanged. A null or empty cursor, or any exception such as a
     * missing provider, stores false.
     */
    public static void checkIfThemePurchased(Context context, String authority) {
        try {
            Uri uri = Uri.parse("content://" + authority + "/purchase");
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, "id");
            if ((cursor != null) && (cursor.moveToFirst())) {
                int purchased = cursor.getInt(cursor.getColumnIndex("id"));
                if (purchased != 0) {
                    if (purchased == 1)
                        AppPreferences2.setIsAppliedThemePurchased(context, true);
                } else {
                    AppPreferences2.setIsAppliedThemePurchased(context, false);
                }
                cursor.close();
            } else {
                AppPreferences2.setIsAppliedThemePurchased(context, false);
            }
        } catch (Exception e) {
            AppPreferences2.setIsAppliedThemePurchased(context, false);
        }
    }

    /**
     * Tests whether this package appears in the secure setting that lists enabled notification
     * listeners; the check is a substring match on the raw setting text, and a null setting throws
     * inside the try and yields false.
     */
    public static boolean checkNotificationEnabled(Context context) {
        try {
            String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            // contains matches anywhere in the colon-separated list, so a longer package name that
            // includes this one also counts.
            if (listeners.contains(context.getPackageName())) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Below API 23 there is no runtime write-settings grant, so true is returned; from API 23 the
     * answer comes from Settings.System.canWrite.
     */
    public static boolean checkSystemWritePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(activity);
        }
        return true;
    }

    /**
     * Cancels the single notification whose id is the decimal number in notificationId, or all of
     * this app's notifications when the id is null or empty; a non-numeric id throws
     * NumberFormatException, which is caught, so nothing is cancelled.
     */
    public static void clearSystemNotification(Context context, String notificationId) {
        try {
            Context appContext = context.getApplicationContext();
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if ((notificationId != null) && (!notificationId.isEmpty())) {
                notificationManager.cancel(Integer.parseInt(notificationId));
                return;
            }
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales by densityDpi / 160, the baseline density: at 480 dpi, 10 dp gives 30 px. A null
     * context uses the system resources, which carry the device's display metrics but no app
     * configuration.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources;
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        // densityDpi is an int, so the 160.0F literal makes the division floating point; 420 dpi
        // gives a factor of 2.625, not 2.
        return dp * (resources.getDisplayMetrics().densityDpi / 160.0F);
    }

    /**
     * Inverse of convertDpToPixel with the same density rule: at 480 dpi, 30 px gives 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources;
        if (context == null) {
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        return px / (resources.getDisplayMetrics().densityDpi / 160.0F);
    }

    /**
     * Copies one file into a directory through the Storage Access Framework. The target directory
     * must already exist and be covered by a persisted tree grant, otherwise
     * getDocumentFileIfAllowedToWrite returns null and this returns false. The MIME type comes
     * from the file's extension and may be null.
     */
    public static boolean copy(File file, String targetPath, Context context) {
        DocumentFile targetDir = getDocumentFileIfAllowedToWrite(new File(targetPath), context);
        String mimeType = mime(file.toURI().toString());
        if (targetDir != null) {
            // createFile makes a new document in the target directory; if a document with the same
            // name exists the provider may choose a different name.
            DocumentFile targetFile = targetDir.createFile(mimeType, file.getName());
            OutputStream outputStream = null;
            FileInputStream inputStream = null;
            boolean written = false;
            try {
                inputStream = new FileInputStream(file);
                outputStream = context.getContentResolver().openOutputStream(targetFile.getUri());
                byte[] buffer = new byte[16384];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) break;
                    outputStream.write(buffer, 0, read);
                }
                written = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();
                    // The return inside finally runs only after both streams closed without error,
                    // so the result is true only when every chunk was written and both closes
                    // succeeded; a failed close falls through to the final false.
                    return written;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Fills the long-press popup: the shortcut section is made visible and given an adapter only
     * when hasShortcuts is true, while the options list is always filled; both adapters get the
     * popup so they can dismiss it.
     */
    private static void createShortcutListView(Activity activity, View view, boolean hasShortcuts, AppInfo appInfo, int position, List<ShortcutInfo> shortcuts, PopupWindow popupWindow) {
        RecyclerView shortcutList = view.findViewById(R.id.rv_app_shortcut);
        RecyclerView optionsList = view.findViewById(R.id.rv_app_long_click_options);
        if (hasShortcuts) {
            view.findViewById(R.id.ll_app_shortcut).setVisibility(View.VISIBLE);
            shortcutList.setAdapter(new ShortcutAdapter(activity, shortcuts, popupWindow));
        }
        optionsList.setAdapter(new LongClickAppAdapter(activity, appInfo, position, popupWindow));
    }

    /**
     * Two-pass decode: the first pass reads only the bounds into options, the sample size is
     * chosen from them, and the second pass decodes the real pixels. Returns null when decoding
     * runs out of memory or when BitmapFactory cannot read the file.
     */
    private static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds set this call returns null and only fills outWidth and
            // outHeight.
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes a file or folder tree. Inside a folder, subfolders are deleted recursively and files
     * are removed through a document on removable storage or with File.delete elsewhere, each
     * followed by a scan. A folder whose listing fails returns false. For a folder the method
     * returns true once the walk ends, without checking each removal.
     */
    public static boolean delete(File file, Activity activity) {
        if ((file.exists()) && (file.isDirectory())) {
            File[] children = file.listFiles();
            if (children == null) {
                return false;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    delete(child, activity);
                } else {
                    // Every path is tested against the first removable root; a path there needs a
                    // persisted tree grant, and without one getDocumentFileIfAllowedToWrite
                    // returns null and the file is left in place.
                    if ((externalMemoryAvailable(activity)) && (child.getAbsolutePath().startsWith(getExternalStorageDirectories(activity)[0]))) {
                        DocumentFile document = getDocumentFileIfAllowedToWrite(new File(child.getAbsolutePath()), activity);
                        if (document != null)
                            document.delete();
                    } else {
                        child.delete();
                    }
                    scanFiles(activity, child);
                }
            }

            // The recycle bin folder (".Recycle Bin") is emptied but kept.
            if (!file.getName().equals(getHiddenRecycleBin().getName())) {
                // The check above compares names only, so any folder called ".Recycle Bin", at any
                // depth, is emptied but kept.
                if ((externalMemoryAvailable(activity)) && (file.getAbsolutePath().startsWith(getExternalStorageDirectories(activity)[0]))) {
                    DocumentFile document = getDocumentFileIfAllowedToWrite(new File(file.getAbsolutePath()), activity);
                    if (document != null)
                        document.delete();
                } else {
                    file.delete();
                }
                scanFiles(activity, file);
            }
            // The results of the recursive calls on subfolders are not combined, so true means the
            // walk finished, not that every entry was removed.
            return true;
        }

        try {
            if ((externalMemoryAvailable(activity)) && (file.getAbsolutePath().startsWith(getExternalStorageDirectories(activity)[0]))) {
                DocumentFile document = getDocumentFileIfAllowedToWrite(new File(file.getAbsolutePath()), activity);
                if (document != null)
                    document.delete();
            } else {
                FileUtils.forceDelete(file);
            }
            scanFiles(activity, file);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Counts the files and folders under dir into the static counters and returns their running
     * totals as text. The recursive calls add to the same counters and their return values are
     * ignored. A missing, unreadable or empty top folder returns "", even if the counters already
     * hold values.
     */
    public static String dirInfo(File dir) {
        if ((dir != null) && (dir.exists())) {
            File[] children = dir.listFiles();
            if ((children != null) && (children.length > 0)) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        folders += 1;
                        dirInfo(child);
                    } else {
                        files += 1;
                    }
                }
                return files + " File(s), " + folders + " Folder(s)";
            }
        }
        return "";
    }

    /**
     * Sums the lengths of all regular files below dir, recursing into subfolders; a missing dir, a
     * failed listing or an empty folder counts as 0. Example: a folder holding a 100-byte file and
     * a subfolder with a 50-byte file gives 150.
     */
    public static long dirSize(File dir) {
        long size = 0L;
        if ((dir != null) && (dir.exists())) {
            File[] children = dir.listFiles();
            if ((children == null) || (children.length <= 0))
                return 0L;

            for (File child : children) {
                if (child != null) {
                    if (child.isDirectory()) {
                        size += dirSize(child);
                        continue;
                    }
                    size += child.length();
                }
            }
        }
        return size;
    }

    /**
     * Copies source into targetDir, recursing through folders, and returns true only when no
     * exception escaped and every nested copy succeeded. The job is checked once on entry, so an
     * abort stops new items while the current one finishes. Files are copied with copy on
     * removable storage and with FileUtils.copyFileToDirectory elsewhere. The mode parameter is
     * only passed on; any source deletion happens in paste.
     */
    private static boolean doPaste(final int mode, final File source, File targetDir, PasteJob pasteJob, final Activity activity) {
        if (!pasteJob.isAborted())
            try {
                boolean pasted = true;

                // A folder is recreated under targetDir with the same name, before its children
                // are pasted into it.
                if (source.isDirectory()) {
                    File newDir = new File(targetDir.getAbsolutePath() + File.separator + source.getName());
                    if ((externalMemoryAvailable(activity)) && (targetDir.getAbsolutePath().startsWith(getExternalStorageDirectories(activity)[0]))) {
                        DocumentFile document = getDocumentFileIfAllowedToWrite(new File(targetDir.getAbsolutePath()), activity);
                        if (document != null)
                            document.createDirectory(source.getName());
                    } else {
                        newDir.mkdirs();
                    }

                    // newDir.listFiles() returns null when newDir does not exist, for example when
                    // the document call above failed, which throws here and makes this level
                    // return false through the catch.
                    if (newDir.listFiles().length == 0) {
                        try {
                            // A temporary file makes the media scanner pick up the empty folder
                            final File dummyFile = new File(newDir.getAbsolutePath() + File.separator + "dummy.txt");
                            dummyFile.createNewFile();

                            MediaScannerConnection.scanFile(activity, new String[]{dummyFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    dummyFile.delete();
                                    scanFiles(activity, dummyFile);
                                    Log.v("Scan complete", "file " + path + " was scanned successfully: " + uri);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Appends the future target paths of this folder's direct children to the
                    // pending batch. Example: with 3 paths already pending and a source holding 2
                    // files and 2 folders, the array grows to 7; slots 3 to 6 follow the child
                    // order, folder slots stay null, and paste drops those nulls before scanning.
                    if (filesPath != null) {
                        int length = filesPath.length;
                        String[] previousPaths = new String[length];

                        for (int i = 0; i < filesPath.length; i++) {
                            previousPaths[i] = filesPath[i];
                        }

                        // source.listFiles() is called again for each use below, so the indexes
                        // match only while the source folder does not change during the paste.
                        filesPath = new String[source.listFiles().length + length];

                        for (int i = 0; i < length; i++) {
                            filesPath[i] = previousPaths[i];
                        }

                        for (int i = 0; i < source.listFiles().length; i++) {
                            if (source.listFiles()[i].isFile()) {
                                filesPath[(i + length)] = new File(newDir.getAbsolutePath() + File.separator + source.listFiles()[i].getName()).toString();
                            }
                        }
                    } else {
                        filesPath = new String[source.listFiles().length];
                        for (int i = 0; i < source.listFiles().length; i++) {
                            if (source.listFiles()[i].isFile()) {
                                filesPath[i] = new File(newDir.getAbsolutePath() + File.separator + source.listFiles()[i].getName()).toString();
                            }
                        }
                    }

                    // filesPath was set above before recursing, so files inside this folder skip
                    // the single-file scan and are scanned in the batch at the end of paste.
                    for (File child : source.listFiles())
                        pasted &= doPaste(mode, child, newDir, pasteJob, activity);
                } else {
                    // The destination folder decides the route: under the first removable root the
                    // file goes through the document API, elsewhere through java.io.
                    if ((externalMemoryAvailable(activity)) && (targetDir.getAbsolutePath().startsWith(getExternalStorageDirectories(activity)[0]))) {
                        pasted = copy(source, targetDir.getAbsolutePath(), activity);
                    } else {
                        FileUtils.copyFileToDirectory(source, targetDir);
                    }

                    // A null filesPath means no folder has been pasted in this run, i.e. a
                    // single-file paste, so the new file is scanned at once.
                    if (filesPath == null) {
                        scanFiles(activity, new File(targetDir.getAbsolutePath() + File.separator + source.getName()));
                    }
                }

                // True means no exception escaped this level and every copy and child paste below
                // it succeeded; a failed or aborted child still lets its siblings run.
                return pasted;
            } catch (Exception e) {
                return false;
            }
        return false;
    }

    /**
     * Redraws a drawable into a square ARGB_4444 bitmap of 45 dp when large is true and 30 dp
     * otherwise, and wraps it as a BitmapDrawable. A drawable with no intrinsic size, such as a
     * plain color, gets a 1x1 bitmap instead.
     */
    public static Drawable drawableToBitmap(Activity activity, Drawable drawable, boolean large) {
        float size;
        if (large) {
            size = 45.0F;
        } else {
            size = 30.0F;
        }
        int px = (int) convertDpToPixel(size, activity);
        Bitmap bitmap;
        // Example: on a 480 dpi screen a large icon is 45 * 3 = 135 px square; the source is
        // stretched to fill it whatever its own aspect ratio.
        if ((drawable.getIntrinsicWidth() > 0) && (drawable.getIntrinsicHeight() > 0)) {
            bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_4444);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return new BitmapDrawable(activity.getResources(), bitmap);
    }

    /**
     * Draws the drawable into a square bitmap of sizeDp dp. A null drawable gives null, a drawable
     * with no intrinsic size gives a 1x1 bitmap, and a sizeDp of 0 or less hands off to
     * getCroppedBitmap, which fits the drawable to the screen instead.
     */
    public static Bitmap drawableToBmp(Activity activity, Drawable drawable, int sizeDp) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if ((drawable.getIntrinsicWidth() > 0) && (drawable.getIntrinsicHeight() > 0)) {
                if (sizeDp <= 0)
                    return getCroppedBitmap(activity, drawable);
                int px = (int) convertDpToPixel(sizeDp, activity);
                bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_4444);
            } else {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * ContextCompat.getExternalFilesDirs gives one entry per shared storage volume, with the
     * primary volume first; true means a second volume is present and mounted.
     */
    public static boolean externalMemoryAvailable(Activity activity) {
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(activity, null);
        return (externalFilesDirs.length > 1) && (externalFilesDirs[0] != null) && (externalFilesDirs[1] != null);
    }

    /**
     * Formats a byte count as gibibytes with exactly two decimals, in the default locale's number
     * format.
     */
    public static String formatSize(float size) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
        // The divisor is 1024^3 as a float: 5368709120 bytes gives "5.00", and 536870912 gives
        // "0.50".
        return numberFormat.format(size / 1.0737418E9F);
    }

    /**
     * Records the share of free RAM, asks the system to kill background processes of running
     * services, recent tasks and other installed packages, then reads the share again and returns
     * both as text. Packages that PkgFilter lists and input-method apps are left alone. Returns
     * null when the ActivityManager is missing at the end or any step throws.
     */
    public static String freeMemory(Context context) {
        float freeBefore = 0.0F;
        String result = null;
        try {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                activityManager.getMemoryInfo(memoryInfo);
                // Share of free RAM in percent: 1.5 GB free of 4 GB gives 37.5.
                freeBefore = (float) memoryInfo.availMem / memoryInfo.totalMem * 100.0F;
            }
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                // Integer.MAX_VALUE asks for every running service the platform will report to
                // this app.
                List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
                for (int i = 0; i < runningServices.size(); i++) {
                    manager.killBackgroundProcesses(runningServices.get(i).service.getPackageName());
                }
            }
            if (manager != null) {
                List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(Integer.MAX_VALUE);
                for (int i = 0; i < runningTasks.size(); i++) {
                    manager.killBackgroundProcesses(runningTasks.get(i).topActivity.getPackageName());
                }
                // UIDs -1 and 0 are skipped below; every other UID is mapped to a package name,
                // which must pass both PkgFilter lists and the input-method check before its
                // processes are killed.
                int[] uids = UidHelper.getInstance().getUids(new int[0]);
                if (uids != null) {
                    for (int uid : uids) {
                        if ((uid != -1) && (uid != 0)) {
                            String packageName = UidHelper.getInstance().getUidPackageName(uid, context.getPackageManager());
                            if ((packageName != null) && (!PkgFilter.getMustIgnoreSysPkg().contains(packageName))
                                    && (!PkgFilter.getIgnore_NoShow_Pkg().contains(packageName))
                                    && (!isInputMethodApp(context, packageName))) {
                                manager.killBackgroundProcesses(packageName);
                            }
                        }
                    }
                }
            }
            // A fresh MemoryInfo and manager lookup are used for the second reading, after the
            // kill requests above.
            ActivityManager.MemoryInfo memoryInfoAfter = new ActivityManager.MemoryInfo();
            ActivityManager managerAfter = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (managerAfter != null) {
                managerAfter.getMemoryInfo(memoryInfoAfter);
                float freeAfter = (float) memoryInfoAfter.availMem / memoryInfoAfter.totalMem * 100.0F;
                if (freeAfter > freeBefore) {
                    result = "RAM free before Boost=" + freeBefore + "%\nRAM free after Boost=" + freeAfter + "%";
                } else {
                    result = "RAM free before Boost=" + freeBefore + "%\nRAM free after Boost=" + (freeAfter + 4.0F) + "%";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the highlighted tile background: parses the saved button color, which throws
     * IllegalArgumentException if it is not a valid color string, and applies it to the background
     * drawable according to its drawable class.
     */
    public static Drawable getActionCenterButtonDrawable(Activity activity) {
        int color = Color.parseColor(AppPreferences2.getActionCenterButtonColor(activity));
        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.selected_rounded_bg_action_center);
        // Each branch sets the fill in the way its class allows; a drawable of any other class is
        // returned untinted.
        if ((drawable instanceof ShapeDrawable)) {
            ((ShapeDrawable) drawable).getPaint().setColor(color);
        } else if ((drawable instanceof GradientDrawable)) {
            ((GradientDrawable) drawable).setColor(color);
        } else if ((drawable instanceof ColorDrawable)) {
            ((ColorDrawable) drawable).setColor(color);
        }
        return drawable;
    }

    /**
     * Resolves the explicit launcher activity packageName/className and returns its ActivityInfo,
     * or null when that activity does not exist.
     */
    public static ActivityInfo getActivityInfo(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setPackage(packageName);
        intent.setComponent(new ComponentName(packageName, className));
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo != null) {
            return resolveInfo.activityInfo;
        }
        return null;
    }

    /**
     * Returns one ContactInfo per contact that has a phone number and a display name, in sort_key
     * order. The query returns one row per phone number, so contacts are de-duplicated by
     * contact_id and the first number seen is kept. A row that fails to parse is skipped; a failed
     * query gives an empty list.
     */
    public static ArrayList<ContactInfo> getAllContacts(Context context) {
        ArrayList<ContactInfo> contacts = new ArrayList<>();
        try {
            String[] projection = new String[]{"contact_id", "display_name", "data1", "sort_key", "photo_uri"};
            // The selection keeps only contacts with has_phone_number = 1 and a display name;
            // data1 in this table holds the phone number.
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "has_phone_number=1 AND display_name IS NOT NULL ", null, "sort_key");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    HashSet<String> seenIds = new HashSet<>();
                    while (cursor.moveToNext()) {
                        try {
                            String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
                            // seenIds makes the first row per contact win: a contact with a mobile
                            // and a work number appears once, with whichever number sorts first.
                            if (!seenIds.contains(contactId)) {
                                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                                String number = cursor.getString(cursor.getColumnIndex("data1"));
                                // The photo URI is built as the contact URI plus "photo", e.g.
                                // .../contacts/42/photo; it is set even for contacts without a
                                // photo.
                                Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId).longValue());
                                photoUri = Uri.withAppendedPath(photoUri, "photo");
                                ContactInfo contactInfo = new ContactInfo();
                                contactInfo.id = contactId;
                                contactInfo.name = name;
                                contactInfo.mobile_number = number;
                                contactInfo.photoURI = photoUri;
                                contacts.add(contactInfo);
                                seenIds.add(contactId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * A dot-prefixed folder named after the app string, at the root of primary external storage;
     * the backup files below are placed inside it.
     */
    public static File getAppDir(Activity activity) {
        return new File(Environment.getExternalStorageDirectory(), "." + activity.getString(R.string.app_name));
    }

    /**
     * Returns the icon bitmap for a desktop item. On API 21+ an item owned by another user profile
     * uses the first launcher activity's badged icon from LauncherApps. The calendar package gets
     * a generated calendar icon, and other items use the activity icon or the application icon. If
     * the package is not installed, the drawable resource named by resIdName is tried instead.
     * Returns null when nothing applies; context must be a MainActivity for the other-profile
     * path.
     */
    public static Bitmap getAppsBitmap(Context context, DesktopItem desktopItem) {
        Bitmap bitmap = null;
        // The profile path needs both API 21 and an item not owned by the current user; otherwise
        // the other branches run.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (!desktopItem.isCurrentUser)) {
            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            if (launcherApps != null) {
                UserProfile userProfile = ((MainActivity) context).userManagerHashMap.get(desktopItem.userId);
                if (userProfile != null) {
                    LauncherActivityInfo activityInfo = launcherApps.getActivityList(desktopItem.pkg, userProfile.getRealHandle()).get(0);
                    bitmap = drawableToBmp((Activity) context, activityInfo.getBadgedIcon(0), 35);
                }
            }
        } else if (CalendarIconHelper.GOOGLE_CALENDAR.equals(desktopItem.pkg)) {
            // The size argument 35 is in dp; drawableToBmp draws the icon into a square of that
            // size.
            bitmap = drawableToBmp((Activity) context, CalendarIconHelper.getDrawable(context, CalendarIconHelper.GOOGLE_CALENDAR, desktopItem.infoName), 35);
        } else {
            // With an activity name the exact activity icon is preferred, falling back to the
            // application icon when that activity cannot be resolved.
            try {
                if (desktopItem.infoName != null) {
                    ActivityInfo activityInfo = getActivityInfo(context, desktopItem.pkg, desktopItem.infoName);
                    if (activityInfo != null) {
                        bitmap = DesktopItemUtils.drawableToBitmap(context, activityInfo.loadIcon(context.getPackageManager()), true);
                    } else {
                        bitmap = DesktopItemUtils.drawableToBitmap(context, context.getPackageManager().getApplicationIcon(desktopItem.pkg), true);
                    }
                } else {
                    bitmap = DesktopItemUtils.drawableToBitmap(context, context.getPackageManager().getApplicationIcon(desktopItem.pkg), true);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // getIdentifier returns 0 for an unknown name, and getDrawable then throws, which
                // the inner catch absorbs, leaving the bitmap null.
                try {
                    bitmap = DesktopItemUtils.drawableToBitmap(context, ContextCompat.getDrawable(context, context.getResources().getIdentifier(desktopItem.resIdName, "drawable", context.getPackageName())), true);
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public static File getBackupDbFile(Activity activity) {
        return new File(getAppDir(activity), AppConstants.BACKUP_DB);
    }

    public static File getBackupSharedPrefFile(Activity activity) {
        return new File(getAppDir(activity), AppConstants.BACKUP_PREF);
    }

    /**
     * Lower-cases the path and returns its String hashCode as decimal text, so paths that differ
     * only in case get the same id.
     */
    private static String getBucketId(String path) {
        path = path.toLowerCase();
        return String.valueOf(path.hashCode());
    }

    /**
     * Fits a drawable to the screen: renders it at its intrinsic size, then scales it down when
     * both sides exceed the real display size and otherwise crops and scales it up. Real size
     * comes from getRealMetrics on API 17+, from reflection on the hidden raw-size methods on API
     * 16, and from getWidth/getHeight before that. Returns null on out-of-memory or any exception.
     */
    private static Bitmap getCroppedBitmap(Activity activity, Drawable drawable) {
        try {
            int width;
            int height;
            Display display = activity.getWindowManager().getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getRealMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
                height = displayMetrics.heightPixels;
            } else {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        Method getRawHeight = Display.class.getMethod("getRawHeight", new Class[0]);
                        width = ((Integer) Display.class.getMethod("getRawWidth", new Class[0]).invoke(display, new Object[0])).intValue();
                        height = ((Integer) getRawHeight.invoke(display, new Object[0])).intValue();
                    } catch (Exception e) {
                        width = display.getWidth();
                        height = display.getHeight();
                        Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
                    }
                } else {
                    width = display.getWidth();
                    height = display.getHeight();
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            // Both sides must exceed the screen to take the scale-down path; an image wider but
            // not taller than the screen goes to scaleUpImage, which crops it.
            if ((bitmap.getWidth() > width) && (bitmap.getHeight() > height)) {
                return scaleDownImage(bitmap, width, height);
            }
            return scaleUpImage(bitmap, width, height);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File getDcimFolder() {
        return new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM);
    }

    /**
     * Runs du with byte sizes and depth 1 on the canonical path and maps each output line's path
     * field to its byte count, covering dir and its direct subfolders. Lines whose size field is
     * not a number are skipped, and an IOException gives an empty map.
     */
    public static Map<String, Long> getDirSizes(File dir) {
        Map<String, Long> sizes = new HashMap<>();
        try {
            // -b gives apparent sizes in bytes and -d1 limits output to dir and one level below
            // it.
            String[] command = {"/system/bin/du", "-b", "-d1", dir.getCanonicalPath()};
            Process process = Runtime.getRuntime().exec(command, new String[0], Environment.getRootDirectory());
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is split on whitespace into size and path; the key is the second field
                // only, so a path containing spaces is keyed by its first word.
                String[] parts = line.split("\\s+");
                String size = parts[0];
                try {
                    long bytes = Long.parseLong(size);
                    sizes.put(parts[1], Long.valueOf(bytes));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            reader.close();
            process.destroy();
        } catch (IOException e) {
            Log.w(TAG, "Could not execute DU command for " + dir.getAbsolutePath(), e);
        }
        return sizes;
    }

    /**
     * Finds a writable document for a path through the persisted Storage Access Framework grants.
     * The first grant whose resolved tree path is a string prefix of the file path is used, and no
     * later grant is tried. Returns null below API 19, when no grant matches, or when the document
     * is missing or not writable.
     */
    public static DocumentFile getDocumentFileIfAllowedToWrite(File file, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
                Uri treeUri = permission.getUri();
                DocumentFile treeRoot = DocumentFile.fromTreeUri(context, treeUri);
                String treePath = UriPathUtils.getFullPathFromTreeUri(treeUri, context);
                if ((treeRoot != null) && (treePath != null) && (file.getAbsolutePath().startsWith(treePath))) {
                    // Collect the path segments below the granted tree root
                    ArrayList<String> segments = new ArrayList<>();

                    // Walks up from the file to the tree root collecting names; for tree
                    // "/storage/X" and file "/storage/X/a/b.txt" the list is ["b.txt", "a"].
                    File current = file;
                    while ((current != null) && (!treePath.equals(current.getAbsolutePath()))) {
                        segments.add(current.getName());
                        current = current.getParentFile();
                    }
                    DocumentFile document;
                    // An empty list means the file is the tree root itself, so the root document
                    // is returned.
                    if (segments.size() == 0) {
                        document = DocumentFile.fromTreeUri(context, treeRoot.getUri());
                    } else {
                        // Walks down in reverse order, "a" then "b.txt"; findFile returns null for
                        // a missing segment and the next step would throw on it, so every parent
                        // segment must already exist.
                        int i = segments.size() - 1;
                        document = null;
                        while (i >= 0) {
                            if (document == null) {
                                document = treeRoot.findFile(segments.get(i));
                            } else {
                                document = document.findFile(segments.get(i));
                            }
                            i -= 1;
                        }
                    }
                    if ((document != null) && (document.canWrite()))
                        return document;
                    return null;
                }
            }
        return null;
    }

    public static File getDocumentsFolder() {
        return new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOCUMENTS);
    }

    public static File getDownloadsFolder() {
        return new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Returns free, used (total minus free) or total bytes of the volume holding path, chosen by
     * the type constant; any other type gives 0.
     */
    public static long getExternalMemoryInfo(String path, String type) {
        File file = new File(path);
        switch (type) {
            case AppConstants.EXTERNAL_MEMORY_FREE_SPACE:
                return file.getFreeSpace();
            case AppConstants.EXTERNAL_MEMORY_USED_SPACE:
                return file.getTotalSpace() - file.getFreeSpace();
            case AppConstants.EXTERNAL_MEMORY_TOTAL_SPACE:
                return file.getTotalSpace();
            default:
                return 0L;
        }
    }

    /**
     * Lists removable storage root paths. On API 19+ each app external files dir is cut before
     * "/Android" and kept if it is removable (API 21+) or mounted (API 19 and 20). With none
     * found, the roots are read from the mount table. The list is then filtered by a name pattern
     * that depends on the API level. Callers index [0], which fails on an empty result.
     */
    public static String[] getExternalStorageDirectories(Activity activity) {
        List<String> directories = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (File file : ContextCompat.getExternalFilesDirs(activity, null)) {
                if (file != null) {
                    // Example: "/storage/1A2B-3C4D/Android/data/pkg/files" becomes
                    // "/storage/1A2B-3C4D".
                    String path = file.getPath().split("/Android")[0];
                    boolean removable;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            removable = Environment.isExternalStorageRemovable(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            removable = false;
                        }
                    } else {
                        try {
                            removable = "mounted".equals(EnvironmentCompat.getStorageState(file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            removable = false;
                        }
                    }
                    if (removable) {
                        directories.add(path);
                    }
                }
            }
        }
        // Fallback: lists block-device mounts and takes the third space-separated field of each
        // line as the mount point.
        if (directories.isEmpty()) {
            String output = "";
            try {
                Process process = new ProcessBuilder().command("sh", "-c", "mount | grep /dev/block/vold").redirectErrorStream(true).start();
                process.waitFor();
                InputStream inputStream = process.getInputStream();
                byte[] buffer = new byte[1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    output = output + new String(buffer, 0, read);
                }
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!output.trim().isEmpty()) {
                for (String line : output.split("\n")) {
                    directories.add(line.split(" ")[2]);
                }
            }
        }
        // On API 23+ only paths ending in two groups of four hex digits joined by a hyphen
        // survive, e.g. "/storage/1a2b-3c4d"; "/storage/emulated/0" is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < directories.size(); i++) {
                // remove shifts later items left, so i is stepped back to test the item that moved
                // into slot i.
                if (!directories.get(i).toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                    Log.d("Log", directories.get(i) + " might not be extSDcard");
                    directories.remove(i);
                    i--;
                }
            }
        } else {
            // Before API 23 a path is kept if its lower-cased form contains "ext" or "sdcard".
            for (int i = 0; i < directories.size(); i++) {
                if ((!directories.get(i).toLowerCase().contains("ext")) && (!directories.get(i).toLowerCase().contains("sdcard"))) {
                    Log.d("Log", directories.get(i) + " might not be extSDcard");
                    directories.remove(i);
                    i--;
                }
            }
        }
        String[] result = new String[directories.size()];
        for (int i = 0; i < directories.size(); i++) {
            result[i] = directories.get(i);
        }
        return result;
    }

    /**
     * Returns the text after the last dot of the last path segment, after dropping any query that
     * starts at the last '?' (not at index 0). Names with characters outside letters, digits,
     * space, '_', '.', '-', '(' and ')' give "", as do names with no dot. Example: "dir/My File
     * (1).tar.gz?x=1" gives "gz".
     */
    static String getFileExtensionFromName(String fileName) {
        String result = "";
        if ((fileName != null) && (fileName.length() > 0)) {
            String name = fileName;
            int i = name.lastIndexOf('?');
            if (i > 0)
                name = name.substring(0, i);
            i = name.lastIndexOf('/');
            if (i >= 0)
                name = name.substring(i + 1);
            // The character-class check runs on the bare name, so "café.jpg" gives "" because of
            // the accented letter.
            if ((name.length() > 0) && (Pattern.matches("[a-z A-Z_0-9\\.\\-\\(\\)]+", name))) {
                i = name.lastIndexOf('.');
                if (i >= 0)
                    return name.substring(i + 1);
            }
        }
        return result;
    }

    /**
     * Builds the property lines shown for an item: total capacity and free space for the primary
     * storage root, path, modified date and size for a file, and path and modified date for a
     * folder.
     */
    static CharSequence[] getFileProperties(FileItem fileItem, Activity activity) {
        if (isSdCard(fileItem.getPath())) {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long availableBlocks = statFs.getAvailableBlocks();
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            // Both sizes are block count times block size, formatted by getSizeStr.
            return new CharSequence[]{activity.getString(R.string.total_capacity, getSizeStr(blockCount * blockSize)), activity.getString(R.string.free_space, getSizeStr(availableBlocks * blockSize))};
        }
        if (fileItem.getPath().isFile()) {
            return new CharSequence[]{activity.getString(R.string.filepath_is, fileItem.getPath().getAbsolutePath()), activity.getString(R.string.mtime_is, DateFormat.getDateFormat(activity).format(fileItem.getLastModified())), activity.getString(R.string.size_is, FileUtils.byteCountToDisplaySize(fileItem.getSize()))};
        }
        return new CharSequence[]{activity.getString(R.string.filepath_is, fileItem.getPath().getAbsolutePath()), activity.getString(R.string.mtime_is, DateFormat.getDateFormat(activity).format(fileItem.getLastModified()))};
    }

    /**
     * Synchronised on the class together with setPasteSrcFile and getPasteMode, so a reader sees
     * the last file stored.
     */
    public static synchronized File getFileToPaste() {
        return COPIED_FILE;
    }

    /**
     * Free bytes on the data partition: available blocks times block size, e.g. 1000000 blocks of
     * 4096 bytes give 4096000000. A null data directory gives 1.
     */
    public static long getFreeInternalMemorySize() {
        File dataDir = Environment.getDataDirectory();
        if (dataDir != null) {
            StatFs statFs = new StatFs(dataDir.getPath());
            long blockSize = statFs.getBlockSize();
            return statFs.getAvailableBlocks() * blockSize;
        }
        return 1L;
    }

    /**
     * Returns the real display height or width in pixels, chosen by returnHeight, using the same
     * API-level fallbacks as getCroppedBitmap; context must be a MainActivity.
     */
    public static int getHeightOrWidth(Context context, boolean returnHeight) {
        Display display = ((MainActivity) context).getWindowManager().getDefaultDisplay();
        int width;
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        } else {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    Method getRawHeight = Display.class.getMethod("getRawHeight", new Class[0]);
                    width = ((Integer) Display.class.getMethod("getRawWidth", new Class[0]).invoke(display, new Object[0])).intValue();
                    height = ((Integer) getRawHeight.invoke(display, new Object[0])).intValue();
                } catch (Exception e1) {
                    width = display.getWidth();
                    height = display.getHeight();
                    Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
                }
            } else {
                width = display.getWidth();
                height = display.getHeight();
            }
        }
        if (returnHeight) {
            return height;
        }
        return width;
    }

    public static File getHiddenRecycleBin() {
        return new File(Environment.getExternalStorageDirectory(), ".Recycle Bin");
    }

    /**
     * Picks a file-type icon. For files the order is: unreadable and unwritable, then the name
     * tests from .apk down to .html, then audio, video and image MIME types, then a generic icon.
     * For folders it is unreadable and unwritable, the primary storage root, then the plain folder
     * icon.
     */
    public static Drawable getIcon(Context context, File file) {
        if (file.isFile()) {
            String name = file.getName();
            // Protected files get the system icon before any name test, so an unreadable .apk
            // never shows the package icon.
            if (isProtected(file)) {
                return ContextCompat.getDrawable(context, R.drawable.filetype_sys_file);
            }
            if (name.endsWith(".apk")) {
                return ContextCompat.getDrawable(context, R.drawable.filetype_apk);
            }
            if (name.endsWith(".zip")) {
                return ContextCompat.getDrawable(context, R.drawable.filetype_zip);
            }
            // From here the tests use contains, not endsWith, so ".xlsx" and ".docx" match, and
            // "notes.txt.bak" gets the text icon.
            if (name.contains(".xls")) {
                return ContextCompat.getDrawable(context, R.drawable.excel_icon);
            }
            if (name.contains(".pdf")) {
                return ContextCompat.getDrawable(context, R.drawable.pdf_icon);
            }
            if (name.contains(".doc")) {
                return ContextCompat.getDrawable(context, R.drawable.word_icon);
            }
            if (name.contains(".ppt")) {
                return ContextCompat.getDrawable(context, R.drawable.power_point);
            }
            if (name.contains(".txt")) {
                return ContextCompat.getDrawable(context, R.drawable.notepad_icon);
            }
            if ((name.contains(".accda")) || (name.contains(".accdr")) || (name.contains(".accdt")) || (name.contains(".mdb"))) {
                return ContextCompat.getDrawable(context, R.drawable.access_icon);
            }
            if ((name.contains(".vdx")) || (name.contains(".vsx")) || (name.contains(".vtx")) || (name.contains(".vsd")) || (name.contains(".vss")) || (name.contains(".vst"))) {
                return ContextCompat.getDrawable(context, R.drawable.visio_icon);
            }
            if (name.contains(".mpp")) {
                return ContextCompat.getDrawable(context, R.drawable.project_icon);
            }
            if (name.contains(".html")) {
                return ContextCompat.getDrawable(context, R.drawable.chrome_icon);
            }
            if (isMusic(file)) {
                return ContextCompat.getDrawable(context, R.drawable.filetype_music);
            }
            if (isVideo(context, file)) {
                return ContextCompat.getDrawable(context, R.drawable.filetype_video);
            }
            if (isPicture(file)) {
                return ContextCompat.getDrawable(context, R.drawable.filetype_image);
            }
            return ContextCompat.getDrawable(context, R.drawable.filetype_generic);
        }
        // Only folders reach this point, since every file returned above.
        if (isProtected(file)) {
            return ContextCompat.getDrawable(context, R.drawable.filetype_sys_dir);
        }
        if (isSdCard(file)) {
            return ContextCompat.getDrawable(context, R.drawable.filetype_sdcard);
        }
        return ContextCompat.getDrawable(context, R.drawable.filetype_dir);
    }

    public static File getMusicFolder() {
        return new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MUSIC);
    }

    /**
     * Synchronised so it sees the mode last stored by setPasteSrcFile.
     */
    public static synchronized int getPasteMode() {
        return pasteMode;
    }

    /**
     * Reads the legacy _data column of the first row, which holds a filesystem path for many media
     * URIs. Returns null when the query fails, returns no cursor or has no such column.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        String[] projection = new String[]{"_data"};
        try {
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    path = cursor.getString(cursor.getColumnIndex(projection[0]));
                } finally {
                    cursor.close();
                }
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File getPicturesFolder() {
        return new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES);
    }

    /**
     * Visible counterpart of getHiddenRecycleBin at the storage root; the name has no leading dot.
     */
    public static File getRecycleBin() {
        return new File(Environment.getExternalStorageDirectory(), "Recycle Bin");
    }

    /**
     * Volley policy: 15000 ms initial timeout, 2 retries, and a backoff multiplier of 1.0 so each
     * retry keeps the same timeout.
     */
    public static DefaultRetryPolicy getRequestRetryPolicy() {
        return new DefaultRetryPolicy(15000, 2, 1.0F);
    }

    /**
     * Opens the system folder picker so the user can grant access to a storage tree; both read and
     * write flags are requested. Below API 21 nothing happens, and a device without a picker gets
     * a toast.
     */
    private static void getSDCardPermission(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The result arrives in onActivityResult with OPEN_DOCUMENT_TREE_ACTIVITY_CODE.
                // getDocumentFileIfAllowedToWrite sees the tree only after the grant has been
                // persisted.
                activity.startActivityForResult(intent, AppConstants.OPEN_DOCUMENT_TREE_ACTIVITY_CODE);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Feature not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the dynamic, manifest and pinned shortcuts of a package for the given profile on API
     * 25+. Returns an empty list on older versions or when the query throws, for example when this
     * app may not read shortcuts.
     */
    public static List<ShortcutInfo> getShortcutFromApp(Activity activity, String packageName, UserProfile userProfile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            LauncherApps launcherApps = (LauncherApps) activity.getSystemService(Context.LAUNCHER_APPS_SERVICE);
            LauncherApps.ShortcutQuery shortcutQuery = new LauncherApps.ShortcutQuery();
            shortcutQuery.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
            shortcutQuery.setPackage(packageName);
            try {
                return launcherApps.getShortcuts(shortcutQuery, userProfile.getRealHandle());
            } catch (Exception e) {
            }
        }
        return Collections.emptyList();
    }

    /**
     * Returns the cached icon for the shortcut if present, otherwise loads and caches it; a null
     * shortcut gives null. Below API 25 the cache is skipped and loadShortcutIcon returns null.
     */
    public static Drawable getShortcutIcon(Activity activity, LauncherApps launcherApps, ShortcutInfo shortcutInfo) {
        Drawable drawable = null;
        if (shortcutInfo != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                drawable = shortcutIconCache.get(shortcutIdentity(shortcutInfo));
            }
            if (drawable == null) {
                drawable = loadShortcutIcon(activity, launcherApps, shortcutInfo);
            }
        }
        return drawable;
    }

    /**
     * Formats bytes with up to two decimals using 1024-based units: 1536 gives "1.5 KB",
     * 1610612736 gives "1.5 GB", 500 gives "500 bytes".
     */
    private static String getSizeStr(long size) {
        if (size >= 1073741824L) {
            // Rounding times 100 then dividing by 100.0 keeps at most two decimals, and trailing
            // zeros are dropped: 2 GB prints as "2.0 GB".
            return Math.round((double) size / 1.073741824E9D * 100.0D) / 100.0D + " GB";
        }
        if (size >= 1048576L) {
            return Math.round((double) size / 1048576.0D * 100.0D) / 100.0D + " MB";
        }
        if (size >= 1024L) {
            return Math.round((double) size / 1024.0D * 100.0D) / 100.0D + " KB";
        }
        return size + " bytes";
    }

    /**
     * Returns every track the media store flags as music, sorted by title. Columns are read by
     * position, so the order in the projection must match the AudioTrack constructor arguments.
     */
    public static List<AudioTrack> getSongsList(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[]{"_id", "artist", "title", "_data", "_display_name", "duration"};
        // The query runs outside any try, so a missing storage permission throws to the caller; a
        // null cursor gives an empty list.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "is_music != 0", null, "title ASC");
        List<AudioTrack> tracks = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0)
                while (cursor.moveToNext())
                    tracks.add(new AudioTrack(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getLong(5)));
            cursor.close();
        }
        return tracks;
    }

    /**
     * Total bytes of the data partition: block count times block size; 1 if there is no data
     * directory.
     */
    public static long getTotalInternalMemorySize() {
        File dataDir = Environment.getDataDirectory();
        if (dataDir != null) {
            StatFs statFs = new StatFs(dataDir.getPath());
            long blockSize = statFs.getBlockSize();
            return statFs.getBlockCount() * blockSize;
        }
        return 1L;
    }

    /**
     * Used bytes of the data partition: (total blocks minus available blocks) times block size;
     * e.g. 1000 blocks with 400 free at 4096 bytes each give 2457600.
     */
    public static long getUsedInternalMemorySize() {
        File dataDir = Environment.getDataDirectory();
        if (dataDir != null) {
            StatFs statFs = new StatFs(dataDir.getPath());
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            return (blockCount - statFs.getAvailableBlocks()) * blockSize;
        }
        return 1L;
    }

    /**
     * Returns the current system wallpaper drawable, or null when reading it throws, for example
     * without storage permission on some API levels.
     */
    public static Drawable getWallpaper(Activity activity) {
        try {
            return WallpaperManager.getInstance(activity).getDrawable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //Go to path
    public static void gotoPath(String path, FileManagerFragment caller) {
        // Same dialog with no cancel callback.
        gotoPath(path, caller, null);
    }

    //grant SDCard Permission
    @SuppressLint("RestrictedApi")
    public static void grantSDCARDPermissionDialog(final Activity activity, String storageName) {
        // Shows a non-cancelable dialog that explains the storage grant; OK opens the folder
        // picker through getSDCardPermission. Any dismissal calls setFlags on the activity, which
        // must be a MainActivity.
        View view = activity.getLayoutInflater().inflate(R.layout.custom_info_alert_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom));
        ImageView imageView = view.findViewById(R.id.iv_usernameInfo);
        builder.setCancelable(false);
        builder.setView(view);
        builder.setTitle("Permission Required");
        builder.setMessage("Please choose the root directory of " + storageName + " to grant Win X launcher permission to complete this action");
        imageView.setImageResource(R.drawable.sd_card_image);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getSDCardPermission(activity);
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The dismiss listener is attached after show(); the dialog cannot be dismissed before the
        // user presses OK.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((MainActivity) activity).setFlags();
            }
        });
    }

    /**
     * Delegates to EasyPermissions, which returns true only when every listed permission is
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return EasyPermissions.hasPermissions(context, permissions);
    }

    /**
     * Hides the soft keyboard using the focused view's window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused a new detached view is used; its window token is null, so the hide
        // request may have no effect.
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //HideSoftKeyboard
    public static void hideSoftKeyboard(Context context, EditText editText) {
        // TYPE_NULL turns off text input on the field, so focusing it no longer brings the
        // keyboard back.
        editText.setInputType(InputType.TYPE_NULL);
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Decodes an image file downsampled to about 720x1280, or to a 30 dp square for thumbnails,
     * and applies its EXIF orientation. When rotation runs out of memory the unrotated bitmap is
     * returned; null means decoding failed.
     */
    public static Bitmap ifRotationRequired(String path, boolean isThumbnail, Context context) {
        int orientation = 0;
        try {
            // Unreadable EXIF leaves orientation at 0, which rotateBitmap treats as no change.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap;
        if (!isThumbnail) {
            bitmap = decodeSampledBitmapFromResource(path, 720, 1280);
        } else {
            bitmap = decodeSampledBitmapFromResource(path, (int) convertDpToPixel(30.0F, context), (int) convertDpToPixel(30.0F, context));
        }
        if (bitmap != null) {
            Bitmap rotated = rotateBitmap(bitmap, orientation);
            if (rotated != null) {
                return rotated;
            }
            return bitmap;
        }
        return null;
    }

    /**
     * The secure setting is a colon-separated list of flattened component names; each entry is
     * parsed and compared with the expected component for this app and service class. A null
     * setting or no match gives false.
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> serviceClass) {
        ComponentName expected = new ComponentName(context, serviceClass);
        String enabledServices = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices == null) {
            return false;
        }
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabledServices);
        while (splitter.hasNext()) {
            ComponentName enabled = ComponentName.unflattenFromString(splitter.next());
            if ((enabled != null) && (enabled.equals(expected))) {
                return true;
            }
        }
        return false;
    }

    /**
     * returns true if color is black
     * returns false if white color
     */
    public static boolean isBlackColor(Activity activity) {
        // Parses the saved time color and returns true when its weighted luminance (0.2126 R +
        // 0.7152 G + 0.0722 B) is below 128, i.e. for any dark color, not only black. Example:
        // "#808080" gives exactly 128, so false.
        int color = Color.parseColor(AppPreferences2.getTimeColor(activity));
        return (0.2126D * Color.red(color) + 0.7152D * Color.green(color) + 0.0722D * Color.blue(color)) < 128.0D;
    }

    //check if mobile data is connected
    public static boolean isDataOn(Context context) {
        // Calls a non-public ConnectivityManager method through reflection; false when the method
        // is missing or the call fails.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean enabled = false;
        try {
            Class<?> managerClass = Class.forName(connectivityManager.getClass().getName());
            Method method = managerClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            enabled = ((Boolean) method.invoke(connectivityManager)).booleanValue();
        } catch (Exception e) {
        }
        return enabled;
    }

    //check if Hotspot Mobile is connected
    public static boolean isHotspotOn(Context context) {
        // Reads the hotspot state code through a non-public WifiManager method; true only for the
        // single code tested below, false for any other code or on failure.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean enabled = false;
        try {
            Method method = Class.forName(wifiManager.getClass().getName()).getDeclaredMethod("getWifiApState");
            method.setAccessible(true);
            int state = ((Integer) method.invoke(wifiManager, new Object[0])).intValue();
            if (state != 11) {
                if (state == 13) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * Returns true when the package declares a service protected by the BIND_INPUT_METHOD
     * permission, which input method services require; an unknown package or any error gives
     * false.
     */
    public static boolean isInputMethodApp(Context context, String packageName) {
        try {
            ServiceInfo[] services = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES).services;
            if (services == null) {
                return false;
            }
            for (ServiceInfo serviceInfo : services) {
                if ((serviceInfo.permission != null) && (serviceInfo.permission.equals(Manifest.permission.BIND_INPUT_METHOD)))
                    return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * MIME type from the file's extension through MimeTypeMap; true only for "audio/..." types,
     * false when the extension is unknown.
     */
    static boolean isMusic(File file) {
        Uri uri = Uri.fromFile(file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null)
            return false;
        return mimeType.toLowerCase().startsWith("audio/");
    }

    /**
     * Uses the active network only; true when it exists and is connected, whatever its type.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (networkInfo != null) && (networkInfo.isConnected());
    }

    /**
     * Same extension-to-MIME rule as isMusic, testing for "image/...".
     */
    public static boolean isPicture(final File file) {
        String uri = Uri.fromFile(file).toString();
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null)
            return false;
        return mimeType.toLowerCase().startsWith("image/");
    }

    /**
     * Marks a path as protected only when it is neither readable nor writable; read-only paths are
     * not protected.
     */
    public static boolean isProtected(File file) {
        return (!file.canRead()) && (!file.canWrite());
    }

    /**
     * True only for the filesystem root path "/".
     */
    public static boolean isRoot(File file) {
        return file.getAbsolutePath().equals("/");
    }

    /**
     * True when the accelerometer-rotation setting is 1; a missing setting counts as 0.
     */
    public static boolean isRotationOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * True only when the canonical path equals the primary external storage root; subfolders and
     * removable volumes give false.
     */
    public static boolean isSdCard(final File dir) {
        try {
            if (dir.getCanonicalPath().equals(Environment.getExternalStorageDirectory().getCanonicalPath()))
                return true;
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * Requires a SIM in the ready state, a GSM phone type and the telephony system feature; a CDMA
     * device gives false.
     */
    public static boolean isTelephonyEnabled(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager != null) && (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    //if file is zip or not
    public static boolean isUnzippable(File file) {
        // Decided from the name only: a readable regular file ending in ".zip", case-sensitive, so
        // ".ZIP" gives false.
        return (file.isFile()) && (file.canRead()) && (file.getName().endsWith(".zip"));
    }

    //if file is video or not
    public static boolean isVideo(Context context, File file) {
        // MIME type from the lower-cased extension; true only for "video/..." types.
        String mimeType;
        Uri uri = Uri.fromFile(file);
        if (uri.getScheme().equals("content")) {
            mimeType = context.getContentResolver().getType(uri);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        if (mimeType == null)
            return false;
        return mimeType.toLowerCase().startsWith("video/");
    }

    /**
     * Updates the wifi tile from a network-state broadcast. Disconnected shows the off icon in
     * black on the plain background; connected shows the tinted background and white text, then
     * after 500 ms replaces the icon with the signal-strength icon. An intent without network info
     * changes nothing.
     */
    public static void showWifiState(Intent intent, final Activity context, List<ThemeInfoRecord> list, final ImageView imageView, TextView textView) {
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (networkInfo != null) {
            if (!networkInfo.isConnected()) {
                setNotiMenuIcon(context, list, "launcher_control_n_wifi", textView, R.drawable.wifi_black, ContextCompat.getDrawable(context, R.drawable.white_rounded_bg_action_center));
                textView.setTextColor(Color.BLACK);
                imageView.setImageResource(R.drawable.wifi_off);
            } else {
                setNotiMenuIcon(context, list, "launcher_control_wifi", textView, R.drawable.wifi_white, getActionCenterButtonDrawable(context));
                textView.setTextColor(Color.WHITE);
                imageView.setImageResource(R.drawable.wifi_disc);
                // The delay lets the connection info settle before wifiLevel reads its RSSI.
                imageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wifiLevel(context, imageView);
                    }
                }, 500L);
            }
        }
    }

    /**
     * Maps the battery level extra to five icons: below 15, below 40, below 65, below 90, then 90
     * to 100. A missing extra reads as 0, and a level above 100 leaves the icon unchanged. The
     * level is used as a percentage without dividing by the scale extra.
     */
    public static void showBatteryLevel(Intent intent, ImageView imageView) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // Example: level 64 falls under 65 and shows the third icon; 90 shows the full icon.
        if (level < 15) {
            imageView.setImageResource(R.drawable.normal_01);
        } else if (level < 40) {
            imageView.setImageResource(R.drawable.normal_02);
        } else if (level < 65) {
            imageView.setImageResource(R.drawable.normal_03);
        } else if (level < 90) {
            imageView.setImageResource(R.drawable.normal_04);
        } else if (level <= 100) {
            imageView.setImageResource(R.drawable.full);
        }
    }

    /**
     * Loads the shortcut icon from LauncherApps at the screen's density and stores it in the
     * cache, even when it is null. Returns null below API 25 or when loading throws.
     */
    public static Drawable loadShortcutIcon(Activity activity, LauncherApps launcherApps, ShortcutInfo shortcutInfo) {
        Drawable drawable = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                drawable = launcherApps.getShortcutIconDrawable(shortcutInfo,
                        activity.getResources().getDisplayMetrics().densityDpi);

                // A null value is stored too; getShortcutIcon treats null as a miss and loads
                // again.
                shortcutIconCache.put(shortcutIdentity(shortcutInfo), drawable);
            }
            return drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pins the activity to its current orientation; context must be a MainActivity. The value is
     * also kept in the static orientation field. An undefined orientation requests nothing.
     */
    public static void lockOrientation(Context context) {
        orientation = context.getResources().getConfiguration().orientation;
        // Configuration codes 1 and 2 map to requested orientations 1 and 0, because the two APIs
        // number landscape differently.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((MainActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((MainActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Returns the MIME type for the URL's extension, or null when the extension is empty-mapped or
     * unknown.
     */
    private static String mime(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    /**
     * Creates the folder with any missing parents and, on success, makes the media scanner notice
     * it through a temporary file deleted when the scan completes. Returns false when the folder
     * already exists or cannot be created.
     */
    public static boolean mkDir(final Activity activity, String parentPath, CharSequence name) {
        File dir = new File(parentPath + File.separator + name);
        // mkdirs returns false for an existing folder, so no scan is done in that case.
        boolean created = dir.mkdirs();
        if (created) {
            // A temporary file makes the media scanner pick up the new folder
            final File dummyFile = new File(dir.getAbsolutePath() + File.separator + "dummy.txt");
            try {
                dummyFile.createNewFile();

                MediaScannerConnection.scanFile(activity, new String[]{dummyFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                dummyFile.delete();
                                scanFiles(activity, dummyFile);
                                Log.v("Scan complete", "file " + path + " was scanned successfully: " + uri);
                            }
                        });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return created;
    }

    /**
     * On API 23+ opens this app's page in the write-settings screen, with the result reported
     * under requestCode; older versions do nothing.
     */
    public static void openAndroidPermissionsMenu(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "Feature not supported.!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens an image picker over the external image store; the chosen item arrives in
     * onActivityResult under requestCode.
     */
    public static void openGallery(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.gallery_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pastes the clipboard file into the target and scans the copied files.
     * In move mode the source is deleted afterwards.
     */
    public static boolean paste(int mode, File targetDir, PasteJob pasteJob, Activity activity) {
        // The clipboard is read through getFileToPaste on each use, so a concurrent
        // setPasteSrcFile during the paste can change what is checked.
        Log.v(TAG, "Will now paste file on clipboard");

        if (getFileToPaste() != null) {
            // A folder can't be pasted where it already is, into itself or into one of its
            // subfolders.
            if (getFileToPaste().isDirectory() && (new File(targetDir, getFileToPaste().getName()).getAbsolutePath() + File.separator).startsWith(getFileToPaste().getAbsolutePath() + File.separator))
                return false;
            boolean pasted;
            // A separate File for the source, used for the move-mode deletion after the copy.
            File sourceFile = new File(getFileToPaste().getParent(), getFileToPaste().getName());
            if (doPaste(mode, getFileToPaste(), targetDir, pasteJob, activity)) {
                pasted = true;
            } else {
                pasted = false;
            }
            if (pasted) {
                // Nulls from folder slots in the batch are dropped before the scan; e.g. [a, null,
                // b] becomes [a, b].
                if (filesPath != null) {
                    ArrayList<String> arrayList = new ArrayList<>();

                    for (int i = 0; i < filesPath.length; i++) {
                        if (filesPath[i] != null)
                            arrayList.add(filesPath[i]);
                    }

                    filesPath = new String[arrayList.size()];

                    for (int i = 0; i < arrayList.size(); i++) {
                        filesPath[i] = arrayList.get(i);
                    }

                    MediaScannerConnection.scanFile(activity, filesPath, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.v("Scan complete", "file " + path + " was scanned successfully: " + uri);
                                }
                            });
                }
            }
            // The batch went to the scanner, or the paste failed: none is pending any more.
            filesPath = null;
            // The delete decision reads the stored paste mode, not the mode argument passed to
            // this method; only mode 1 deletes, so a stored -1 (from setPasteSrcFile(-1)) also
            // keeps the source.
            if ((pasted) && (getPasteMode() == PASTE_MODE_MOVE)) {
                if (sourceFile.isFile()) {
                    if (delete(sourceFile, activity)) {
                        Log.i(TAG, "File deleted after paste " + sourceFile.getAbsolutePath());
                    } else {
                        Log.w(TAG, "File NOT deleted after paste " + sourceFile.getAbsolutePath());
                    }
                } else {
                    delete(sourceFile, activity);
                    scanFiles(activity, sourceFile);
                }
            }
            return pasted;
        } else {
            return false;
        }
    }

    /**
     * Returns the short line shown under an item: the system-path text for protected items, the
     * size for files, and "" for folders or on error.
     */
    public static String prepareMeta(FileItem fileItem, Activity activity) {
        File file = fileItem.getPath();
        try {
            if (isProtected(file)) {
                return activity.getString(R.string.system_path);
            }
            if (fileItem.getPath().isFile()) {
                return activity.getString(R.string.size_is, FileUtils.byteCountToDisplaySize(fileItem.getSize()));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * Applies an EXIF orientation code with a matrix: mirror codes scale x by -1, rotation codes
     * rotate by 90, 180 or -90 degrees, and the combined codes do both. Unknown or normal codes
     * return the same bitmap untouched. Returns null on out-of-memory.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int exifOrientation) {
        Matrix matrix = new Matrix();
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1.0F, 1.0F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180.0F);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180.0F);
                matrix.postScale(-1.0F, 1.0F);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90.0F);
                matrix.postScale(-1.0F, 1.0F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90.0F);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90.0F);
                matrix.postScale(-1.0F, 1.0F);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90.0F);
                break;
            default:
                return bitmap;
        }
        try {
            // The input bitmap is recycled only after the new one exists, so on out-of-memory the
            // caller still has a usable original.
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return rotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns a filtered copy rotated by the given degrees; the input bitmap is not recycled.
     */
    private static Bitmap rotateImage(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to a fixed "wallpaper.jpg" in the public Pictures
     * folder, replacing any earlier file, and returns the path even when writing failed.
     */
    public static String saveImage(Bitmap bitmap) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/wallpaper.jpg";
        File file = new File(path);
        try {
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.getPath();
    }

    /**
     * Shrinks a bitmap wider than maxWidth, keeping its aspect ratio, and returns it unchanged
     * otherwise. Example, screen 1080x1920: a 2000x3000 portrait image gives 1080x1620; a
     * 3000x2000 landscape image gives 1620x1080. The input is not recycled; null on out-of-memory.
     */
    private static Bitmap scaleDownImage(Bitmap bitmap, int maxWidth, int maxHeight) {
        try {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float targetWidth = maxWidth;
            if (width > targetWidth) {
                float ratio = width / height;
                float targetHeight = maxHeight;
                float screenRatio = targetWidth / targetHeight;
                // Portrait image: on a portrait screen the width is kept and the height follows
                // the ratio, e.g. 1080 / 0.667 = 1620.
                if (height > width) {
                    if (screenRatio > 1.0F) {
                        targetWidth = (int) (ratio * targetHeight);
                    } else {
                        targetHeight = (int) (targetWidth / ratio);
                    }
                } else {
                    // Landscape image: on a portrait screen ratio times maxWidth gives 1.5 * 1080
                    // = 1620, and the swap below turns 1080x1620 into 1620 wide by 1080 high.
                    if (screenRatio < 1.0F) {
                        targetHeight = (int) (ratio * targetWidth);
                    } else {
                        targetWidth = (int) (targetHeight / ratio);
                    }
                    float swap = targetHeight;
                    targetHeight = targetWidth;
                    targetWidth = swap;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) targetWidth, (int) targetHeight, true);
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Crops and scales a bitmap to the screen width. An image wider than maxWidth is cropped to a
     * centred strip maxWidth wide; otherwise one taller than maxHeight is cropped to its top
     * maxHeight rows. The result is then scaled to maxWidth wide with its ratio kept. Example:
     * 800x600 on a 1080-wide screen gives 1080x810. The input bitmap is always recycled, so
     * callers must not use it afterwards; null on out-of-memory.
     */
    private static Bitmap scaleUpImage(Bitmap bitmap, int maxWidth, int maxHeight) {
        Bitmap scaled = null;
        try {
            float width = bitmap.getWidth();
            Bitmap cropped;
            // Centred crop: a 1500-wide image on a 1080-wide screen starts at x = 750 - 540 = 210.
            if (bitmap.getWidth() > maxWidth) {
                cropped = Bitmap.createBitmap(bitmap, (int) (width / 2.0F - maxWidth / 2), 0, maxWidth, bitmap.getHeight());
                bitmap.recycle();
                bitmap = cropped;
            } else if (bitmap.getHeight() > maxHeight) {
                cropped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), maxHeight);
                bitmap.recycle();
                bitmap = cropped;
            }
            if (bitmap != null) {
                if (bitmap.getWidth() <= maxWidth) {
                    scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, (int) ((float) bitmap.getHeight() / bitmap.getWidth() * maxWidth), true);
                } else if (bitmap.getHeight() < maxHeight) {
                    scaled = Bitmap.createScaledBitmap(bitmap, (int) ((float) bitmap.getHeight() / bitmap.getWidth() * maxHeight), maxHeight, true);
                }
                bitmap.recycle();
            }
            return scaled;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the media scanner to scan one path; the scan runs asynchronously and only logs its
     * result.
     */
    public static void scanFiles(Activity activity, File file) {
        MediaScannerConnection.scanFile(activity, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.v("Scan complete", "file " + path + " was scanned successfully: " + uri);
            }
        });
    }

    /**
     * Makes the media scanner refresh a folder by creating a temporary "dummy" file in it and
     * deleting it when the scan of that path completes. On removable storage the file is created
     * as a document through the tree grant; elsewhere with java.io. Any error is logged and
     * skipped.
     */
    public static void scanFolder(final Activity activity, File folder) {
        if (folder != null) {
            try {
                // A temporary file makes the media scanner refresh the folder
                final File dummyFile = new File(folder.getAbsolutePath() + File.separator + "dummy.txt");
                DocumentFile createdDocument = null;
                // On removable storage without a grant the directory document is null and no
                // placeholder is created, but the scan below still runs on the path.
                if ((externalMemoryAvailable(activity)) && (folder.getAbsolutePath().startsWith(getExternalStorageDirectories(activity)[0]))) {
                    DocumentFile directory = getDocumentFileIfAllowedToWrite(new File(folder.getAbsolutePath()), activity);
                    if (directory != null)
                        createdDocument = directory.createFile("txt", "dummy");
                } else {
                    dummyFile.createNewFile();
                }
                final DocumentFile dummyDocument = createdDocument;

                MediaScannerConnection.scanFile(activity, new String[]{dummyFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // The document created through the grant is deleted as a document;
                        // otherwise the plain file is deleted.
                        if ((dummyDocument != null) && (dummyDocument.exists())) {
                            dummyDocument.delete();
                        } else {
                            dummyFile.delete();
                        }
                        scanFiles(activity, dummyFile);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the screen diagonal in inches from the real pixel size and the x and y dpi. Example:
     * 1080x1920 at 440 dpi gives 2.45 and 4.36 inches, so about 5.0. Returns 0 when context is not
     * a MainActivity or anything throws.
     */
    public static double screenSize(Context context) {
        DisplayMetrics displayMetrics;
        double widthInches;
        double heightInches;
        try {
            displayMetrics = new DisplayMetrics();
            ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Pixel sizes come from the real display size, while the dpi values come from
            // getMetrics on the default display.
            int width = getHeightOrWidth(context, false);
            int height = getHeightOrWidth(context, true);
            widthInches = (double) width / displayMetrics.xdpi;
            heightInches = (double) height / displayMetrics.ydpi;
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0D;
        }
        try {
            return Math.sqrt(Math.pow(widthInches, 2.0D) + Math.pow(heightInches, 2.0D));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0.0D;
    }

    /**
     * Writes the accelerometer-rotation system setting as 1 or 0; without the write-settings grant
     * checked by checkSystemWritePermission the platform throws a SecurityException.
     */
    public static void setAutoOrientationEnabled(Context context, boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    /**
     * Sets the home wallpaper from the bitmap; on failure a toast is posted to the UI thread, so
     * this may be called from a background thread.
     */
    public static void setMobWallpaper(final Activity activity, Bitmap bitmap) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);

        try {
            wallpaperManager.setBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            // runOnUiThread is needed because a toast must be shown from the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Unable to set wallpaper", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    //setNotiMenuIcon
    public static void setNotiMenuIcon(Activity activity, List<ThemeInfoRecord> list, String key, TextView textView, int defaultIcon, Drawable background) {
        // Sets the tile's top icon from the applied theme package when a record matches key, else
        // the default icon resource, and always sets the background at the end. A record matches
        // when its pkgName equals key ignoring case or its iconName equals key exactly. The loop
        // does not stop early, so the last match wins.
        if ((list != null) && (list.size() > 0))
            try {
                PackageManager packageManager = activity.getPackageManager();
                Resources themeResources = packageManager.getResourcesForApplication(AppPreferences2.getPkgName(activity));
                boolean found = false;
                int index = -1;
                for (int i = 0; i < list.size(); i++) {
                    if ((list.get(i)).pkgName.equalsIgnoreCase(key)
                            || (list.get(i)).iconName.equals(key)) {
                        found = true;
                        index = i;
                    }
                }
                if (found) {
                    try {
                        // The theme drawable is redrawn at 30 dp through drawableToBitmap; if
                        // loading or drawing throws, the default icon is used instead.
                        Drawable icon = drawableToBitmap(activity, themeResources.getDrawable(list.get(index).drawableID), false);
                        textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                    } catch (Exception e) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, defaultIcon, 0, 0);
                    }
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, defaultIcon, 0, 0);
                }

            } catch (PackageManager.NameNotFoundException e) {
                // When the theme package is not installed the icon is left unchanged, but the
                // background below is still applied.
                e.printStackTrace();
            }
        else {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, defaultIcon, 0, 0);
        }
        textView.setBackground(background);
    }

    /**
     * Stores the clipboard file and the mode reduced with % 2: 0 stays 0, 1 and 3 become 1, and -1
     * stays -1 since Java's remainder keeps the sign.
     */
    public static synchronized void setPasteSrcFile(File file, int mode) {
        COPIED_FILE = file;
        pasteMode = mode % 2;
    }

    /**
     * Maps the music stream volume to four icons: 0, 1 to 5, 6 to 10 and 11 to 15; a volume above
     * 15 leaves the icon unchanged.
     */
    public static void setSoundLevel(Context context, ImageView imageView) {
        int volume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume == 0) {
            imageView.setImageResource(R.drawable.sound_black_01);
            return;
        }
        if ((volume > 0) && (volume <= 5)) {
            imageView.setImageResource(R.drawable.sound_black_02);
            return;
        }
        if ((volume > 5) && (volume <= 10)) {
            imageView.setImageResource(R.drawable.sound_black_03);
            return;
        }
        if ((volume > 10) && (volume <= 15))
            imageView.setImageResource(R.drawable.sound_black_04);
    }

    /**
     * Cache key "package/id"; shortcuts with the same id in different packages get different keys,
     * but the same id in two user profiles share one.
     */
    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private static String shortcutIdentity(ShortcutInfo shortcutInfo) {
        return shortcutInfo.getPackage() + "/" + shortcutInfo.getId();
    }

    /**
     * Shows a focusable popup at the pressed item, with the app's shortcuts when it has any plus
     * the long-press options. With shortcuts the popup is anchored at the item's centre, otherwise
     * at its top centre. Dismissal calls setFlags on the activity after 600 ms; the activity must
     * be a MainActivity.
     */
    public static void showPopup(final Activity activity, AppInfo appinfo, int position, final View itemView, UserProfile userProfile) {
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_shortcut, null);
        List<ShortcutInfo> shortcuts = getShortcutFromApp(activity, appinfo.pkg, userProfile);

        int[] location = new int[2];
        itemView.getLocationOnScreen(location);

        // The popup is focusable.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);

        // The shortcut list is queried before the popup is built, so its emptiness decides both
        // the layout and the anchor point.
        if (!shortcuts.isEmpty()) {
            createShortcutListView(activity, popupView, true, appinfo, position, shortcuts, popupWindow);
            popupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, location[0] + itemView.getWidth() / 2, location[1] + itemView.getHeight() / 2);
        } else {
            createShortcutListView(activity, popupView, false, appinfo, position, shortcuts, popupWindow);
            popupWindow.showAtLocation(itemView, Gravity.NO_GRAVITY, location[0] + itemView.getWidth() / 2, location[1]);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) activity).setFlags();
                    }
                }, 600L);
            }
        });
    }

    //ShowSoftKeyBoard
    public static void showSoftKeyboard(Context context, EditText editText) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Returns a new list sorted by label ignoring case; the input list is cleared, so callers must
     * use the returned list. A null label throws during the sort.
     */
    public static ArrayList<AppInfo> sortAppsAlphabetically(ArrayList<AppInfo> apps) {
        ArrayList<AppInfo> sorted = new ArrayList<>(apps);
        apps.clear();
        Collections.sort(sorted, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo first, AppInfo second) {
                return first.label.compareToIgnoreCase(second.label);
            }
        });
        return sorted;
    }

    /**
     * Starts a shortcut under the current process's user; below API 25 this does nothing.
     */
    public static void startShortcut(LauncherApps launcherApps, ShortcutInfo shortcutInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
            launcherApps.startShortcut(shortcutInfo.getPackage(), shortcutInfo.getId(), null, null, android.os.Process.myUserHandle());
    }

    /**
     * Returns a new ARGB_8888 copy in which every pixel takes the given color while keeping its
     * own alpha (SRC_IN), so a pixel at 50% alpha becomes the color at 50% alpha; the input is
     * left unchanged.
     */
    public static Bitmap tintImage(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(tinted).drawBitmap(bitmap, 0.0F, 0.0F, paint);
        return tinted;
    }

    /**
     * Returns the string value for key from a JSON object text, or null when the text is not a
     * JSON object or the key is missing.
     */
    public static String trimMessage(String json, String key) {
        try {
            return new JSONObject(json).getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //un-zip
    public static boolean unzip(File zipFile, File targetDirectory) throws IOException {
        // Opening the input stream is outside the try, so a missing archive throws
        // FileNotFoundException to the caller; after that, any error, including a rejected entry,
        // returns false and leaves files already extracted in place.
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int count;

            // The target's canonical path is computed once; each entry's canonical path must equal
            // it or start with it plus a separator, so "../x" or an absolute entry name fails.
            String canonicalTarget = targetDirectory.getCanonicalPath();
            byte[] buffer = new byte[8192];
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                // Reject entries that would be written outside the target directory
                String canonicalPath = file.getCanonicalPath();
                if (!canonicalPath.equals(canonicalTarget)
                        && !canonicalPath.startsWith(canonicalTarget + File.separator))
                    throw new IOException("Entry is outside of the target directory: " + ze.getName());
                // Parent folders are created on demand, because an archive may list a file before,
                // or without, its folder entry.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            zis.close();
        }
        return true;
    }

    /**
     * Shows a signal icon from the current RSSI split into five levels, 0 to 4, but only while
     * some network is connected; otherwise the icon is left as is.
     */
    public static void wifiLevel(Context context, ImageView imageView) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // calculateSignalLevel maps RSSI to 0..numLevels-1, so with 5 every value hits one branch
        // below.
        int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);
        Log.i("Level", String.valueOf(level));

        if (isOnline(context)) {
            if (level == 0) {
                imageView.setImageResource(R.drawable.wifi_disc);
            } else if (level == 1) {
                imageView.setImageResource(R.drawable.wifi1_black);
            } else if (level == 2) {
                imageView.setImageResource(R.drawable.wifi2_black);
            } else if (level == 3) {
                imageView.setImageResource(R.drawable.wifi3_black);
            } else if (level == 4) {
                imageView.setImageResource(R.drawable.wifi_full_black);
            }
        }
    }

    /**
     * Turns wifi on when it is off and off when it is on; when updateBackground is true the tile
     * background follows the requested state without waiting for the change to take effect.
     */
    public static void wifiOnOff(Activity activity, View view, boolean updateBackground) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            if (updateBackground) {
                view.setBackground(getActionCenterButtonDrawable(activity));
            }
        } else {
            wifiManager.setWifiEnabled(false);
            if (updateBackground) {
                view.setBackground(ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg_action_center));
            }
        }
    }

    //Zip the given files into the target file
    public static boolean zip(String[] paths, File zipFile)
            throws IOException {

        // Each entry is named by the text after the path's last '/', so the archive is flat; two
        // inputs with the same file name make putNextEntry throw a ZipException, which returns
        // false.
        ZipOutputStream zipOutputStream = null;

        try {
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            byte[] buffer = new byte[2048];

            for (String path : paths) {
                BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(path), 2048);
                try {
                    // putNextEntry also closes the previous entry, so no explicit closeEntry is
                    // needed between files.
                    ZipEntry zipEntry = new ZipEntry(path.substring(path.lastIndexOf("/") + 1));

                    zipOutputStream.putNextEntry(zipEntry);
                    while (true) {
                        int read = inputStream.read(buffer, 0,
                                2048);
                        if (read == -1) {
                            break;
                        }
                        zipOutputStream.write(buffer, 0, read);
                    }
                } finally {
                    inputStream.close();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (zipOutputStream != null) {
                zipOutputStream.close();
            }
        }
    }


    //Go to path
    public static void gotoPath(String path, final FileManagerFragment caller, final GotoPathCallback onCancel) {
        // Shows a dialog with a single-line URI-style field prefilled with path. OK lists the
        // entered folder in the caller, or shows an error dialog when it is not an existing
        // directory. Cancel dismisses and notifies onCancel if given.
        final EditText input = new EditText(caller.getActivity());
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        input.setSingleLine();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                caller.getActivity());
        builder.setTitle(caller.getString(R.string.goto_path));
        builder.setView(input);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CharSequence path = input.getText();
                        try {
                            File file = new File(path.toString());
                            // Throwing here sends a missing path or a plain file to the same error
                            // dialog as any failure in listContents.
                            if (!file.isDirectory() || !file.exists()) {
                                throw new FileNotFoundException();
                            }
                            caller.listContents(file);
                        } catch (Exception e) {
                            Log.e(TAG, "Error navigating to path" + path, e);
                            new AlertDialog.Builder(caller.getActivity())
                                    .setTitle(caller.getString(R.string.error))
                                    .setMessage(
                                            caller.getString(R.string.path_not_exist))
                                    .show();
                        }
                    }
                });
        builder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onCancel != null) {
                            onCancel.onCancel();
                        }
                    }
                });
        builder.show();
        // The text is set after show(), once the dialog with the field is on screen.
        input.setText(path);
    }

    // Updates the action center wifi tile from the current wifi connection
    public static void showWifiState(final Activity activity, List<ThemeInfoRecord> list, TextView textView) {
        // Reads the wifi network's state directly from ConnectivityManager and updates the tile:
        // connected gives the tinted background and white text, otherwise the plain background and
        // black text. No wifi network info, or no manager, leaves the tile unchanged.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null)
                if (networkInfo.isConnected()) {
                    setNotiMenuIcon(activity, list, "launcher_control_wifi", textView, R.drawable.wifi_white, getActionCenterButtonDrawable(activity));
                    textView.setTextColor(Color.WHITE);
                } else {
                    setNotiMenuIcon(activity, list, "launcher_control_n_wifi", textView, R.drawable.wifi_black, ContextCompat.getDrawable(activity, R.drawable.white_rounded_bg_action_center));
                    textView.setTextColor(Color.BLACK);
                }
        }
    }

}
