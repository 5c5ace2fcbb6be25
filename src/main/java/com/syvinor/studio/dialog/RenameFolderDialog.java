/*
 * Puts the folder's current label into an edit field and, on OK, trims the text and decides among
 * three outcomes. An unchanged name closes the dialog with no writes. A name that
 * CreateFolderDialog.checkFolderName refuses puts its error on the field. Any other name rewrites
 * the database rows and redraws the desktop grid.
 */
package com.syvinor.studio.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;

import java.util.List;

import desktop.CustomViews.DesktopView;

/**
 * Renames a desktop folder. Folders are keyed by label and their items carry parentFolder =
 * label, so the items are moved to the new label together with the folder icon.
 */
public class RenameFolderDialog {
    private Context context;
    private String oldLabel;
    private DesktopView desktopView;

    public RenameFolderDialog(Context context, String oldLabel, DesktopView desktopView) {
        this.context = context;
        this.oldLabel = oldLabel;
        this.desktopView = desktopView;
    }

    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.folder_name_dialog_layout, null);
        final EditText et_folder_name = view.findViewById(R.id.et_folder_name);
        et_folder_name.setText(oldLabel);
        // The cursor goes after the last character, so typing appends to the old label instead of
        // replacing it.
        et_folder_name.setSelection(et_folder_name.getText().length());

        AlertDialog.Builder builder = Dialogs.builder(context);
        builder.setTitle(R.string.rename_folder);
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, null);
        final AlertDialog dialog = Dialogs.show(context, builder);
        // Replaced after show() so a refused name keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_folder_name.getText().toString().trim();
                // The comparison runs after trimming, so "Docs " typed over the label "Docs"
                // counts as unchanged and closes without calling checkFolderName or writing
                // anything.
                if (name.equals(oldLabel)) {
                    dialog.dismiss();
                    return;
                }
                String error = CreateFolderDialog.checkFolderName(context, name);
                if (error != null) {
                    et_folder_name.setError(error);
                    return;
                }
                // The rows are rewritten before refreshAppGrid runs, so the redraw already reads
                // the new label.
                rename(name);
                dialog.dismiss();
                desktopView.refreshAppGrid();
            }
        });
    }

    private void rename(String newLabel) {
        // Every folder-icon row carrying the old label is relabelled, not only the first, and each
        // row is saved on its own.
        List<app.database.DesktopItem> folders = app.database.DesktopItem.getFolderByLabel(oldLabel, "AppFolderIcon");
        for (int i = 0; i < folders.size(); i++) {
            folders.get(i).label = newLabel;
            folders.get(i).save();
        }
        // The items are still found by the old label, because the loop above changed only the icon
        // rows' label, not any item's parentFolder.
        List<app.database.DesktopItem> items = app.database.DesktopItem.getFolderItems(oldLabel);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).parentFolder = newLabel;
            items.get(i).save();
        }
    }
}
