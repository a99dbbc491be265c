/*
 * Drives the full-screen pager of the media detail screen over a list from the shared media
 * manager: library videos for the camera source, local video media otherwise. The pager adapter
 * builds pages through instantiateItem. updateItem redraws the name, download bars and play button
 * for the current position, and the download callbacks compare against that position. A camera
 * delete is sent to the device, and the page is removed only when dataCallback gets the reply; a
 * local delete happens at once. release detaches downloadListener from the download manager.
 */
package com.briritor.x9.presenter;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.imagepipeline.image.ImageInfo;
import com.briritor.album.adapter.DetailPagerAdapter;
import com.briritor.album.adapter.DetailViewHolder;
import com.briritor.album.callback.PagerItemFactory;
import com.briritor.album.download.manager.OriginalDownloadManager;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.listener.DownloadCallback;
import com.briritor.album.media.CurrentMediaSource;
import com.briritor.album.media.ImageLoadListener;
import com.briritor.album.media.MediaManager;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.callback.PersonalListener;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.utils.FileUtils;
import com.briritor.kernel.utils.ImageLoader;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.x9.R;
import com.briritor.x9.media.MediaInfo;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.command.CommandFactory;
import com.briritor.x9.ui.activity.X9FimiPlayerActivity;
import com.briritor.x9.ui.activity.X9MediaDetailActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.relex.photodraweeview.OnPhotoTapListener;

/**
 * The type Media detail presenter.
 *
 * @param <T> the type parameter
 */
public class MediaDetailPresenter<T extends X9MediaDetailActivity> implements PagerItemFactory, OnPhotoTapListener {
    /**
     * The Screen width.
     */
    private int screenWidth, /**
     * The Screen height.
     */
    screenHeight;
    /**
     * The Activity ref.
     */
    private WeakReference<T> activityRef;

    /**
     * The Activity.
     */
    private X9MediaDetailActivity activity;
    /**
     * The View pager.
     */
    private ViewPager viewPager;
    /**
     * The Container.
     */
    private ViewGroup container;
    /**
     * The Media list.
     */
    private CopyOnWriteArrayList<? extends MediaModel> mediaList;
    /**
     * The Current position.
     */
    private int currentPosition;

    /**
     * The File prefix.
     */
    protected String filePrefix = "file://";
    /**
     * The Media manager.
     */
    private MediaManager<MediaModel> mediaManager = MediaManager.getInstance();

