/*
 * Coordinates the album screen's two tabs, camera media and phone media, with the shared media
 * manager. The constructor installs a library, subscribes to state changes and picks the starting
 * source from whether the device handshake is finished; syncCurrentTab later makes the source
 * follow the selected tab. Most methods branch on CurrentMediaSource and reach either the photo
 * fragment for camera media or the video fragment view for local media. onStateChanged handles
 * each finished load: it adds a head row to local lists, updates loading and placeholder states on
 * the album handler, and refreshes the active tab.
 */
package com.briritor.x9.presenter;

import android.app.Activity;
import android.view.View;

import com.briritor.album.callback.StateChangeListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.handler.AlbumHandlerFactory;
import com.briritor.album.library.DeviceMediaLibrary;
import com.briritor.album.media.CurrentMediaSource;
import com.briritor.album.media.DefaultMediaLibrary;
import com.briritor.album.media.MediaManager;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.ui.activity.X9MediaActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The type Media presenter.
 *
 * @param <T> the type parameter
 */
public class MediaPresenter<T extends Activity> implements StateChangeListener {

    /**
     * The Media manager.
     */
    private MediaManager<MediaModel> mediaManager = MediaManager.getInstance();
    /**
     * The Media ref.
     */
    private WeakReference<T> mediaRef;
    /**
     * The Media observer.
     */
    private DeviceMediaLibrary mediaObserver;

    /**
     * The Activity.
     */
    private X9MediaActivity activity;

    /**
     * Instantiates a new Media presenter.
     *
     * @param activity the activity
     */
    public MediaPresenter(T activity) {
        // The activity is cast to X9MediaActivity, so T has to be that class or a subclass despite
        // the wider bound.
        mediaRef = new WeakReference<>(activity);
        this.activity = (X9MediaActivity) mediaRef.get();
        mediaObserver = new DefaultMediaLibrary<>();
        // Installs a new DefaultMediaLibrary in the shared manager and subscribes this presenter
        // to its state changes.
        mediaManager.setLibrary(mediaObserver);
        mediaManager.addMediaUpdate(this);
        // The source starts as camera only when the device handshake is finished; otherwise it
        // starts as the phone's media library.
        if (KernelState.isHandshakeFinished()) {
            CurrentMediaSource.current = CurrentMediaSource.MediaSource.CAMERA;
        } else {
            CurrentMediaSource.current = CurrentMediaSource.MediaSource.LOCAL_MEDIA_LIB;
        }
    }

