/*
 * Passes each received broadcast on to a handler set at runtime. Broadcasts that arrive before
 * setHandler is given a non-null handler are dropped.
 */
package com.briritor.album.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briritor.album.callback.IntentCallback;

public class DeleteItemReceiver extends BroadcastReceiver {

    private IntentCallback handler;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handler != null) handler.onReceive(context, intent);
    }

    public void setHandler(IntentCallback handler) {
        this.handler = handler;
    }
}
