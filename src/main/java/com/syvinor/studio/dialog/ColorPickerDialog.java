/*
 * Fills a GridView with one plain View per colour string and shows it in a Dialogs-built dialog. A
 * swatch tap and the Default button both lead into setColor. setColor updates the in-memory item,
 * then its database row found by mID, and redraws MainActivity's desktop; with any other tag the
 * choice does nothing. The item passed in is changed in place, so the caller's object sees the new
 * tint.
 */
package com.syvinor.studio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.activeandroid.query.Select;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.AppConstants;

import app.desktop.DesktopItemUtils;
import app.desktop.model.DesktopItem;

/**
 * A grid of colour swatches (R.array.tint_colors) for one desktop item. The tag says what the
 * colour is for; with "desktopItemTintPicker" it becomes the item's tint colour, saved on its row,
 * and Default (-1) removes the tint.
 */
public class ColorPickerDialog {
    private Activity context;
    private DesktopItem item;
    private String title;
    private String tag;

    public ColorPickerDialog(Activity context, DesktopItem item, String title, String tag) {
        this.context = context;
        this.item = item;
        this.title = title;
        this.tag = tag;
    }

    public void showDialog() {
        // Each entry must be a string that Color.parseColor accepts, or both getView and the click
        // handler throw.
        final String[] colors = context.getResources().getStringArray(R.array.tint_colors);
        View view = LayoutInflater.from(context).inflate(R.layout.icon_grid_dialog_layout, null);
        GridView gridView = view.findViewById(R.id.gv_icons);
        // Each swatch is 48 dp tall and as wide as its column.
        final int swatchSize = DesktopItemUtils.convertDpToPixel(context, 48);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return colors.length;
            }

            @Override
            public Object getItem(int i) {
                return colors[i];
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // A recycled view is reused as it is. The layout params and colour are set on
                // every call, so a reused swatch shows the colour of position i.
                View swatch = convertView != null ? convertView : new View(context);
                swatch.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, swatchSize));
                swatch.setBackgroundColor(Color.parseColor(colors[i]));
                return swatch;
            }
        });

        AlertDialog.Builder builder = Dialogs.builder(context);
        builder.setTitle(title);
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, null);
        // Builder buttons close the dialog on their own, so the Default button needs no dismiss
        // call, unlike a swatch tap.
        builder.setNeutralButton(R.string.default_color, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setColor(-1);
            }
        });
        // The dialog is created and shown before the grid listener is set, so that listener can
        // dismiss it.
        final AlertDialog dialog = Dialogs.show(context, builder);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Grid taps are not dialog buttons, so the tap has to close the dialog itself.
                dialog.dismiss();
                setColor(Color.parseColor(colors[position]));
            }
        });
    }

    private void setColor(int color) {
        // With any other tag nothing is changed, saved or redrawn.
        if (AppConstants.DESKTOP_ITEM_TINT_PICKER.equals(tag)) {
            item.tintColor = color;
            // The stored row is read again by mID, and only its tintColor is set; its other fields
            // keep their stored values.
            app.database.DesktopItem row = new Select().from(app.database.DesktopItem.class).where("id=?", Long.valueOf(item.mID)).executeSingle();
            // When there is no row, the save is skipped, but the in-memory item keeps the colour
            // and the grid is still refreshed.
            if (row != null) {
                row.tintColor = color;
                row.save();
            }
            ((MainActivity) context).desktopView.refreshAppGrid();
        }
    }
}
