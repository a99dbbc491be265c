/*
 * Shows the phone's local album as a grid grouped under date panels, binding three kinds of rows:
 * a head row with collection totals, one panel per day with a select-all button, and media cells.
 * Edit mode, selection and the grouped lists are kept by BaseMediaPresenter; this class binds rows
 * and turns taps into selection changes or opening an item. A local broadcast registered in the
 * constructor adds finished downloads to the adapter until release unregisters it.
 */
package com.briritor.x9.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.briritor.album.callback.MediaViewListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.MediaManager;
import com.briritor.kernel.utils.ImageLoader;
import com.briritor.x9.R;
import com.briritor.x9.adapter.HeadViewHolder;
import com.briritor.x9.adapter.MediaGridAdapter;
import com.briritor.x9.adapter.MediaItemHolder;
import com.briritor.x9.adapter.PanelViewHolder;

/**
 * Presenter of the local tab: the phone's x9 album folder by day. Originals downloaded from the
 * drone ("UPDATELOCALITEMRECEIVER") are added as they finish.
 */
public class X9LocalFragmentPresenter<T extends MediaModel> extends BaseMediaPresenter<T> {
    private final BroadcastReceiver downloadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            MediaModel item = (MediaModel) intent.getSerializableExtra("UPDATELOCALITEM");
            // An item without the extra or without a local path is ignored, since its cell URL is
            // built from that path.
            if (item != null && item.getFileLocalPath() != null) {
                // a phone file now, known by its local URL like the folder scan's media
                item.setFileUrl(urlPrefix + item.getFileLocalPath());
                item.setDownloading(false);
                adapter.addAsync(item);
            }
        }
    };

    public X9LocalFragmentPresenter(RecyclerView recyclerView, MediaGridAdapter adapter, MediaViewListener listener, Context context) {
        super(recyclerView, adapter, listener, context, false);
        // The grid manager is taken only when the view already uses one; otherwise the field is
        // left unchanged.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        }
        // Registered here and unregistered only in release, so each presenter must be released
        // once or its receiver keeps getting downloads.
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadedReceiver, new IntentFilter("UPDATELOCALITEMRECEIVER"));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final T model = getItem(position);
        // Rows without a model are left as they are, whatever their holder type.
        if (model == null) return;
        if (holder instanceof HeadViewHolder) {
            ((HeadViewHolder) holder).headText.setText(context.getString(R.string.album_head_title,
                    "" + MediaManager.getInstance().getCollectionTime(), "" + MediaManager.getInstance().getCollectionSize()));
        } else if (holder instanceof PanelViewHolder) {
            PanelViewHolder panel = (PanelViewHolder) holder;
            panel.descriptionText.setText(formatDate(model.getFormatDate()));
            panel.selectAllButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
            panel.selectAllButton.setTextColor(context.getResources().getColor(model.isSelect() ? R.color.media_all_select : R.color.media_all_no_select));
            panel.selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One press selects the whole day when the panel is unselected and clears it
                    // otherwise. Each item of the group keyed by the same formatted date is added
                    // to or removed from selectedList, so the count matches.
                    boolean select = !model.isSelect();
                    for (T m : groupMap.get(formatDate(model.getFormatDate()))) {
                        m.setSelect(select);
                        if (select) addToSelected(m);
                        else removeFromSelected(m);
                    }
                    refreshSelection();
                    updateCount(selectedList.size());
                }
            });
        } else {
            final MediaItemHolder item = (MediaItemHolder) holder;
            String path = model.getFileLocalPath();
            // The tag holds the last loaded path, so rebinding a cell with the same file skips the
            // reload, while a recycled cell with another path loads again. An empty path loads
            // nothing.
            if (!TextUtils.isEmpty(path) && !path.equals(item.photoView.getTag())) {
                item.photoView.setTag(path);
                ImageLoader.load(item.photoView, urlPrefix + path, model.isVideo() ? R.drawable.album_video_loading : loadingRes, errorRes);
            }
            item.videoFlagIcon.setVisibility(model.isVideo() ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE for photos and unknown durations, so the label keeps its
            // space.
            item.durationText.setVisibility(model.isVideo() && !TextUtils.isEmpty(model.getVideoDuration()) ? View.VISIBLE : View.INVISIBLE);
            item.durationText.setText(model.getVideoDuration());
            // Local files are already on the phone, so the downloaded mark and the download state
            // are always hidden in this tab.
            item.downloadedIcon.setVisibility(View.GONE);
            setDownloadStateVisible(item, false);
            setCheckVisibility(model, item, model.isSelect() ? View.VISIBLE : View.GONE);
            item.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In edit mode a tap toggles the item; otherwise it opens the item at its
                    // index in mediaList.
                    if (editMode) {
                        toggleSelection(model, item);
                        updateCount(selectedList.size());
                    } else {
                        openItem(mediaList.indexOf(model));
                    }
                }
            });
            item.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press switches to edit mode if needed, then toggles the pressed item;
                    // returning true consumes the press, so the click listener does not also run.
                    if (!editMode) {
                        editMode = true;
                        enterEditMode();
                    }
                    toggleSelection(model, item);
                    updateCount(selectedList.size());
                    return true;
                }
            });
        }
    }

    @Override
    public void release() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadedReceiver);
    }
}
