package com.syvinor.studio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;

import app.desktop.model.DesktopItem;
import desktop.CustomViews.DesktopView;

/**
 * Asks for a name and puts a new, empty "AppFolderIcon" with that label in a free desktop cell.
 * Folders are keyed by label (their items carry parentFolder = label), so a name already used by a
 * folder or by a table ("Desktop", "Widgets", Locked Apps) is refused.
 */
public class CreateFolderDialog {
    private Activity context;
    private DesktopView desktopView;

    public CreateFolderDialog(Activity context, DesktopView desktopView) {
        this.context = context;
        this.desktopView = desktopView;
    }

    public void showDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.folder_name_dialog_layout, null);
        final EditText et_folder_name = view.findViewById(R.id.et_folder_name);

        AlertDialog.Builder builder = Dialogs.builder(context);
        builder.setTitle(R.string.create_folder);
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, null);
        final AlertDialog dialog = Dialogs.show(context, builder);
        // Replaced after show() so a refused name keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_folder_name.getText().toString().trim();
                String error = checkFolderName(context, name);
                if (error != null) {
                    et_folder_name.setError(error);
                    return;
                }
                DesktopItem folder = new DesktopItem(name, "AppFolderIcon", folderImageName(context, 0), "", false, 0, 0);
                // addShortcut saves the folder in the first empty cell and redraws the desktop.
                if (((MainActivity) context).addShortcut(folder)) {
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, R.string.sm_desktop_full, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns why name cannot label a new folder, or null when it can.
     */
    static String checkFolderName(Context context, String name) {
        if (name.isEmpty()) {
            return context.getString(R.string.enter_folder_name);
        }
        if (name.equals("Desktop") || name.equals("Widgets") || name.equals(context.getString(R.string.locked_apps))
                || app.database.DesktopItem.getFolderByLabel(name, "AppFolderIcon").size() > 0
                || app.database.DesktopItem.getFolderItems(name).size() > 0) {
            return context.getString(R.string.folder_name_taken);
        }
        return null;
    }

    /**
     * The drawable name of entry index of R.array.folder_imgs, which a folder keeps in resIdName.
     */
    public static String folderImageName(Context context, int index) {
        TypedArray images = context.getResources().obtainTypedArray(R.array.folder_imgs);
        String name = context.getResources().getResourceEntryName(images.getResourceId(index, 0));
        images.recycle();
        return name;
    }
}
