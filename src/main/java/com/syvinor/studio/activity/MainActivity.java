package com.syvinor.studio.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.adapter.AppsSection;
import com.syvinor.studio.adapter.ContactAdapter;
import com.syvinor.studio.adapter.FolderImagesAdapter;
import com.syvinor.studio.adapter.MorePopupAdapter;
import com.syvinor.studio.adapter.RecentItemsAdapter;
import com.syvinor.studio.adapter.StartMenuAppsAdapter;
import com.syvinor.studio.ads.FController;
import com.syvinor.studio.background.BackgroundSelection;
import com.syvinor.studio.callback.DeviceNameCallback;
import com.syvinor.studio.db.HiddenAppDao;
import com.syvinor.studio.db.HiddenAppRecord;
import com.syvinor.studio.db.LockedAppDao;
import com.syvinor.studio.db.LockedAppRecord;
import com.syvinor.studio.db.RecentAppDao;
import com.syvinor.studio.db.RecentAppRecord;
import com.syvinor.studio.db.StartMenuAppDao;
import com.syvinor.studio.db.StartMenuAppRecord;
import com.syvinor.studio.db.TaskBarAppDao;
import com.syvinor.studio.db.TaskBarAppRecord;
import com.syvinor.studio.db.ThemeAppIconsDao;
import com.syvinor.studio.db.ThemeInfoDao;
import com.syvinor.studio.db.ThemeInfoRecord;
import com.syvinor.studio.dialog.CreateFolderDialog;
import com.syvinor.studio.dialog.Dialogs;
import com.syvinor.studio.dialog.NetworkNameDialog;
import com.syvinor.studio.dialog.PinDialog;
import com.syvinor.studio.icons.UserProfile;
import com.syvinor.studio.model2.AlphabetSection;
import com.syvinor.studio.model2.AppEntry;
import com.syvinor.studio.model2.AppInfo;
import com.syvinor.studio.model2.IconTheme;
import com.syvinor.studio.model2.LetterPosition;
import com.syvinor.studio.model2.ListItem;
import com.syvinor.studio.model2.NotificationInfo;
import com.syvinor.studio.model2.ThemeResource;
import com.syvinor.studio.model2.WeatherInfo;
import com.syvinor.studio.section.SectionItem;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.StudioUtils;
import com.syvinor.studio.util.billing.BillingStandIn;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import pub.devrel.easypermissions.EasyPermissions;

import app.desktop.DesktopItemUtils;
import app.desktop.model.DesktopItem;
import app.listener.OnItemClickListener;
import app.weather.BatteryWidget;
import app.weather.MusicWidget;
import app.weather.RamWidget;
import app.weather.StorageWidget;
import app.weather.WeatherUpdater;
import app.weather.WeatherWidget;
import desktop.CustomViews.DesktopView;
import desktop.CustomViews.WidgetHost;
import desktop.CustomViews.WidgetHostView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher's home screen: the desktop, the taskbar and the panels it opens.
 */
public class MainActivity extends AppCompatActivity {

    public DesktopView desktopView;
    public HashMap<String, UserProfile> userManagerHashMap = new HashMap<>();
    private boolean torchOn = false;

    public static boolean isAdRemoved = false;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;
    public Context mContext;
    public View grid_layout;

    public List<ThemeInfoRecord> themeInfo = new ArrayList<>();
    public ArrayList<ThemeResource> themeAppIcons = new ArrayList<>();
    public String[] colors;

    public AppInfo appToBeDeleted;
    public static String[] STORAGE_PERMISSION = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /** Request code of the system uninstall started by uninstallApp. */
    private static final int UNINSTALL_APP_REQUEST = 1004;
    /** Told (0, 0) once appToBeDeleted is gone. */
    private OnItemClickListener uninstallListener;
    /** Where the camera writes the picture for the wallpaper; null when it only returns a thumbnail. */
    private Uri cameraImageUri;

    public MusicWidget musicWidget;
    public WeatherWidget weatherWidget;
    public RamWidget ramWidget;
    public StorageWidget storageWidget;
    public BatteryWidget batteryWidget;
    // Hosts the Android widgets on the desktop; made on first use
    private WidgetHost widgetHost;
    // The last weather refresh was asked for from the desktop widget
    private boolean weatherFromWidget;

    // The life-at-a-glance tiles; the weather refresh redraws them through it
    private SectionedRecyclerViewAdapter startMenuAdapter;
    private StartMenuAppsAdapter startMenuAppsAdapter;
    // Letter headers and apps of the start menu list; the adapter and its icon handler hold it
    private final ArrayList<SectionItem> startMenuItems = new ArrayList<>();
    private final ArrayList<AppEntry> lifeAtGlanceApps = new ArrayList<>();
    private View startMenuPanel;

