/*
 * Callback interface that receives one select-all flag through onSelectAllChanged.
 */
package com.briritor.album.listener;

public interface SelectAllListener {
    void onSelectAllChanged(boolean allSelected);
}
