/*
 * Receives a change as two booleans, which MediaActivityPresenter reads as select mode and item
 * presence.
 */
package com.briritor.album.callback;

public interface StateChangeListener {
    public void onStateChanged(boolean b, boolean b2);
}
