/*
 * Shows a read-only dialog of device facts: CPU architecture from the os.arch property, Android
 * release, manufacturer and model, screen resolution, total RAM, screen size and battery capacity.
 * Every value is written into the inflated layout before the dialog is built. RAM and screen size
 * share one formatter that always prints two decimals. Only OK closes the dialog, and closing
 * calls MainActivity.setFlags on the context.
 */
package com.syvinor.studio.dialog;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.StudioUtils;

import java.text.NumberFormat;

public class SystemDetailsDialog {
    private Context context;
    /**
     * Fixed at exactly two fraction digits in the default locale, e.g. 3.5 becomes "3.50" (or
     * "3,50" where a comma is the separator).
     */
    private NumberFormat formatter;

    public SystemDetailsDialog(Context context) {
        this.context = context;
        formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
    }

    /**
     * Leaves the row's layout text unchanged when the activity service is unavailable.
     */
    private void memoryInfo(TextView ram) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(mi);
            // Divides by 1 << 30 (1073741824), so 4294967296 bytes shows as "4.00 GB".
            double totalGigs = (float) mi.totalMem / (1 << 30);
            ram.setText("Installed Memory (RAM): " + formatter.format(totalGigs) + " GB");
        }
    }

    @SuppressLint("RestrictedApi")
    public void showDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setTitle("System Details");
        View parent = LayoutInflater.from(context).inflate(R.layout.this_pc_properties_layout, null);
        final TextView processor = parent.findViewById(R.id.tv_processor);
        processor.setText("CPU Architecture: " + System.getProperty("os.arch"));
        final TextView android = parent.findViewById(R.id.tv_android);
        android.setText("Android: " + Build.VERSION.RELEASE);
        final TextView system = parent.findViewById(R.id.tv_model);
        system.setText("Model: " + Build.MANUFACTURER + " " + Build.MODEL);
        final TextView resolution = parent.findViewById(R.id.tv_resolution);
        resolution.setText("Screen Resolution: " + StudioUtils.getHeightOrWidth(context, false) +
                " x " + StudioUtils.getHeightOrWidth(context, true));
        final TextView ram = parent.findViewById(R.id.tv_ram);
        memoryInfo(ram);

        // The screen-size row is hidden when the computed size is zero or negative; the size is
        // computed twice, once for this test and once for the text.
        if (StudioUtils.screenSize(context) > 0) {
            final TextView screen = parent.findViewById(R.id.tv_screen);
            screen.setText("Screen Size: " + formatter.format((StudioUtils.screenSize(context)))
                    + " Inch");
        } else {
            parent.findViewById(R.id.tv_screen).setVisibility(View.GONE);
        }

        final TextView batteryCapacity = parent.findViewById(R.id.tv_battery);
        // The cast to int drops the fraction, e.g. 3000.7 shows as "3000 mAh".
        batteryCapacity.setText("Battery: " + (int) StudioUtils.batteryCapacity(context) + " mAh");

        builder.setView(parent);
        builder.setCancelable(false)
                .setIcon(R.drawable.this_pc)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

        // Attached after show(), but the dialog only closes through OK, so the listener is in
        // place when that happens.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((MainActivity) context).setFlags();
            }
        });
    }
}
