/*
 * Shows a dialog of ten toggles for choosing which system shortcuts appear on the launcher
 * desktop, then adds or removes the matching desktop items through MainActivity. showDialog first
 * resolves theme icon names from MainActivity.themeInfo. It then seeds each toggle from whether an
 * item with that label is on the "Desktop" screen and writes those states to per-shortcut
 * "present" flags. Click listeners keep a running count of free desktop slots. The OK button
 * compares each toggle with its flag to decide adds and removals, updates the flags, performs all
 * removals and then all additions. Five flags live in the SharedPreferences passed to the
 * constructor and five go through AppPreferences2, and every close of the dialog ends with
 * MainActivity.setFlags().
 */
package com.syvinor.studio.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.view.ContextThemeWrapper;

import app.desktop.model.DesktopItem;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.AppPreferences2;

/**
 * Fields carry the free-slot count and the theme icon names from showDialog into the toggle and
 * button listeners, which read them later; each showDialog call builds a new dialog but reuses
 * these fields.
 */
public class DesktopShortcutDialog {

    /**
     * Used both as a plain Context and cast to MainActivity in showDialog and its listeners, so it
     * must be a MainActivity instance or those casts throw ClassCastException.
     */
    private Context context;
    /**
     * The OK handler reads flags from this object that were written through editor, so editor must
     * belong to the same SharedPreferences for the add/remove decisions to see those writes.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * Slots still open on the desktop after the pending selection; it goes negative when more new
     * shortcuts are ticked than there are empty slots, and OK then refuses the change.
     */
    private int freeShortcutSpace;
    /**
     * Passed to every themed DesktopItem created on OK, although OK re-reads the package name from
     * AppPreferences2 to choose between the themed and plain constructors.
     */
    private String themePkgName;

    /**
     * Icon names taken from the active theme's entries; they are not cleared between calls, so a
     * name found by an earlier showDialog stays until a later match overwrites it.
     */
    private String userIconName, thisPcIconName, recycleBinIconName,
            networkIconName, themeIconName, launcherSettingsIconName,wallpaperIconName, lockedAppsIconName, flashIconName, boosterIconName;

    /**
     * Only stores references; nothing is read or shown until showDialog runs.
     */
    public DesktopShortcutDialog(Context context, SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        this.context = context;
        this.sharedPreferences = sharedPreferences;
        this.editor = editor;
        freeShortcutSpace = 0;
    }

