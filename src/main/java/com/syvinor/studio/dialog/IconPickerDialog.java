/*
 * Shows MainActivity's themeAppIcons in a ThemeIconAdapter grid inside a Dialogs-built dialog. A
 * tap copies the icon onto the item through setIcon, closes the dialog and redraws the desktop.
 * The context has to be a MainActivity, since both the icon list and the redraw come from it. The
 * list is used as MainActivity holds it, so grid positions index it directly.
 */
package com.syvinor.studio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.activeandroid.query.Select;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.adapter.ThemeIconAdapter;
import com.syvinor.studio.model2.ThemeResource;
import com.syvinor.studio.util.AppPreferences2;

import java.util.ArrayList;

import app.desktop.model.DesktopItem;

/**
 * Lets the user give a desktop or folder item one of the applied theme's icons
 * (MainActivity.themeAppIcons). The choice is saved on the item's row and the desktop redrawn.
 */
public class IconPickerDialog {
    private Activity context;
    private DesktopItem item;

    public IconPickerDialog(Activity context, DesktopItem item) {
        this.context = context;
        this.item = item;
    }

    public void showDialog() {
        // The same list backs both the adapter and the click lookup, so a tapped position picks
        // the icon shown there.
        final ArrayList<ThemeResource> icons = ((MainActivity) context).themeAppIcons;
        View view = LayoutInflater.from(context).inflate(R.layout.icon_grid_dialog_layout, null);
        GridView gridView = view.findViewById(R.id.gv_icons);
        gridView.setAdapter(new ThemeIconAdapter(context, icons));

        AlertDialog.Builder builder = Dialogs.builder(context);
        builder.setTitle(R.string.change_icon);
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, null);
        final AlertDialog dialog = Dialogs.show(context, builder);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item and its row are updated before the redraw below, so the grid draws the
                // new theme icon.
                setIcon(icons.get(position));
                dialog.dismiss();
                ((MainActivity) context).desktopView.refreshAppGrid();
            }
        });
    }

    /**
     * A theme icon is drawn as it is, so the mask (and with it the tint) is turned off.
     */
    private void setIcon(ThemeResource icon) {
        item.useTheme = true;
        item.useMask = false;
        // The package name kept by AppPreferences2 is stored with the icon's resource name, so the
        // pair names one resource of that package.
        item.themePackage = AppPreferences2.getPkgName(context);
        item.themeResIdName = icon.themResIdName;
        // Only the four theme fields are copied onto the stored row. When there is no row, the
        // change stays in memory only.
        app.database.DesktopItem row = new Select().from(app.database.DesktopItem.class).where("id=?", Long.valueOf(item.mID)).executeSingle();
        if (row != null) {
            row.useTheme = item.useTheme;
            row.useMask = item.useMask;
            row.themePackage = item.themePackage;
            row.themeResIdName = item.themeResIdName;
            row.save();
        }
    }
}
