/*
 * Notifies a listener of a chosen media item and of select-mode switches.
 */
package com.briritor.album.callback;

import com.briritor.album.entity.MediaModel;

public interface MediaSelectionListener {
    void onMediaSelected(MediaModel selected);

    void onSelectModeChanged(boolean photoSelectMode);
}
