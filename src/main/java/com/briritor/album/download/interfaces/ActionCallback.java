/*
 * Declares one action that takes no arguments and returns nothing, which callers can pass around
 * and invoke.
 */
package com.briritor.album.download.interfaces;

public interface ActionCallback {

    void invoke();
}
