/*
 * Connects the shared media manager to the media activity. The constructor registers this object
 * as a state listener and sets the shared static type to VIDEO, and every later call picks a view
 * from that type. When CurrentMediaType.isPhoto() holds, calls act on the video view, and
 * otherwise on the photo view. updateMediaType sets the type from the selected tab, so it has to
 * run before the tab-specific calls, as it does in loadCurrentTab.
 */
package com.briritor.gh2.presenter;

import android.app.Activity;
import android.view.View;

import com.briritor.album.callback.StateChangeListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.handler.AlbumHandlerFactory;
import com.briritor.album.media.CurrentMediaType;
import com.briritor.album.media.MediaManager;
import com.briritor.gh2.ui.media.Gh2MediaActivity;
import com.briritor.kernel.utils.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class MediaPresenter<T extends Activity> implements StateChangeListener {
    private MediaManager<MediaModel> mediaManager = MediaManager.getInstance();
    /**
     * Strong reference taken from activityRef; every view call goes through this field, not
     * through the weak reference.
     */
    private Gh2MediaActivity activity;
    private WeakReference<T> activityRef;

    public MediaPresenter(T activity) {
        activityRef = new WeakReference<>(activity);
        // The cast throws ClassCastException unless the passed activity is a Gh2MediaActivity.
        this.activity = (Gh2MediaActivity) activityRef.get();
        // Registers with the shared manager so that its state changes arrive in onStateChanged.
        mediaManager.addToCollection(this);
        // Starting as VIDEO makes isPhoto() false, so the photo view is the first view acted on.
        CurrentMediaType.current = CurrentMediaType.MediaType.VIDEO;
    }

    public void addPhotoFile(final String filePath, String name) {
        File file = new File(filePath);
        // For an existing file, shows the loading view and passes the absolute path to the
        // manager; onStateChanged hides the loading view later. For a missing file, updates the
        // view at once and hides the loading view.
        if (file.exists()) {
            activity.getLoadingView().setVisibility(View.VISIBLE);
            mediaManager.addMedia(file.getAbsolutePath(), name);
        } else {
            activity.getVideoView().setLoading(true);
            activity.updateMediaView();
            activity.getLoadingView().setVisibility(View.GONE);
        }
    }

    public void addVideoFile(final String filePath, String name) {
        File file = new File(filePath);
        // Same split as addPhotoFile, but an existing file goes to removeMedia and a missing one
        // sets loading on the photo view.
        if (file.exists()) {
            activity.getLoadingView().setVisibility(View.VISIBLE);
            mediaManager.removeMedia(file.getAbsolutePath(), name);
        } else {
            activity.getPhotoView().setLoading(true);
            activity.updateMediaView();
            activity.getLoadingView().setVisibility(View.GONE);
        }
    }

    public void refreshMedia() {
        // The reload runs before the release; cancelLoading keeps the same order with
        // refreshCollection.
        mediaManager.reloadCollection();
        mediaManager.releaseCollection();
    }
    public void cancelLoading(){
        mediaManager.refreshCollection();
        mediaManager.releaseCollection();
    }

    @Override
    public void onStateChanged(boolean isVideo, boolean state) {
        // Posts the view update 500 ms later on the shared handler, while refreshCurrentTab below
        // runs at once, so the current load is cancelled before the view updates.
        AlbumHandlerFactory.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The type is read when the runnable runs, not when it is posted. An event updates
                // only the matching view: isVideo true with isPhoto() true updates the video view,
                // while isVideo true with the type VIDEO does nothing.
                if (isVideo && CurrentMediaType.isPhoto()) {
                    activity.getLoadingView().setVisibility(View.GONE);
                    activity.updateMediaView();
                    activity.getVideoView().setLoading(isSelectMode(true));
                } else if (!isVideo && !CurrentMediaType.isPhoto()) {
                    activity.getLoadingView().setVisibility(View.GONE);
                    activity.updateMediaView();
                    activity.getPhotoView().setLoading(isSelectMode(false));
                }
            }
        }, 500L);
        refreshCurrentTab();
    }

    /**
     * Clears the selection of the tab the current type selects.
     */
    public void clearSelection() {
        setAllSelected(false);
    }

    /**
     * Takes the type from the selected tab and reloads that tab's view.
     */
    public void loadCurrentTab() {
        updateMediaType();
        switchMedia();
    }

    /**
     * Whether the current tab's list (getLocalVideos for videos, getVideoList for photos) is empty.
     */
    public boolean isEmpty() {
        return (CurrentMediaType.isPhoto() ? mediaManager.getLocalVideos() : mediaManager.getVideoList()).isEmpty();
    }

    /**
     * Only cancels the current view's load and does not restart it.
     */
    public void refreshCurrentTab() {
        if (CurrentMediaType.isPhoto()) {
            activity.getVideoView().cancelLoad();
        } else {
            activity.getPhotoView().cancelLoad();
        }
    }

    public void setAllSelected(boolean selectAll) {
        if (CurrentMediaType.isPhoto()) {
            if (selectAll) {
                activity.getVideoView().selectAll();
            } else {
                activity.getVideoView().deselectAll();
            }
        } else {
            if (selectAll) {
                activity.getPhotoView().selectAll();
            } else {
                activity.getPhotoView().deselectAll();
            }
        }
    }

    public void setCurrentItem(int position) {
        if (CurrentMediaType.isPhoto()) {
            activity.getVideoView().setCurrentItem(position);
        } else {
            activity.getPhotoView().setCurrentItem(position);
        }
    }

    public void setMultiSelect(boolean isMultiSelect, boolean isAll) {
        if (CurrentMediaType.isPhoto()) {
            activity.getVideoView().setMultiSelect(isMultiSelect, isAll);
        } else {
            activity.getPhotoView().setMultiSelect(isMultiSelect, isAll);
        }
    }

    public void updateMediaType() {
        // The only method here that checks activity and tabs for null; when either is null, the
        // type stays unchanged.
        if (activity != null && activity.getTabs() != null) {
            int selectedTabPosition = activity.getTabLayout().getSelectedTabPosition();
            // Compared by reference: with the photo view at the selected index the type becomes
            // VIDEO, and any other view makes it PHOTO.
            if (activity.getPhotoView() == activity.getTabs().get(selectedTabPosition)) {
                CurrentMediaType.current = CurrentMediaType.MediaType.VIDEO;
            } else {
                CurrentMediaType.current = CurrentMediaType.MediaType.PHOTO;
            }
        }
    }

    public void switchMedia() {
        // Cancels first so the earlier load stops, then restarts loading with that view's own
        // select mode before refreshing the activity.
        if (CurrentMediaType.isPhoto()) {
            activity.getVideoView().cancelLoad();
            activity.getVideoView().setLoading(isSelectMode(true));
            LogUtils.log("Gh2MediaPresenter", "switchLoadMedia: 2");
            activity.updateMediaView();
        } else {
            activity.getPhotoView().cancelLoad();
            activity.getPhotoView().setLoading(isSelectMode(false));
            LogUtils.log("Gh2MediaPresenter", "switchLoadMedia: 3");
            activity.updateMediaView();
        }
    }

    public boolean isCurrentTabSelectMode() {
        if (CurrentMediaType.isPhoto()) {
            return activity.getVideoView().isSelectMode();
        } else {
            return activity.getPhotoView().isSelectMode();
        }
    }

    /**
     * Chooses by the flag, not by CurrentMediaType: true always reads the video view.
     */
    public boolean isSelectMode(boolean isVideo) {
        if (isVideo) {
            return activity.getVideoView().isSelectMode();
        } else {
            return activity.getPhotoView().isSelectMode();
        }
    }
}
