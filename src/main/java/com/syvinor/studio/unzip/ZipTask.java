/*
 * Zips a set of paths into one archive on a background thread while a non-cancelable spinner
 * dialog blocks the file manager screen. The destination folder arrives as the first argument to
 * execute, and doInBackground saves it in destDir so onPostExecute can rebuild the same output
 * path. The dialog is built on the UI thread and kept in waitDialog, which onPostExecute later
 * dismisses. A success scans and lists the new file; a failure shows an error dialog.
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
import com.syvinor.studio.activity.FileManagerFragment;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.StudioUtils;

import java.io.File;

/**
 * A background task for zipping the given paths into a file. This class also shows a
 * progress dialog while the task runs.
 */
public class ZipTask extends AsyncTask<File, Integer, Boolean> {

    private static final String TAG = ZipTask.class.getName();
    private FileManagerFragment caller;
    private File destDir;
    private String[] paths;
    private String zipFileName;
    private ProgressDialog waitDialog;
    public ZipTask(FileManagerFragment caller, String[] paths, String zipFileName){
        this.caller = caller;
        this.paths = paths;
        this.zipFileName = zipFileName;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected Boolean doInBackground(File... files) {

        // Only files[0] is read, so execute must get at least one File; any extra arguments are
        // ignored.
        destDir = files[0];
        // doInBackground runs on a worker thread, so the dialog is built through runOnUiThread. It
        // is queued before zipping starts, so it runs before the result is delivered and
        // waitDialog is set when onPostExecute reads it.
        caller.mcontext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitDialog = new ProgressDialog(new ContextThemeWrapper(caller.mcontext,
                        R.style.AlertDialogCustom));
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitDialog.setTitle("Please Wait");
                waitDialog.setMessage(caller.getString(R.string.zipping_file));
                waitDialog.setCancelable(false);
                if (!caller.mcontext.isFinishing()) {
                    waitDialog.show();
                }
                // The listener casts caller.mcontext to MainActivity, so a caller hosted in any
                // other activity throws ClassCastException when the dialog closes.
                waitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ((MainActivity)caller.mcontext).setFlags();
                    }
                });
            }
        });

        // Any exception from zip becomes false, sending onPostExecute to the error dialog.
        try {

            // The archive path joins the folder and name with "/", so destDir "/sdcard/Docs" and
            // "a.zip" give "/sdcard/Docs/a.zip".
            return StudioUtils.zip(paths, new File(destDir.getAbsolutePath() + "/" + zipFileName));
        } catch (Exception e) {
           return false;
        }

    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void onPostExecute(Boolean result) {
        //dismiss the progress dialog after the file has been zipped
        Log.v(TAG, "In post execute. Result of zipping was - " + result);
        // onPostExecute already runs on the UI thread, where runOnUiThread executes the runnable
        // at once.
        if(result){
            caller.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!caller.mcontext.isFinishing()) {
                        waitDialog.dismiss();
                    }
                    // The path is rebuilt exactly as in doInBackground, so the scan and refresh
                    // cover the archive just written.
                    StudioUtils.scanFiles(caller.mcontext, new File(destDir.getAbsolutePath()
                            + "/" + zipFileName));
                    caller.refresh();
                    Toast.makeText(caller.mcontext, zipFileName + " created", Toast.LENGTH_LONG).show();
                }
            });
        }else{
            caller.mcontext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!caller.mcontext.isFinishing()) {
                        waitDialog.dismiss();
                    }
                    new AlertDialog.Builder(new ContextThemeWrapper(caller.mcontext, R.style.AlertDialogCustom))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(caller.getString(R.string.error))
                            .setMessage(caller.getString(R.string.zipping_error))
                            .show();
                }
            });
        }
    }
}