    /**
     * The lint suppression covers the restricted-API warning raised by using ContextThemeWrapper
     * from androidx.appcompat.view.
     */
    @SuppressLint("RestrictedApi")
    public void showDialog() {

        // Reset so a count from a previous dialog cannot leak in; the real value is assigned once
        // the toggles are seeded.
        freeShortcutSpace = 0;
        // Read once per opening and kept in a field so the OK handler, which runs later, passes
        // the same package to themed shortcuts.
        themePkgName = AppPreferences2.getPkgName(context);

        // Wrapping the context applies R.style.AlertDialogCustom to this dialog only, without
        // changing the activity's theme.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));

        // Inflated with no parent, so the root's layout params are dropped and the builder's
        // setView hosts the view.
        View customView = LayoutInflater.from(context).inflate(R.layout.desktop_shortcuts_dialog_layout, null);

        alertDialogBuilder.setTitle("Select Desktop Icons");
        // Back press and outside taps do not close the dialog, so it ends only through Cancel or
        // OK, both of which reach the dismiss listener.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(customView);

        // A checked toggle means that shortcut should be on the desktop; each id must exist in the
        // layout, since findViewById returns null otherwise and the later calls would throw
        // NullPointerException.
        final ToggleButton cb_this_pc = customView.findViewById(R.id.cb_this_pc);
        final ToggleButton cb_user = customView.findViewById(R.id.cb_user);
        final ToggleButton cb_recycle_bin = customView.findViewById(R.id.cb_recycle_bin);
        final ToggleButton cb_network = customView.findViewById(R.id.cb_network);
        final ToggleButton cb_theme = customView.findViewById(R.id.cb_theme);
        final ToggleButton cb_settings = customView.findViewById(R.id.cb_settings);
        final ToggleButton cb_wallpaper = customView.findViewById(R.id.cb_wallpaper);
        final ToggleButton cb_locked_apps = customView.findViewById(R.id.cb_locked_apps);
        final ToggleButton cb_flash = customView.findViewById(R.id.cb_flash);
        final ToggleButton cb_booster = customView.findViewById(R.id.cb_booster);


        // Theme icon names are resolved only when a theme package is set. Each themeInfo entry is
        // matched by substring of its pkgName, tested in this fixed order, and the first key it
        // contains wins. A later entry matching the same key overwrites the earlier name; for
        // example an entry whose pkgName contains "launcher_flash" sets flashIconName and no other
        // field.
        if (themePkgName != null) {
            for (int i = 0; i < ((MainActivity) context).themeInfo.size(); i++) {
                if (((MainActivity) context).themeInfo.get(i).pkgName.contains("computer.user")) {
                    userIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("computer.this.pc")) {
                    thisPcIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("computer.recycle.bin")) {
                    recycleBinIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("computer.network")) {
                    networkIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("computer.theme")) {
                    themeIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_widget_setting")) {
                    launcherSettingsIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_wallpaper")) {
                    wallpaperIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_app_locked")) {
                    lockedAppsIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_flash")) {
                    flashIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                } else if (((MainActivity) context).themeInfo.get(i).pkgName.contains("launcher_booster")) {
                    boosterIconName = ((MainActivity) context).themeInfo.get(i).iconName;
                }
            }
        }

        // A toggle starts checked when the database holds at least one item with that label on the
        // "Desktop" screen; an empty result leaves it unchecked. The labels must equal those used
        // by the add and remove calls on OK, or seeding and the flags drift from what is shown.
        if (app.database.DesktopItem.getItemByLabel(context.getString(R.string.user), "Desktop").size() > 0) {
            cb_user.setChecked(true);
        }
        if (app.database.DesktopItem.getItemByLabel(context.getString(R.string.this_pc), "Desktop").size() > 0) {
            cb_this_pc.setChecked(true);
        }
        if (app.database.DesktopItem.getItemByLabel(context.getString(R.string.recycle_bin), "Desktop").size() > 0) {
            cb_recycle_bin.setChecked(true);
        }
        if (app.database.DesktopItem.getItemByLabel(context.getString(R.string.network), "Desktop").size() > 0) {
            cb_network.setChecked(true);
        }
        // Theme uses the literal label "Theme" rather than a string resource, here, in the
        // removeSysIconShortcut call and in the add call, so all three must change together.
        if (app.database.DesktopItem.getItemByLabel("Theme", "Desktop").size() > 0) {
            cb_theme.setChecked(true);
        }
        if (app.database.DesktopItem.getItemByLabel(context.getString(R.string.launcher_settings), "Desktop").size() > 0) {
            cb_settings.setChecked(true);
        }
        if (app.database.DesktopItem.getItemByLabel(context.getString(R.string.wallpapers), "Desktop").size() > 0) {
            cb_wallpaper.setChecked(true);
        }
        if (app.database.DesktopItem.getItemByLabel(context.getString(R.string.locked_apps), "Desktop").size() > 0) {
            cb_locked_apps.setChecked(true);
        }
        if (app.database.DesktopItem.getItemByLabel(context.getString(R.string.flash), "Desktop").size() > 0) {
            cb_flash.setChecked(true);
        }
        if (app.database.DesktopItem.getItemByLabel(context.getString(R.string.booster), "Desktop").size() > 0) {
            cb_booster.setChecked(true);
        }

        // The "present" flags that OK compares with follow the desktop too, so an icon already
        // on the desktop is never added again, whatever the flags held before.
        editor.putBoolean("isUserShortcutPresent", cb_user.isChecked());
        editor.putBoolean("isThisPcShortcutPresent", cb_this_pc.isChecked());
        editor.putBoolean("isRecycleBinShortcutPresent", cb_recycle_bin.isChecked());
        editor.putBoolean("isNetworkShortcutPresent", cb_network.isChecked());
        editor.putBoolean("isThemesShortcutPresent", cb_theme.isChecked());
        // commit() writes these five flags synchronously before the dialog is shown, so the OK
        // handler reads back the seeded desktop state.
        editor.commit();
        // The remaining five flags are stored through AppPreferences2 setters, and the OK handler
        // reads them back through the matching getters.
        AppPreferences2.setIsSettingShortcutPresent(context, cb_settings.isChecked());
        AppPreferences2.setIsWallpaperShortcutPresent(context, cb_wallpaper.isChecked());
        AppPreferences2.setIsLockedAppsShortcutPresent(context, cb_locked_apps.isChecked());
        AppPreferences2.setIsFlashShortcutPresent(context, cb_flash.isChecked());
        AppPreferences2.setIsBoosterShortcutPresent(context, cb_booster.isChecked());

        // Free desktop slots; each toggle adjusts it so the OK button can reject selections that don't fit
        freeShortcutSpace = app.database.DesktopItem.getEmptySlots("Desktop").size();

        // ToggleButton flips its checked state before onClick runs, so isChecked() gives the new
        // state: ticking takes a slot and unticking gives one back. Boxes seeded as checked took
        // no slot from the initial count, so unticking one frees a slot beyond the empty ones.
        // Example: with 2 empty slots, ticking Network, Flash and Booster gives -1 and OK refuses;
        // unticking the seeded This PC first brings it back to 0.
        cb_this_pc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_this_pc.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });
        // Same slot accounting as This PC; every toggle listener below repeats it for its own box.
        cb_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_user.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });
        cb_recycle_bin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_recycle_bin.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });
        cb_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_network.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });
        cb_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_theme.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });

        cb_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_settings.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });

        cb_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_wallpaper.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });

        cb_locked_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_locked_apps.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });

        cb_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_flash.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });

        cb_booster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_booster.isChecked()) {
                    freeShortcutSpace--;
                } else {
                    freeShortcutSpace++;
                }
            }
        });

        // Cancel changes no shortcut; the present flags still hold the desktop state written when
        // the dialog opened.
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // A count of zero means the selection exactly fills the empty slots and is
                // accepted; only a negative count is refused.
                if (freeShortcutSpace >= 0) {

                    // One add and one remove flag per shortcut; at most one of each pair becomes
                    // true, and both stay false when a toggle already matches its present flag.
                    boolean removeUser = false, addUser = false, removeThisPc = false, addThisPc = false, removeRecycleBin = false, addRecycleBin = false,
                            removeNetwork = false, addNetwork = false, removeThemes = false, addThemes = false, removeSettings = false, addSettings = false,
                            removeWallpaper = false, addWallpaper = false, removeLockedApps = false, addLockedApps = false,
                    removeFlash = false, addFlash = false, removeBooster = false, addBooster = false;

                    // Add or remove is decided against the stored "present" flag, which was set
                    // from the desktop when the boxes were seeded: a ticked box whose flag is
                    // false adds the shortcut, and an unticked box whose flag is true removes it.
                    // Flags are committed here, before any shortcut is actually added or removed.
                    if (cb_user.isChecked()) {
                        // The default applies only if the key is missing; showDialog wrote it, so
                        // the value read here is normally the seeded desktop state. User, This PC
                        // and Recycle Bin default to true, so with a missing key an unticked box
                        // still triggers a removal.
                        if (!sharedPreferences.getBoolean("isUserShortcutPresent", true)) {
                            addUser = true;
                            editor.putBoolean("isUserShortcutPresent", true);
                            editor.commit();
                        }
                    } else {
                        if (sharedPreferences.getBoolean("isUserShortcutPresent", true)) {
                            removeUser = true;
                            editor.putBoolean("isUserShortcutPresent", false);
                            editor.commit();
                        }
                    }

                    if (cb_this_pc.isChecked()) {
                        if (!sharedPreferences.getBoolean("isThisPcShortcutPresent", true)) {
                            addThisPc = true;
                            editor.putBoolean("isThisPcShortcutPresent", true);
                            editor.commit();
                        }
                    } else {
                        if (sharedPreferences.getBoolean("isThisPcShortcutPresent", true)) {
                            removeThisPc = true;
                            editor.putBoolean("isThisPcShortcutPresent", false);
                            editor.commit();
                        }
                    }

                    if (cb_recycle_bin.isChecked()) {
                        if (!sharedPreferences.getBoolean("isRecycleBinShortcutPresent", true)) {
                            addRecycleBin = true;
                            editor.putBoolean("isRecycleBinShortcutPresent", true);
                            editor.commit();
                        }
                    } else {
                        if (sharedPreferences.getBoolean("isRecycleBinShortcutPresent", true)) {
                            removeRecycleBin = true;
                            editor.putBoolean("isRecycleBinShortcutPresent", false);
                            editor.commit();
                        }
                    }

                    if (cb_network.isChecked()) {
                        // Network and Theme default to false, so with a missing key a ticked box
                        // adds the shortcut and an unticked one removes nothing.
                        if (!sharedPreferences.getBoolean("isNetworkShortcutPresent", false)) {
                            addNetwork = true;
                            editor.putBoolean("isNetworkShortcutPresent", true);
                            editor.commit();
                        }
                    } else {
                        if (sharedPreferences.getBoolean("isNetworkShortcutPresent", false)) {
                            removeNetwork = true;
                            editor.putBoolean("isNetworkShortcutPresent", false);
                            editor.commit();
                        }
                    }

                    if (cb_theme.isChecked()) {
                        if (!sharedPreferences.getBoolean("isThemesShortcutPresent", false)) {
                            addThemes = true;
                            editor.putBoolean("isThemesShortcutPresent", true);
                            editor.commit();
                        }
                    } else {
                        if (sharedPreferences.getBoolean("isThemesShortcutPresent", false)) {
                            removeThemes = true;
                            editor.putBoolean("isThemesShortcutPresent", false);
                            editor.commit();
                        }
                    }

                    // From here the flags are read and written through AppPreferences2 instead of
                    // the sharedPreferences field, following the same add-if-absent,
                    // remove-if-present rule.
                    if (cb_settings.isChecked()) {
                        if (!AppPreferences2.getIsSettingShortcutPresent(context)) {
                            addSettings = true;
                            AppPreferences2.setIsSettingShortcutPresent(context, true);
                        }
                    } else {
                        if (AppPreferences2.getIsSettingShortcutPresent(context)) {
                            removeSettings = true;
                            AppPreferences2.setIsSettingShortcutPresent(context, false);
                        }
                    }

                    if (cb_wallpaper.isChecked()) {
                        if (!AppPreferences2.getIsWallpaperShortcutPresent(context)) {
                            addWallpaper = true;
                            AppPreferences2.setIsWallpaperShortcutPresent(context, true);
                        }
                    } else {
                        if (AppPreferences2.getIsWallpaperShortcutPresent(context)) {
                            removeWallpaper = true;
                            AppPreferences2.setIsWallpaperShortcutPresent(context, false);
                        }
                    }

                    if (cb_locked_apps.isChecked()) {
                        if (!AppPreferences2.getIsLockedAppsShortcutPresent(context)) {
                            addLockedApps = true;
                            AppPreferences2.setIsLockedAppsShortcutPresent(context, true);
                        }
                    } else {
                        if (AppPreferences2.getIsLockedAppsShortcutPresent(context)) {
                            removeLockedApps = true;
                            AppPreferences2.setIsLockedAppsShortcutPresent(context, false);
                        }
                    }

                    if (cb_flash.isChecked()) {
                        if (!AppPreferences2.getIsFlashShortcutPresent(context)) {
                            addFlash = true;
                            AppPreferences2.setIsFlashShortcutPresent(context, true);
                        }
                    } else {
                        if (AppPreferences2.getIsFlashShortcutPresent(context)) {
                            removeFlash = true;
                            AppPreferences2.setIsFlashShortcutPresent(context, false);
                        }
                    }

                    if (cb_booster.isChecked()) {
                        if (!AppPreferences2.getIsBoosterShortcutPresent(context)) {
                            addBooster = true;
                            AppPreferences2.setIsBoosterShortcutPresent(context, true);
                        }
                    } else {
                        if (AppPreferences2.getIsBoosterShortcutPresent(context)) {
                            removeBooster = true;
                            AppPreferences2.setIsBoosterShortcutPresent(context, false);
                        }
                    }

                    // All removals run before any addition, matching the slot count, which
                    // credited unticked boxes with a free slot before new ones took theirs. Each
                    // call passes the label used for seeding and the same pkgName key matched
                    // against themeInfo.
                    if (removeUser) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.user),
                                "computer.user");
                    }
                    if (removeThisPc) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.this_pc),
                                "computer.this.pc");
                    }
                    if (removeRecycleBin) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.recycle_bin),
                                "computer.recycle.bin");
                    }
                    if (removeNetwork) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.network),
                                "computer.network");
                    }
                    if (removeThemes) {
                        ((MainActivity) context).removeSysIconShortcut("Theme",
                                "computer.theme");
                    }
                    if (removeSettings) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.launcher_settings),
                                "launcher_widget_setting");
                    }
                    if (removeWallpaper) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.wallpapers),
                                "launcher_wallpaper");
                    }
                    if (removeLockedApps) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.locked_apps),
                                "launcher_app_locked");
                    }
                    if (removeFlash) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.flash),
                                "launcher_flash");
                    }
                    if (removeBooster) {
                        ((MainActivity) context).removeSysIconShortcut(context.getString(R.string.booster),
                                "launcher_booster");
                    }

                    // The package name is read again here instead of using themePkgName. When it
                    // is set, the themed constructor gets themePkgName from dialog open and
                    // whatever icon name the lookup left, which is null if no themeInfo entry ever
                    // matched.
                    if (addUser) {
                        if (AppPreferences2.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.user), "SystemIcon",
                                    "user", "computer.user", true, false, themePkgName, userIconName));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.user), "SystemIcon",
                                    "user", "computer.user"));
                        }
                    }
                    if (addThisPc) {
                        if (AppPreferences2.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.this_pc), "SystemIcon",
                                    "this_pc", "computer.this.pc", true, false, themePkgName, thisPcIconName));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.this_pc), "SystemIcon",
                                    "this_pc", "computer.this.pc"));
                        }
                    }
                    if (addRecycleBin) {
                        if (AppPreferences2.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.recycle_bin), "SystemIcon",
                                    "recycle_bin", "computer.recycle.bin", true, false, themePkgName, recycleBinIconName));
                        } else {
                            // Without a theme, the recycle bin icon follows
                            // MainActivity.checkIfEmpty(): true gives "recycle_bin", false gives
                            // "recycle_bin_filled". A themed recycle bin takes the theme icon name
                            // regardless.
                            if (((MainActivity) context).checkIfEmpty()) {
                                ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.recycle_bin), "SystemIcon",
                                        "recycle_bin", "computer.recycle.bin"));
                            } else {
                                ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.recycle_bin), "SystemIcon",
                                        "recycle_bin_filled", "computer.recycle.bin"));
                            }
                        }
                    }
                    if (addNetwork) {
                        if (AppPreferences2.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.network), "SystemIcon",
                                    "network_icon", "computer.network", true, false, themePkgName, networkIconName));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.network), "SystemIcon",
                                    "network_icon", "computer.network"));
                        }
                    }
                    if (addThemes) {
                        if (AppPreferences2.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem("Theme", "SystemIcon",
                                    "themes_desktop_icon", "computer.theme", true, false, themePkgName, themeIconName));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem("Theme", "SystemIcon",
                                    "themes_desktop_icon", "computer.theme"));
                        }
                    }
                    if (addSettings) {
                        if (AppPreferences2.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.launcher_settings), "SystemIcon",
                                    "widget_setting", "launcher_widget_setting", true, false, themePkgName, launcherSettingsIconName));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.launcher_settings), "SystemIcon",
                                    "widget_setting", "launcher_widget_setting"));
                        }
                    }
                    if (addWallpaper) {
                        if (AppPreferences2.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.wallpapers), "SystemIcon",
                                    "widget_wallpaper", "launcher_wallpaper", true, false, themePkgName, wallpaperIconName));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.wallpapers), "SystemIcon",
                                    "widget_wallpaper", "launcher_wallpaper"));
                        }
                    }
                    // Locked Apps is the only shortcut created with the "LockedAppFolderIcon" type
                    // instead of "SystemIcon".
                    if (addLockedApps) {
                        if (AppPreferences2.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.locked_apps), "LockedAppFolderIcon",
                                    "locked_app_folder", "launcher_app_locked", true, false, themePkgName, lockedAppsIconName));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.locked_apps), "LockedAppFolderIcon",
                                    "locked_app_folder", "launcher_app_locked"));
                        }
                    }
                    if (addFlash) {
                        if (AppPreferences2.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.flash), "SystemIcon",
                                    "widget_flash", "launcher_flash", true, false, themePkgName, flashIconName));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.flash), "SystemIcon",
                                    "widget_flash", "launcher_flash"));
                        }
                    }
                    if (addBooster) {
                        if (AppPreferences2.getPkgName(context) != null) {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.booster), "SystemIcon",
                                    "widget_booster", "launcher_booster", true, false, themePkgName, boosterIconName));
                        } else {
                            ((MainActivity) context).addShortcut(new DesktopItem(context.getString(R.string.booster), "SystemIcon",
                                    "widget_booster", "launcher_booster"));
                        }
                    }

                    // Dismissing here fires the dismiss listener set below, which calls
                    // MainActivity.setFlags().
                    dialogInterface.dismiss();
                } else {
                    // On a negative count nothing changes: no flag is written and no shortcut is
                    // added or removed.
                    Toast.makeText(context, context.getString(R.string.shortcut_limit), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The dismiss listener is attached after show(); this still covers every close, because a
        // close needs a user tap, which can only be handled after this method returns.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Runs for Cancel, for OK and for any other dismissal, so MainActivity.setFlags() is
        // called after every close whatever was chosen.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((MainActivity) context).setFlags();
            }
        });
    }

}
