/*
 * Receives a delivered Intent with its Context; BaseMediaAdapter uses it to handle deletion
 * broadcasts.
 */
package com.briritor.album.callback;

import android.content.Context;
import android.content.Intent;

public interface IntentCallback {
    void onReceive(Context context, Intent intent);
}
