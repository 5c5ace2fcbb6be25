/*
 * Extracts a zip archive in the background into the directory passed to execute. A spinner that
 * cannot be cancelled is shown on the UI thread while it runs. On success the direct children of
 * the destination are media-scanned, the calling fragment is refreshed and a toast is shown. On
 * failure or any exception an error dialog appears. Dismissing the spinner calls setFlags, which
 * casts the caller's context to MainActivity.
 */
package com.syvinor.studio.unzip;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.activity.FileManagerFragment;
import com.syvinor.studio.util.StudioUtils;

import java.io.File;

public class UnzipTask extends AsyncTask<File, Integer, Boolean> {
    private static final String TAG = UnzipTask.class.getName();

    /**
     * Created on the UI thread from doInBackground and dismissed again in onPostExecute.
     */
    private ProgressDialog waitDialog;
    private File destDir;
    private File unzipFile;
    private FileManagerFragment caller;

    public UnzipTask(FileManagerFragment caller, File unzipFile) {
        this.caller = caller;
        this.unzipFile = unzipFile;
    }

@SuppressLint("RestrictedApi")
    @Override
    protected Boolean doInBackground(File... files) {
        // Only the first execute argument is used, as the destination; the archive comes from the
        // constructor.
        destDir = files[0];
        // doInBackground runs off the UI thread, so the dialog is built and shown by posting to
        // the activity.
        caller.mcontext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitDialog = new ProgressDialog(new ContextThemeWrapper(caller.mcontext, R.style.AlertDialogCustom));
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitDialog.setTitle("Please Wait");
                waitDialog.setMessage(caller.getString(R.string.unzipping_file));
                waitDialog.setCancelable(false);
                waitDialog.show();

                waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((MainActivity)caller.mcontext).setFlags();
                    }
                });
            }
        });

        try {
            return StudioUtils.unzip(unzipFile, destDir);
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onPostExecute(Boolean result) {
        Log.v(TAG, "In post execute. Result of zipping was - " + result);

        if (result) {
            caller.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                waitDialog.dismiss();
                // add the file to gallery for visualization
                File[] files = destDir.listFiles();
                if (files != null) {
                    for (File file : files)
                        StudioUtils.scanFiles(caller.mcontext, file);
                }
                // Reloads the fragment's listing so the extracted entries appear.
                caller.refresh();
                Toast.makeText(caller.mcontext, R.string.file_decompressed, Toast.LENGTH_LONG).show();
                }
            });
        }
        else {
            caller.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                waitDialog.dismiss();
                new AlertDialog.Builder(new ContextThemeWrapper(caller.mcontext, R.style.AlertDialogCustom))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(caller.getString(R.string.error))
                        .setMessage(caller.getString(R.string.unzipping_error))
                        .show();
                }
            });
        }
    }
}
