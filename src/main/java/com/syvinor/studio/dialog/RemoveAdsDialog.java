/*
 * Shows a three-button offer with the title and message the caller passes in. Buy starts a
 * purchase of sku, Never writes a flag through the caller's editor, and Later does nothing. Every
 * button closes the dialog after its listener returns, and the dialog does not itself check
 * whether ads are already removed.
 */
package com.syvinor.studio.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.activity.MainActivity;
import com.syvinor.studio.util.billing.BillingException;
import com.syvinor.studio.util.billing.BillingStandIn;

/**
 * Offers to buy sku, the removal of ads. Ads go only when the purchase succeeds; "Don't show again"
 * stores showRemoveAdDialog false through editor, which stops the offer.
 */
public class RemoveAdsDialog {
    private final Context context;
    private final String title;
    private final String message;
    private final String sku;
    /**
     * The caller owns this editor; apply() commits everything pending in it, not only the flag
     * written here.
     */
    private final SharedPreferences.Editor editor;

    public RemoveAdsDialog(Context context, String title, String message, String sku, SharedPreferences.Editor editor) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.sku = sku;
        this.editor = editor;
    }

    public void showDialog() {
        // Built with the androidx AlertDialog directly rather than through Dialogs, so its look
        // can differ from the other dialogs in this package.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.remove_ads_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        purchase();
                    }
                })
                .setNeutralButton(R.string.remove_ads_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply() stores the flag in the background, so the click returns without
                        // waiting for the write.
                        editor.putBoolean("showRemoveAdDialog", false).apply();
                    }
                })
                .setNegativeButton(R.string.remove_ads_later, null)
                .show();
    }

    /**
     * Runs on the main thread from the Buy click. isAdRemoved is set and the success toast shown
     * only when the purchase call returns without throwing; on a BillingException its message is
     * shown as it is.
     */
    private void purchase() {
        try {
            BillingStandIn.purchase(sku);
            MainActivity.isAdRemoved = true;
            Toast.makeText(context, R.string.remove_ads_done, Toast.LENGTH_SHORT).show();
        } catch (BillingException e) {
            // Unpaid: ads stay.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
