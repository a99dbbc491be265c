/*
 * Drives a RecyclerView grid of local media that has a count header, date title rows and media
 * cells, using the model list, selection list, date groups, edit mode and fast-scroll flag
 * inherited from BaseMediaPresenter. Scroll events post message 1 to a work handler, which fills
 * in missing video durations for the visible cells and posts message 2 to a UI handler to rebind
 * each changed cell. Both handlers are created with this presenter passed in, and handleMessage
 * serves both codes. A local broadcast receiver is registered in the constructor and adds incoming
 * items to the adapter; release() must be called to unregister it.
 */
package com.briritor.gh2.presenter;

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
import android.view.View;

import com.briritor.album.callback.MediaViewListener;
import com.briritor.album.handler.AlbumHandlerFactory;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.MediaManager;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.HeaderViewHolder;
import com.briritor.gh2.adapter.MediaGridAdapter;
import com.briritor.gh2.adapter.MediaViewHolder;
import com.briritor.gh2.adapter.TitleViewHolder;
import com.briritor.kernel.utils.DateUtils;
import com.briritor.kernel.utils.VideoUtils;
import com.briritor.kernel.utils.ImageLoader;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;

public class Gh2LocalVideoFragmentPresenter<T extends MediaModel> extends BaseMediaPresenter<T> {
    private Handler handler;
    private Handler itemHandler;
    /**
     * Threshold for the vertical delta of one onScrolled call: dy of 80 counts as fast scrolling
     * and skips duration loading, while dy of 30 triggers a load.
     */
    private int scrollThreshold=50;
    private UpdateLocalItemReceiver localItemReceiver;
    /**
     * 普通视图
     */
    public Gh2LocalVideoFragmentPresenter(RecyclerView _recyclerView, MediaGridAdapter adapter, MediaViewListener _photoViewListener, Context _context) {
        super(_recyclerView, adapter, _photoViewListener, _context,false);
        // Duration lookups go through the work handler and cell refreshes through the UI handler.
        // Both are built with this presenter, whose handleMessage covers codes 1 and 2.
        handler = AlbumHandlerFactory.getInstance().getWorkHandler(this);
        itemHandler = AlbumHandlerFactory.getInstance().getUiHandler(this);
        addListeners();
        RecyclerView.LayoutManager layoutManager = _recyclerView.getLayoutManager();
        // When the manager is not a grid, gridLayoutManager is left unchanged; handleMessage then
        // skips loading while it is null, and bindViewHolder checks again later.
        if (layoutManager instanceof GridLayoutManager){
            gridLayoutManager = (GridLayoutManager)layoutManager;
        }
        // The receiver stays registered until release() runs.
        registerReceiver2();
    }

