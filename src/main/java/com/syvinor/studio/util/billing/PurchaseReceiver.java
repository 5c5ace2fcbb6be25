/*
 * BroadcastReceiver that calls its Listener's receivedBroadcast once for each broadcast it
 * receives, ignoring the intent's contents. ACTION holds the purchases-updated action a caller can
 * register it for, and a null listener makes onReceive do nothing.
 */
package com.syvinor.studio.util.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseReceiver extends BroadcastReceiver
{
    public interface Listener
    {
        public abstract void receivedBroadcast();
    }

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";
    private final Listener mListener;

    public PurchaseReceiver(Listener listener)
    {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (mListener != null)
        {
            mListener.receivedBroadcast();
        }
    }
}