    /**
     * The Data callback.
     */
    private PersonalListener dataCallback = new PersonalListener() {
        // Reply to the delete frame sent by deleteItemAt for camera media. It acts on the item at
        // currentPosition when the reply arrives; frameType, frameCmd and msg are not inspected.
        @Override
        public void onPersonalDataCallBack(final int frameType, final int frameCmd, final SdkMessage msg) {
            LogUtils.log("media", "onPersonalDataCallBack: ");
            // replies arrive on the kernel's worker thread; the pager changes on the main thread
            if (Looper.myLooper() != Looper.getMainLooper()) {
                viewPager.post(() -> onPersonalDataCallBack(frameType, frameCmd, msg));
                return;
            }
            if (currentPosition < mediaList.size()) {
                MediaModel mediaModel = mediaList.get(currentPosition);
                final DetailPagerAdapter adapter = (DetailPagerAdapter) viewPager.getAdapter();
                // The size checks below are made after the adapter removal, and they pick the next
                // page from what is left.
                adapter.removeItem(currentPosition);
                // Other screens learn of the removed model through a local broadcast before the
                // pager is redrawn.
                sendDeleteBroadcast(mediaModel);
                // The last item is gone, so the screen closes, the download listener field is
                // dropped and the download manager's callback is cleared.
                if (mediaList.size() == 0) {
                    activity.finish();
                    release();
                } else {
                    // The same index now shows the following item; if the removed item was the
                    // last, the pager steps back one. For example, with 5 items, removing index 4
                    // leaves 4 items, so updateItem(3) runs.
                    if (currentPosition < mediaList.size()) {
                        updateItem(currentPosition);
                    } else {
                        updateItem(currentPosition - 1);
                    }
                }
            } else {
                // currentPosition is already past the end, so nothing is removed and the screen
                // closes and detaches from downloads.
                activity.finish();
                release();
            }
        }


        // Timeouts are only logged: the page stays and no retry is sent.
        @Override
        public void onPersonalSendTimeOut(int frameType, int frameCmd, BusEvent sendTimeOutEvent) {
            LogUtils.log("media", "onPersonalSendTimeOut: ");
        }
    };
    /**
     * The Download listener.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {
        // Progress is written to the model and shown only for camera media and only for the item
        // on screen; progress of other items is not stored here.
        @Override
        public void onProgress(MediaModel media, int progress) {
            // 先是当前的一个任务刷新UI
            if (CurrentMediaSource.isCamera()) {
                if (isCurrentModel(media)) {
                    media.setProgress(progress);
                    // The download bar shows only while the top bar is visible; with the bars
                    // hidden, both bottom layouts are hidden too.
                    if (activity.isTopBarVisible()) {
                        activity.getBottomBarLayout().setVisibility(View.GONE);
                        activity.getMediaDownloadLayout().setVisibility(View.VISIBLE);
                    } else {
                        activity.getBottomBarLayout().setVisibility(View.GONE);
                        activity.getMediaDownloadLayout().setVisibility(View.GONE);
                    }
                    // While progress arrives, the start button offers cancel; onFailure and onStop
                    // set it back to start.
                    activity.getStartButton().setText(R.string.media_detail_cancle);
                    activity.getPercentText().setText(media.getProgress() + "%");
                    activity.getProgressView().setCurrentCount(media.getProgress());
                }
            }
        }

        @Override
        public void onSuccess(MediaModel media) {
            LogUtils.log("download", "onSuccess: name:" + media.getName());
            // The completed model is broadcast to local receivers before the on-screen check, so
            // every finished download is announced, not only the one shown.
            Intent intent = new Intent();
            intent.setAction("UPDATELOCALITEMRECEIVER");
            intent.putExtra("UPDATELOCALITEM", media.clone());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            if (CurrentMediaSource.isCamera()) {
                if (isCurrentModel(media)) {
                    LogUtils.log("download", "onSuccess2: ");
                    // Once the shown item finishes, its progress resets to 0 and the normal bottom
                    // bar replaces both download layouts.
                    media.setProgress(0);
                    MediaDetailPresenter.this.activity.getMediaDownloadLayout().setVisibility(View.GONE);
                    MediaDetailPresenter.this.activity.getBottomBarLayout().setVisibility(View.VISIBLE);
                    MediaDetailPresenter.this.activity.getDownloadLayout().setVisibility(View.GONE);
                }
            }
        }

        // A failure only relabels the button of the shown item; the progress view keeps its last
        // count until the next updateItem.
        @Override
        public void onFailure(MediaModel media) {
            LogUtils.log("download", "onFailure: name:" + media.getName());
            if (CurrentMediaSource.isCamera()) {
                if (isCurrentModel(media)) {
                    MediaDetailPresenter.this.activity.getStartButton().setText(R.string.media_detail_start);
                }
            }
        }

        // A stop likewise only relabels the button for the shown item.
        @Override
        public void onStop(MediaModel media) {
            LogUtils.log("download", "onStop: name:" + media.getName());
            if (CurrentMediaSource.isCamera()) {
                if (isCurrentModel(media)) {
                    MediaDetailPresenter.this.activity.getStartButton().setText(R.string.media_detail_start);
                }
            }
        }
    };

    /**
     * Instantiates a new Media detail presenter.
     *
     * @param activity the activity
     * @param pager    the pager
     */
    public MediaDetailPresenter(T activity, ViewPager pager) {
        activityRef = new WeakReference<>(activity);
        this.activity = activityRef.get();
        // Screen size is read once here and used as the decode size for every page image in
        // loadImage.
        screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        viewPager = pager;
        // The list has to be chosen before any page is built, since instantiateItem and updateItem
        // index into it.
        initMediaList();
        // Registers downloadListener with the download manager; release sets that callback back to
        // null.
        OriginalDownloadManager.getInstance().setCallback(downloadListener);
    }

    /**
     * Init media list.
     */
    private void initMediaList() {
        // Camera source shows the library videos; any other source shows local video media.
        if (CurrentMediaSource.isCamera()) {
            mediaList = mediaManager.getLibraryVideos();
        } else {
            mediaList = mediaManager.getVideoMedia();
        }
    }

