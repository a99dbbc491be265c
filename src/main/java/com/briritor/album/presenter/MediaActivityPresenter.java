/*
 * Connects the album list screen to MediaManager: it registers itself in the manager's collection
 * on construction, and on each state callback hides the loading bar and reloads the fragment's
 * data. Other calls forward select-mode and selection changes to the activity's media fragment,
 * and release clears and releases the manager's collection.
 */
package com.briritor.album.presenter;

import android.app.Activity;
import android.view.View;

import com.briritor.album.callback.StateChangeListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.handler.AlbumHandlerFactory;
import com.briritor.album.media.MediaManager;
import com.briritor.album.ui.MediaActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public class MediaActivityPresenter<T extends Activity> implements StateChangeListener {

    private WeakReference<T> activityRef;
    private MediaActivity mediaActivity;
    private MediaManager<MediaModel> albumManager = MediaManager.getInstance();

    public MediaActivityPresenter(T activity) {
        this.activityRef = new WeakReference<>(activity);
        // The activity must be a MediaActivity, or this cast throws.
        this.mediaActivity = (MediaActivity) activityRef.get();
        this.albumManager.addToCollection(this);
    }

    @Override
    public void onStateChanged(boolean isSelectMode, boolean hasItem) {
        // Hiding the bar is posted to the UI handler, while refreshList runs directly on the
        // calling thread.
        AlbumHandlerFactory.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                mediaActivity.getLoadingBar().setVisibility(View.GONE);
            }
        });
        refreshList();
    }

    /**
     * Acts only on a path that exists: it shows the loading bar and asks the manager to delete the
     * album at the absolute path. onStateChanged is the only place in this class that hides the
     * bar again.
     */
    public void showFile(String file) {
        File f = new File(file);
        if (f.exists()) {
            mediaActivity.getLoadingBar().setVisibility(View.VISIBLE);
            albumManager.deleteAlbum(f.getAbsolutePath());
        }
    }

    public void release() {
        albumManager.clearCollection();
        albumManager.releaseCollection();
    }

    public void setSelectMode(boolean multiMode) {
        if (multiMode) {
            mediaActivity.getMediaFragment().enterSelectMode();
        } else {
            mediaActivity.getMediaFragment().exitSelectMode();
        }
    }

    public void refreshList() {
        mediaActivity.getMediaFragment().refreshData();
    }

    public void onSelectionChanged(boolean isSelectMode, boolean hasItem){
        mediaActivity.getMediaFragment().updateSelectState(isSelectMode, hasItem);
    }
}
