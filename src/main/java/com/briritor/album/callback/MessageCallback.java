/*
 * Marker type for Handler.Callback that adds no methods of its own.
 */
package com.briritor.album.callback;

import android.os.Handler;

public interface MessageCallback extends Handler.Callback {
}