    /**
     * Builds one pager page: it inflates the item layout, starts the image load, adds the view to
     * the container and returns that view.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MediaModel m = mediaList.get(position);
        View itemView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.album_adapter_detail_item, container, false);
        DetailViewHolder holder = new DetailViewHolder(itemView);
        // Each new page overwrites the container's tag, so the tag holds the holder of the most
        // recently built page.
        container.setTag(holder);
        this.container = container;
        loadImage(holder, position, m);
        container.addView(itemView);
        return itemView;
    }

    /**
     * Update item.
     *
     * @param position the position
     */
    public void updateItem(int position) {
        // position becomes current before anything else, because isCurrentModel and the download
        // callbacks compare against it.
        this.currentPosition = position;
        LogUtils.log("tomk", "updateItem: mCurrentPosition:" + this.currentPosition);
        final MediaModel m = mediaList.get(position);
        activity.getPhotoNameText().setText(m.getName());
        // For camera media, an item whose original is downloaded shows just the bottom bar. An
        // item not yet downloaded shows the download layout, with the progress bar in place of the
        // bottom bar while it downloads. Every bar stays hidden while the top bar is hidden.
        if (CurrentMediaSource.isCamera()) {
            if (m.isDownLoadOriginalFile()) {
                activity.getMediaDownloadLayout().setVisibility(View.GONE);
                activity.getDownloadLayout().setVisibility(View.GONE);
                if (activity.isTopBarVisible()) {
                    activity.getBottomBarLayout().setVisibility(View.VISIBLE);
                } else {
                    activity.getBottomBarLayout().setVisibility(View.GONE);
                }
            } else {
                if (activity.isTopBarVisible()) {
                    activity.getDownloadLayout().setVisibility(View.VISIBLE);
                    activity.getFileNameText().setText(m.getName());
                    if (m.isDownloading()) {
                        activity.getBottomBarLayout().setVisibility(View.GONE);
                        activity.getMediaDownloadLayout().setVisibility(View.VISIBLE);
                        activity.getPercentText().setText(m.getProgress() + "%");
                        activity.getStartButton().setText(R.string.media_detail_cancle);
                    } else {
                        activity.getBottomBarLayout().setVisibility(View.VISIBLE);
                        activity.getMediaDownloadLayout().setVisibility(View.GONE);
                    }
                } else {
                    activity.getBottomBarLayout().setVisibility(View.GONE);
                    activity.getMediaDownloadLayout().setVisibility(View.GONE);
                }
            }
            // The progress view is refreshed for every camera item, so a stopped task keeps its
            // partial count and shows start.
            updateProgressView(m);
        } else {
            // Local media get no download layouts; only the bottom bar follows the top bar.
            activity.getDownloadLayout().setVisibility(View.GONE);
            activity.getMediaDownloadLayout().setVisibility(View.GONE);
            if (activity.isTopBarVisible()) {
                activity.getBottomBarLayout().setVisibility(View.VISIBLE);
            } else {
                activity.getBottomBarLayout().setVisibility(View.GONE);
            }
        }
        // The full-screen play button appears only for videos.
        if (m.isVideo()) {
            activity.getPlayMaxButton().setVisibility(View.VISIBLE);
        } else {
            activity.getPlayMaxButton().setVisibility(View.GONE);
        }
    }

    /**
     * On page selected.
     *
     * @param position the position
     */
    public void onPageSelected(int position) {
    }

    /**
     * Update progress view.
     *
     * @param media the media
     */
    private void updateProgressView(MediaModel media) {
        // The count is always copied; the button is set to start only for a stopped task, and
        // other states keep the label last set.
        activity.getProgressView().setCurrentCount(media.getProgress());
        if (media.isStop()) {
            activity.getStartButton().setText(R.string.media_detail_start);
        }
    }

