/*
 * Shows a date-grouped media grid in a RecyclerView. One flat row list holds a head row at index
 * 0, then, for each day, a category row followed by that day's media, newest first. A newest-first
 * list of media alone and a map from day key to that day's group are updated together with it on
 * every insert and removal. Each media added or removed also moves a MediaManager counter. Inserts
 * queued by addAsync reach insertModel through the dispatch handler, and redraw requests go
 * through the update handler. Filling rows is left to the ItemClickListener.
 */
package com.briritor.x9.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.album.callback.ItemClickListener;
import com.briritor.album.callback.MediaSelectionListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.handler.AlbumHandlerFactory;
import com.briritor.album.media.MediaManager;
import com.briritor.kernel.utils.DateUtils;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.x9.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaGridAdapter<T extends MediaModel> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Handler.Callback {

    public static final String TAG = MediaGridAdapter.class.getName();
    private Context context;
    /**
     * Flat row list the RecyclerView shows. Its order defines the adapter positions.
     */
    private CopyOnWriteArrayList<T> mediaList;
    /**
     * Media only, without head or category rows, kept newest first by formatDate. insertModel
     * reads it only to find the ordered slot.
     */
    private CopyOnWriteArrayList<T> mediaNoHeadList;
    /**
     * Maps a day key, the text before the space in formatDate, to that day's group: the category
     * row first, then its media. A group's size therefore equals its row count in mediaList.
     */
    private HashMap<String, CopyOnWriteArrayList<T>> stateMap;
    private ItemClickListener listener;
    /**
     * MediaManager instance that loadData reads the three collections from.
     */
    private MediaManager albumCache = MediaManager.getInstance();
    /**
     * Told whether the row list is empty, and told of each inserted model.
     */
    private MediaSelectionListener emptyListener;
    /**
     * Span sizes per row type: head and category rows take 4 spans, media rows take 1.
     */
    private int categorySpan, headSpan, itemSpan;
    /**
     * A group below this size holds only its category row, and that row is then removed.
     */
    private int minGroupSize;
    /**
     * Chooses between the library collections and counters and the other MediaManager set.
     */
    private boolean isSecondary;
    /**
     * Both handlers are built with this adapter as their callback, so every message ends in
     * handleMessage.
     */
    private Handler dispatchHandler, updateHandler;

    public MediaGridAdapter(Context context, boolean isSecondary, MediaSelectionListener listener) {
        categorySpan = headSpan = 4;
        itemSpan = 1;
        minGroupSize = 2;
        this.isSecondary = isSecondary;
        loadData();
        this.context = context;
        dispatchHandler = AlbumHandlerFactory.getInstance().createDispatchHandler(this);
        updateHandler = AlbumHandlerFactory.getInstance().createUpdateHandler(this);
        this.emptyListener = listener;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // 48: head, 16: category panel, anything else: media item
        if (viewType == 48) {
            View view = LayoutInflater.from(context).inflate(R.layout.x9_recyleview_head, parent, false);
            viewHolder = new HeadViewHolder(view);
        } else if (viewType == 16) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x9_panel_view_holder, parent, false);
            viewHolder = new PanelViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.x9_body_view_holder, parent, false);
            viewHolder = new MediaItemHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Looked up per position during layout, so a row's width follows the flags on
                    // its current model.
                    return isHeadAt(position) ? headSpan : isCategoryAt(position) ? categorySpan : itemSpan;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Filling a row is left entirely to the listener. With no listener set, rows keep whatever
        // the inflated or recycled view shows.
        if (listener != null) {
            listener.onItemClick(holder, position);
        }
    }

    /**
     * Removes the media at a row position. It removes the model by equality from both lists,
     * decrements the counters, then drops the model from its day group. If the group is left with
     * only its category row (size below 2), that row leaves the map and is removed from mediaList
     * at its own index.
     */
    public void removeItem(int formatPosition) {
        MediaModel model = mediaList.get(formatPosition);
        String imagePath = model.getFileLocalPath();
        String categoryDate = model.getFormatDate().split(" ")[0];
        mediaNoHeadList.remove(model);
        mediaList.remove(model);
        notifyItemRemoved(formatPosition);
        updateCounts(model, false);
        //删除分组
        if (stateMap != null && imagePath != null) {
            //小于分组最小数量时删除
            CopyOnWriteArrayList<T> list = stateMap.get(categoryDate);
            if (list != null) {
                // CopyOnWriteArrayList iterators walk a snapshot, so removing from the list inside
                // this loop does not throw.
                for (MediaModel media : list) {
                    if (media != null && imagePath.equals(media.getFileLocalPath())) {
                        list.remove(media);
                    }
                }
                if (list.size() < minGroupSize) {
                    stateMap.remove(list.get(0).getFormatDate().split(" ")[0]);//移除分组
                    int categoryPosition = mediaList.indexOf(list.get(0));
                    mediaList.remove(list.get(0));
                    notifyItemRemoved(categoryPosition);//移除分组展示
                }
            }
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Index-based version of removeItem. A group that falls below two entries held one media,
     * which sat right after its category row, so the category row is at formatPosition - 1.
     * Example: category at 3 and media at 4; removing 4 also removes 3, then positions 3 to the
     * end are renotified.
     */
    public void removeAt(int formatPosition) {
        MediaModel model = mediaList.get(formatPosition);
        if (model != null) {
            String categoryDate = model.getFormatDate();
            String imagePath = model.getFileLocalPath();
            mediaList.remove(formatPosition);
            mediaNoHeadList.remove(model);
            notifyItemRemoved(formatPosition);
            updateCounts(model, false);
            //删除分组
            if (stateMap != null && imagePath != null) {
                CopyOnWriteArrayList<T> list = stateMap.get(categoryDate.split(" ")[0]);
                if (list != null) {
                    for (MediaModel media : list) {
                        if (media != null && imagePath.equals(media.getFileLocalPath())) {
                            list.remove(media);
                        }
                    }
                    if (list.size() < minGroupSize) {
                        stateMap.remove(categoryDate.split(" ")[0]);
                        if (list.size() < minGroupSize) {
                            if (formatPosition - 1 < mediaList.size()) {
                                mediaList.remove(formatPosition - 1);
                                notifyItemRemoved(formatPosition - 1);
                                notifyItemRangeChanged(formatPosition - 1, mediaList.size() - formatPosition + 1);
                            } else {
                                mediaList.remove(mediaList.size() - 1);
                                notifyItemRemoved(mediaList.size() - 1);
                            }
                        }
                        updateEmptyState();
                        return;
                    }
                }
            }
            // Otherwise every row from formatPosition onward has moved up by one, so the rest is
            // renotified.
            updateEmptyState();
            notifyItemRangeChanged(formatPosition, mediaList.size() - formatPosition);
        }
    }

    /**
     * Keeps the MediaManager counters in step: videos change the time counter and other media
     * change the size counter, for the library or collection set per isSecondary. Head and
     * category rows are never counted. When both counters reach zero, the head and day rows left
     * are reported removed, the set is cleared and the empty state is reported.
     */
    private void updateCounts(MediaModel model, boolean increase) {
        if (model.isCategory() || model.isHeadView()) {
            return;
        }
        int addResult = increase ? 1 : -1;
        if (isSecondary) {
            if (model.isVideo()) {
                MediaManager.getInstance().setLibraryTime(MediaManager.getInstance().getLibraryTime() + addResult);
            } else {
                MediaManager.getInstance().setLibrarySize(MediaManager.getInstance().getLibrarySize() + addResult);
            }
            if (MediaManager.getInstance().getLibrarySize() == 0 && MediaManager.getInstance().getLibraryTime() == 0) {
                notifyItemRangeRemoved(0, 2);
                mediaList.clear();
                stateMap.clear();
                mediaNoHeadList.clear();
                MediaManager.getInstance().refreshLibrary();
                updateEmptyState();
            }
        } else {
            if (model.isVideo()) {
                MediaManager.getInstance().setCollectionTime(MediaManager.getInstance().getCollectionTime() + addResult);
            } else {
                MediaManager.getInstance().setCollectionSize(MediaManager.getInstance().getCollectionSize() + addResult);
            }
            if (MediaManager.getInstance().getCollectionSize() == 0 && MediaManager.getInstance().getCollectionTime() == 0) {
                notifyItemRangeRemoved(0, 2);
                MediaManager.getInstance().clearCollection();
                updateEmptyState();
            }
        }
        // Position 0 is the head row whenever the list is not empty. That row is redrawn after
        // every count change.
        Message msg = Message.obtain();
        // 11: refresh the row given in arg1
        msg.what = 11;
        msg.arg1 = 0;
        updateHandler.sendMessage(msg);
    }

    /**
     * Queues an insert instead of doing it directly. The model reaches insertModel as message 6 of
     * the dispatch handler. Null models are dropped here.
     */
    public void addAsync(T model) {
        if (model != null) {
            Message msg = new Message();
            // 6: insert the model carried in obj
            msg.what = 6;
            msg.obj = model;
            dispatchHandler.sendMessage(msg);
        }
    }

    public void insertModel(T model) {
        // position stays 0 when the day group already exists. For a new group it becomes the
        // category row's index.
        int position = 0, categoryCount = 0;
        // Runs first so that formatDate reflects the file's modification time before any ordering.
        prepareModel(model);
        if (model != null) {
            int addPosition = 0;
            // Finds the first entry older than the model, so the model goes after any entries with
            // an equal time. Example: entries at 12:00 and 11:00 and a model at 11:30 give slot 1.
            for (T image : this.mediaNoHeadList) {
                if (model.getFormatDate().compareTo(image.getFormatDate()) > 0) {
                    break;
                } else {
                    addPosition++;
                }
            }
            mediaNoHeadList.add(addPosition, model);
            updateCounts(model, true);
            String categoryDate = model.getFormatDate().split(" ")[0];
            if (!stateMap.containsKey(categoryDate)) {
                CopyOnWriteArrayList<T> children = new CopyOnWriteArrayList<>();
                categoryCount = 0;
                int index = 0;
                // categoryCount adds the sizes of the groups newer than this day, walked newest
                // first. Each size counts the category row plus its media.
                Iterator<Map.Entry<String, CopyOnWriteArrayList<T>>> iterator = new TreeMap<>(stateMap).descendingMap().entrySet().iterator();
                while (iterator.hasNext()) {
                    index++;
                    Map.Entry<String, CopyOnWriteArrayList<T>> entry = iterator.next();
                    if (categoryDate.compareTo(entry.getKey()) >= 0) {
                        break;
                    }
                    categoryCount += entry.getValue().size();
                }
                // The first insert into an empty list also creates the head row at 0 and marks the
                // set as loaded. In both branches categoryCount gains one for the head row.
                // Example: one newer day of size 3 gives 3 + 1 = 4, so the category row goes at 4
                // and the media at 5.
                if (mediaList.size() == 0) {
                    MediaModel head = new MediaModel();
                    head.setHeadView(true);
                    mediaList.add(0, (T) head);
                    categoryCount++;
                    if (!isSecondary) {
                        MediaManager.getInstance().setCollectionLoaded(true);
                    } else {
                        MediaManager.getInstance().setLibraryLoaded(true);
                    }

                } else {
                    categoryCount++;
                }
                MediaModel categoryModel = new MediaModel();
                categoryModel.setCategory(true);
                categoryModel.setFormatDate(model.getFormatDate());
                children.add((T) categoryModel);
                children.add(model);
                // The category row goes in first and the media right after it, so the new group
                // holds exactly these two entries.
                mediaList.add(categoryCount, (T) categoryModel);
                mediaList.add(categoryCount + 1, model);
                stateMap.put(categoryDate, children);
            } else {
                CopyOnWriteArrayList<T> children = stateMap.get(categoryDate);
                if (children.size() > 0) {
                    // Within a group, the media goes after the category row and the media that
                    // are not older.
                    int categoryPosition = mediaList.indexOf(children.get(0));
                    for (T child : children) {
                        if (!child.isCategory() && child.getFormatDate().compareTo(model.getFormatDate()) >= 0) categoryPosition++;
                    }
                    children.add(model);
                    // Example: category row at 4, children at 12:00 and 10:00, model at 11:00. One
                    // child is not older, so the index becomes 5 and the insert lands at 6,
                    // between the two children.
                    mediaList.add(categoryPosition + 1, model);
                }
            }
            position = categoryCount;
        }
        // Handling message 7 redraws the list and also passes the model to onMediaSelected.
        Message msg = Message.obtain();
        // 7: model inserted at arg1
        msg.what = 7;
        msg.arg1 = position;
        msg.obj = model;
        updateHandler.sendMessage(msg);
    }

    /**
     * Sets createDate to the file's modification time and formatDate to that time as text. In this
     * pattern, text order matches time order, and all sorting and day keys rely on that. A missing
     * file keeps its current dates. Selection is cleared in both cases.
     */
    private void prepareModel(T model) {
        File localFile = new File(model.getFileLocalPath());
        if (localFile.exists()) {
            long createDate = localFile.lastModified();
            model.setCreateDate(createDate);
            model.setFormatDate(DateUtils.format(createDate, "yyyy.MM.dd HH:mm:ss"));
        }
        model.setSelect(false);
    }

    @Override
    public int getItemViewType(int position) {
        // 48 is a head row, 16 a category row and 32 a media row. onCreateViewHolder treats any
        // value other than 48 or 16 as media.
        return isHeadAt(position) ? 48 : isCategoryAt(position) ? 16 : 32;
    }

    private boolean isHeadAt(int position) {
        return mediaList != null && mediaList.size() > 0 && position >= 0 && mediaList.get(position).isHeadView();
    }

    private boolean isCategoryAt(int position) {
        return mediaList != null && mediaList.size() > 0 && position >= 0 && mediaList.get(position).isCategory();
    }

    @Override
    public int getItemCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    /**
     * Reports emptiness through onSelectModeChanged: true for a null or empty row list, false
     * otherwise. Without a listener it does nothing.
     */
    private void updateEmptyState() {
        if (mediaList != null) {
            if (mediaList.size() == 0) {
                if (emptyListener != null) {
                    emptyListener.onSelectModeChanged(true);
                }
            } else if (emptyListener != null) {
                emptyListener.onSelectModeChanged(false);
            }
        } else if (emptyListener != null) {
            emptyListener.onSelectModeChanged(true);
        }
    }

    /**
     * Reads the three collections from MediaManager again, then asks for a full redraw with
     * message 5.
     */
    public void reload() {
        loadData();
        // 5: full reload
        updateHandler.sendEmptyMessage(5);
    }

    /**
     * The log line reads the size of all three collections, so none of them may be null here.
     */
    private void loadData() {
        if (isSecondary) {
            mediaList = albumCache.getLibraryPhotos();
            stateMap = albumCache.getLibraryAlbums();
            mediaNoHeadList = albumCache.getLibraryVideos();
        } else {
            mediaList = albumCache.getAllMedia();
            stateMap = albumCache.getLocalAlbumMap();
            mediaNoHeadList = albumCache.getVideoMedia();
        }
        LogUtils.log("tomk", "initData: modelList:" + mediaList.size()
                + ",modelNoHeadList:" + mediaNoHeadList.size() + ",stateHashMap:" + stateMap.size());
    }


    /**
     * Serves both handlers. It returns true for every message, including codes it does not know.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 5) {
            refresh();
        } else if (msg.what == 6) {
            insertModel((T) msg.obj);
        } else if (msg.what == 7) {
            refreshAt(msg.arg1);
            emptyListener.onMediaSelected((MediaModel) msg.obj);
        } else if (msg.what == 11) {
            notifyItemChanged(msg.arg1);
        }
        return true;
    }

    /**
     * position is not used, so each insert redraws the whole list.
     */
    private void refreshAt(int position) {
        notifyDataSetChanged();
    }

    public void release() {
    }
}