    // The pinned apps sit in these taskbar slots, in this order; a TaskBarAppRecord's name is its slot.
    private static final String[] TASKBAR_SLOTS = {AppConstants.TASKBAR_CALL_APP, AppConstants.TASKBAR_CHROME_APP, AppConstants.TASKBAR_MESSAGE_APP};
    private final TaskBarAppDao taskBarAppDao = new TaskBarAppDao();
    private ContactAdapter contactAdapter;
    // Launchable apps of every profile for the search panel; reloaded after the panel closes.
    private ArrayList<AppInfo> searchApps;
    // One list and adapter for the recent items, so their icon loader is built once.
    private final ArrayList<RecentAppRecord> recentApps = new ArrayList<>();
    private RecentItemsAdapter recentAppsAdapter;
    private final ArrayList<NotificationInfo> notifications = new ArrayList<>();
    private ArrayAdapter<NotificationInfo> notificationAdapter;
    private BroadcastReceiver notificationReceiver;
    private BroadcastReceiver statusReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        setContentView(R.layout.activity_main);
        grid_layout = findViewById(R.id.grid_layout);
        desktopView = findViewById(R.id.desktop_view);
        // read first: the desktop's widgets take their colour from colors
        colors = getResources().getStringArray(R.array.colors);
        // until a colour is picked, the widgets share the taskbar's default, as Colors > Default sets it
        if (!sharedPreferences.contains("taskbar_color")) editor.putString("taskbar_color", "#000206").apply();
        // On the first start DesktopView lays out the empty grid by itself; later starts reload
        // it here. The first start then seeds the desktop with the icons that the desktop-icons
        // dialog counts as present by default.
        if (AppPreferences2.getIsGridInitialised(this)) {
            desktopView.refreshAppGrid();
        }
        if (sharedPreferences.getBoolean("isAppLoadingFirstTime", true)) {
            desktopView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AppPreferences2.getIsGridInitialised(MainActivity.this)) {
                        desktopView.postDelayed(this, 10);
                        return;
                    }
                    ArrayList<DesktopItem> icons = new ArrayList<>();
                    icons.add(new DesktopItem(getString(R.string.this_pc), "SystemIcon", "this_pc", AppConstants.THIS_PC_PKG));
                    icons.add(new DesktopItem(getString(R.string.user), "SystemIcon", "user", AppConstants.USER_PKG));
                    icons.add(new DesktopItem(getString(R.string.recycle_bin), "SystemIcon", "recycle_bin", AppConstants.RECYCLE_BIN_PKG));
                    DesktopItemUtils.addItems(icons, AppConstants.DESKTOP);
                    desktopView.refreshAppGrid();
                    editor.putBoolean("isAppLoadingFirstTime", false).apply();
                }
            }, 10);
        }
        // Ads stay unless the "no_ads" purchase is owned. The banner finds no ad, and
        // AdFailureListener empties its container.
        isAdRemoved = BillingStandIn.isPurchased("no_ads");
        FController.initSDK(this, new NoOpRunnable(this));
        if (!isAdRemoved) {
            LinearLayout bannerContainer = findViewById(R.id.banner_container);
            FController.showBanner(this, bannerContainer, new AdFailureListener(this, bannerContainer));
        }
        // A tap beside the start menu (the panel's transparent part) closes it
        startMenuPanel = findViewById(R.id.start_menu_panel);
        startMenuPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStartMenu();
            }
        });
        startMenuAppsAdapter = new StartMenuAppsAdapter(this, startMenuItems, userManagerHashMap);
        RecyclerView rvStartMenuApps = findViewById(R.id.rv_start_menu_apps);
        rvStartMenuApps.setLayoutManager(new LinearLayoutManager(this));
        rvStartMenuApps.setAdapter(startMenuAppsAdapter);
        startMenuAdapter = new SectionedRecyclerViewAdapter();
        startMenuAdapter.addSection(new AppsSection(this, getString(R.string.sm_life_at_a_glance), lifeAtGlanceApps));
        // Two tiles a row; the section header takes the whole row
        GridLayoutManager tilesLayout = new GridLayoutManager(this, 2);
        tilesLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return startMenuAdapter.isHeader(position) ? 2 : 1;
            }
        });
        RecyclerView rvLifeAtGlance = findViewById(R.id.rv_life_at_glance);
        rvLifeAtGlance.setLayoutManager(tilesLayout);
        rvLifeAtGlance.setAdapter(startMenuAdapter);
        // Fills userManagerHashMap with the profile of every launchable app
        refreshStartMenu();
        setUpTaskbar();
        setUpActionCenter();
        loadAppliedTheme();
    }

    /**
     * Keeps the launcher full screen: the system bars come back after a dialog or a touch and are
     * hidden again here.
     */
    public void setFlags() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Opens a tapped item by its type: an app (after the PIN when it is locked), an ad icon, a
     * system icon by its package, a file folder or a contact.
     */
    public void onItemClickListener(ListItem item, String time) {
        switch (item.type) {
            case "AppIcon":
                if (item.isLocked) {
                    new PinDialog(this, item, -1, AppConstants.APP_PIN_DESKTOP).showDialog();
                    return;
                }
                startApp(item.userId, item.pkg, item.infoName, item.isCurrentUser);
                break;
            case "AppAdIcon":
                // The ad's link is carried in the icon field; without one the app's store page opens.
                String link = item.icon != null && !item.icon.isEmpty() ? item.icon : "market://details?id=" + item.pkg;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case "FileFolderIcon":
                openFileManager(item.pkg);
                break;
            case "ContactIcon":
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.pkg)));
                break;
            case "LockedAppFolderIcon":
                desktopView.createFolderWindow(item.name);
                break;
            default:
                switch (item.pkg) {
                    case AppConstants.THIS_PC_PKG:
                        openFileManager("This PC");
                        break;
                    case AppConstants.USER_PKG:
                        openFileManager(Environment.getExternalStorageDirectory().getAbsolutePath());
                        break;
                    case AppConstants.RECYCLE_BIN_PKG:
                        openFileManager(StudioUtils.getHiddenRecycleBin().getAbsolutePath());
                        break;
                    case AppConstants.NETWORK_PKG:
                        new NetworkNameDialog(this, new DeviceNameCallback() {
                            @Override
                            public void onSuccess() {
                                openFileManager("Network");
                            }
                        }).showDialog();
                        break;
                    case AppConstants.THEME_PKG:
                        startActivityForResult(new Intent(this, ThemesActivity.class).putExtra("tab_pos", 0), AppConstants.THEME_ACTIVITY_CODE);
                        break;
                    case AppConstants.LAUNCHER_SETTINGS_PKG:
                        openLauncherSettings();
                        break;
                    case AppConstants.WALLPAPER_PKG:
                        startActivityForResult(new Intent(this, BackgroundSelection.class), AppConstants.BACKGROUND_ACTIVITY_CODE);
                        break;
                    case AppConstants.LOCKED_APPS_PKG:
                        desktopView.createFolderWindow(item.name);
                        break;
                    case AppConstants.FLASH_PKG:
                        if (!StudioUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
                            EasyPermissions.requestPermissions(this, getString(R.string.flash), AppConstants.CAMERA_PERMISSION_FLASH_REQUEST, Manifest.permission.CAMERA);
                            break;
                        }
                        try {
                            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                            torchOn = !torchOn;
                            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], torchOn);
                        } catch (Exception e) {
                            torchOn = false;
                            Toast.makeText(this, R.string.flash_not_available, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case AppConstants.BOOSTER_PKG:
                        String freed = StudioUtils.freeMemory(this);
                        if (freed != null) {
                            Toast.makeText(this, freed, Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Puts the item in the first empty desktop cell and redraws the desktop; false when no cell is
     * free.
     */
    public boolean addShortcut(DesktopItem item) {
        ArrayList<DesktopItem> items = new ArrayList<>();
        items.add(item);
        boolean added = DesktopItemUtils.addItems(items, AppConstants.DESKTOP);
        if (added) {
            desktopView.refreshAppGrid();
        }
        return added;
    }

    /**
     * Takes the system icon with this label and package off the desktop; its cell becomes empty.
     */
    public void removeSysIconShortcut(String label, String pkg) {
        List<app.database.DesktopItem> rows = app.database.DesktopItem.getItemByPkg(label, pkg, AppConstants.DESKTOP);
        for (app.database.DesktopItem row : rows) {
            row.label = "";
            row.type = "AppEmpty";
            row.save();
        }
        desktopView.refreshAppGrid();
    }

    /**
     * Shows the file manager at path: "This PC", "Network" or a folder.
     */
    private void openFileManager(String path) {
        FileManagerFragment fragment = new FileManagerFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        findViewById(R.id.file_manager_container).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.file_manager_container, fragment).commit();
    }

    /**
     * Starts the system uninstall of pkg (appToBeDeleted is the app). When it reports success the
     * app's rows are cleaned up in onActivityResult and the listener is told (0, 0).
     */
    public void uninstallApp(String pkg, OnItemClickListener listener) {
        uninstallListener = listener;
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + pkg));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        // An app of another profile is removed from that profile.
        if (appToBeDeleted != null && !appToBeDeleted.isCurrentUser) {
            UserProfile profile = userManagerHashMap.get(appToBeDeleted.userId);
            if (profile != null) {
                intent.putExtra(Intent.EXTRA_USER, profile.getRealHandle());
            }
        }
        try {
            startActivityForResult(intent, UNINSTALL_APP_REQUEST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.uninstall_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the folder's picture from R.array.folder_imgs (FolderImagesAdapter); the folder keeps
     * the drawable name in resIdName and the index in folderIconIndex.
     */
    public void changeFolderIconDialog(final DesktopItem item) {
        View view = LayoutInflater.from(this).inflate(R.layout.icon_grid_dialog_layout, null);
        GridView gridView = view.findViewById(R.id.gv_icons);
        gridView.setAdapter(new FolderImagesAdapter(this));
        final AlertDialog dialog = Dialogs.show(this, Dialogs.builder(this)
                .setTitle(R.string.change_icon)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String resIdName = CreateFolderDialog.folderImageName(MainActivity.this, position);
                List<app.database.DesktopItem> folders = app.database.DesktopItem.getFolderByLabel(item.label, "AppFolderIcon");
                for (int i = 0; i < folders.size(); i++) {
                    folders.get(i).resIdName = resIdName;
                    folders.get(i).folderIconIndex = position;
                    folders.get(i).useTheme = false;
                    folders.get(i).save();
                }
                dialog.dismiss();
                desktopView.refreshAppGrid();
            }
        });
    }

    /**
     * Opens the camera for a wallpaper picture, asking for the camera permission first
     * (CAMERA_PERMISSION_REQUEST). afterRequest is true when called back with the permission
     * answer; a refusal then only says so.
     */
    public void getCameraPermission(boolean afterRequest) {
        if (!StudioUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
            if (afterRequest) {
                Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                        AppConstants.CAMERA_PERMISSION_REQUEST, Manifest.permission.CAMERA);
            }
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            cameraImageUri = StudioUtils.CameraRequest(this);
        } catch (Exception e) {
            cameraImageUri = null;
        }
        if (cameraImageUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        }
        try {
            startActivityForResult(intent, AppConstants.CAPTURE_IMAGE_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.camera_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True when the recycle bin holds nothing (or cannot be read).
     */
    public boolean checkIfEmpty() {
        File[] files = StudioUtils.getHiddenRecycleBin().listFiles();
        return files == null || files.length == 0;
    }

    /**
     * Sets the picture at uri as the wallpaper, decoded no larger than about twice the screen.
     */
    private void setWallpaperFromUri(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int screen = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (screen > 0 && Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= screen) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap != null) {
                StudioUtils.setMobWallpaper(this, bitmap);
            } else {
                Toast.makeText(this, R.string.unable_to_set_wallpaper, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.unable_to_set_wallpaper, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the Android widget picker for a newly allocated widget id; the answer comes back as
     * SELECT_APPWIDGET.
     */
    public void selectWidget() {
        int appWidgetId = appWidgetHost().allocateAppWidgetId();
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        startActivityForResult(pickIntent, AppConstants.SELECT_APPWIDGET);
    }

    /**
     * Puts the hosted view of an Android widget in the box. Its touches go to the desktop, so it
     * can be long-pressed, dragged and resized like the launcher's own widgets; moves after the
     * 300 ms hold are handed over by WidgetHostView itself. A widget whose provider is gone leaves
     * the box empty, still draggable to "X Remove".
     */
    public View createWidget(int appWidgetId, LinearLayout box) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        if (info == null) {
            return box;
        }
        final AppWidgetHostView hostView = appWidgetHost().createView(this, appWidgetId, info);
        hostView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handedOver = event.getActionMasked() == MotionEvent.ACTION_MOVE && hostView instanceof WidgetHostView
                        && System.currentTimeMillis() - ((WidgetHostView) hostView).longPressTime > 300;
                if (!handedOver) {
                    desktopView.systemWidgetTouch(v, event);
                }
                return false;
            }
        });
        box.addView(hostView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (box.getLayoutParams() != null) {
            // Tells the widget the size it is given, in dp.
            float density = getResources().getDisplayMetrics().density;
            int widthDp = (int) (box.getLayoutParams().width / density);
            int heightDp = (int) (box.getLayoutParams().height / density);
            hostView.updateAppWidgetSize(null, widthDp, heightDp, widthDp, heightDp);
        }
        return box;
    }

    /**
     * Rounded panel in the colour given as hex digits without '#' ("RRGGBB" or "AARRGGBB").
     */
    public Drawable createWidgetBg(String hexWithoutHash) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(StudioUtils.convertDpToPixel(4, this));
        background.setColor(Color.parseColor("#" + hexWithoutHash));
        return background;
    }

    /**
     * Refreshes the weather: asks for the location permission if needed, then for the location,
     * then fetches the weather there, saves it and shows it on the weather widget and the start
     * menu tile. fromWidget: asked for from the desktop widget, which then also reports progress
     * and failures in toasts.
     */
    public void getLocationPermission(boolean fromWidget) {
        weatherFromWidget = fromWidget;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    AppConstants.LOCATION_PERMISSION_REQUEST);
            return;
        }
        locateForWeather(true);
    }

    private WidgetHost appWidgetHost() {
        if (widgetHost == null) {
            widgetHost = new WidgetHost(this, AppConstants.APPWIDGET_HOST_ID);
        }
        return widgetHost;
    }

    /**
     * After the pick: binds the widget when the answer names a provider that is not bound yet
     * (asking the user when the launcher may not bind by itself), opens its configuration screen
     * if it has one, or else adds it to the desktop.
     */
    private void configureWidget(Intent data) {
        int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        if (info == null) {
            ComponentName provider = data.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER);
            if (provider == null) {
                appWidgetHost().deleteAppWidgetId(appWidgetId);
                Toast.makeText(this, R.string.widget_not_added, Toast.LENGTH_LONG).show();
                return;
            }
            if (!appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider)) {
                Intent bindIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                bindIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                bindIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider);
                startActivityForResult(bindIntent, AppConstants.SELECT_APPWIDGET);
                return;
            }
            info = appWidgetManager.getAppWidgetInfo(appWidgetId);
        }
        if (info != null && info.configure != null) {
            Intent configureIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            configureIntent.setComponent(info.configure);
            configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startActivityForResult(configureIntent, AppConstants.REQUEST_CREATE_APPWIDGET);
        } else {
            addSystemWidget(appWidgetId);
        }
    }

    /**
     * Saves a new "Widgets" row for a bound Android widget, at least as large as its provider's
     * minimum size, and shows it.
     */
    private void addSystemWidget(int appWidgetId) {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        DesktopItem widget = new DesktopItem();
        widget.type = "AppWidget";
        widget.parentFolder = "Widgets";
        widget.isSystemWidget = true;
        widget.widgetId = appWidgetId;
        if (info != null) {
            float density = getResources().getDisplayMetrics().density;
            widget.widgetWidthDp = Math.max(widget.widgetWidthDp, (int) (info.minWidth / density));
            widget.widgetHeightDp = Math.max(widget.widgetHeightDp, (int) (info.minHeight / density));
            widget.pkg = info.provider.getPackageName();
            if (info.label != null) {
                widget.label = info.label;
            }
        }
        ArrayList<DesktopItem> widgets = new ArrayList<>();
        widgets.add(widget);
        DesktopItemUtils.saveWidgets(widgets);
        desktopView.refreshWidgets(false);
    }

    /**
     * With location off, openSettings opens the location settings (the answer comes back as
     * LOCATION_ACTIVITY_CODE); otherwise it only says so. Uses the newest last known location, or
     * waits for one fix.
     */
    private void locateForWeather(boolean openSettings) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        boolean networkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!networkOn && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, R.string.weather_location_off, Toast.LENGTH_LONG).show();
            if (openSettings) {
                try {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), AppConstants.LOCATION_ACTIVITY_CODE);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        if (weatherFromWidget) {
            Toast.makeText(this, R.string.weather_updating, Toast.LENGTH_SHORT).show();
        }
        try {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest != null) {
                updateWeatherAt(newest);
                return;
            }
            locationManager.requestSingleUpdate(networkOn ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    updateWeatherAt(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void updateWeatherAt(Location location) {
        WeatherUpdater.update(this, location.getLatitude(), location.getLongitude(), new WeatherUpdater.Callback() {
            @Override
            public void onWeather(WeatherInfo weatherInfo) {
                if (weatherWidget != null) {
                    weatherWidget.updateWeather(weatherInfo, MainActivity.this);
                }
                if (startMenuAdapter != null) startMenuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message) {
                if (weatherFromWidget) {
                    Toast.makeText(MainActivity.this, R.string.weather_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Opens the start menu above the taskbar, or closes it when it is open (the up fling and the
     * taskbar's start button). The apps and tiles are reloaded and coloured from the prefs that
     * ColorsActivity writes.
     */
    public void showStartMenu() {
        if (startMenuPanel.getVisibility() == View.VISIBLE) {
            hideStartMenu();
            return;
        }
        // "startmenu_color" is emptied when a swatch is picked; the swatch colour then applies
        String color = sharedPreferences.getString("startmenu_color", "#77171717");
        int colorPos = sharedPreferences.getInt("color_pos", -1);
        if ((color == null || color.isEmpty()) && colorPos != -1 && colorPos < colors.length) {
            color = "#" + colors[colorPos];
        }
        try {
            findViewById(R.id.ll_start_menu).setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            findViewById(R.id.ll_start_menu).setBackgroundColor(Color.parseColor("#77171717"));
        }
        // The panel ends where the desktop ends, so the taskbar below stays in reach
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) startMenuPanel.getLayoutParams();
        params.bottomMargin = Math.max(0, grid_layout.getHeight() - desktopView.getBottom());
        startMenuPanel.setLayoutParams(params);
        refreshStartMenu();
        findViewById(R.id.gv_start_menu_letters).setVisibility(View.GONE);
        startMenuPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The letter grid over the app list: # and A-Z (greyed when no app starts with it) and any
     * other letter the list has; a letter scrolls the list to its header.
     */
    public void loadStartMenuGridView() {
        final GridView letterGrid = findViewById(R.id.gv_start_menu_letters);
        final ArrayList<LetterPosition> letters = new ArrayList<>();
        String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        for (int i = 0; i < alphabet.length(); i++) {
            letters.add(new LetterPosition(String.valueOf(alphabet.charAt(i)), -1));
        }
        for (int i = 0; i < startMenuItems.size(); i++) {
            if (startMenuItems.get(i).isSection()) {
                char letter = ((AlphabetSection) startMenuItems.get(i)).getAlphabet();
                int index = alphabet.indexOf(letter);
                if (index != -1) {
                    letters.set(index, new LetterPosition(String.valueOf(letter), i));
                } else {
                    letters.add(new LetterPosition(String.valueOf(letter), i));
                }
            }
        }
        letterGrid.setAdapter(new ArrayAdapter<LetterPosition>(this, R.layout.start_menu_letter_item, letters) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView letterView = (TextView) super.getView(position, convertView, parent);
                letterView.setText(getItem(position).getAlphabet());
                letterView.setAlpha(isEnabled(position) ? 1f : 0.3f);
                return letterView;
            }

            @Override
            public boolean isEnabled(int position) {
                return getItem(position).getPosition() != -1;
            }
        });
        letterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                letterGrid.setVisibility(View.GONE);
                RecyclerView appsList = findViewById(R.id.rv_start_menu_apps);
                ((LinearLayoutManager) appsList.getLayoutManager()).scrollToPositionWithOffset(letters.get(position).getPosition(), 0);
            }
        });
        letterGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Records an opened item as the newest recent item (one row per package and profile), when
     * recent apps are enabled; the oldest beyond 10 are dropped.
     */
    public void addRecentApp(ListItem item) {
        if (!AppPreferences2.getRecentAppsEnabled(this)) {
            return;
        }
        RecentAppDao recentAppDao = new RecentAppDao();
        List<RecentAppRecord> recentApps = recentAppDao.getAll();
        int newest = recentApps.isEmpty() ? 0 : recentApps.get(0).position + 1;
        recentAppDao.deleteItem(item.pkg, item.isCurrentUser);
        recentAppDao.save(item.userId, item.name, item.pkg, item.infoName, item.type, newest, item.isLocked, item.isCurrentUser);
        recentApps = recentAppDao.getAll();
        for (int i = 10; i < recentApps.size(); i++) {
            recentApps.get(i).delete();
        }
    }

    /**
     * Launches the app at this position of the start menu list.
     */
    public void listClickListener(int position) {
        if (position < 0 || position >= startMenuItems.size() || startMenuItems.get(position).isSection()) {
            return;
        }
        AppInfo app = (AppInfo) startMenuItems.get(position);
        startApp(app.userId, app.pkg, app.activityInfoName, app.isCurrentUser);
    }

    /**
     * A tapped app tile: the Camera tile (its name in pkg, see AppsSection) opens the camera, any
     * other tile launches its app and records it as recent.
     */
    public void lifeAtGlanceAppClickListener(AppInfo app) {
        if ("Camera".equals(app.pkg) && app.resIdName != null && !app.resIdName.isEmpty()) {
            try {
                startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                hideStartMenu();
            } catch (Exception e) {
                Toast.makeText(this, R.string.sm_camera_not_found, Toast.LENGTH_LONG).show();
            }
            return;
        }
        addRecentApp(new ListItem(app.userId, app.label, "AppIcon", app.pkg, app.activityInfoName, false, app.isLocked, app.isCurrentUser));
        startApp(app.userId, app.pkg, app.activityInfoName, app.isCurrentUser);
    }

    /**
     * The change/remove popup of a tile (or of a taskbar app when isTaskbar), at the view.
     */
    public void changeAppPopup(View view, AppInfo app, int position, boolean isTaskbar) {
        View popupView = getLayoutInflater().inflate(R.layout.change_app_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RecyclerView options = popupView.findViewById(R.id.rv_change_app_popup);
        options.setLayoutManager(new LinearLayoutManager(this));
        options.setAdapter(new MorePopupAdapter(this, app, position, isTaskbar ? AppConstants.CHANGE_APP_TASKBAR_POPUP : AppConstants.CHANGE_APP_STARTMENU_POPUP, popupWindow));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setFlags();
            }
        });
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        if (isTaskbar) {
            // Above the taskbar button
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], Math.max(0, location[1] - popupView.getMeasuredHeight()));
        } else {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
        }
    }

    /**
     * R.array.change_app_startmenu_options on a tile: 0 changes it (AppsListActivity, result 49
     * with its position), 1 removes it.
     */
    public void changeAppPopupClickListener(AppInfo app, int option, int appPos, boolean isTaskbar) {
        if (isTaskbar) {
            // change_app_taskbar_options: 0 picks another app for the slot (result 12), 1 unpins it
            if (option == 0) {
                startActivityForResult(new Intent(this, AppsListActivity.class).putExtra("name", TASKBAR_SLOTS[appPos]).putExtra("isTaskBar", true), AppConstants.APPS_LIST_ACTIVITY);
            } else {
                taskBarAppDao.deleteItem(TASKBAR_SLOTS[appPos]);
                refreshTaskbar();
            }
            return;
        }
        switch (option) {
            case 0:
                startActivityForResult(new Intent(this, AppsListActivity.class).putExtra("isTaskBar", false).putExtra("position", appPos), AppConstants.ADD_APP_TO_LIFE_AT_GLANCE);
                break;
            case 1:
                if (appPos >= 0 && appPos < lifeAtGlanceApps.size()) {
                    lifeAtGlanceApps.remove(appPos);
                    saveLifeAtGlanceApps();
                    startMenuAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * R.array.long_click_app_options on an app of the list: 0 pin to Start (a tile), 1 add to
     * the desktop, 2 hide / unhide, 3 lock / unlock (unlocking asks the PIN), 4 app info,
     * 5 uninstall.
     */
    public void listLongClickShowPopup(final AppInfo app, int option, int appPos) {
        OnItemClickListener refresh = new OnItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                refreshStartMenu();
            }
        };
        switch (option) {
            case 0:
                for (AppEntry tile : lifeAtGlanceApps) {
                    if (app.pkg.equals(tile.pkg) && app.activityInfoName.equals(tile.infoName) && app.userId.equals(tile.userId)) {
                        Toast.makeText(this, R.string.sm_already_pinned, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                lifeAtGlanceApps.add(new AppEntry(app.userId, app.label, app.pkg, app.activityInfoName, app.isLocked, app.isCurrentUser, "", lifeAtGlanceTileColor(), AppConstants.LIFE_AT_GLANCE_Section));
                saveLifeAtGlanceApps();
                startMenuAdapter.notifyDataSetChanged();
                Toast.makeText(this, R.string.sm_pinned, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                if (addShortcut(new DesktopItem(app.userId, app.label, "AppIcon", app.pkg, app.activityInfoName, false, app.isLocked, 0, app.isCurrentUser))) {
                    Toast.makeText(this, R.string.sm_added_to_desktop, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.sm_desktop_full, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (app.isHidden) {
                    new HiddenAppDao().deleteItem(app.pkg, app.isCurrentUser);
                } else {
                    new HiddenAppDao().save(app.label, app.pkg, app.isCurrentUser);
                }
                refreshStartMenu();
                break;
            case 3:
                if (app.isLocked) {
                    new PinDialog(this, app, appPos, AppConstants.UNLOCK_APP, refresh).showDialog();
                } else if (AppPreferences2.getAppPin(this).isEmpty()) {
                    Toast.makeText(this, R.string.sm_set_pin_first, Toast.LENGTH_LONG).show();
                } else {
                    lockStartMenuApp(app);
                }
                break;
            case 4:
                try {
                    UserProfile profile = userManagerHashMap.get(app.userId);
                    if (!app.isCurrentUser && profile != null) {
                        ((LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE)).startAppDetailsActivity(new ComponentName(app.pkg, app.activityInfoName), profile.getRealHandle(), null, null);
                    } else {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.pkg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.sm_app_not_found, Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                // As on the desktop: a locked app asks the PIN first
                if (app.isLocked) {
                    new PinDialog(this, app, appPos, AppConstants.UNINSTALL_APP, refresh).showDialog();
                } else {
                    appToBeDeleted = app;
                    uninstallApp(app.pkg, refresh);
                }
                break;
        }
    }

    private void hideStartMenu() {
        findViewById(R.id.gv_start_menu_letters).setVisibility(View.GONE);
        startMenuPanel.setVisibility(View.GONE);
    }

    /**
     * Reloads the start menu: the launchable apps of every profile under their letters (hidden
     * apps only when the settings show them; hidden and locked flags from their tables) and the
     * tiles of StartMenuAppDao, seeded on the first run with Calendar, Weather and Camera.
     */
    private void refreshStartMenu() {
        List<HiddenAppRecord> hiddenApps = new HiddenAppDao().getAll();
        List<LockedAppRecord> lockedApps = new LockedAppDao().getAll();
        boolean showHiddenApps = AppPreferences2.getShowHiddenApps(this);
        ArrayList<AppInfo> apps = new ArrayList<>();
        userManagerHashMap.clear();
        UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
        LauncherApps launcherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
        List<UserHandle> profiles = userManager != null ? userManager.getUserProfiles() : new ArrayList<UserHandle>();
        if (profiles.isEmpty()) {
            profiles = Collections.singletonList(Process.myUserHandle());
        }
        for (UserHandle user : profiles) {
            UserProfile userProfile = new UserProfile(userManager != null ? userManager.getSerialNumberForUser(user) : 0, user);
            // {package, activity, label} of each launchable activity of the profile: the
            // launcher's own profile through PackageManager, other profiles through LauncherApps
            ArrayList<String[]> activities = new ArrayList<>();
            if (userProfile.isCurrentUser()) {
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                for (ResolveInfo info : getPackageManager().queryIntentActivities(main, 0)) {
                    activities.add(new String[]{info.activityInfo.packageName, info.activityInfo.name, info.loadLabel(getPackageManager()).toString()});
                }
            } else if (launcherApps != null) {
                for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                    activities.add(new String[]{info.getComponentName().getPackageName(), info.getName(), info.getLabel().toString()});
                }
            }
            for (String[] activity : activities) {
                AppInfo appInfo = new AppInfo();
                appInfo.userId = userProfile.addUserSuffixToString("(none)://" + activity[0] + "/" + activity[1], '/');
                appInfo.pkg = activity[0];
                appInfo.activityInfoName = activity[1];
                appInfo.label = activity[2];
                appInfo.isCurrentUser = userProfile.isCurrentUser();
                userManagerHashMap.put(appInfo.userId, userProfile);
                for (HiddenAppRecord hidden : hiddenApps) {
                    if (appInfo.label.equals(hidden.name) && appInfo.pkg.equals(hidden.pkg) && hidden.isCurrentUser == appInfo.isCurrentUser) {
                        appInfo.isHidden = true;
                    }
                }
                for (LockedAppRecord locked : lockedApps) {
                    if (appInfo.label.equals(locked.name) && appInfo.pkg.equals(locked.pkg) && locked.isCurrentUser == appInfo.isCurrentUser) {
                        appInfo.isLocked = true;
                    }
                }
                if (!appInfo.isHidden || showHiddenApps) {
                    apps.add(appInfo);
                }
            }
        }
        // Alphabetical, with the names that start with no letter first under '#'
        ArrayList<AppInfo> sorted = StudioUtils.sortAppsAlphabetically(apps);
        startMenuItems.clear();
        char section = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (AppInfo app : sorted) {
                char letter = app.label.isEmpty() ? '#' : Character.toUpperCase(app.label.charAt(0));
                if (Character.isLetter(letter) != (pass == 1)) {
                    continue;
                }
                if (pass == 0) {
                    letter = '#';
                }
                if (letter != section) {
                    section = letter;
                    startMenuItems.add(new AlphabetSection(letter));
                }
                startMenuItems.add(app);
            }
        }
        startMenuAppsAdapter.notifyDataSetChanged();

        StartMenuAppDao startMenuAppDao = new StartMenuAppDao();
        if (!AppPreferences2.getIsLifeAtGlanceSaved(this)) {
            startMenuAppDao.save("", "Calendar", "", "", false, true, lifeAtGlanceTileColor());
            startMenuAppDao.save("", "Weather", "", "", false, true, lifeAtGlanceTileColor());
            startMenuAppDao.save("", "Camera", "", "", false, true, lifeAtGlanceTileColor(), "tile_camera");
            AppPreferences2.setIsLifeAtGlanceSaved(this, true);
        }
        lifeAtGlanceApps.clear();
        for (StartMenuAppRecord record : startMenuAppDao.getAll()) {
            lifeAtGlanceApps.add(new AppEntry(record.userId, record.name, record.pkg, record.infoName, record.isLocked, record.isCurrentUser, record.resIdName, record.color, AppConstants.LIFE_AT_GLANCE_Section));
        }
        startMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the tiles in their order (StartMenuAppDao keeps the insertion order).
     */
    private void saveLifeAtGlanceApps() {
        StartMenuAppDao startMenuAppDao = new StartMenuAppDao();
        startMenuAppDao.deleteAll();
        for (AppEntry tile : lifeAtGlanceApps) {
            startMenuAppDao.save(tile.userId, tile.name, tile.pkg, tile.infoName, tile.isLocked, tile.isCurrentUser, tile.color, tile.resIdName == null ? "" : tile.resIdName);
        }
    }

    /**
     * The colour of a new tile: the picked swatch, otherwise the accent of the action center.
     */
    private String lifeAtGlanceTileColor() {
        int colorPos = sharedPreferences.getInt("color_pos", -1);
        if (colorPos != -1 && colorPos < colors.length) {
            return "#" + colors[colorPos];
        }
        return AppPreferences2.getActionCenterButtonColor(this);
    }

    /**
     * Locks an app: its LockedAppDao row, its desktop copies (a locked app also goes into the
     * Locked Apps folder), its tiles, taskbar and recent rows. PinDialog unlocks it again.
     */
    private void lockStartMenuApp(AppInfo appInfo) {
        LockedAppDao lockedAppDao = new LockedAppDao();
        lockedAppDao.deleteItem(appInfo.pkg, appInfo.isCurrentUser);
        lockedAppDao.save(appInfo.label, appInfo.pkg, appInfo.isCurrentUser);
        DesktopItemUtils.lockUnlockDesktopApp(appInfo.userId, appInfo.pkg, appInfo.isCurrentUser, true);
        String lockedFolder = getString(R.string.locked_apps);
        if (app.database.DesktopItem.getItemByPkg(appInfo.label, appInfo.pkg, lockedFolder).isEmpty()) {
            DesktopItemUtils.addToFolder(lockedFolder, new DesktopItem(appInfo.userId, appInfo.label, "AppIcon", appInfo.pkg, appInfo.activityInfoName, false, true, 0, appInfo.isCurrentUser));
        }
        PinDialog.setLockFlags(appInfo.pkg, appInfo.isCurrentUser, true);
        desktopView.refreshAppGrid();
        refreshStartMenu();
    }

    /**
     * Starts an app: another profile's through LauncherApps, the launcher's own profile's by its
     * launch intent. The start menu closes.
     */
    private void startApp(String userId, String pkg, String activityName, boolean isCurrentUser) {
        try {
            UserProfile profile = userManagerHashMap.get(userId);
            if (!isCurrentUser && profile != null) {
                ((LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE)).startMainActivity(new ComponentName(pkg, activityName), profile.getRealHandle(), null, null);
            } else {
                Intent intent;
                if (activityName != null && !activityName.isEmpty()) {
                    intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(pkg, activityName));
                } else {
                    intent = getPackageManager().getLaunchIntentForPackage(pkg);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            }
            hideStartMenu();
        } catch (Exception e) {
            Toast.makeText(this, R.string.sm_app_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the contacts panel and clears its filter.
     */
    public void hideContacts() {
        View panel = findViewById(R.id.contacts_panel);
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            ((EditText) findViewById(R.id.et_contact_search)).setText("");
            StudioUtils.hideKeyboard(this);
        }
    }

    /**
     * Closes the search panel and clears the typed text.
     */
    public void hideCortana() {
        View panel = findViewById(R.id.search_panel);
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            ((EditText) findViewById(R.id.et_search)).setText("");
            StudioUtils.hideKeyboard(this);
            // apps installed or removed meanwhile are found the next time
            searchApps = null;
        }
    }

    /**
     * Long-press popup of a contact (rows of the contacts list) or of a recent item.
     */
    public void recentAppsPopup(View view, ListItem item) {
        String whichPopup = view.getParent() == findViewById(R.id.lv_contacts) ? AppConstants.CONTACTS_TASKBAR_POPUP : AppConstants.RECENT_APPS_TASKBAR_POPUP;
        View popupView = getLayoutInflater().inflate(R.layout.change_app_popup, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RecyclerView options = popupView.findViewById(R.id.rv_change_app_popup);
        options.setLayoutManager(new LinearLayoutManager(this));
        options.setAdapter(new MorePopupAdapter(this, whichPopup, item, popupWindow));
        popupWindow.showAsDropDown(view);
    }

    /**
     * Options of contacts_popup_options (call, add to desktop) and recent_apps_popup_options
     * (open, remove from the list).
     */
    public void recentAppPopupClickListener(int option, String whichPopup, ListItem item) {
        if (AppConstants.CONTACTS_TASKBAR_POPUP.equals(whichPopup)) {
            hideContacts();
            if (option == 0) {
                try {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.pkg)));
                } catch (Exception e) {
                    Toast.makeText(this, "Dialer app not found", Toast.LENGTH_LONG).show();
                }
            } else if (!addShortcut(new DesktopItem(item.name, "ContactIcon", "contacts_icon", item.pkg))) {
                Toast.makeText(this, R.string.sm_desktop_full, Toast.LENGTH_SHORT).show();
            }
        } else if (option == 0) {
            hideCortana();
            launchApp(item);
        } else {
            RecentAppDao recentAppDao = new RecentAppDao();
            if ("AppIcon".equals(item.type)) {
                recentAppDao.deleteItem(item.pkg, item.isCurrentUser);
            } else {
                recentAppDao.deleteItemByPkg(item.pkg);
            }
            loadRecentApps();
        }
    }

    /**
     * Wires the taskbar buttons, the search panel and the contacts panel, and pins the default
     * apps on the first start.
     */
    private void setUpTaskbar() {
        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tb_start) {
                    hideContacts();
                    hideCortana();
                    findViewById(R.id.action_center_panel).setVisibility(View.GONE);
                    showStartMenu();
                } else if (id == R.id.tb_search) {
                    if (findViewById(R.id.search_panel).getVisibility() == View.VISIBLE) {
                        hideCortana();
                    } else {
                        hideContacts();
                        findViewById(R.id.action_center_panel).setVisibility(View.GONE);
                        loadRecentApps();
                        findViewById(R.id.search_panel).setVisibility(View.VISIBLE);
                        findViewById(R.id.et_search).requestFocus();
                        StudioUtils.showSoftKeyboard(MainActivity.this, findViewById(R.id.et_search));
                    }
                } else if (id == R.id.tb_contacts) {
                    if (findViewById(R.id.contacts_panel).getVisibility() == View.VISIBLE) {
                        hideContacts();
                    } else {
                        showContacts();
                    }
                } else if (id == R.id.tb_action_center) {
                    if (findViewById(R.id.action_center_panel).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.action_center_panel).setVisibility(View.GONE);
                    } else {
                        showActionCenterMenu();
                    }
                } else if (id == R.id.tv_search_web) {
                    webSearch();
                } else if (id == R.id.tv_contacts_permission) {
                    showContacts();
                }
            }
        };
        for (int id : new int[]{R.id.tb_start, R.id.tb_search, R.id.tb_contacts, R.id.tb_action_center, R.id.tv_search_web, R.id.tv_contacts_permission}) {
            findViewById(id).setOnClickListener(buttons);
        }

        // search panel: the typed text lists the matching apps and offers a web search
        EditText etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchFor(s.toString().trim());
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // the first matching app opens; with none the text goes to a web search
                ListView results = findViewById(R.id.lv_search_results);
                if (results.getAdapter() != null && results.getAdapter().getCount() > 0) {
                    results.performItemClick(null, 0, 0);
                } else {
                    webSearch();
                }
                return true;
            }
        });
        ((ListView) findViewById(R.id.lv_search_results)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppInfo app = (AppInfo) parent.getItemAtPosition(position);
                hideCortana();
                launchApp(new ListItem(app.userId, app.label, "AppIcon", app.pkg, app.activityInfoName, app.isHidden, app.isLocked, app.isCurrentUser));
            }
        });

        // recent items, shown in the search panel while nothing is typed
        GridView recentGrid = findViewById(R.id.gv_recent_apps);
        recentAppsAdapter = new RecentItemsAdapter(this, recentApps, userManagerHashMap);
        recentGrid.setAdapter(recentAppsAdapter);
        recentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListItem item = recentItem(recentApps.get(position));
                hideCortana();
                launchApp(item);
            }
        });
        recentGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                recentAppsPopup(view, recentItem(recentApps.get(position)));
                return true;
            }
        });

        // contacts panel filter
        ((EditText) findViewById(R.id.et_contact_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (contactAdapter != null) {
                    contactAdapter.getFilter().filter(s.toString());
                }
            }
        });

        // the first start pins the device's dialer, browser and messaging app
        if (!sharedPreferences.getBoolean("isTaskbarAppsSaved", false)) {
            Intent chrome = getPackageManager().getLaunchIntentForPackage("com.android.chrome");
            Intent[] defaults = {new Intent(Intent.ACTION_DIAL),
                    chrome != null ? chrome : new Intent(Intent.ACTION_VIEW, Uri.parse("http://")),
                    new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))};
            for (int i = 0; i < TASKBAR_SLOTS.length; i++) {
                ResolveInfo resolveInfo = getPackageManager().resolveActivity(defaults[i], 0);
                Intent launch = resolveInfo == null ? null : getPackageManager().getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
                if (launch != null && launch.getComponent() != null) {
                    ComponentName component = launch.getComponent();
                    taskBarAppDao.save("(none)://" + component.getPackageName() + "/" + component.getClassName(), TASKBAR_SLOTS[i],
                            component.getPackageName(), component.getClassName(), false, true);
                }
            }
            editor.putBoolean("isTaskbarAppsSaved", true).apply();
        }
    }

    /**
     * Colours the taskbar from the prefs ColorsActivity writes and shows the pinned apps; an empty
     * slot shows "+" to pick an app.
     */
    private void refreshTaskbar() {
        View taskbar = findViewById(R.id.taskbar);
        // a chosen swatch wins; otherwise the theme's taskbar drawable, or the taskbar colour
        int pos = sharedPreferences.getInt("color_pos", -1);
        String drawableId = sharedPreferences.getString("taskbar_drawable_id", "");
        String color = sharedPreferences.getString("taskbar_color", "#000206");
        try {
            if (pos != -1 && pos < colors.length) {
                taskbar.setBackgroundColor(Color.parseColor("#" + colors[pos]));
            } else if (drawableId == null || drawableId.isEmpty() || drawableId.equals("0")) {
                taskbar.setBackgroundColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
            } else {
                taskbar.setBackground(getPackageManager().getResourcesForApplication(AppPreferences2.getPkgName(this)).getDrawable(Integer.parseInt(drawableId)));
            }
        } catch (Exception e) {
            taskbar.setBackgroundColor(Color.parseColor("#000206"));
        }
        findViewById(R.id.tb_search).setVisibility(AppPreferences2.getCortanaEnabled(this) ? View.VISIBLE : View.GONE);
        findViewById(R.id.tb_contacts).setVisibility(AppPreferences2.getContactsEnabled(this) ? View.VISIBLE : View.GONE);

        LinearLayout apps = findViewById(R.id.tb_apps);
        apps.removeAllViews();
        List<TaskBarAppRecord> records = taskBarAppDao.getAll();
        int size = (int) StudioUtils.convertDpToPixel(36, this);
        for (int i = 0; i < TASKBAR_SLOTS.length; i++) {
            final int slot = i;
            Drawable icon = null;
            String label = null;
            TaskBarAppRecord record = null;
            for (TaskBarAppRecord r : records) {
                if (TASKBAR_SLOTS[i].equals(r.name)) {
                    record = r;
                }
            }
            if (record != null) {
                try {
                    UserProfile profile = userManagerHashMap.get(record.userId);
                    if (!record.isCurrentUser && profile != null) {
                        for (LauncherActivityInfo info : ((LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE)).getActivityList(record.pkg, profile.getRealHandle())) {
                            if (info.getName().equals(record.infoName)) {
                                icon = info.getBadgedIcon(0);
                                label = info.getLabel().toString();
                            }
                        }
                    } else {
                        ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(record.pkg, record.infoName), 0);
                        icon = info.loadIcon(getPackageManager());
                        label = info.loadLabel(getPackageManager()).toString();
                    }
                } catch (Exception e) {
                    // the app is gone: the slot shows as empty
                    icon = null;
                }
            }
            View view;
            if (icon == null) {
                TextView add = new TextView(this);
                add.setText(R.string.taskbar_add_app);
                add.setTextColor(Color.WHITE);
                add.setGravity(Gravity.CENTER);
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivityForResult(new Intent(MainActivity.this, AppsListActivity.class).putExtra("name", TASKBAR_SLOTS[slot]).putExtra("isTaskBar", true), AppConstants.APPS_LIST_ACTIVITY);
                    }
                });
                view = add;
            } else {
                final AppInfo app = new AppInfo(record.pkg, label, record.infoName, record.userId, record.isCurrentUser, record.isLocked, null);
                ImageView iv = new ImageView(this);
                iv.setImageDrawable(icon);
                iv.setPadding(size / 8, size / 8, size / 8, size / 8);
                iv.setContentDescription(label);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchApp(new ListItem(app.userId, app.label, "AppIcon", app.pkg, app.activityInfoName, false, app.isLocked, app.isCurrentUser));
                    }
                });
                iv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        changeAppPopup(v, app, slot, true);
                        return true;
                    }
                });
                view = iv;
            }
            apps.addView(view, new LinearLayout.LayoutParams(size, size));
        }
    }

    /**
     * Lists the installed apps whose label contains the text, and offers the text to a web
     * search; empty text shows the recent items instead.
     */
    private void searchFor(String text) {
        boolean empty = text.isEmpty();
        findViewById(R.id.tv_recent_title).setVisibility(empty ? View.VISIBLE : View.GONE);
        findViewById(R.id.gv_recent_apps).setVisibility(empty ? View.VISIBLE : View.GONE);
        findViewById(R.id.lv_search_results).setVisibility(empty ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_search_web).setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            return;
        }
        if (searchApps == null) {
            searchApps = new ArrayList<>();
            List<LockedAppRecord> lockedApps = new LockedAppDao().getAll();
            UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
            LauncherApps launcherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
            for (UserHandle user : userManager.getUserProfiles()) {
                UserProfile profile = new UserProfile(userManager.getSerialNumberForUser(user), user);
                for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                    String pkg = info.getApplicationInfo().packageName;
                    String userId = profile.addUserSuffixToString("(none)://" + pkg + "/" + info.getName(), '/');
                    AppInfo app = new AppInfo(pkg, info.getLabel().toString(), info.getName(), userId, profile.isCurrentUser(), false, null);
                    for (LockedAppRecord locked : lockedApps) {
                        if (locked.name.equals(app.label) && locked.pkg.equals(pkg) && locked.isCurrentUser == app.isCurrentUser) {
                            app.isLocked = true;
                        }
                    }
                    if (!profile.isCurrentUser()) {
                        userManagerHashMap.put(userId, profile);
                    }
                    searchApps.add(app);
                }
            }
        }
        ArrayList<AppInfo> matches = new ArrayList<>();
        for (AppInfo app : searchApps) {
            if (app.label != null && app.label.toUpperCase().contains(text.toUpperCase())) {
                matches.add(app);
            }
        }
        ((ListView) findViewById(R.id.lv_search_results)).setAdapter(new ArrayAdapter<AppInfo>(this, R.layout.search_result_item, R.id.tv_result_name, StudioUtils.sortAppsAlphabetically(matches)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                AppInfo app = getItem(position);
                ((TextView) row.findViewById(R.id.tv_result_name)).setText(app.label);
                try {
                    ((ImageView) row.findViewById(R.id.iv_result_icon)).setImageDrawable(getPackageManager().getActivityIcon(new ComponentName(app.pkg, app.activityInfoName)));
                } catch (Exception e) {
                    ((ImageView) row.findViewById(R.id.iv_result_icon)).setImageDrawable(getPackageManager().getDefaultActivityIcon());
                }
                return row;
            }
        });
        ((TextView) findViewById(R.id.tv_search_web)).setText(getString(R.string.search_panel_web, text));
    }

    private void webSearch() {
        String query = ((EditText) findViewById(R.id.et_search)).getText().toString().trim();
        hideCortana();
        try {
            startActivity(new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, query));
        } catch (Exception e) {
            Toast.makeText(this, R.string.app_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadRecentApps() {
        recentApps.clear();
        recentApps.addAll(new RecentAppDao().getAll());
        recentAppsAdapter.notifyDataSetChanged();
    }

    private ListItem recentItem(RecentAppRecord record) {
        String type = record.type != null ? record.type : (record.isApp ? "AppIcon" : "FileFolderIcon");
        return new ListItem(record.userId, record.name, type, record.pkg, record.infoName, false, record.isLocked, record.isCurrentUser);
    }

    /**
     * Opens an item as the desktop does, and records an app as recent like the start menu.
     */
    private void launchApp(ListItem item) {
        if ("AppIcon".equals(item.type) && !item.isLocked) {
            addRecentApp(item);
        }
        onItemClickListener(item, "");
    }

    /**
     * Shows the contacts panel with the device's contacts, asking for the permission first.
     */
    private void showContacts() {
        hideCortana();
        findViewById(R.id.action_center_panel).setVisibility(View.GONE);
        findViewById(R.id.contacts_panel).setVisibility(View.VISIBLE);
        boolean granted = StudioUtils.hasPermissions(this, Manifest.permission.READ_CONTACTS);
        findViewById(R.id.tv_contacts_permission).setVisibility(granted ? View.GONE : View.VISIBLE);
        if (granted) {
            contactAdapter = new ContactAdapter(this, StudioUtils.getAllContacts(this));
            ((ListView) findViewById(R.id.lv_contacts)).setAdapter(contactAdapter);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, AppConstants.CONTACT_PERMISSION_REQUEST);
        }
    }

    /**
     * Opens the action center: the notifications NotificationService passed on, and the quick
     * toggles showing the current state.
     */
    public void showActionCenterMenu() {
        hideContacts();
        hideCortana();
        findViewById(R.id.action_center_panel).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_notification_access).setVisibility(StudioUtils.checkNotificationEnabled(this) ? View.GONE : View.VISIBLE);
        refreshNotifications();
        refreshToggles();
    }

    /**
     * Wires the notification list, the toggles and the receivers of the notifications (the local
     * "Msg" broadcast) and of the status shown in the taskbar tray.
     */
    private void setUpActionCenter() {
        notificationAdapter = new ArrayAdapter<NotificationInfo>(this, R.layout.notification_list_item, R.id.tv_noti_title, notifications) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                final NotificationInfo info = getItem(position);
                String app = info.pack;
                try {
                    app = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(info.pack, 0)).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((ImageView) row.findViewById(R.id.iv_noti_icon)).setImageBitmap(info.icon);
                ((TextView) row.findViewById(R.id.tv_noti_app)).setText(app);
                ((TextView) row.findViewById(R.id.tv_noti_title)).setText(info.tv_title);
                ((TextView) row.findViewById(R.id.tv_noti_text)).setText(info.tv_text);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the notification's own intent; without one the app opens
                        try {
                            if (info.pendingIntent != null) {
                                info.pendingIntent.send();
                            } else {
                                startActivity(getPackageManager().getLaunchIntentForPackage(info.pack));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        findViewById(R.id.action_center_panel).setVisibility(View.GONE);
                    }
                });
                row.findViewById(R.id.tv_noti_clear).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearNotification(info);
                    }
                });
                return row;
            }
        };
        ((ListView) findViewById(R.id.lv_notifications)).setAdapter(notificationAdapter);

        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_clear_all_notifications) {
                    clearNotification(null);
                } else if (id == R.id.tv_notification_access) {
                    try {
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (id == R.id.ac_wifi) {
                    StudioUtils.wifiOnOff(MainActivity.this, v, true);
                    refreshToggles();
                } else if (id == R.id.ac_bluetooth) {
                    StudioUtils.bluetoothOnOff(MainActivity.this);
                    refreshToggles();
                } else if (id == R.id.ac_airplane) {
                    // only the settings screen can switch it; its broadcast updates the tile
                    StudioUtils.airplaneMode(MainActivity.this);
                } else if (id == R.id.ac_sound) {
                    try {
                        StudioUtils.changeSoundMode(MainActivity.this, themeInfo, (TextView) v, true);
                    } catch (SecurityException e) {
                        // silencing needs the Do Not Disturb access the user grants there
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                    }
                    StudioUtils.setSoundLevel(MainActivity.this, findViewById(R.id.tb_tray_sound));
                } else {
                    // mobile data and hotspot are switched in the system settings
                    int code = id == R.id.ac_data ? AppConstants.DATA_ACTIVITY_CODE : AppConstants.HOTSPOT_ACTIVITY_CODE;
                    try {
                        startActivityForResult(id == R.id.ac_data ? new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
                                : new Intent().setClassName("com.android.settings", "com.android.settings.TetherSettings"), code);
                    } catch (ActivityNotFoundException e) {
                        startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), code);
                    }
                }
            }
        };
        for (int id : new int[]{R.id.tv_clear_all_notifications, R.id.tv_notification_access, R.id.ac_wifi, R.id.ac_bluetooth, R.id.ac_airplane, R.id.ac_sound, R.id.ac_data, R.id.ac_hotspot}) {
            findViewById(id).setOnClickListener(buttons);
        }

        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String key = intent.getStringExtra("key");
                // a repost of the same notification replaces the older one
                for (int i = notifications.size() - 1; i >= 0; i--) {
                    if (key != null && key.equals(notifications.get(i).key)) {
                        notifications.remove(i);
                    }
                }
                NotificationInfo info = new NotificationInfo(intent.getStringExtra("id"), intent.getParcelableExtra("icon"),
                        intent.getStringExtra("title"), intent.getStringExtra("text"), 1, intent.getStringExtra("package"),
                        intent.getLongExtra("postTime", 0), intent.getParcelableExtra("pendingIntent"));
                info.key = key;
                notifications.add(0, info);
                refreshNotifications();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, new IntentFilter("Msg"));

        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    StudioUtils.showBatteryLevel(intent, findViewById(R.id.tb_tray_battery));
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    StudioUtils.showWifiState(intent, MainActivity.this, themeInfo, findViewById(R.id.tb_tray_wifi), findViewById(R.id.ac_wifi));
                } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action) || "android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                    StudioUtils.setSoundLevel(MainActivity.this, findViewById(R.id.tb_tray_sound));
                    StudioUtils.changeSoundMode(MainActivity.this, themeInfo, findViewById(R.id.ac_sound), false);
                } else {
                    refreshToggles();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        registerReceiver(statusReceiver, filter);
        refreshToggles();
    }

    private void refreshNotifications() {
        notificationAdapter.notifyDataSetChanged();
        findViewById(R.id.tv_no_notifications).setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes one notification (or all, for null) from the panel and has NotificationService
     * cancel it in the posting app.
     */
    private void clearNotification(NotificationInfo info) {
        if (info == null || info.key != null) {
            Intent clear = new Intent("ClearMsg");
            if (info != null) {
                clear.putExtra("key", info.key);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(clear);
        }
        if (info != null) {
            notifications.remove(info);
        } else {
            notifications.clear();
        }
        refreshNotifications();
    }

    /**
     * Each tile shows its state: the theme's icon (or the default one) over the action center
     * colour when on, over white when off.
     */
    private void refreshToggles() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean[] on = {wifiManager != null && wifiManager.isWifiEnabled(),
                bluetoothAdapter != null && bluetoothAdapter.isEnabled(),
                Settings.Global.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0,
                StudioUtils.isDataOn(this),
                StudioUtils.isHotspotOn(this)};
        int[] tiles = {R.id.ac_wifi, R.id.ac_bluetooth, R.id.ac_airplane, R.id.ac_data, R.id.ac_hotspot};
        String[] keys = {AppConstants.NOTI_MENU_WIFI_S, AppConstants.NOTI_MENU_WIFI_N, AppConstants.NOTI_MENU_BLUETOOTH_S, AppConstants.NOTI_MENU_BLUETOOTH_N,
                AppConstants.NOTI_MENU_AIRPLANE_S, AppConstants.NOTI_MENU_AIRPLANE_N, AppConstants.NOTI_MENU_DATA_S, AppConstants.NOTI_MENU_DATA_N,
                AppConstants.NOTI_MENU_HOTSPOT_S, AppConstants.NOTI_MENU_HOTSPOT_N};
        int[] icons = {R.drawable.wifi_white, R.drawable.wifi_black, R.drawable.bluetooth_white, R.drawable.bluetooth_black,
                R.drawable.airplane_white, R.drawable.airplane_black, R.drawable.data_white, R.drawable.data_black,
                R.drawable.hotspot_white, R.drawable.hotspot_black};
        for (int i = 0; i < tiles.length; i++) {
            TextView tile = findViewById(tiles[i]);
            int k = on[i] ? 2 * i : 2 * i + 1;
            StudioUtils.setNotiMenuIcon(this, themeInfo, keys[k], tile, icons[k],
                    on[i] ? StudioUtils.getActionCenterButtonDrawable(this) : ContextCompat.getDrawable(this, R.drawable.white_rounded_bg_action_center));
            tile.setTextColor(on[i] ? Color.WHITE : Color.BLACK);
        }
        StudioUtils.changeSoundMode(this, themeInfo, findViewById(R.id.ac_sound), false);
    }

    /**
     * Opens the launcher settings; onActivityResult applies them when the screen closes.
     */
    public void openLauncherSettings() {
        startActivityForResult(new Intent(this, LauncherSettingsActivity.class), AppConstants.LAUNCHER_SETTINGS_ACTIVITY);
    }

    /**
     * Asks for an interstitial and shows it, unless ads were removed by purchase; with
     * preloadOnly it is only fetched. The ad service has no ad, so a shown one closes at once and
     * AdClosedListener runs: the remove-ads offer, then setFlags.
     */
    public void requestNewInterstitial(boolean preloadOnly) {
        if (isAdRemoved) {
            return;
        }
        FController.requestInterstitial(this, preloadOnly, new AdClosedListener(this));
    }

    /**
     * Applies the settings to the desktop: label colour, tint and widgets on a reload, and after a
     * new grid size every cell laid out afresh.
     */
    private void applyLauncherSettings() {
        desktopView.setShadowPaintColor();
        if (!AppPreferences2.getRefreshGrid(this)) {
            desktopView.refreshAppGrid();
            return;
        }
        AppPreferences2.setRefreshGrid(this, false);
        // Cells are cleared and both orientations count as first runs, so refreshAppGrid computes
        // the cells of the new size.
        DesktopItemUtils.setDefaultPositions(AppConstants.DESKTOP, "ASC");
        AppPreferences2.setPortFirstTime(this, true);
        AppPreferences2.setLandFirstTime(this, true);
        desktopView.refreshAppGrid();
        // saveData finds each row by its cell in the other orientation, cleared too, so the new
        // cells are stored here by row id; cells a bigger grid adds get rows of their own.
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        for (DesktopItem item : desktopView.mViews) {
            if (item.type.equals("AppWidget")) {
                continue;
            }
            if (item.mID == -1) {
                app.database.DesktopItem row = new app.database.DesktopItem();
                row.type = item.type;
                row.parentFolder = AppConstants.DESKTOP;
                row.xP = item.xP;
                row.yP = item.yP;
                row.xL = item.xL;
                row.yL = item.yL;
                item.mID = row.save();
            } else if (portrait) {
                app.database.DesktopItem.updateItemPortrait(item);
            } else {
                app.database.DesktopItem.updateItemLandscape(item);
            }
        }
    }

    /**
     * Loads the applied theme package (AppPreferences2.getPkgName, stored by SplashActivity) into
     * themeInfo (action center, system icons) and themeAppIcons (icon picker), and lets the desktop
     * draw it. A theme package re-draws an icon with a drawable named after that icon's package or
     * key, dots as underscores (com_android_chrome, computer_this_pc, launcher_control_wifi); its
     * string-array "theme_icons" lists every icon it offers, its drawable "icon_bg" is the ground
     * of masked icons and its string "launcher_params" the IconTheme JSON, whose icon_mask and
     * front_panel name drawables. When the package is not the one last applied, the desktop items
     * take its icons (apps it does not draw are masked onto its ground), or go back to the
     * launcher's own when no theme package is installed.
     */
    private void loadAppliedTheme() {
        String themePkg = AppPreferences2.getPkgName(this);
        Resources themeRes = null;
        if (themePkg != null) {
            try {
                themeRes = getPackageManager().getResourcesForApplication(themePkg);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("MainActivity", "theme package " + themePkg + " is not installed");
            }
        }
        boolean changed = !(themeRes == null ? "" : themePkg).equals(AppPreferences2.getLauncherThemeIcons(this));
        ThemeInfoDao themeInfoDao = new ThemeInfoDao();
        ThemeAppIconsDao themeAppIconsDao = new ThemeAppIconsDao();
        themeAppIcons.clear();
        String paramsJson = "";
        IconTheme launcherParam = null;
        Bitmap iconBg = null, iconMask = null, frontPanel = null;
        if (themeRes != null) {
            int listId = themeRes.getIdentifier("theme_icons", "array", themePkg);
            if (listId != 0) {
                for (String name : themeRes.getStringArray(listId)) {
                    int id = themeRes.getIdentifier(name, "drawable", themePkg);
                    if (id != 0) {
                        themeAppIcons.add(new ThemeResource(name, id));
                    }
                }
            }
            int paramsId = themeRes.getIdentifier("launcher_params", "string", themePkg);
            if (paramsId != 0) {
                try {
                    launcherParam = new Gson().fromJson(themeRes.getString(paramsId), IconTheme.class);
                    paramsJson = themeRes.getString(paramsId);
                } catch (JsonParseException e) {
                    Log.w("MainActivity", "launcher_params of " + themePkg + " is not IconTheme JSON");
                }
            }
            int bgId = themeRes.getIdentifier("icon_bg", "drawable", themePkg);
            iconBg = themeBitmap(themeRes, themePkg, "icon_bg");
            if (launcherParam != null) {
                iconMask = themeBitmap(themeRes, themePkg, launcherParam.icon_mask);
                frontPanel = themeBitmap(themeRes, themePkg, launcherParam.front_panel);
            }
            if (changed) {
                themeInfoDao.deleteAll();
                for (String key : getResources().getStringArray(R.array.theme_icon_keys)) {
                    int id = themeRes.getIdentifier(key.replace('.', '_'), "drawable", themePkg);
                    if (id != 0) {
                        themeInfoDao.save(id, key, bgId, key.replace('.', '_'));
                    }
                }
                // The previous theme's icons are dropped first, then each app and system icon on
                // the desktop or in a folder takes the theme's drawable for its package.
                app.database.DesktopItem.setDefaultIcons();
                themeAppIconsDao.deleteAll();
                for (String type : new String[]{"AppIcon", "SystemIcon"}) {
                    for (app.database.DesktopItem row : app.database.DesktopItem.getItemsByType(type)) {
                        String name = row.pkg == null ? null : row.pkg.replace('.', '_');
                        if (name != null && themeRes.getIdentifier(name, "drawable", themePkg) != 0) {
                            DesktopItemUtils.updateItem(themePkg, name, type, row.label);
                            themeAppIconsDao.save(themePkg, name, row.label, type);
                        } else if (type.equals("AppIcon")) {
                            DesktopItemUtils.updateItem(themePkg, null, type, row.label);
                        }
                    }
                }
            }
        } else if (changed) {
            themeInfoDao.deleteAll();
            themeAppIconsDao.deleteAll();
            app.database.DesktopItem.setDefaultIcons();
        }
        if (changed) {
            AppPreferences2.setLauncherParamsJson(this, paramsJson);
            AppPreferences2.setLauncherThemeIcons(this, themeRes == null ? "" : themePkg);
        }
        themeInfo.clear();
        themeInfo.addAll(themeInfoDao.getAll());
        desktopView.setIconBg(iconBg);
        desktopView.setIcon_mask(iconMask);
        desktopView.setFront_panel(frontPanel);
        desktopView.setLauncherParam(launcherParam);
        if ((changed || themeRes != null) && AppPreferences2.getIsGridInitialised(this)) {
            desktopView.refreshAppGrid();
        }
    }

    /**
     * The theme package's drawable of that name at desktop icon size, or null when it has none.
     */
    private Bitmap themeBitmap(Resources themeRes, String themePkg, String name) {
        int id = name == null ? 0 : themeRes.getIdentifier(name, "drawable", themePkg);
        return id == 0 ? null : DesktopItemUtils.drawableToBitmap(this, DesktopItemUtils.getDrawableFromPkg(this, themePkg, id), true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // SplashActivity passes on a theme package that named itself, already stored as the
        // applied one.
        if (intent.hasExtra("pkgeName")) {
            loadAppliedTheme();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstants.LAUNCHER_SETTINGS_ACTIVITY) {
            applyLauncherSettings();
        }
        // The SD-card tree chosen for StudioUtils.grantSDCARDPermissionDialog; kept so that
        // getDocumentFileIfAllowedToWrite finds it.
        if (requestCode == AppConstants.OPEN_DOCUMENT_TREE_ACTIVITY_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        if (requestCode == AppConstants.APPS_LIST_ACTIVITY && resultCode == RESULT_OK && data != null && data.getBooleanExtra("isTaskBar", false)) {
            // the chosen app takes the slot named in the request
            String slot = data.getStringExtra("name");
            taskBarAppDao.deleteItem(slot);
            taskBarAppDao.save(data.getStringExtra("userId"), slot, data.getStringExtra("pkg"), data.getStringExtra("activity_info"),
                    data.getBooleanExtra("isLocked", false), data.getBooleanExtra("isCurrentUser", true));
            refreshTaskbar();
        } else if (requestCode == AppConstants.DATA_ACTIVITY_CODE || requestCode == AppConstants.HOTSPOT_ACTIVITY_CODE) {
            refreshToggles();
        }
        if (requestCode == AppConstants.SELECT_APPWIDGET || requestCode == AppConstants.REQUEST_CREATE_APPWIDGET) {
            int appWidgetId = data != null ? data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) : -1;
            if (resultCode == RESULT_OK && appWidgetId != -1) {
                if (requestCode == AppConstants.SELECT_APPWIDGET) {
                    configureWidget(data);
                } else {
                    addSystemWidget(appWidgetId);
                }
            } else if (appWidgetId != -1) {
                // Picking, binding or configuring was given up: the id is freed.
                appWidgetHost().deleteAppWidgetId(appWidgetId);
            }
        } else if (requestCode == AppConstants.LOCATION_ACTIVITY_CODE) {
            // Back from the location settings: go on only if location is on now.
            locateForWeather(false);
        }
        // A tile picked in AppsListActivity: it replaces the tile at "position", or is added
        if (requestCode == AppConstants.ADD_APP_TO_LIFE_AT_GLANCE && resultCode == RESULT_OK && data != null) {
            AppEntry tile = new AppEntry(data.getStringExtra("userId"), data.getStringExtra("name"), data.getStringExtra("pkg"), data.getStringExtra("activity_info"), data.getBooleanExtra("isLocked", false), data.getBooleanExtra("isCurrentUser", true), "", lifeAtGlanceTileColor(), AppConstants.LIFE_AT_GLANCE_Section);
            int position = data.getIntExtra("position", -1);
            if (position >= 0 && position < lifeAtGlanceApps.size()) {
                lifeAtGlanceApps.set(position, tile);
            } else {
                lifeAtGlanceApps.add(tile);
            }
            saveLifeAtGlanceApps();
            startMenuAdapter.notifyDataSetChanged();
        }
        if (requestCode == AppConstants.CAPTURE_IMAGE_CODE && resultCode == RESULT_OK) {
            // The picture is at cameraImageUri, or only a thumbnail comes back in "data".
            if (cameraImageUri != null) {
                setWallpaperFromUri(cameraImageUri);
            } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                StudioUtils.setMobWallpaper(this, (Bitmap) data.getExtras().get("data"));
            }
        } else if ((requestCode == AppConstants.GALLERY_CODE || requestCode == AppConstants.BACKGROUND_ACTIVITY_CODE)
                && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // BackgroundSelection sets its wallpaper itself and returns no picture.
            setWallpaperFromUri(data.getData());
        } else if (requestCode == AppConstants.ADD_APPS_TO_FOLDER_LIST_ACTIVITY && resultCode == RESULT_OK && data != null) {
            String folderName = data.getStringExtra("folderName");
            ArrayList<AppInfo> selectedApps = data.getParcelableArrayListExtra("selectedApps");
            if (folderName != null && selectedApps != null) {
                for (AppInfo selected : selectedApps) {
                    DesktopItemUtils.addToFolder(folderName, new DesktopItem(selected.userId, selected.label, "AppIcon", selected.pkg,
                            selected.activityInfoName, selected.isHidden, selected.isLocked, 0, selected.isCurrentUser));
                }
                desktopView.refreshAppGrid();
            }
        } else if (requestCode == UNINSTALL_APP_REQUEST && resultCode == RESULT_OK && appToBeDeleted != null) {
            // The app is gone: its desktop and folder copies and its lock, hidden and recent rows go too.
            app.database.DesktopItem.deleteItemByPkg(appToBeDeleted.pkg);
            new LockedAppDao().deleteItem(appToBeDeleted.pkg, appToBeDeleted.isCurrentUser);
            new HiddenAppDao().deleteItem(appToBeDeleted.pkg, appToBeDeleted.isCurrentUser);
            new RecentAppDao().deleteItem(appToBeDeleted.pkg, appToBeDeleted.isCurrentUser);
            appToBeDeleted = null;
            desktopView.refreshAppGrid();
            if (uninstallListener != null) {
                uninstallListener.onItemClick(0, 0);
                uninstallListener = null;
            }
        }
        // 19: a colour or Default was picked in ColorsActivity. The taskbar, start menu, action
        // center and widgets read those prefs when they are built, so the activity is built again.
        // 20: the theme store went back to the default theme.
        if (requestCode == AppConstants.COLORS_ACTIVITY && resultCode == RESULT_OK) {
            recreate();
        } else if (requestCode == AppConstants.THEME_ACTIVITY_CODE && resultCode == RESULT_OK) {
            loadAppliedTheme();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AppConstants.CONTACT_PERMISSION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showContacts();
        }
        if (requestCode == AppConstants.LOCATION_PERMISSION_REQUEST) {
            boolean granted = false;
            for (int result : grantResults) {
                granted |= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                locateForWeather(true);
            } else {
                Toast.makeText(this, R.string.weather_need_location, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == AppConstants.STORAGE_MUSIC_WIDGET_PERMISSION_REQUEST) {
            if (musicWidget != null) {
                musicWidget.loadSongs();
            }
        }
        if (requestCode == AppConstants.GALLERY_STORAGE_PERMISSION_REQUEST) {
            // Asked by the desktop menu's Gallery row: the gallery opens once storage is allowed.
            if (StudioUtils.hasPermissions(this, STORAGE_PERMISSION)) {
                StudioUtils.openGallery(this, AppConstants.GALLERY_CODE);
            } else {
                Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == AppConstants.CAMERA_PERMISSION_REQUEST) {
            getCameraPermission(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shown first here, and again on each return: colours, pinned apps and recent items may
        // have changed while away
        refreshTaskbar();
        loadRecentApps();
        StudioUtils.setSoundLevel(this, findViewById(R.id.tb_tray_sound));
    }

    @Override
    protected void onDestroy() {
        if (notificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        }
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        recentAppsAdapter.shutdown();
        startMenuAppsAdapter.shutdown();
        if (musicWidget != null) {
            musicWidget.releaseMediaPlayer();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid is laid out again once the desktop has its new size.
        desktopView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                desktopView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                desktopView.refreshAppGrid();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Android widgets on the desktop get their updates while the launcher is shown.
        appWidgetHost().startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        appWidgetHost().stopListening();
    }

}
