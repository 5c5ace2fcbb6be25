package com.syvinor.studio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.model2.FileItem;

/**
 * Dialogs the file manager and the image viewer share.
 */
public final class FileActions {

    private FileActions() {
    }

    /**
     * Lists what StudioUtils.getFileProperties tells of the item: path, date and size, or for the
     * storage root its capacity and free space. The item's size and date must be set.
     */
    public static void showProperties(FileItem fileItem, final Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle(R.string.fm_properties)
                .setItems(StudioUtils.getFileProperties(fileItem, activity), null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).setFlags();
                }
            }
        });
        dialog.show();
    }
}
