/*
 * Asks the user for a name in a dialog that cannot be dismissed by back or outside taps, prefilled
 * from AppPreferences2. The Done listener is attached to the button after show(), replacing the
 * builder's no-op listener. On non-empty input that listener saves the name, clears the
 * show-user-dialog flag, sends a comma-joined list of stored item paths to an existing server, and
 * notifies the callback. Cancel instead opens an AccessDialog while that flag is still set. Either
 * way, closing calls MainActivity.setFlags when the host is a MainActivity.
 */
package com.syvinor.studio.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.FileManagerFragment;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.db.ItemDao;
import com.syvinor.studio.db.ItemRecord;
import com.syvinor.studio.socket.SocketServer;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.StudioUtils;

import java.util.List;

public class NetworkNameDialog {
    private Activity context;
    /**
     * Notified only after a name is saved; it may be null, which the Done handler checks.
     */
    private com.syvinor.studio.callback.DeviceNameCallback deviceNameCallback;

    public NetworkNameDialog(Activity context,
                             com.syvinor.studio.callback.DeviceNameCallback deviceNameCallback) {
        this.context = context;
        this.deviceNameCallback = deviceNameCallback;
    }

    @SuppressLint("RestrictedApi")
    public void showDialog() {
        final AlertDialog networkAlertDialog;
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflated with a null parent because the AlertDialog places the view in its own
        // container.
        View customDialogLayout = inflater.inflate(R.layout.custom_alert_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));

        final EditText et_userName = customDialogLayout.findViewById(R.id.et_userName);
        et_userName.setText(AppPreferences2.getUserName(context));
        builder.setCancelable(false);
        builder.setTitle(context.getString(R.string.to_access_network_devices));
        builder.setView(customDialogLayout);
        // the click is handled on the button itself so the dialog stays open on empty input
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The flag is cleared only by a successful Done, so cancelling before any name is
                // saved hands control to AccessDialog with the same callback.
                if (AppPreferences2.getIsShowUserDialog(context))
                    new AccessDialog(context, true, deviceNameCallback).showDialog();
                StudioUtils.hideSoftKeyboard(context, et_userName);
                dialogInterface.cancel();
            }
        });

        networkAlertDialog = builder.create();
        networkAlertDialog.show();

        // getButton returns the button only once the dialog is shown, so this must follow show();
        // this listener replaces the default that would close the dialog on every click.
        networkAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty string is rejected; whitespace-only text is accepted as a name.
                if (!et_userName.getText().toString().isEmpty()) {
                    String userName = et_userName.getText().toString();
                    AppPreferences2.setIsShowUserDialog(context, false);
                    AppPreferences2.setUserName(context, userName);
                    // The path list is rebuilt only when a server is already running.
                    if (FileManagerFragment.httpServer != null) {
                        List<ItemRecord> paths = new ItemDao().getAll();
                        String user_paths = "";
                        for (int i = 0; i < paths.size(); i++)
                            user_paths = user_paths + paths.get(i).path + ",";
                        if (FileManagerFragment.httpServer != null) {
                            FileManagerFragment.httpServer.setPaths(user_paths);
                        } else {
                            FileManagerFragment.httpServer = new SocketServer(context, user_paths);
                        }
                    }

                    if (deviceNameCallback != null)
                        deviceNameCallback.onSuccess();

                    StudioUtils.hideSoftKeyboard(context, et_userName);
                    // Cancelling here also fires the dismiss listener registered below.
                    networkAlertDialog.cancel();
                } else
                    et_userName.setError("Enter Name");
            }
        });

        networkAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (context instanceof MainActivity)
                    ((MainActivity) context).setFlags();
            }
        });

    }
}
