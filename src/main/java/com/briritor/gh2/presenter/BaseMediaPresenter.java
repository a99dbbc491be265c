/*
 * Shared base for gh2 album grid presenters. The constructor picks three MediaManager collections
 * by the adapter's localMode: modelList is the adapter's rows, dateGroupMap the day groups, and
 * flatList the media list used for counts and viewer positions. Selection is kept twice, as a flag
 * on each model and in selectedList, and the two stay in step through toggleItemSelect and
 * selectAll. Counts and the all-selected state are reported through MediaViewListener. Rows are
 * removed through the adapter, for deletions made here or for ones reported by an intent from
 * elsewhere.
 */
package com.briritor.gh2.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briritor.album.callback.IntentCallback;
import com.briritor.album.callback.ItemClickListener;
import com.briritor.album.callback.MediaViewListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.MediaManager;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.MediaGridAdapter;
import com.briritor.gh2.adapter.MediaViewHolder;
import com.briritor.gh2.model.FirmwareInfo;
import com.briritor.gh2.ui.media.Gh2MediaDetailActivity;
import com.briritor.gh2.ui.media.ShowPhotoActivity;
import com.briritor.kernel.utils.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Grid logic of a gh2 album tab over the same MediaManager lists as its MediaGridAdapter (photos
 * in localMode, else videos): selection per item, edit mode, deleting the selected files, rows
 * deleted elsewhere ("deleteItemAction") and opening an item: a photo in ShowPhotoActivity, a video
 * in Gh2MediaDetailActivity, both at its place among the media (day rows left out).
 */
