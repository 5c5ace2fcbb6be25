/*
 * Fills the recycle bin properties layout from StudioUtils: the bin folder's absolute path, a text
 * summary of what it holds from dirInfo, and its total size from dirSize run through formatSize.
 * All three texts are set before the dialog is built, and its only button, OK, just closes it.
 */
package com.syvinor.studio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.util.StudioUtils;

import java.io.File;

/**
 * Shows where the recycle bin (StudioUtils.getHiddenRecycleBin) is, what it holds and its size.
 */
public class RecycleBinPropertiesDialog {
    private Activity context;

    public RecycleBinPropertiesDialog(Activity context) {
        this.context = context;
    }

    public void showDialog() {
        File bin = StudioUtils.getHiddenRecycleBin();
        View view = LayoutInflater.from(context).inflate(R.layout.recycle_bin_properties_layout, null);
        ((TextView) view.findViewById(R.id.tv_bin_location)).setText(context.getString(R.string.recycle_bin_location, bin.getAbsolutePath()));

        // dirInfo adds to these running counters, so they start from zero here.
        StudioUtils.folders = 0;
        StudioUtils.files = 0;
        // dirInfo runs right after the counter reset, so the counts behind its summary cover this
        // folder alone; an empty summary is swapped for the already-empty text below.
        String contents = StudioUtils.dirInfo(bin);
        if (contents.isEmpty()) {
            contents = context.getString(R.string.recycle_bin_already_empty);
        }
        ((TextView) view.findViewById(R.id.tv_bin_contents)).setText(context.getString(R.string.recycle_bin_contents, contents));
        ((TextView) view.findViewById(R.id.tv_bin_size)).setText(context.getString(R.string.recycle_bin_size, StudioUtils.formatSize(StudioUtils.dirSize(bin))));

        // OK has no listener, so pressing it only dismisses the dialog and nothing is deleted.
        AlertDialog.Builder builder = Dialogs.builder(context);
        builder.setTitle(R.string.properties);
        builder.setIcon(R.drawable.recycle_bin);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, null);
        Dialogs.show(context, builder);
    }
}
