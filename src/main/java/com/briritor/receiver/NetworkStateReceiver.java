/*
 * Maps each connectivity broadcast to None, Wifi or Mobile and passes the result, with the
 * context, to onNetworkChanged.
 */
package com.briritor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Turns connectivity broadcasts into the current network kind for a subclass.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {

    public enum NetworkState {
        None, Mobile, Wifi
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No service, no active network or no connection gives None; any connected type other than
        // Wi-Fi, ethernet included, gives Mobile.
        NetworkState state = info == null || !info.isConnected() ? NetworkState.None
                : info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkState.Wifi : NetworkState.Mobile;
        // Called on every broadcast, even when the state has not changed.
        onNetworkChanged(state, context);
    }

    public abstract void onNetworkChanged(NetworkState networkState, Context context);
}
