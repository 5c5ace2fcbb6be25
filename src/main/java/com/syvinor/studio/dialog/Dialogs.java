package com.syvinor.studio.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.view.ContextThemeWrapper;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;

/**
 * What the app's dialogs share: the AlertDialogCustom style, and MainActivity's full-screen flags
 * put back whenever a dialog closes.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /**
     * context in the AlertDialogCustom style, for a dialog or a view inside one.
     */
    @SuppressLint("RestrictedApi")
    public static Context themed(Context context) {
        return new ContextThemeWrapper(context, R.style.AlertDialogCustom);
    }

    public static AlertDialog.Builder builder(Context context) {
        return new AlertDialog.Builder(themed(context));
    }

    /**
     * Creates the dialog of builder and shows it.
     */
    public static AlertDialog show(Context context, AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        restoreFlagsOnDismiss(context, dialog);
        dialog.show();
        return dialog;
    }

    public static void restoreFlagsOnDismiss(final Context context, Dialog dialog) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (context instanceof MainActivity) {
                    ((MainActivity) context).setFlags();
                }
            }
        });
    }
}