    /**
     * Load image.
     *
     * @param holder   the holder
     * @param position the position
     * @param model    the model
     */
    private void loadImage(final DetailViewHolder holder, int position, MediaModel model) {
        String smallUrl;
        String path = model.getFileLocalPath();
        File file = new File(path);
        if (file.exists()) {
            smallUrl = filePrefix + path;
        } else {
            if (model.isVideo()) {
                smallUrl = model.getThumFileUrl();
            } else {
                smallUrl = model.getFileUrl();
            }
        }
        // The spinner stays until the image either arrives or fails; both callbacks below hide it.
        holder.progressView.setVisibility(View.VISIBLE);
        // Tapping a photo toggles the bars through onPhotoTap.
        holder.photoView.setOnPhotoTapListener(this);
        ImageLoader.load(holder.photoView, smallUrl, screenWidth, screenHeight, new ImageLoadListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                // Forwards to onFinalImage with the info cast to the pipeline's ImageInfo; the
                // spinner and size work is done there.
                onFinalImage(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                holder.progressView.setVisibility(View.GONE);
            }

            @Override
            public void onFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImage(id, imageInfo, anim);
                holder.progressView.setVisibility(View.GONE);
                // Gives the photo view the decoded image's own width and height.
                holder.photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
    }


    /**
     * Delete item at.
     *
     * @param mediaPosition the media position
     */
    public void deleteItemAt(int mediaPosition) {
        // For camera media this only asks the device to delete the item, and the page comes off
        // later in dataCallback. Local media are removed at once.
        if (CurrentMediaSource.isCamera()) {
            MediaModel mediaModel = mediaList.get(mediaPosition);
            // The frame carries just the file name, and its reply goes to dataCallback.
            CommandFactory cFactory = new CommandFactory(dataCallback);
            postEvent(cFactory.buildStringFrame(mediaModel.getName()));
        } else {
            // A position past the end closes the screen instead of indexing out of range.
            if (mediaPosition < mediaList.size()) {
                MediaModel mediaModel = mediaList.get(mediaPosition);
                final DetailPagerAdapter adapter = (DetailPagerAdapter) viewPager.getAdapter();
                adapter.removeItem(mediaPosition);
                // The file is deleted from storage after the page is dropped. Two broadcasts
                // follow: a general one, and one sent only while a device handshake is finished.
                FileUtils.deleteFile(mediaModel.getFileLocalPath());
                sendDeleteBroadcast(mediaModel);
                notifyLocalFileDeleted(mediaModel);
                if (mediaList.size() == 0) {
                    activity.finish();
                    release();
                } else {
                    // The next page is chosen by the same rule as in dataCallback, from
                    // currentPosition rather than mediaPosition.
                    if (currentPosition < mediaList.size()) {
                        updateItem(currentPosition);
                    } else {
                        updateItem(currentPosition - 1);
                    }
                }
            } else {
                activity.finish();
                release();
            }
        }
    }

    /**
     * Post event.
     *
     * @param frame the frame
     */
    public void postEvent(BusEvent frame) {
        SessionManager.getInstance().sendPacket(frame);
    }

    /**
     * Send delete broadcast.
     *
     * @param media the media
     */
    private void sendDeleteBroadcast(MediaModel media) {
        // Receivers of "deleteItemAction" get the model under "deleteItem"; MediaModel has to be
        // Serializable for putSerializable to compile.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("deleteItem", media);
        intent.putExtras(bundle);
        intent.setAction("deleteItemAction");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Notify local file deleted.
     *
     * @param mediaModel the media model
     */
    public void notifyLocalFileDeleted(MediaModel mediaModel) {
        // Sent only while the device handshake is finished; the model goes as a one-item list
        // under the extra key.
        if (KernelState.isHandshakeFinished()) {
            Intent intent = new Intent();
            List<MediaModel> list = new ArrayList<>();
            list.add(mediaModel);
            intent.setAction("LOCALFILEDELETEEIVER");
            intent.putExtra("LOCLAFILEDELETEITEM", (Serializable) list);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Toggle download.
     *
     * @param pos the pos
     */
    public void toggleDownload(int pos) {
        // Acts as a start, cancel and resume switch. An idle model starts downloading. A running
        // download is marked stopped and its task is stopped. A stopped model is downloaded again,
        // with cancel shown.
        MediaModel m = mediaList.get(pos);
        if (!m.isDownloading() && !m.isStop()) {
            LogUtils.log("download", "downloadFile1: ");
            OriginalDownloadManager.getInstance().download(m);
        } else {
            if (m.isDownloading()) {
                LogUtils.log("download", "downloadFile2: ");
                // With isStop set, the updateItem call below reaches updateProgressView, which
                // labels the button start for camera media.
                m.setStop(true);
                m.setDownloading(false);
                m.stopTask();
            } else if (m.isStop()) {
                //再次需要初始化下载的Task
                LogUtils.log("download", "downloadFile3: ");
                activity.getStartButton().setText(R.string.media_detail_cancle);
                OriginalDownloadManager.getInstance().download(m);
            } else if (m.isDownloadFail()) {
                LogUtils.log("download", "downloadFile3: ");
                activity.getStartButton().setText(R.string.media_detail_cancle);
                OriginalDownloadManager.getInstance().download(m);
            }
        }
        // Redraws the bars for pos, which also makes pos the current position.
        updateItem(pos);
    }


    @Override
    public void onPhotoTap(View view, float x, float y) {
        // A tap toggles the bars by whether the top bar image is shown. When the bars come back,
        // updateItem redraws the bottom and download layouts, since those depend on top-bar
        // visibility.
        if (activity.getTopBarImage().isShown()) {
            activity.setBarsVisible(false);
        } else {
            activity.setBarsVisible(true);
            updateItem(currentPosition);
        }
    }

    /**
     * Update title.
     *
     * @param pos the pos
     */
    public void updateTitle(int pos) {
        // Positions at or past the end of the list leave the title unchanged.
        if (pos < mediaList.size()) {
            activity.getPhotoNameText().setText(mediaList.get(pos).getName());
        }
    }

    /**
     * Is current model boolean.
     *
     * @param model the model
     * @return the boolean
     */
    private boolean isCurrentModel(MediaModel model) {
        LogUtils.log("tomk", "isCurrentModel: modelNoList:" + mediaList.size() + ",position:" + currentPosition);
        // The check returns false when currentPosition has fallen past the end after deletions.
        if (currentPosition >= mediaList.size()) {
            return false;
        } else {
            MediaModel m = mediaList.get(currentPosition);
            // Matches by file URL, not by object identity, so any model with the same URL counts
            // as the one on screen.
            return m.getFileUrl().equals(model.getFileUrl());
        }
    }

    /**
     * Release.
     */
    public void release() {
        // After this call, download progress no longer reaches this screen.
        OriginalDownloadManager.getInstance().setCallback(null);
        if (downloadListener != null) {
            downloadListener = null;
        }
    }

    /**
     * Show media list.
     */
    public void showMediaList() {
        // Hides the share fragment and allows state loss, so the commit works even after the
        // activity has saved its state. It then restores the top bar and back button and redraws
        // the current item.
        activity.getShareFragmentManager().beginTransaction().hide(activity.getShareFragment()).commitAllowingStateLoss();
        activity.getTopBarImage().setVisibility(View.VISIBLE);
        activity.getBackButton().setVisibility(View.VISIBLE);
        updateItem(currentPosition);
    }

    /**
     * Gets current position.
     *
     * @return the current position
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setStartPosition(int position) {
        // Unlike updateItem, this changes no UI.
        currentPosition = position;
    }

    /**
     * Notify adapter and finish.
     */
    public void notifyAdapterAndFinish() {
        // Acts only for camera media; for local media the screen stays open.
        if (CurrentMediaSource.isCamera()) {
            activity.getAdapter().notifyDataSetChanged();
            activity.finish();
        }
    }

    /**
     * Gets current name.
     *
     * @return the current name
     */
    public String getCurrentPath() {
        if (mediaList != null && mediaList.size() > 0) {
            return CurrentMediaSource.isCamera() ? mediaList.get(currentPosition).getFileUrl() : filePrefix + mediaList.get(currentPosition).getFileLocalPath();
        } else {
            return null;
        }
    }

    /**
     * Start player.
     */
    public void startPlayer() {
        // Opens the player with the current item's title, a path chosen as in getCurrentPath, and
        // its duration. A non-null list is the only check, so currentPosition has to be a valid
        // index.
        if (mediaList != null) {
            MediaInfo info = new MediaInfo();
            Intent mIntent = new Intent(activity, X9FimiPlayerActivity.class);
            info.setTitle(mediaList.get(currentPosition).getName());
            if (CurrentMediaSource.isCamera()) {
                info.setPath(mediaList.get(currentPosition).getFileUrl());
            } else {
                info.setPath(filePrefix + mediaList.get(currentPosition).getFileLocalPath());
            }
            info.setDuration(mediaList.get(currentPosition).getVideoDuration());
            mIntent.putExtra("FmMediaPlayer_FmMediaInfo", info);
            activity.startActivity(mIntent);
        }
    }
}
