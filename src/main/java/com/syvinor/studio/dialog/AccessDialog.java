/*
 * Builds and shows a two-button network-visibility prompt through Dialogs, so closing it restores
 * MainActivity's full-screen flags. The Yes button forwards deviceNameCallback, either straight to
 * onSuccess or on to NetworkNameDialog when askName is set. The No button only cancels and tells
 * the callback nothing.
 */
package com.syvinor.studio.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.callback.DeviceNameCallback;

/**
 * Asks whether this device may be seen by other devices on the network. With askName (the name
 * is still unset) "Yes" asks the name again; otherwise "Yes" opens the network at once.
 */
public class AccessDialog {
    private Activity context;
    private boolean askName;
    private DeviceNameCallback deviceNameCallback;

    public AccessDialog(Activity context, boolean askName, DeviceNameCallback deviceNameCallback) {
        this.context = context;
        this.askName = askName;
        this.deviceNameCallback = deviceNameCallback;
    }

    public void showDialog() {
        AlertDialog.Builder builder = Dialogs.builder(context);
        // Back presses and outside taps cannot close it, so the user has to pick Yes or No.
        builder.setCancelable(false);
        builder.setTitle(context.getString(R.string.network_access_title));
        builder.setMessage(context.getString(askName ? R.string.network_access_name_message
                : R.string.network_access_message));
        builder.setPositiveButton(context.getString(R.string.network_access_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The dialog is dismissed before branching. With askName the callback is handed to
                // NetworkNameDialog and not called here.
                if (askName) {
                    new NetworkNameDialog(context, deviceNameCallback).showDialog();
                } else if (deviceNameCallback != null) {
                    deviceNameCallback.onSuccess();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.network_access_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // cancel() also dismisses, so the listener set by Dialogs.show puts the
                // full-screen flags back here too.
                dialogInterface.cancel();
            }
        });
        Dialogs.show(context, builder);
    }
}
