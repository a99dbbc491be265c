/*
 * Drives a camera media grid that binds header, date-category and media rows, loads thumbnails
 * only for rows visible during slow scrolling, and tracks multi-selection in edit mode. It also
 * reflects original-file download progress and local file deletions. Scroll events and download
 * callbacks are not applied directly; they send messages or runnables to scrollHandler and
 * refreshHandler, whose callback is this class's handleMessage. Selection and grid state
 * (mediaList, groupMap, selectedList, editMode, fastScrolling) are shared with BaseMediaPresenter.
 * onResume and onPause work as a pair: onPause removes the delete receiver, and onResume
 * re-registers it and hooks the download callback.
 */
package com.briritor.x9.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.briritor.album.callback.MediaViewListener;
import com.briritor.album.download.manager.OriginalDownloadManager;
import com.briritor.album.download.manager.ThumbnailDownloadManager;
import com.briritor.album.handler.AlbumHandlerFactory;
import com.briritor.album.listener.DownloadCallback;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.MediaManager;
import com.briritor.album.widget.DownloadStateView;
import com.briritor.kernel.utils.ImageLoader;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.x9.R;
import com.briritor.x9.adapter.HeadViewHolder;
import com.briritor.x9.adapter.MediaGridAdapter;
import com.briritor.x9.adapter.MediaItemHolder;
import com.briritor.x9.adapter.PanelViewHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public   class X9CameraFragmentPrensenter<T extends MediaModel> extends BaseMediaPresenter<T> implements Handler.Callback {

    /**
     * Queues thumbnail downloads for visible items and reports each finished one to thumbCallback.
     */
    private ThumbnailDownloadManager thumbLoader;
    private Handler scrollHandler;
    private Handler refreshHandler;
    /**
     * Largest absolute vertical scroll step, in pixels, still treated as slow scrolling; larger
     * steps pause thumbnail loading.
     */
    private int scrollThreshold = 2;
    private DownloadCallback thumbCallback = new DownloadCallback() {
        @Override
        public void onProgress(MediaModel model, int progress) {
        }

        @Override
        public void onSuccess(MediaModel model) {
            // The row index is looked up in mediaList at completion time, so it is -1 if the item
            // is no longer there. The row refresh itself runs later in handleMessage case 2.
            Message message = new Message();
            message.what = 2;
            message.arg1 = mediaList.indexOf(model);
            Log.i("istep", ".......download.......onSuccess..." + message.arg1 + " " + model.getThumFileUrl());
            refreshHandler.sendMessage(message);
        }

        @Override
        public void onFailure(MediaModel model) {
        }

        @Override
        public void onStop(MediaModel model) {

        }
    };
    private DownloadCallback downloadListener = new DownloadCallback() {
        @Override
        public void onProgress(MediaModel model, int progress) {
            // A non-null payload asks RecyclerView for a partial rebind of the row rather than a
            // full one. While showProgress is false the model still records progress, but no row
            // refresh is requested.
            model.setProgress(progress);
            if (showProgress) {
                adapter.notifyItemChanged(model.getItemPosition(), Integer.valueOf(0));
            }
        }

        @Override
        public void onSuccess(MediaModel model) {
            LogUtils.log("download", "onSuccess1: name:" + model.getName());
            // Progress is cleared before the row refresh so the rebind reads 0 for the finished
            // item; the broadcast and onFileDownloaded follow.
            model.setProgress(0);
            adapter.notifyItemChanged(model.getItemPosition());
            Intent intent = new Intent();
            intent.setAction("UPDATELOCALITEMRECEIVER");
            intent.putExtra("UPDATELOCALITEM", model.clone());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            onFileDownloaded(model.getFileLocalPath());
        }

        @Override
        public void onFailure(MediaModel model) {
            LogUtils.log("download", "onFailure1: name:" + model.getName());
            adapter.notifyItemChanged(model.getItemPosition());
        }

        @Override
        public void onStop(MediaModel model) {
            LogUtils.log("download", "onStop1: name:" + model.getName());
            adapter.notifyItemChanged(model.getItemPosition());
        }

    };

    public X9CameraFragmentPrensenter(RecyclerView recyclerView, MediaGridAdapter adapter, MediaViewListener listener, Context context) {
        super(recyclerView, adapter,listener,  context, true);
        // Both handlers call back into handleMessage. They must exist before setupListeners runs,
        // because its scroll listener sends to scrollHandler.
        scrollHandler = AlbumHandlerFactory.getInstance().createScrollHandler(this);
        refreshHandler = AlbumHandlerFactory.getInstance().createRefreshHandler(this);
        setupListeners();
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Without a GridLayoutManager this field keeps whatever the base class left in it, and the
        // thumbnail pass in handleMessage is skipped when that is null.
        if (lm instanceof GridLayoutManager) {
            this.gridLayoutManager = (GridLayoutManager) lm;
        }
        thumbLoader = new ThumbnailDownloadManager(thumbCallback);
        // The constructor registers the delete receiver itself, so the first onResume finds the
        // field non-null and does not register a second one.
        registerFileDeleteReceiver();

    }

    private void setupListeners() {
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Recycled media rows hide the duration and selection icon, so a reused holder
                // shows neither until bindMediaItem sets them again.
                if (holder instanceof MediaItemHolder) {
                    MediaItemHolder mediaItemHolder =
                            (MediaItemHolder) holder;
                    mediaItemHolder.durationText.setVisibility(View.GONE);
                    mediaItemHolder.selectedIcon.setVisibility(View.GONE);
                }
            }
        });
        //增加滚动监听，滚动时刷新图片
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Any state change, including the scroll stopping, counts as slow and requests a
                // thumbnail pass.
                super.onScrollStateChanged(recyclerView, newState);
                fastScrolling = false;
                scrollHandler.sendEmptyMessage(1);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int abs = Math.abs(dy);
                // Every scroll event also sends message 1. With the threshold of 2, a dy of -2
                // stays slow, while a dy of 5 marks fast scrolling and makes handleMessage cancel
                // loading.
                if (abs <= scrollThreshold) {
                    fastScrolling = false;
                    scrollHandler.sendEmptyMessage(1);
                } else {
                    fastScrolling = true;
                    scrollHandler.sendEmptyMessage(1);
                }
            }
        });
    }


    @Override
    public boolean handleMessage(Message msg) {

        try {
            switch (msg.what) {
                // 下载可见项的缩略图
                case 1:
                    if (gridLayoutManager == null) {
                        break;
                    }
                    int firstCompletelyVisibleItemPosition =
                            gridLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition =
                            gridLayoutManager.findLastVisibleItemPosition();
                    // A value of -1 means no row is laid out yet, so there is nothing to load.
                    if (firstCompletelyVisibleItemPosition == -1) {
                        break;
                    }
                    if (!fastScrolling) {
                        // The range includes both ends. Category rows, items whose thumbnail is
                        // already downloaded and items without a file URL are not queued.
                        for (int i = firstCompletelyVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                            T m = getItem(i);
                            if (m != null && !m.isCategory()) {
                                if (!m.isDownLoadThum()&&m.getFileUrl() != null) {
                                    thumbLoader.addMedia(m);
                                }
                            }
                        }
                        if (thumbLoader.getSize() > 0) {
                            thumbLoader.start();
                        }

                    } else {
                        // While scrolling fast, queued downloads are dropped and pending passes
                        // removed. The next slow event or state change queues the visible rows
                        // again.
                        thumbLoader.reset();
                        scrollHandler.removeMessages(1);
                    }
                    break;
                // 缩略图下载完成后刷新对应项
                case 2:
                    this.adapter.notifyItemChanged(msg.arg1);
                    break;
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed. True is returned for every message, so
            // neither handler falls through to its own handleMessage.
            e.printStackTrace();
        }

        return true;
    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Negative positions are ignored. Any holder that is neither a header nor a media item is
        // cast to PanelViewHolder, so the adapter may only produce these three kinds.
        if (position >= 0) {
            if (holder instanceof HeadViewHolder) {
                bindHeader((HeadViewHolder) holder, position);
            } else if (holder instanceof MediaItemHolder) {
                bindMediaItem((MediaItemHolder) holder, position);
            } else {
                bindCategory((PanelViewHolder) holder, position);
            }
        }
    }

    private void bindHeader(final HeadViewHolder holder, int position) {
        holder.headText.setText(context.getString(R.string.album_head_title
                , "" + MediaManager.getInstance().getLibraryTime(), "" + MediaManager.getInstance().getLibrarySize()));
    }

    private void bindCategory(final PanelViewHolder holder, int position) {
        final T model = getItem(position);
        if (model != null) {
            // The category row shows its date and takes the selected or unselected colours from
            // the category model's own select flag.
            holder.descriptionText.setText(formatDate(getItem(position).getFormatDate()));
            if (model.isSelect()) {
                holder.selectAllButton.setTextColor(context.getResources().getColor(R.color.media_all_select));
                holder.selectAllButton.setBackgroundResource(R.drawable.x9_shape_btn_media_all_select);
            } else {
                holder.selectAllButton.setTextColor(context.getResources().getColor(R.color.media_all_no_select));
                holder.selectAllButton.setBackgroundResource(R.drawable.x9_shape_btn_media_select);
            }
        }
        // The listener is attached even when the model is null; toggleCategory then does nothing.
        holder.selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCategory(holder, position, model);
            }
        });

        if (editMode) {
            holder.selectAllButton.setVisibility(View.VISIBLE);
        } else {
            holder.selectAllButton.setVisibility(View.GONE);
        }
    }

    private void toggleCategory(final PanelViewHolder holder, final int position, final T model) {
        if (model != null) {
            // The category's format date is the key into groupMap, so a group list must exist for
            // every category date. A selected category clears its whole group; otherwise the whole
            // group is selected.
            String key = model.getFormatDate();
            CopyOnWriteArrayList<T> list = groupMap.get(key);
            if (model.isSelect()) {
                selectGroup(list, false);
            } else {
                selectGroup(list, true);
            }

        }
    }

    private void selectGroup(CopyOnWriteArrayList<T> list, boolean select) {
        // Only items whose flag actually changes are added to or removed from selectedList, so
        // repeated toggles do not duplicate entries.
        for (T item : list) {
            if (select) {
                if (!item.isSelect()) {
                    item.setSelect(true);
                    addToSelected(item);
                }
            } else {
                if (item.isSelect()) {
                    item.setSelect(false);
                    removeFromSelected(item);
                }
            }
        }

        refreshSelection();
        updateCount(selectedList.size());
        // Select-all is set when the selection equals mediaList's size minus one entry per group
        // and one more. With 14 entries and 3 groups, that means 10 selected items.
        if(selectedList.size()==mediaList.size()-groupMap.size()-1){
            setSelectAll(true);
        }else{
            setSelectAll(false);
        }
    }


    private void bindMediaItem(final MediaItemHolder holder, final int position) {
        final T model = getItem(position);
        if (model != null) {
            // Storing the bound position on the model lets download callbacks and the state-view
            // click refresh this exact row through getItemPosition.
            model.setItemPosition(position);
            final String thumUrlPath = model.getThumLocalFilePath();
            // Rows whose local thumbnail path is empty get no binding here at all: no image, no
            // icons and no click listeners.
            if (!TextUtils.isEmpty(thumUrlPath)) {
                if (model.isVideo()) {
                    holder.photoView.setBackgroundResource(R.drawable.album_video_loading);
                } else {
                    holder.photoView.setBackgroundResource(R.drawable.album_photo_loading);
                }
                // The view's tag holds the path it last loaded, which skips reloads when it
                // already matches. The tag is set only once the thumbnail is marked downloaded, so
                // until then every bind loads the image again.
                if (!thumUrlPath.equals(holder.photoView.getTag())) {
                    if (model.isDownLoadThum()) {
                        holder.photoView.setTag(thumUrlPath);
                        ImageLoader.load(holder.photoView, urlPrefix + thumUrlPath, loadingRes, errorRes);
                    }else if(!thumUrlPath.equals(holder.photoView.getTag())){
                        LogUtils.log("X9CameraFragmentPrensen","doBodyTrans3: ");
                        ImageLoader.load(holder.photoView, urlPrefix + thumUrlPath, loadingRes, errorRes);
                    }
                }


                if (model.isVideo()) {
                    holder.videoFlagIcon.setVisibility(View.VISIBLE);
                    holder.durationText.setTag(thumUrlPath);
                    // The duration text becomes visible only when a duration string exists.
                    // Non-video rows use INVISIBLE, which keeps its layout space.
                    if (!TextUtils.isEmpty(model.getVideoDuration())) {
                        holder.durationText.setVisibility(View.VISIBLE);
                        holder.durationText.setText(model.getVideoDuration());
                    }
                } else {
                    holder.videoFlagIcon.setVisibility(View.GONE);
                    holder.durationText.setVisibility(View.INVISIBLE);
                }

                // In both modes the check mark follows only the model's select flag.
                if (editMode) {
                    if (model.isSelect()) {
                        setCheckVisibility(model, holder, View.VISIBLE);
                    } else {
                        setCheckVisibility(model, holder, View.GONE);
                    }
                } else {
                    if (model.isSelect()) {
                        setCheckVisibility(model, holder, View.VISIBLE);
                    } else {
                        setCheckVisibility(model, holder, View.GONE);
                    }
                }

                holder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(holder, v, position);
                    }
                });
                holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        onItemLongClick(holder, v, position);
                        return true;
                    }
                });
                // Download status is shown with downloading checked first, then paused, then
                // failed. A model in none of these states hides the state view.
                if (showDownloadState) {
                    setDownloadProgress(holder, model.getProgress());
                    if (model.isDownloading()) {
                        setDownloadState(holder, DownloadStateView.DownloadState.DOWNLOADING);
                        setDownloadStateVisible(holder, true);
                    } else if (model.isStop()) {
                        setDownloadState(holder, DownloadStateView.DownloadState.PAUSE);
                        setDownloadStateVisible(holder, true);
                    } else if (model.isDownloadFail()) {
                        setDownloadState(holder, DownloadStateView.DownloadState.DOWNLOAD_FAIL);
                        setDownloadStateVisible(holder, true);
                    } else {
                        setDownloadStateVisible(holder, false);
                    }


                    if (model.isDownLoadOriginalFile()) {
                        holder.downloadedIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadedIcon.setVisibility(View.GONE);
                    }

                    holder.downloadStateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the state view on a paused or failed item restarts its
                            // download. In any other state it marks the item stopped and stops its
                            // task, then refreshes the row.
                            if (model.isStop() || model.isDownloadFail()) {
                                 OriginalDownloadManager.getInstance().download(model);
                            } else {
                                model.setDownloading(false);
                                model.setStop(true);
                                model.stopTask();
                            }
                            adapter.notifyItemChanged(model.getItemPosition());
                        }
                    });
                }
            }
        }
    }

    private void onItemLongClick(MediaItemHolder holder, View v, final int position) {
        // A long press enters edit mode the first time, then selects or deselects the pressed item
        // and updates the selected count.
        if (!editMode) {
            editMode = true;
            enterEditMode();
        }
        toggleSelection(getItem(position), holder);
        updateCount(selectedList.size());
    }

    public void onItemClick(final MediaItemHolder holder, View v, final int position) {
        T model = getItem(position);
        if (editMode) {
            toggleSelection(model, holder);
            updateCount(selectedList.size());
        } else {
            // Outside edit mode the item is opened by its index in mediaList, looked up from the
            // model rather than taken from the adapter position.
            int index = mediaList.indexOf(model);
            openItem(index);
        }
    }


    //刷新可见范围内的分类项
    @Override
    public void onCategoryRefresh(boolean isRefresh) {
        // gridLayoutManager must be set before this runs. Only category rows in the visible range
        // are refreshed, and -1 means nothing is laid out.
        int firstCompletelyVisibleItemPosition =
                gridLayoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition =
                gridLayoutManager.findLastVisibleItemPosition();
        if (firstCompletelyVisibleItemPosition == -1) {
            return;
        }
        for (int j = firstCompletelyVisibleItemPosition; j <= lastVisibleItemPosition; j++) {
            T model1 = getItem(j);
            if (model1 != null&&model1.isCategory()) {
                adapter.notifyItemChanged(j);
            }
        }
    }

    public void registerFileDeleteReceiver() {
        // Creates a new receiver on each call and overwrites the field; onResume calls it only
        // after onPause has cleared that field.
        fileDeleteReceiver = new LocalFileDeleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOCALFILEDELETEEIVER");
        LocalBroadcastManager.getInstance(context).registerReceiver(fileDeleteReceiver, intentFilter);
    }

    private LocalFileDeleteReceiver fileDeleteReceiver;

    public   class LocalFileDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {


            if (mediaList != null && intent.getAction().equals("LOCALFILEDELETEEIVER")) {
                // Matching runs inside a runnable on scrollHandler, and each row refresh is posted
                // separately to refreshHandler.
                scrollHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The extra under "LOCLAFILEDELETEITEM" is read as a list of MediaModel.
                        // Each deleted entry is matched to the first grid item with the same name
                        // and local path, skipping category and header rows.
                        List<MediaModel> delList = (List<MediaModel>) intent.getSerializableExtra("LOCLAFILEDELETEITEM");
                        for (MediaModel model : delList) {
                            model.getFormatDate();
                            for (MediaModel mediaModel : mediaList) {
                                if(mediaModel.isCategory()||mediaModel.isHeadView()){
                                }else{
                                    if(mediaModel.getName().equals(model.getName())&&mediaModel.getFileLocalPath().equals(model.getFileLocalPath())){
                                        // Clearing the downloaded flag hides the downloaded icon
                                        // when the row rebinds with showDownloadState on.
                                        mediaModel.setDownLoadOriginalFile(false);
                                        refreshHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyItemChanged(mediaList.indexOf(mediaModel));
                                            }
                                        });
                                        // Only the first match for each deleted entry is updated.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onResume() {
        // Reattaches this screen's download callback to the shared manager on every resume, then
        // rebinds all rows.
        OriginalDownloadManager.getInstance().setCallback(downloadListener);
        if (fileDeleteReceiver == null) registerFileDeleteReceiver();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPause() {
        // Unregisters the receiver and clears the field so the next onResume registers a fresh
        // one.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(fileDeleteReceiver);
        fileDeleteReceiver = null;
    }


}
