/*
 * Lists the widget names from a string array. A tapped row index picks the widget id at the same
 * index in WIDGET_IDS. An id already saved gets only a toast; otherwise one DesktopItem is built,
 * saved through DesktopItemUtils.saveWidgets and shown when the MainActivity's desktop grid is
 * redrawn.
 */
package com.syvinor.studio.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.AppConstants;

import java.util.ArrayList;

import app.desktop.DesktopItemUtils;
import app.desktop.model.DesktopItem;

/**
 * Lists the launcher's own widgets. The chosen one is saved as an "AppWidget" row under
 * parentFolder "Widgets" and the desktop shows it. Each built-in widget is on the desktop at most
 * once. The context must be a MainActivity.
 */
public class WidgetsDialog {
    /**
     * Same order as R.array.launcher_widget_names.
     */
    private static final int[] WIDGET_IDS = {DesktopItemUtils.CLOCK_WIDGET_ID, DesktopItemUtils.BATTERY_WIDGET_ID,
            DesktopItemUtils.STORAGE_WIDGET_ID, DesktopItemUtils.WEATHER_WIDGET_ID, DesktopItemUtils.RAM_WIDGET_ID,
            DesktopItemUtils.SEARCH_WIDGET_ID, DesktopItemUtils.MUSIC_WIDGET_ID};

    private Context context;

    public WidgetsDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // Rows and ids share one index, so the array must list at most seven names, in WIDGET_IDS
        // order; a tap on an eighth row would have no id.
        final String[] names = context.getResources().getStringArray(R.array.launcher_widget_names);
        AlertDialog.Builder builder = Dialogs.builder(context);
        builder.setTitle(R.string.add_widgets);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Example: tapping the third row (which = 2) adds names[2] with STORAGE_WIDGET_ID.
                addWidget(names[which], WIDGET_IDS[which]);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        Dialogs.show(context, builder);
    }

    private void addWidget(String name, int widgetId) {
        // The lookup uses the same parent folder "Widgets" and the isSystemWidget value false that
        // the new row gets below, so it finds widgets this dialog saved earlier.
        if (app.database.DesktopItem.getSystemWidget("Widgets", false, widgetId, "ASC") != null) {
            Toast.makeText(context, R.string.widget_already_added, Toast.LENGTH_SHORT).show();
            return;
        }
        DesktopItem widget = new DesktopItem(name, "AppWidget", null, AppConstants.WIDGETS_PKG);
        widget.widgetId = widgetId;
        widget.isSystemWidget = false;
        widget.parentFolder = "Widgets";
        ArrayList<DesktopItem> widgets = new ArrayList<>();
        widgets.add(widget);
        // saveWidgets takes a list, so the single widget is wrapped in a one-element list.
        DesktopItemUtils.saveWidgets(widgets);
        ((MainActivity) context).desktopView.refreshAppGrid();
    }
}