    @Override
    public void onStateChanged(final boolean downloaded, final boolean connected) {
        // The phone folder's scan (not downloaded) gives the local list no head row; the grid
        // counts one at position 0, as on the camera tab.
        List<MediaModel> local = mediaManager.getAllMedia();
        // The checks keep a second head row out when the callback repeats: an empty list gets
        // none, and a list already starting with a head is left alone. For example, [a, b] becomes
        // [head, a, b].
        if (!downloaded && !local.isEmpty() && !local.get(0).isHeadView()) {
            MediaModel head = new MediaModel();
            head.setHeadView(true);
            local.add(0, head);
        }
        // UI changes run on the album handler, while notifyTabChanged below runs on the calling
        // thread.
        AlbumHandlerFactory.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Loading state changes only when the finished list matches the source on show: a
                // downloaded update for the camera tab, a non-downloaded one for the local tab.
                if (downloaded && CurrentMediaSource.isCamera()) {
                    activity.updateSelectText();
                    activity.getPhotoFragment().setLoading(hasItemsInTab(true));
                } else if (!downloaded && !CurrentMediaSource.isCamera()) {
                    activity.updateSelectText();
                    activity.getVideoFragmentView().setLoading(hasItemsInTab(false));
                }
                // The placeholder is cleared for the list that finished, whichever tab is showing.
                if (downloaded) {
                    activity.getPhotoFragment().setPlaceholder(false);
                } else {
                    activity.getVideoFragmentView().setPlaceholder(false);
                }
            }
        });

        notifyTabChanged();
    }

    /**
     * Load local file.
     *
     * @param path the path
     */
    public void loadLocalFile(String path) {
        // The placeholder set for an existing path is cleared by onStateChanged when a
        // non-downloaded update arrives. A missing path clears it at once and shows the loading
        // state.
        File fp = new File(path);
        if (fp.exists()) {
            activity.getVideoFragmentView().setPlaceholder(true);
            mediaManager.deleteAlbum(fp.getAbsolutePath());
        } else {
            activity.getVideoFragmentView().setPlaceholder(false);
            activity.getVideoFragmentView().setLoading(true);
            activity.updateSelectText();
        }
    }

    /**
     * Refresh camera media.
     */
    public void refreshCameraMedia() {
        // This placeholder is cleared in onStateChanged once a downloaded update arrives.
        activity.getPhotoFragment().setPlaceholder(true);

        mediaManager.clearLibrary();
    }

    /**
     * Resume media loading.
     */
    public void resumeMediaLoading() {
        // Both this and pauseMediaLoading release the collection; this one clears it first, while
        // pauseMediaLoading refreshes the library instead.
        mediaManager.clearCollection();
        mediaManager.releaseCollection();
    }

    /**
     * Pause media loading.
     */
    public void pauseMediaLoading() {
        mediaManager.refreshLibrary();
        mediaManager.releaseCollection();
    }

    /**
     * Notify tab changed.
     */
    public void notifyTabChanged() {
        // Only the current source's list is refreshed; the other tab is left as it is.
        if (CurrentMediaSource.isCamera()) {
            activity.getPhotoFragment().refreshList();
        } else {
            activity.getVideoFragmentView().refreshList();
        }
    }

    /**
     * Sync current tab.
     */
    public void syncCurrentTab() {
        // The photo fragment means camera, and any other selected fragment means local media;
        // nothing changes while the activity or its fragment list is null.
        if (activity != null && activity.getFragments() != null) {
            int position = activity.getTabLayout().getSelectedTabPosition();
            if (activity.getPhotoFragment() == activity.getFragments().get(position)) {
                CurrentMediaSource.current = CurrentMediaSource.MediaSource.CAMERA;
            } else {
                CurrentMediaSource.current = CurrentMediaSource.MediaSource.LOCAL_MEDIA_LIB;
            }
        }
    }

    /**
     * Switch load media.
     */
    public void switchLoadMedia() {
        if (CurrentMediaSource.isCamera()) {//如果当前显示的是相机相册
            if (KernelState.isHandshakeFinished() && !mediaManager.isLibraryLoaded()) {//表示当前已经连接上，相机相册数据没有加载
                refreshCameraMedia();//刷新相机相册数据
                // Loading is set to false while the refresh is pending; onStateChanged sets it
                // again from hasItemsInTab when camera data arrives.
                activity.getPhotoFragment().setLoading(false);
            } else {
                if (!KernelState.isHandshakeFinished() && mediaManager.isLibraryLoaded()) {
                    // The handshake is lost but camera data is still loaded, so pauseMediaLoading
                    // runs before the list is redrawn.
                    pauseMediaLoading();
                    activity.getPhotoFragment().refreshList();
                    activity.getPhotoFragment().setLoading(hasItemsInTab(true));
                    activity.updateSelectText();
                } else {
                    // Otherwise the loaded camera data is redisplayed and the placeholder cleared.
                    activity.getPhotoFragment().refreshList();
                    activity.getPhotoFragment().setLoading(hasItemsInTab(true));
                    activity.updateSelectText();
                    activity.getPhotoFragment().setPlaceholder(false);
                }
            }
        } else {
            // The local tab loads from the phone media path until the collection is loaded; after
            // that it only redisplays.
            if (!mediaManager.isCollectionLoaded()) {
                loadLocalFile(PathUtils.getLocalMediaPath());
            } else {
                activity.getVideoFragmentView().refreshList();
                activity.getVideoFragmentView().setLoading(hasItemsInTab(false));
                LogUtils.log("X9MediaPresenter", "switchLoadMedia: 3");
                activity.updateSelectText();
            }
        }
    }

    /**
     * Has media items boolean.
     *
     * @return the boolean
     */
    public boolean hasMediaItems() {
        // Same result as hasItemsInTab(CurrentMediaSource.isCamera()).
        return CurrentMediaSource.isCamera() ? activity.getPhotoFragment().hasItems() : activity.getVideoFragmentView().hasItems();
    }

    /**
     * Has items in tab boolean.
     *
     * @param camera the camera
     * @return the boolean
     */
    public boolean hasItemsInTab(boolean camera) {
        return camera ? activity.getPhotoFragment().hasItems() : activity.getVideoFragmentView().hasItems();
    }

    /**
     * Sets edit mode.
     *
     * @param mode the mode
     */
    public void setEditMode(boolean mode) {
        // Edit mode, selection count and check state go only to the current source's view; the
        // other tab's view is not touched.
        if (CurrentMediaSource.isCamera()) {
            if (mode) {
                activity.getPhotoFragment().enterEditMode();
            } else {
                activity.getPhotoFragment().exitEditMode();
            }
        } else {
            if (mode) {
                activity.getVideoFragmentView().enterEditMode();
            } else {
                activity.getVideoFragmentView().exitEditMode();
            }
        }
    }

    /**
     * Sets selected count.
     *
     * @param count the count
     */
    public void setSelectedCount(int count) {
        if (CurrentMediaSource.isCamera()) {
            activity.getPhotoFragment().setSelectedCount(count);
        } else {
            activity.getVideoFragmentView().setSelectedCount(count);
        }
    }

    /**
     * Update check state.
     *
     * @param selected the selected
     * @param checked  the checked
     */
    public void updateCheckState(boolean selected, boolean checked) {
        if (CurrentMediaSource.isCamera()) {
            activity.getPhotoFragment().updateCheckState(selected, checked);
        } else {
            activity.getVideoFragmentView().updateCheckState(selected, checked);
        }
    }

    /**
     * Reset camera view.
     */
    public void resetCameraView() {
        // Runs pauseMediaLoading, shows loading, redraws the camera list and select text, hides
        // the top bar, then resets the photo fragment.
        pauseMediaLoading();
        activity.getPhotoFragment().setLoading(true);
        activity.getPhotoFragment().refreshList();
        activity.updateSelectText();
        activity.getTopBarLayout().setVisibility(View.GONE);
        activity.getPhotoFragment().reset();
    }
}