    /**
     * 普通视图 item 监听
     */
    private void addListeners() {
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder instanceof MediaViewHolder) {
                    MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
                    // Resets a reused cell so it shows neither the previous item's duration nor
                    // its selection mark; bindMediaHolder sets them again for the new item.
                    mediaViewHolder.dateText.setVisibility(View.INVISIBLE);
                    mediaViewHolder.selectedIcon.setVisibility(View.GONE);

                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Once scrolling stops, durations are loaded for whatever is now on
                        // screen.
                        fastScrolling = false;
                        handler.sendEmptyMessage(1);
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > scrollThreshold) {
                    // fast scroll: stop loading video durations.
                    fastScrolling = true;
                } else {
                    // slow scroll: load durations of the visible items.
                    fastScrolling = false;
                    handler.sendEmptyMessage(1);
                }
            }

        });

    }


    /**
     * Code 1 walks the visible range and computes missing durations; code 2 rebinds the cell at
     * arg1. Any exception is printed and swallowed, and true is returned for every message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    if (modelList.size() > 0 && gridLayoutManager != null) {
                        int first = gridLayoutManager.findFirstVisibleItemPosition();
                        int end = gridLayoutManager.findLastVisibleItemPosition();
                        // findFirstVisibleItemPosition returns -1 when nothing is visible, so the
                        // loop is skipped.
                        if (first != -1) {
                            for (int i = first; i <= end; i++) {
                                T mediaModel = getItem(i);
                                //非类别视图 并且视频持续时间没有计算出来.
                                if (mediaModel != null&&!mediaModel.isCategory()&&!mediaModel.isHeadView()&&TextUtils.isEmpty(mediaModel.getVideoDuration())) {
                                    int time = VideoUtils.getDuration(context, mediaModel.getFileLocalPath());
                                    // The formatted text is stored on the model before the refresh
                                    // is posted, so the rebind triggered by code 2 can show it in
                                    // bindMediaHolder.
                                    mediaModel.setVideoDuration(DateUtils.formatDuration(time));
                                    Message message = new Message();
                                    message.what = 2;
                                    // arg1 carries the adapter position that the UI handler passes
                                    // to notifyItemChanged.
                                    message.arg1 = i;
                                    itemHandler.sendMessage(message);
                                }
                                // stop as soon as a fast scroll starts
                                if (fastScrolling) {
                                    // Drops loads queued by earlier scroll callbacks and stops
                                    // this pass; the next slow scroll or idle state posts a fresh
                                    // code 1.
                                    handler.removeMessages(1);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case 2:
                    adapter.notifyItemChanged(msg.arg1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    /**
     * 绑定视图
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Re-reads the layout manager on every bind, so a grid manager set after construction is
        // still picked up for duration loading.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager){
            gridLayoutManager=(GridLayoutManager)layoutManager;
        }
        // Dispatches on holder type: HeaderViewHolder and MediaViewHolder are handled by name, and
        // any other holder is cast to TitleViewHolder.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            bindVideoCountHolder(headerHolder, position);
        } else if (holder instanceof MediaViewHolder) {
            MediaViewHolder mediaHolder = (MediaViewHolder) holder;
            bindMediaHolder(mediaHolder, position);
        } else {
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            bindDateHolder(titleHolder, position);
        }
    }

    /**
     * 视频统计个数
     */
    private void bindVideoCountHolder(HeaderViewHolder headerHolder, int position) {
        // Counts below 2 (for example 0 or 1) use media_video_num_two; 2 and above use
        // media_video_num, and the count is passed as the format argument in both cases.
        if(MediaManager.getInstance().getCollectionTime()<2){
            headerHolder.titleText.setText(context.getString(R.string.media_video_num_two,MediaManager.getInstance().getCollectionTime()));
        }else {
            headerHolder.titleText.setText(context.getString(R.string.media_video_num,MediaManager.getInstance().getCollectionTime()));
        }
    }

    /**绑定时间view
     */
    private void bindDateHolder(TitleViewHolder holder, final int position) {
        final T mediaModel = getItem(position);
        if (mediaModel != null) {
            // Keeps only the text before the first space of the formatted date;
            // toggleDateSelection uses the same text as its key into dateGroupMap.
            holder.titleView.setText(getItem(position).getFormatDate().split(" ")[0]);
            if (mediaModel.isSelect()) {
                holder.selectAllButton.setText(R.string.media_select_all_no);
                holder.selectAllButton.setTextColor(context.getResources().getColor(R.color.media_all_select));
            } else {
                holder.selectAllButton.setText(R.string.media_select_all);
                holder.selectAllButton.setTextColor(context.getResources().getColor(R.color.media_all_no_select));
            }
        }
        // The listener is attached even when the model is null; toggleDateSelection then does
        // nothing.
        holder.selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进行全选 数据刷新
                toggleDateSelection(holder, position, mediaModel);
            }

        });
        // The select-all button shows only in edit mode; updateSelectViews rebinds title rows so
        // this check runs again when the mode changes.
        if (editMode) {
            holder.selectAllButton.setVisibility(View.VISIBLE);
        } else {
            holder.selectAllButton.setVisibility(View.GONE);
        }
    }

    /**
     * 根据时间段 来进行选中操作
     */
    private void toggleDateSelection(TitleViewHolder holder, int position, T mediaModel) {
        if (mediaModel != null) {
            // Derives the group key just as bindDateHolder does. selectItems iterates the returned
            // list directly, so the key must exist in dateGroupMap.
            String date = mediaModel.getFormatDate().split(" ")[0];
            CopyOnWriteArrayList<T> dateMap = dateGroupMap.get(date);
            // The title row's own select flag decides the direction: a selected title clears its
            // whole group, and an unselected one selects it.
            if (mediaModel.isSelect()) {
                selectItems(dateMap, false);
            } else {
                selectItems(dateMap, true);
            }
        }
    }

    /**
     * 实现点击不同时间段 选中不同的数据集合
     */
    private void selectItems(CopyOnWriteArrayList<T> dateMap,boolean select){
        // Only models whose flag actually changes are added to or removed from selectedList, so
        // already-selected items are not added twice.
        for (T m : dateMap) {
            if (select) {
                if (!m.isSelect()) {
                    m.setSelect(true);
                    addSelectedItem(m);
                }
            } else {
                if (m.isSelect()) {
                    m.setSelect(false);
                    removeSelectedItem(m);
                }
            }
        }

        // Rebinding comes first, then the new count is reported, then the all-selected state is
        // recomputed from selectedList.
        refreshItems();
        onSelectedCountChanged(selectedList.size());
        // Subtracts one entry per date group and one more from modelList's size. For example, with
        // 10 entries and 3 date groups, all-selected is set once exactly 6 items are selected.
        if (selectedList.size() == modelList.size() - dateGroupMap.size() - 1) {
            setAllSelected(true);
        } else {
            setAllSelected(false);
        }
    }

    /**
     * 绑定相册view
     */
    private void bindMediaHolder(final MediaViewHolder holder, final int position) {
        final T mediaModel = getItem(position);
        if (mediaModel != null) {
            //set tem postion
            mediaModel.setItemPosition(position);
            String fileLocalPath = mediaModel.getFileLocalPath();
            String thumlLocalPath = null;
            // If the thumbnail path is empty or its file is missing, the media file itself is
            // used as the thumbnail source.
            if (!TextUtils.isEmpty(mediaModel.getThumLocalFilePath())) {
                if (new File(mediaModel.getThumLocalFilePath()).exists()) {
                    thumlLocalPath = mediaModel.getThumLocalFilePath();
                } else {
                    thumlLocalPath = fileLocalPath;
                }
            } else {
                thumlLocalPath = fileLocalPath;
            }
            // With no usable path the method returns early, so the cell keeps whatever it showed
            // before and gets no new click listeners.
            if (TextUtils.isEmpty(fileLocalPath) || TextUtils.isEmpty(thumlLocalPath)) {
                return;
            }
            // load photo loading layout.
            if (mediaModel.isVideo()) {
                holder.thumbnail.setBackgroundResource(R.drawable.album_video_loading);
            } else {
                holder.thumbnail.setBackgroundResource(R.drawable.album_photo_loading);
            }
            // The thumbnail tag holds the path last requested for this view. A load starts only
            // when the tag differs, so a rebind of the same item, such as the code 2 refresh, does
            // not reload the image. Both branches load the same way; the first one also marks the
            // model as loaded.
            if (!fileLocalPath.equals(holder.thumbnail.getTag()) && !mediaModel.isLoadThulm()) {
                holder.thumbnail.setTag(fileLocalPath);
                // The image URI is uriPrefix followed by the chosen thumbnail path, and
                // displayOptions and loadingListener come from the base presenter.
                ImageLoader.loadImage(holder.thumbnail, uriPrefix + thumlLocalPath, displayOptions, loadingListener);
                mediaModel.setLoadThulm(true);
            } else if (!fileLocalPath.equals(holder.thumbnail.getTag())) {
                holder.thumbnail.setTag(fileLocalPath);
                ImageLoader.loadImage(holder.thumbnail, uriPrefix + thumlLocalPath, displayOptions, loadingListener);

            }

            if (mediaModel.isVideo()) {
                // The video badge depends on the record type: delay, dynamic delay, or a plain
                // video flag for any other type.
                if(mediaModel.getVideoType()== MediaModel.recordType.delay_record){
                    holder.videoFlag.setImageResource(R.drawable.delay_icon);
                }else if(mediaModel.getVideoType()== MediaModel.recordType.dynamic_delay_record){
                    holder.videoFlag.setImageResource(R.drawable.daymic_delay_icon);
                }else {
                    holder.videoFlag.setImageResource(R.drawable.album_icon_media_video_flag);
                }
                holder.videoFlag.setTag(fileLocalPath);
                holder.videoFlag.setVisibility(View.VISIBLE);
                holder.dateText.setTag(fileLocalPath);
                // The duration shows only once handleMessage has filled it in; until then dateText
                // keeps its current visibility, which is INVISIBLE after a recycle.
                if (!TextUtils.isEmpty(mediaModel.getVideoDuration())) {
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.dateText.setText(mediaModel.getVideoDuration());
                }
            } else {
                holder.videoFlag.setVisibility(View.GONE);
                holder.dateText.setVisibility(View.INVISIBLE);
            }

            // In either mode the select icon follows the model's select flag.
            if (editMode) {
                if (mediaModel.isSelect()) {
                    //显示出选中状态
                    updateSelectIcon(mediaModel, holder, View.VISIBLE);
                } else {
                    //显示出不选中状态
                    updateSelectIcon(mediaModel, holder, View.GONE);
                }
            } else {
                if (mediaModel.isSelect()) {
                    //显示出选中状态
                    updateSelectIcon(mediaModel, holder, View.VISIBLE);
                } else {
                    //显示出不选中状态
                    updateSelectIcon(mediaModel, holder, View.GONE);
                }
            }

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time; each bind replaces both listeners, so
                    // they stay matched to the current item.
                    onItemClick(holder, v, position);
                }
            });
            holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongPress(holder, v, position);
                    return true;
                }
            });
        }
    }


    /**
     * A long press enters edit mode if needed and selects the pressed item in the same gesture,
     * then reports the new count.
     */
    private void onItemLongPress(MediaViewHolder holder, View view, int position) {
        if (!editMode) {
            editMode = true;  // enter edit mode
            showSelectViews();
        }
        toggleItemSelect(getItem(position), holder);
        onSelectedCountChanged(selectedList.size());
    }



    public void onItemClick(MediaViewHolder holder, View view, int position) {
        final T mediaModel = getItem(position);
        if (editMode) {//编辑模式状态  记录每个item状态
            toggleItemSelect(mediaModel, holder);
            onSelectedCountChanged(selectedList.size());
        } else {//浏览模式 进行item 点击
            // Preview is opened at the model's index in modelList, found with indexOf.
            openPreview(modelList.indexOf(mediaModel));
        }
    }



    /**
     * Rebinds only the visible category rows, so their select-all buttons pick up the current
     * editMode; media cells are not touched. gridLayoutManager is used without a null check here.
     */
    @Override
    public void updateSelectViews(boolean visible) {
        int first = gridLayoutManager.findFirstVisibleItemPosition();
        int end = gridLayoutManager.findLastVisibleItemPosition();
        if (first != -1) {
            for (int i = first; i <= end; i++) {
                T mediaModel = getItem(i);
                if (mediaModel != null) {
                    if (mediaModel.isCategory()) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    }

    public void registerReceiver2(){

        localItemReceiver = new UpdateLocalItemReceiver();
        IntentFilter filter = new IntentFilter();
        // Senders must broadcast this exact action string through LocalBroadcastManager, because
        // only local broadcasts reach this receiver.
        filter.addAction("UPDATELOCALITEMRECEIVER");
        LocalBroadcastManager.getInstance(context).registerReceiver(localItemReceiver,
                filter);
    }


    @Override
    public void release() {
        // Pairs with registerReceiver2 from the constructor; without this call the receiver stays
        // registered.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localItemReceiver);
    }

    /**
     * Receives a MediaModel serialized under the extra key UPDATELOCALITEM and hands it to the
     * adapter; a missing extra is ignored.
     */
    public class UpdateLocalItemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals("UPDATELOCALITEMRECEIVER")) {
                MediaModel item = (MediaModel) intent.getSerializableExtra("UPDATELOCALITEM");
                if(item!=null){
                    adapter.addItem(item);
                }
            }

        }
    }


}
