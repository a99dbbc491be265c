/*
 * Presents album media as one flat list of rows for a grid: a head row at index 0, then for each
 * date group a category row followed by that group's media. Three structures are kept in step:
 * modelList (the rows shown), modelNoHeadList (media only, newest first) and stateHashMap (date to
 * that group's category row and media), all taken from MediaManager by initData. addItem posts a
 * message whose handling calls insertItem, and insertItem posts another that refreshes the view.
 * removeItem and deleteItem update all three structures and the store's counter, and drop a
 * group's category row once the group shrinks below minGroupSize. Content binding is handed to the
 * ItemClickListener.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briritor.album.callback.ItemClickListener;
import com.briritor.album.callback.MediaSelectionListener;
import com.briritor.album.handler.AlbumHandlerFactory;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.MediaManager;
import com.briritor.gh2.R;
import com.briritor.gh2.util.ScreenConfig;
import com.briritor.kernel.utils.DateUtils;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.kernel.utils.ScreenUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Grid adapter for album media grouped by date, with a header row and
 * one category row per date group.
 */
public class MediaGridAdapter<T extends MediaModel> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Handler.Callback {

    public static final String TAG = MediaGridAdapter.class.getName();
    /**
     * Chooses which store lists initData reads and which store counter updateAlbumCount changes.
     */
    private boolean localMode;
    /**
     * Rows in display order, head and category rows included; position arguments index this list.
     */
    private CopyOnWriteArrayList<T> modelList;
    /**
     * Keyed by the date part of formatDate, the text before its first space; each value begins
     * with the category row, followed by the group's media.
     */
    private HashMap<String, CopyOnWriteArrayList<T>> stateHashMap;
    /**
     * addItem posts messages with what 6 here, and handleMessage turns what 6 into insertItem.
     */
    private Handler addHandler;
    private Context context;
    private MediaSelectionListener emptyListener;
    private MediaManager albumStore = MediaManager.getInstance();
    private RecyclerView recyclerView;
    /**
     * In a four-column grid, head and category rows take the whole width and media one cell;
     * select mode uses 3 instead of 4.
     */
    private int categorySpan = 4;
    private int headSpan = 4;
    private int itemSpan = 1;
    /**
     * A group holding its category row and one media item has size 2, so a smaller size means no
     * media remain.
     */
    private int minGroupSize = 2;
    private ItemClickListener listener;
    private Handler notifyHandler;
    /**
     * Media rows only, kept in descending formatDate order by insertItem.
     */
    private CopyOnWriteArrayList<T> modelNoHeadList;
    boolean selectMode = false;

    public MediaGridAdapter(Context mContext, boolean localMode, MediaSelectionListener mediaSelectionListener) {
        this.localMode = localMode;
        initData();
        context = mContext;
        addHandler = AlbumHandlerFactory.getInstance().createAddHandler(this);
        notifyHandler = AlbumHandlerFactory.getInstance().createNotifyHandler(this);
        emptyListener = mediaSelectionListener;
    }

