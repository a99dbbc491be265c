/*
 * Listens for system WiFi broadcasts and passes them on to every registered WifiListener.
 * Network-state changes become connect and disconnect calls. On disconnect KernelState is reset
 * after the listeners have been told. An authentication error reported with a supplicant-state
 * change becomes onSupplicantError. New scan results are fetched from WifiManager and handed on as
 * a list.
 */
package com.briritor.x9.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import com.briritor.x9.sdkkernel.KernelState;

import java.util.ArrayList;
import java.util.List;

public class WiFiBroadCastReceiver extends BroadcastReceiver {

    private List<WifiListener> listeners;
    /**
     * Holds the last fetched scan list between broadcasts; the same list is passed to listeners.
     */
    List<ScanResult> scanResults = new ArrayList<>();
    public WiFiBroadCastReceiver(){
        listeners = new ArrayList<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Only the three actions below are handled; any other action is ignored.
        switch (action){
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                Parcelable info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = wm.getConnectionInfo();
                // Only CONNECTED and DISCONNECTED are acted on; intermediate states such as
                // CONNECTING do nothing.
                switch (((NetworkInfo)info).getState()){
                    case CONNECTED:
                        if(listeners!=null){
                            for (WifiListener listener: listeners ) {
                                listener.onConnected(wifiInfo);
                            }
                        }
                        break;
                    case DISCONNECTED:
                        for (WifiListener listener: listeners ) {
                            listener.onDisconnected();
                        }
                        // Runs after the listeners return, so during onDisconnected they still see
                        // the kernel state from before the reset.
                        KernelState.reset();
                        break;
                    default:

                }
                break;
            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                // The -100 default matches no case, so a broadcast without this extra falls to
                // default and does nothing.
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -100);
                switch (error){
                    case WifiManager.ERROR_AUTHENTICATING:
                        if(listeners!=null){
                            for (WifiListener listener: listeners ) {
                                listener.onSupplicantError();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                // If the fetch throws, the exception is dropped and listeners still get whatever
                // list the field holds, which clear may already have emptied.
                try {
                    scanResults.clear();
                    scanResults = wm.getScanResults();
                }catch (Exception e){
                }
                if(listeners!=null){
                    for (WifiListener listener: listeners ) {
                        listener.onScanResults(scanResults);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Listeners are kept in insertion order and never removed here; adding the same listener twice
     * makes it called twice.
     */
    public void addListener(WifiListener listener){
        listeners.add(listener);
    }
}
