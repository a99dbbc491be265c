/*
 * Base presenter for a media grid: it lazily pulls the flat media list and the date-grouped map
 * from MediaManager, tracks the user's selection, and turns clicks, selection changes and
 * deletions into calls on MediaAdapter and MediaViewListener. Selection is held in two places, the
 * selectedItems list and each item's select flag, and every path here changes both together.
 * Deletions arrive either from the current selection through deleteSelected or as a broadcast from
 * the detail screen, handled in onReceive.
 */
package com.briritor.album.presenter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.briritor.album.adapter.MediaAdapter;
import com.briritor.album.callback.IntentCallback;
import com.briritor.album.callback.ItemClickListener;
import com.briritor.album.callback.MediaViewListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.MediaManager;
import com.briritor.album.ui.MediaDetailActivity;
import com.briritor.kernel.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMediaAdapter<T extends MediaModel> implements IntentCallback, ItemClickListener {
    public static final String TAG = BaseMediaAdapter.class.getName();
    protected static boolean multiSelect;
    /**
     * Flat list in adapter order, including date header rows (isCategory); null until loadData
     * runs, which the item accessors trigger on demand.
     */
    protected CopyOnWriteArrayList<T> allMedia;
    /**
     * Maps each date string to that date's items in insertion order; openDetail relies on this
     * order to count header rows.
     */
    protected LinkedHashMap<String, CopyOnWriteArrayList<T>> groupedMedia;
    /**
     * Items whose select flag is true, kept in step with that flag by toggleSelect and
     * setAllSelected.
     */
    protected List<T> selectedItems = new ArrayList<>();
    protected String filePrefix = "file://";
    protected RecyclerView recyclerView;
    protected MediaAdapter adapter;
    protected MediaViewListener listener;
    protected int thumbWidth = 120;
    protected int thumbHeight = 120;
    protected boolean isEditMode;
    protected Context context;

    public BaseMediaAdapter(RecyclerView recyclerView, MediaAdapter adapter, MediaViewListener listener, Context context) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.listener = listener;
        this.context = context;
    }

    protected void applyItemStyle(View view, int visibility, int imgRes) {
        view.setVisibility(visibility);
        view.setBackgroundResource(imgRes);
    }

    protected void loadData() {
        allMedia = MediaManager.getInstance().getAllMedia();
        groupedMedia = MediaManager.getInstance().getLocalAlbumMap();
    }

    /**
     * Positions at or past the end yield null instead of throwing; negative positions still throw.
     */
    protected T getItem(int position) {
        if (allMedia == null) {
            loadData();
        }
        return position >= allMedia.size() ? null : allMedia.get(position);
    }

    protected boolean containsItem(T item) {
        if (allMedia == null) {
            loadData();
        }
        return allMedia.contains(item);
    }

    protected int indexOfItem(T item) {
        if (allMedia == null) {
            loadData();
        }
        return allMedia.indexOf(item);
    }

    /**
     * Reuses onProgress to report a count with a zero total; setAllSelected passes the number of
     * selected items.
     */
    protected void notifyItemChanged(int position) {
        if (listener != null) listener.onProgress(position, 0L);
    }

    protected void notifyRefresh() {
        if (listener != null) listener.onRefresh();
    }

    protected void notifyEmpty() {
        if (listener != null) listener.onEmpty();
    }

    protected void addSelected(T selected) {
        selectedItems.add(selected);
    }

    protected void removeSelected(T selected) {
        selectedItems.remove(selected);
    }

    /**
     * Flips one item's selection and repaints its marker with the matching icon; a null item is
     * ignored.
     */
    protected void toggleSelect(T item, View v, int visibility, int iconSelect, int iconNoSelect) {
        if (item != null) {
            if (!item.isSelect()) {
                addSelected(item);
                item.setSelect(true);
                applyItemStyle(v, visibility, iconSelect);
            } else {
                removeSelected(item);
                item.setSelect(false);
                applyItemStyle(v, visibility, iconNoSelect);
            }
        }
    }

    /**
     * Leaving edit mode clears every selection, so re-entering it starts with nothing selected.
     */
    public void setEditMode(boolean multiMode) {
        this.isEditMode = multiMode;
        if (!multiMode) {
            setAllSelected(false);
        }
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void refresh() {
        loadData();
    }

    public void onDetach() {
    }

    /**
     * Converts a grid position, which counts date header rows, into an index for the detail screen
     * by subtracting one header per group up to and including the item's own group. Example: with
     * group A (a header plus 3 items) followed by group B, B's first item sits at grid position 5,
     * the loop stops with i = 2, and selectPosition is 3. If the date is null or matches no key,
     * every group is counted.
     */
    protected void openDetail(int pos) {
        Intent imageIntent = new Intent(context, MediaDetailActivity.class);
        T selectedModel = allMedia.get(pos);
        String date = selectedModel.getFormatDate();
        Iterator<Map.Entry<String, CopyOnWriteArrayList<T>>> iterator = groupedMedia.entrySet().iterator();
        // count one header position per date group up to the selected item's group
        int i = 0;
        while (iterator.hasNext()) {
            i++;
            Map.Entry<String, CopyOnWriteArrayList<T>> model = iterator.next();
            if (date != null && date.equals(model.getKey())) {
                break;
            }
        }

        imageIntent.putExtra("selectPosition", pos - i);
        context.startActivity(imageIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MediaModel media = (MediaModel) intent.getSerializableExtra("deleteItem");
        if (allMedia.contains(media)) {
            int pos = allMedia.indexOf(media);
            adapter.onItemDeleted(pos);
        }
    }

    /**
     * Removes each selected item from the adapter at its index, which is looked up again for every
     * item, and deletes its local file even when the item is no longer in the list. Afterwards the
     * selection is emptied, edit mode is turned off and onEmpty is sent.
     */
    public void deleteSelected() {
        Integer removedPos = null;
        for (int i = 0; i < selectedItems.size(); i++) {
            T item = selectedItems.get(i);
            if (containsItem(item)) {
                int position = indexOfItem(item);
                adapter.removeItem(position);
                if (removedPos == null) {
                    removedPos = position;
                }
            }
            FileUtils.deleteFile(item.getFileLocalPath());
        }

        adapter.onDeleteFinished();
        selectedItems.clear();
        this.isEditMode = false;
        notifyEmpty();
    }

    public void selectAll() {
        setAllSelected(true);
    }

    public void deselectAll() {
        setAllSelected(false);
    }

    /**
     * Only items whose flag differs from the target are touched, so selectedItems never gains a
     * duplicate. Nothing happens before the data has been loaded.
     */
    private void setAllSelected(boolean selected) {
        if (allMedia != null) {
            for (int i = 0; i < allMedia.size(); i++) {
                T item = getItem(i);
                // Date rows are never selected.
                if (selected && !item.isCategory()) {
                    if (!item.isSelect()) {
                        addSelected(item);
                        item.setSelect(selected);
                    }
                } else {
                    if (item.isSelect()) {
                        removeSelected(item);
                        item.setSelect(selected);
                    }
                }
            }
            // Repaints the whole list once and then reports the new selected count.
            adapter.notifyDataSetChanged();
            notifyItemChanged(selectedItems.size());
        }
    }
}