    public boolean isLocalMode() {
        return localMode;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept so that onBindViewHolder can reach the layout manager; views are created with the
        // RecyclerView as their parent.
        recyclerView = (RecyclerView) parent;
        RecyclerView.ViewHolder viewHolder;
        // The codes match getItemViewType: 48 head, 16 category, anything else (32) media.
        if (viewType == 48) {
            //创建headView
            View headView = LayoutInflater.from(context)
                    .inflate(R.layout.gh2_recyleview_head, parent, false);
            viewHolder = new HeaderViewHolder(headView);
        } else if (viewType == 16) {
            //创建headTitle
            View headTitleView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gh2_panel_view_holder, parent, false);
            viewHolder = new TitleViewHolder(headTitleView);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gh2_body_view_holder, parent, false);
            viewHolder = new MediaViewHolder(view);

        }

        return viewHolder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Span sizes only apply to a GridLayoutManager; other layout managers keep their defaults.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeadView2(position)) {
                        // selectMode is read on every lookup, so a mode change alters spans on the
                        // next layout.
                        return !selectMode ? headSpan : 3;
                    } else if (isCategory2(position)) {
                        return !selectMode ? categorySpan : 3;
                    } else {
                        return itemSpan;
                    }
                }

            });
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // With no listener set, binding does nothing at all: no span lookup, no sizing, no
        // content.
        if (listener != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isHeadView2(position)) {
                            return !selectMode ? headSpan : 3;
                        } else if (isCategory2(position)) {
                            return !selectMode ? categorySpan : 3;
                        } else {
                            return itemSpan;
                        }
                    }

                });
            }
            // Only media rows are resized; head and category rows keep their inflated size.
            if (holder.getItemViewType() == 32) {
                int statusBarHeight = ScreenConfig.getStatusBarHeight(context);
                int screenHeight = ScreenUtils.getScreenHeight(context);
                float screenWidth;
                if (!selectMode) {
                    screenWidth = ScreenConfig.subtractStatusBar ? ScreenUtils.getScreenWidth(context) - statusBarHeight
                            : ScreenUtils.getScreenWidth(context);
                } else {
                    screenWidth = ScreenUtils.getScreenWidth(context);
                }
                // Select mode uses the shorter screen side and normal mode the longer. On a 1080
                // by 2160 screen, normal mode gives 2160 and select mode 1080; in normal mode a
                // status-bar subtraction from 1080 still leaves 2160 as the longer side.
                screenWidth = selectMode ? (screenWidth > screenHeight ? screenHeight : screenWidth)
                        : (screenWidth > screenHeight ? screenWidth : screenHeight);

                int itemSpanNum = selectMode ? 3 : 4;
                GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                // Cell width is the screen width minus 2.5dp gaps between columns and 8dp padding
                // on both sides, divided by the column count. If 2.5dp is 8px and 8dp is 24px,
                // four columns on 2160 give (2160 − 24 − 48) / 4 = 522 wide and 522 × 9 / 16 = 293
                // high.
                int cellSideWidth = (int) (Math.ceil(screenWidth - DensityUtils.dp2px(2.5f, context) * (itemSpanNum - 1) - DensityUtils.dp2px(8.0f, context) * 2) / itemSpanNum);
                layoutParams.width = cellSideWidth;
                layoutParams.height = layoutParams.width * 9 / (16);
                if (holder instanceof MediaViewHolder) {
                    MediaViewHolder viewHolder = (MediaViewHolder) holder;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.thumbnail.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    // The thumbnail gets the same 16:9 size, without rounding up, centred with 3px
                    // margins.
                    lp.width = (int) ((screenWidth - DensityUtils.dp2px(2.5f, context) * (itemSpanNum - 1) - DensityUtils.dp2px(8.0f, context) * 2) / itemSpanNum);
                    lp.height = lp.width * 9 / (16);
                    lp.setMargins(3, 3, 3, 3);
                    viewHolder.thumbnail.setLayoutParams(lp);
                    viewHolder.thumbnail.setTag("");
                }
                holder.itemView.setLayoutParams(layoutParams);
            }
            // The listener fills in the row's content for this holder and position.
            listener.onItemClick(holder, position);
        }

    }

    /**
     * Removes the row at position from both lists and from its date group, matching the group
     * entry by file path. When the group falls below minGroupSize, the group and its category row
     * are dropped as well. This method sends no RecyclerView notifications; callers must refresh.
     */
    public void removeItem(int position) {
        MediaModel mediaModel = modelList.get(position);
        String arrayPosition = mediaModel.getFileLocalPath();
        String date = mediaModel.getFormatDate().split(" ")[0];
        modelNoHeadList.remove(mediaModel);
        modelList.remove(mediaModel);
        updateAlbumCount(mediaModel, false);
        if (stateHashMap != null && arrayPosition != null) {
            CopyOnWriteArrayList<T> mediaModels = stateHashMap.get(date);
            if (mediaModels != null) {
                // CopyOnWriteArrayList iterates over a snapshot, so removing during the loop does
                // not disturb iteration.
                for (T model : mediaModels) {
                    if (model != null && arrayPosition.equals(model.getFileLocalPath())) {
                        mediaModels.remove(model);
                    }
                }
                if (mediaModels.size() < minGroupSize) {
                    stateHashMap.remove(mediaModels.get(0).getFormatDate().split(" ")[0]);
                    modelList.remove(mediaModels.get(0));
                }
            }
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Works like removeItem, but removes by index and notifies RecyclerView of each change. item
     * is removed from modelNoHeadList while the row at position is removed from modelList, so
     * callers pass the model that sits at that position.
     */
    public void deleteItem(int position, MediaModel item) {
        MediaModel mediaModel = modelList.get(position);
        if (mediaModel != null) {
            String path = mediaModel.getFormatDate();
            String arrayPosition = mediaModel.getFileLocalPath();
            modelNoHeadList.remove(item);
            modelList.remove(position);
            notifyItemRemoved(position);
            updateAlbumCount(mediaModel, false);
            if (stateHashMap != null && arrayPosition != null) {
                String date = path.split(" ")[0];
                CopyOnWriteArrayList<T> mediaModels = stateHashMap.get(date);
                if (mediaModels != null) {
                    for (T model : mediaModels) {
                        if (model != null && arrayPosition.equals(model.getFileLocalPath())) {
                            mediaModels.remove(model);
                        }
                    }
                    if (mediaModels.size() < minGroupSize) {
                        if (mediaModels.size() < minGroupSize) {
                            stateHashMap.remove(date);
                            // The category row of a group that has just lost its last media item
                            // sits directly before it. With a category at row 5 and its only item
                            // at row 6, deleting row 6 then removes row 5 and notifies the rows
                            // from 5 onward.
                            if (position - 1 < modelList.size()) {
                                modelList.remove(position - 1);
                                notifyItemRemoved(position - 1);
                                notifyItemRangeChanged(position - 1, modelList.size() - position + 1);
                            } else {
                                modelList.remove(modelList.size() - 1);
                                notifyItemRemoved(modelList.size() - 1);
                            }
                        }
                        notifyEmptyState();
                        return;
                    }
                }
            }
            Log.i("mediagrid", "updateDeleteItem: modelList:" + modelList.size() + ",modelNoHeadList:" + modelNoHeadList.size() + ",stateHashMap:" + stateHashMap.size());
            notifyEmptyState();
            // Every row from position to the end has moved up by one.
            notifyItemRangeChanged(position, modelList.size() - position);
        }
    }

    /**
     * Adjusts the store's media count by +1 on insert or −1 on removal; head and category rows are
     * not counted. Local mode uses the collection size and otherwise the collection time. When the
     * count reaches zero, the store is reloaded and emptiness is reported.
     */
    private void updateAlbumCount(MediaModel mediaModel, boolean isUpdate) {
        if (!mediaModel.isCategory() && !mediaModel.isHeadView()) {
            if (localMode) {
                int currentMediaSize = isUpdate ? 1 : -1;
                MediaManager.getInstance().setCollectionSize(MediaManager.getInstance().getCollectionSize() + currentMediaSize);
                if (MediaManager.getInstance().getCollectionSize() == 0L) {
                    notifyItemRangeRemoved(0, 2);
                    MediaManager.getInstance().reloadCollection();
                    notifyEmptyState();
                }
            } else {
                int currentMediaSize = isUpdate ? 1 : -1;
                MediaManager.getInstance().setCollectionTime(MediaManager.getInstance().getCollectionTime() + currentMediaSize);
                if (MediaManager.getInstance().getCollectionTime() == 0L) {
                    notifyItemRangeRemoved(0, 2);
                    MediaManager.getInstance().refreshCollection();
                    notifyEmptyState();

                }
            }
            // Message 11 with arg1 0 makes handleMessage call notifyItemChanged(0), redrawing the
            // head row.
            Message msg = Message.obtain();
            msg.what = 11;
            msg.arg1 = 0;
            notifyHandler.sendMessage(msg);
        }
    }

    /**
     * Posts a new item to the add handler, which inserts it into the adapter.
     *
     * @param item Album item.
     */
    public void addItem(T item) {
        // Null items are ignored; insertion runs later, when the add handler delivers message 6.
        if (item != null) {
            Message message = new Message();
            message.what = 6;
            message.obj = item;
            addHandler.sendMessage(message);
        }
    }

    /**
     * Inserts the item into its date group, adding the header and a
     * category row when needed.
     *
     * @param item Album item.
     */
    public void insertItem(T item) {
        // pos ends as the index of a newly created category row, or stays 0 when the item joins an
        // existing group; it is sent as arg1 of message 7.
        int pos = 0;
        prepareModel(item);
        if (item != null) {
            int j = 0;
            for (T data : modelNoHeadList) {
                // A plain string comparison orders dates correctly because the format is
                // fixed-width and zero-padded, as prepareModel sets it. The item goes before the
                // first entry older than itself, which keeps the list descending.
                if (item.getFormatDate().compareTo(data.getFormatDate()) > 0) {
                    break;
                }
                j++;
            }
            modelNoHeadList.add(j, item);
            updateAlbumCount(item, true);

            String date = item.getFormatDate().split(" ")[0];
            if (!stateHashMap.containsKey(date)) {
                int k = 0, num = 0;
                CopyOnWriteArrayList<T> mediaModels = new CopyOnWriteArrayList<>();
                CopyOnWriteArrayList<T> selectMediaModels;
                // pos becomes the total size of the groups newer than this date, walked newest
                // first, plus one for the header.
                for (Map.Entry<String, CopyOnWriteArrayList<T>> entry : new TreeMap<>(stateHashMap).descendingMap().entrySet()) {
                    k++;
                    if (date.compareTo(entry.getKey()) >= 0) {
                        break;
                    }
                    num += entry.getValue().size();
                }
                // With newer groups of sizes 3 and 2, num is 5, so the new category lands at row 6
                // (5 + 1 for the head) and the item at row 7.
                pos = num;
                // The first insertion into an empty list also creates the head row at index 0 and
                // marks the matching store list as loaded.
                if (modelList.size() == 0) {
                    MediaModel headModel = new MediaModel();
                    headModel.setHeadView(true);
                    modelList.add(0, (T) headModel);
                    pos += 1;
                    if (!localMode) {
                        MediaManager.getInstance().setCollectionLoaded(true);
                    } else {
                        MediaManager.getInstance().setLibraryLoaded(true);
                    }
                    selectMediaModels = mediaModels;
                } else {
                    pos += 1;
                    selectMediaModels = mediaModels;
                }
                MediaModel categoryModel = new MediaModel();
                categoryModel.setCategory(true);
                categoryModel.setFormatDate(item.getFormatDate());
                // A new group starts as category row plus item, size 2, which equals minGroupSize.
                selectMediaModels.add((T) categoryModel);
                selectMediaModels.add(item);
                modelList.add(pos, (T) categoryModel);
                modelList.add(pos + 1, item);
                stateHashMap.put(date, selectMediaModels);
            } else {
                CopyOnWriteArrayList<T> mediaModels = stateHashMap.get(date);
                if (mediaModels.size() > 0) {
                    // In an existing group, the item goes after the category row and the group's
                    // media that are not older.
                    int categoryIndex = modelList.indexOf(mediaModels.get(0));
                    for (T model : mediaModels) {
                        if (!model.isCategory() && model.getFormatDate().compareTo(item.getFormatDate()) >= 0) categoryIndex++;
                    }
                    // The group list is appended unsorted; only the modelList position follows
                    // date order.
                    mediaModels.add(item);
                    modelList.add(categoryIndex + 1, item);
                }
            }
        }
        Log.i("mediagrid", "addItemReally: modelList:" + modelList.size() + ",modelNoHeadList:" + modelNoHeadList.size() + ",stateHashMap:" + stateHashMap.size());
        // Message 7 leads to a full notifyDataSetChanged through onDataChanged.
        Message message = Message.obtain();
        message.what = 7;
        message.arg1 = pos;
        notifyHandler.sendMessage(message);
    }

    /**
     * When the file exists, its last-modified time becomes the create date and the "yyyy.MM.dd
     * HH:mm:ss" formatDate that sorting and grouping rely on; otherwise the existing dates are
     * kept. Selection is always cleared.
     */
    private void prepareModel(T item) {
        File itemFile = new File(item.getFileLocalPath());
        if (itemFile.exists()) {
            long createdDate = itemFile.lastModified();
            item.setCreateDate(createdDate);
            item.setFormatDate(DateUtils.formatDate(createdDate, "yyyy.MM.dd HH:mm:ss"));
        }
        item.setSelect(false);
    }


    /**
     * Returns the view type of the item: header, category or media.
     */
    @Override
    public int getItemViewType(int position) {
        // Head is tested first, so a row flagged as both head and category counts as head.
        return isHeadView2(position) ? 48 :
                isCategory2(position) ? 16 :
                        32;
    }

    private boolean isHeadView2(int position) {
        // A null or empty list, or a negative position, gives false, so such positions count as
        // media (32).
        if (modelList != null && modelList.size() > 0 && position >= 0) {
            return modelList.get(position).isHeadView();
        }
        return false;
    }

    private boolean isCategory2(int position) {
        if (modelList != null && modelList.size() > 0 && position >= 0) {
            return modelList.get(position).isCategory();
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return modelList == null ? 0 : modelList.size();
    }

    /**
     * Passes true to onSelectModeChanged when modelList is null or empty, and false otherwise.
     */
    private void notifyEmptyState() {
        if (modelList != null) {
            if (modelList.size() == 0) {
                if (emptyListener != null) {
                    emptyListener.onSelectModeChanged(true);
                }
            } else {
                if (emptyListener != null) {
                    emptyListener.onSelectModeChanged(false);
                }
            }
        } else {
            if (emptyListener != null) {
                emptyListener.onSelectModeChanged(true);
            }
        }
    }

    public void release() {
    }


    /**
     * Sends no notification itself; spans and cell sizes change only when rows are laid out and
     * bound again.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Re-reads the lists from the store; message 5 then triggers notifyDataSetChanged.
     */
    public void reloadData() {
        initData();
        notifyHandler.sendEmptyMessage(5);
    }

    /**
     * Local mode reads getPhotoList, getAlbumMap and getVideoList; the other mode reads
     * getLocalPhotos, getAlbumGroups and getLocalVideos.
     */
    private void initData() {
        if (localMode) {
            modelList = albumStore.getPhotoList();
            stateHashMap = albumStore.getAlbumMap();
            modelNoHeadList = albumStore.getVideoList();
        } else {
            modelList = albumStore.getLocalPhotos();
            stateHashMap = albumStore.getAlbumGroups();
            modelNoHeadList = albumStore.getLocalVideos();
        }
        LogUtils.debug("mediagrid", "initData: modelList:" + modelList.size() + ",modelNoHeadList:" + modelNoHeadList.size() + ",stateHashMap:" + stateHashMap.size());
    }

    /**
     * 5 and 7 refresh everything, 6 inserts msg.obj, and 11 refreshes the single row at arg1;
     * every message, known or not, is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 5) {
            notifyDataSetChanged();
        } else if (msg.what == 6) {
            insertItem((T) msg.obj);
        } else if (msg.what == 7) {
            onDataChanged(msg.arg1);
        } else if (msg.what == 11) {
            notifyItemChanged(msg.arg1);
        }
        return true;
    }

    /**
     * Redraws every row rather than only the range around pos.
     */
    private void onDataChanged(int pos) {
        notifyDataSetChanged();
    }
}
