/*
 * Turns each connectivity broadcast into a NetworkChangeEvent on the shared bus. The event carries
 * whether the active network is connected at delivery time, read from ConnectivityManager and not
 * from the intent.
 */
package com.ixrovio.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.NetworkChangeEvent;

/**
 * Registered for CONNECTIVITY_ACTION by each PluginManagerActivity; tells subscribers whether a
 * network is connected now.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as disconnected, so subscribers always
        // get a plain boolean.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        BusProvider.getInstance().post(new NetworkChangeEvent(connected));
    }
}
