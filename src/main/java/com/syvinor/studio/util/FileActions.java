package com.syvinor.studio.util;

import android.app.Activity;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.dialog.Dialogs;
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
        Dialogs.show(activity, Dialogs.builder(activity)
                .setTitle(R.string.fm_properties)
                .setItems(StudioUtils.getFileProperties(fileItem, activity), null)
                .setPositiveButton(android.R.string.ok, null));
    }
}
