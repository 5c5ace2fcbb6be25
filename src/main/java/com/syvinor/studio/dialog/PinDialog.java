package com.syvinor.studio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.db.LockedAppDao;
import com.syvinor.studio.db.RecentAppDao;
import com.syvinor.studio.db.RecentAppRecord;
import com.syvinor.studio.db.StartMenuAppDao;
import com.syvinor.studio.db.StartMenuAppRecord;
import com.syvinor.studio.db.TaskBarAppDao;
import com.syvinor.studio.db.TaskBarAppRecord;
import com.syvinor.studio.model2.AppInfo;
import com.syvinor.studio.model2.ListItem;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.AppPreferences2;

import java.util.ArrayList;

import app.desktop.DesktopItemUtils;
import app.desktop.model.DesktopItem;
import app.listener.OnItemClickListener;

/**
 * Asks for the app PIN that HideAppSetPin stores before a locked action, then does the action its
 * string names (AppConstants). A wrong PIN only says so and leaves the dialog open. The context
 * must be a MainActivity.
 */
public class PinDialog {
    private Context context;
    private ListItem listItem;
    private AppInfo appInfo;
    private String action;
    private OnItemClickListener onItemClickListener;

    /**
     * Opening a locked app: app_pin_desktop or app_pin_start_menu. position is the row that was
     * tapped, or -1.
     */
    public PinDialog(Activity context, ListItem listItem, int position, String action) {
        this.context = context;
        this.listItem = listItem;
        this.action = action;
    }

    /**
     * An action on one app: unlock_app, uninstall_app or life_at_glance_app. The listener, which
     * may be null, is told (0, 0) once the app is unlocked or uninstalled.
     */
    public PinDialog(Activity context, AppInfo appInfo, int position, String action, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.appInfo = appInfo;
        this.action = action;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * An action on no single app: unlock_all_apps.
     */
    public PinDialog(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.pin_dialog_layout, null);
        final EditText et_pin = view.findViewById(R.id.et_pin);

        AlertDialog.Builder builder = Dialogs.builder(context);
        builder.setTitle(R.string.enter_pin);
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, null);
        // Set again after show(), so a wrong PIN does not close the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        final AlertDialog dialog = Dialogs.show(context, builder);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = et_pin.getText().toString();
                // An empty entry never matches, even while no PIN has been set.
                if (!pin.isEmpty() && pin.equals(AppPreferences2.getAppPin(context))) {
                    dialog.dismiss();
                    doAction();
                } else {
                    et_pin.setText("");
                    et_pin.setError(context.getString(R.string.wrong_pin));
                    Toast.makeText(context, R.string.wrong_pin, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void doAction() {
        MainActivity mainActivity = (MainActivity) context;
        switch (action) {
            case AppConstants.APP_PIN_DESKTOP:
                launchApp();
                break;
            case AppConstants.APP_PIN_START_MENU:
                // Recorded as recent the same way as an unlocked app tapped in the list.
                mainActivity.addRecentApp(listItem);
                launchApp();
                break;
            case AppConstants.LIFE_AT_GLANCE_APP:
                mainActivity.lifeAtGlanceAppClickListener(appInfo);
                break;
            case AppConstants.UNINSTALL_APP:
                mainActivity.appToBeDeleted = appInfo;
                mainActivity.uninstallApp(appInfo.pkg, onItemClickListener);
                break;
            case AppConstants.UNLOCK_APP:
                unlockApp(appInfo.userId, appInfo.pkg, appInfo.isCurrentUser);
                mainActivity.desktopView.refreshAppGrid();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(0, 0);
                }
                Toast.makeText(context, R.string.app_unlocked, Toast.LENGTH_SHORT).show();
                break;
            case AppConstants.UNLOCK_ALL_APPS:
                // Each app in the Locked Apps folder is unlocked with its own user key; the lock
                // table is then cleared of any app left without a folder copy.
                ArrayList<DesktopItem> lockedApps = DesktopItemUtils.getData(context.getString(R.string.locked_apps), "ASC");
                for (int i = 0; i < lockedApps.size(); i++) {
                    unlockApp(lockedApps.get(i).userId, lockedApps.get(i).pkg, lockedApps.get(i).isCurrentUser);
                }
                new LockedAppDao().deleteAll();
                mainActivity.desktopView.refreshAppGrid();
                Toast.makeText(context, R.string.apps_unlocked, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Starts the app of listItem the way a tap on an unlocked app does.
     */
    private void launchApp() {
        listItem.isLocked = false;
        ((MainActivity) context).onItemClickListener(listItem, "");
    }

    /**
     * Clears the lock of one app everywhere it is kept: the lock table, its desktop and folder
     * copies (the copy in Locked Apps goes), and the start menu, taskbar and recent lists.
     */
    private void unlockApp(String userId, String pkg, boolean isCurrentUser) {
        new LockedAppDao().deleteItem(pkg, isCurrentUser);
        DesktopItemUtils.lockUnlockDesktopApp(userId, pkg, isCurrentUser, false);
        setLockFlags(pkg, isCurrentUser, false);
    }

    /**
     * Sets the lock flag of the app's start menu tiles, taskbar icons and recent row.
     */
    public static void setLockFlags(String pkg, boolean isCurrentUser, boolean isLocked) {
        for (StartMenuAppRecord record : new StartMenuAppDao().getItem(pkg, isCurrentUser)) {
            record.isLocked = isLocked;
            record.save();
        }
        for (TaskBarAppRecord record : new TaskBarAppDao().getItem(pkg, isCurrentUser)) {
            record.isLocked = isLocked;
            record.save();
        }
        RecentAppRecord recent = new RecentAppDao().getItem(pkg, isCurrentUser);
        if (recent != null) {
            recent.isLocked = isLocked;
            recent.save();
        }
    }
}