public abstract class BaseMediaPresenter<T extends MediaModel> implements ItemClickListener, IntentCallback, Handler.Callback {
    protected RecyclerView recyclerView;
    protected MediaGridAdapter adapter;
    protected MediaViewListener listener;
    protected Context context;
    protected GridLayoutManager gridLayoutManager;
    /**
     * modelList positions match adapter positions: getItem, deleteSelected and onReceive all pass
     * modelList indexes to the adapter. flatList gives the select-all total and the index a viewer
     * opens at.
     */
    protected CopyOnWriteArrayList<T> modelList, flatList;
    protected LinkedHashMap<String, CopyOnWriteArrayList<T>> dateGroupMap;
    /**
     * Kept free of duplicates by addSelectedItem. Only media rows, never day or head rows, go in
     * here from selectAll.
     */
    protected List<T> selectedList = new ArrayList<>();
    protected boolean editMode, fastScrolling;
    /**
     * Prefixed to each local path when building the photo viewer's list.
     */
    protected String uriPrefix = "file://";
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).build();
    protected ImageLoadingListener loadingListener = new SimpleImageLoadingListener();

    /**
     * camera: media on a device; gh2's album is the phone's only, so its presenters pass false.
     */
    public BaseMediaPresenter(RecyclerView recyclerView, MediaGridAdapter adapter, MediaViewListener listener, Context context, boolean camera) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.listener = listener;
        this.context = context;
        MediaManager<T> manager = MediaManager.getInstance();
        boolean localMode = adapter.isLocalMode();
        // All three collections are chosen by the same flag, so a presenter reads either the
        // localMode set or the other set, never a mix of the two.
        modelList = localMode ? manager.getPhotoList() : manager.getLocalPhotos();
        dateGroupMap = localMode ? manager.getAlbumMap() : manager.getAlbumGroups();
        flatList = localMode ? manager.getVideoList() : manager.getLocalVideos();
    }

    /** The adapter binds every row through here. */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder(holder, position);
    }

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract void updateSelectViews(boolean visible);

    protected T getItem(int position) {
        // An out-of-range position gives null, which openPreview and toggleItemSelect both check
        // for.
        return position >= 0 && position < modelList.size() ? modelList.get(position) : null;
    }

    protected void addSelectedItem(T item) {
        // contains uses equals, so adding an item that is already selected does nothing.
        if (!selectedList.contains(item)) selectedList.add(item);
    }

    protected void removeSelectedItem(T item) {
        selectedList.remove(item);
    }

    protected void refreshItems() {
        adapter.notifyDataSetChanged();
    }

    protected void onSelectedCountChanged(int count) {
        // The count travels in onProgress's first argument, with 0 as the second.
        if (listener != null) listener.onProgress(count, 0L);
    }

    /** Tells the screen whether everything is selected (its select-all label). */
    protected void setAllSelected(boolean all) {
        if (listener != null) listener.setLoading(all);
    }

    /** The screen enters select mode. */
    protected void showSelectViews() {
        if (listener != null) listener.onRefresh();
    }

    protected void toggleItemSelect(T model, MediaViewHolder holder) {
        if (model == null) return;
        // The flag flips first, and the list, the icon and the select-all state all follow its new
        // value.
        model.setSelect(!model.isSelect());
        if (model.isSelect()) addSelectedItem(model);
        else removeSelectedItem(model);
        updateSelectIcon(model, holder, model.isSelect() ? View.VISIBLE : View.GONE);
        // Everything counts as selected when the selection is as large as flatList. 3 selected of
        // 3 media reports true.
        setAllSelected(selectedList.size() == flatList.size());
    }

    protected void updateSelectIcon(T model, MediaViewHolder holder, int visibility) {
        holder.selectedIcon.setImageResource(R.drawable.album_item_checked);
        holder.selectedIcon.setVisibility(visibility);
        holder.selectMask.setVisibility(visibility);
    }

    /** Selects or clears every media row and its day row. */
    public void selectAll(boolean select) {
        for (T m : modelList) {
            m.setSelect(select);
            // Day and head rows get the flag too, so they show as checked, but only media rows
            // enter selectedList.
            if (select && !m.isCategory() && !m.isHeadView()) addSelectedItem(m);
        }
        // Clearing happens after the loop has reset every flag.
        if (!select) selectedList.clear();
        refreshItems();
        onSelectedCountChanged(selectedList.size());
        setAllSelected(select);
    }

    /** Leaving edit mode with clear also drops the selection. */
    public void setEditMode(boolean edit, boolean clear) {
        editMode = edit;
        // Only leaving edit mode with clear drops the selection. Entering edit mode, or leaving it
        // without clear, keeps it.
        if (!edit && clear) selectAll(false);
        refreshItems();
    }

    public int getSelectedCount() {
        return selectedList.size();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Deletes the selected files and their rows, then leaves edit mode. */
    public void deleteSelected() {
        // Iterates over a copy, and looks up each index again on every pass because each removal
        // shifts the later rows. The file is deleted even when its row isn't found.
        for (T m : new ArrayList<>(selectedList)) {
            int index = modelList.indexOf(m);
            if (index >= 0) adapter.removeItem(index);
            FileUtils.deleteFile(m.getFileLocalPath());
        }
        selectedList.clear();
        editMode = false;
        adapter.refresh();
        if (listener != null) {
            // Both callbacks fire after every delete, whether or not any rows are left.
            listener.onEmpty();
            listener.onFinish();
        }
    }

    protected void openPreview(int index) {
        T item = getItem(index);
        if (item == null) return;
        // The viewer position comes from flatList, not from the clicked row's index in modelList,
        // so day rows don't shift it.
        int position = flatList.indexOf(item);
        if (item.isVideo()) {
            context.startActivity(new Intent(context, Gh2MediaDetailActivity.class)
                    .putExtra("selectPosition", position).putExtra("isPhoto", false));
        } else {
            ArrayList<FirmwareInfo> photos = new ArrayList<>();
            // Lists every flatList item, with the prefixed path and 0 for a video or 1 otherwise.
            // It keeps flatList's order, so position points at the clicked item.
            for (T m : flatList) photos.add(new FirmwareInfo(uriPrefix + m.getFileLocalPath(), m.isVideo() ? 0 : 1));
            context.startActivity(new Intent(context, ShowPhotoActivity.class)
                    .putExtra("photo_media_info", (Serializable) photos).putExtra("photo_position", position));
        }
    }

    /** An item deleted in a viewer leaves the grid too. */
    @Override
    public void onReceive(Context context, Intent intent) {
        MediaModel media = (MediaModel) intent.getSerializableExtra("deleteItem");
        int index = modelList.indexOf(media);
        // A deleted item that isn't in modelList is ignored, with no refresh and no callback.
        if (index >= 0) {
            adapter.removeItem(index);
            adapter.refresh();
            if (listener != null) listener.onFinish();
        }
    }

    public void release() {
    }
}
