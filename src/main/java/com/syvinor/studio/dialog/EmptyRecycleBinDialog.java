/*
 * Counts the bin's entries for the confirmation text. On OK it deletes each entry through
 * StudioUtils.delete, resets the filled bin icons in the database and redraws the desktop. The
 * count and the deletion each list the folder anew, so entries added while the dialog is open are
 * deleted too.
 */
package com.syvinor.studio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.util.AppConstants;
import com.syvinor.studio.util.StudioUtils;

import java.io.File;
import java.util.List;

import desktop.CustomViews.DesktopView;

/**
 * Asks before deleting everything in the recycle bin (StudioUtils.getHiddenRecycleBin) for good.
 * The bin folder itself stays, and the Recycle Bin icon shows the empty bin again.
 */
public class EmptyRecycleBinDialog {
    private Activity context;
    private DesktopView desktopView;

    public EmptyRecycleBinDialog(Activity context, DesktopView desktopView) {
        this.context = context;
        this.desktopView = desktopView;
    }

    public void showDialog() {
        File[] files = StudioUtils.getHiddenRecycleBin().listFiles();
        // listFiles returns null when the folder is missing or cannot be read, and that case shows
        // as 0.
        int count = files == null ? 0 : files.length;

        AlertDialog.Builder builder = Dialogs.builder(context);
        builder.setTitle(R.string.empty_recycle_bin);
        builder.setIcon(R.drawable.recycle_bin);
        // count fills the placeholder of the confirmation string; for example, 4 entries puts 4
        // into the message.
        builder.setMessage(context.getString(R.string.empty_recycle_bin_confirm, count));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                emptyRecycleBin();
            }
        });
        Dialogs.show(context, builder);
    }

    private void emptyRecycleBin() {
        // The folder is listed again rather than reusing the list from showDialog, so the bin is
        // read as it stands when OK is pressed.
        File[] files = StudioUtils.getHiddenRecycleBin().listFiles();
        if (files != null) {
            for (File file : files) {
                // Only the bin's top-level entries are passed in; what happens to a folder's
                // contents depends on StudioUtils.delete.
                StudioUtils.delete(file, context);
            }
        }
        // Unthemed Recycle Bin icons switch from the filled to the empty picture.
        List<app.database.DesktopItem> icons = new Select().from(app.database.DesktopItem.class)
                .where("pkg =? and resIdName =?", AppConstants.RECYCLE_BIN_PKG, "recycle_bin_filled").execute();
        // Every matching row is updated, so several Recycle Bin shortcuts all switch to the empty
        // picture.
        for (int i = 0; i < icons.size(); i++) {
            icons.get(i).resIdName = "recycle_bin";
            icons.get(i).save();
        }
        // The redraw comes after the saves, so the grid reads the new resIdName.
        desktopView.refreshAppGrid();
        Toast.makeText(context, R.string.recycle_bin_emptied, Toast.LENGTH_SHORT).show();
    }
}
