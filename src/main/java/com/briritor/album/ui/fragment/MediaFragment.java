/*
 * Wires a four-column grid to MediaAdapter and to a MediaListPresenter that handles its clicks,
 * selection and deletion. The same presenter is the handler of a local broadcast receiver,
 * registered for "deleteItemAction" while the view exists. The hosting activity must implement
 * MediaViewListener, because it is cast to that type. The public methods let the activity switch
 * select mode and reload the grid.
 */
package com.briritor.album.ui.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.album.adapter.MediaAdapter;
import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.callback.MediaViewListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.CurrentMediaSource;
import com.briritor.album.presenter.BaseMediaAdapter;
import com.briritor.album.widget.GridSpacingDecoration;
import com.example.album.R;

/**
 * The album grid of MediaActivity: a tap opens the detail pager, or in select mode flips the
 * item's selection; the delete button (select mode) deletes the selected files.
 */
public class MediaFragment extends Fragment {
    private MediaAdapter adapter;
    private MediaListPresenter presenter;
    private View deleteButton;
    private final DeleteItemReceiver deleteReceiver = new DeleteItemReceiver();

    public static MediaFragment newInstance() {
        return new MediaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.album_fragment_media, container, false);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.album_media_list);
        adapter = new MediaAdapter();
        final GridLayoutManager layout = new GridLayoutManager(getContext(), 4);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 16 is MediaAdapter's date-row view type, so date rows span all 4 columns and
                // each thumbnail takes 1.
                return adapter.getItemViewType(position) == 16 ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(layout);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getContext(), 4, android.R.color.black));
        presenter = new MediaListPresenter(recyclerView, adapter, (MediaViewListener) getActivity(), getContext());
        presenter.refresh();
        adapter.setListener(presenter);
        recyclerView.setAdapter(adapter);
        deleteButton = root.findViewById(R.id.album_media_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteSelected();
            }
        });
        deleteReceiver.setHandler(presenter);
        // This pairs with the unregister in onDestroyView, so each view registers once and the
        // receiver is dropped along with it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(deleteReceiver, new IntentFilter("deleteItemAction"));
        return root;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deleteReceiver);
        super.onDestroyView();
    }

    public void enterSelectMode() {
        presenter.selectAll();
    }

    public void exitSelectMode() {
        presenter.deselectAll();
    }

    public void refreshData() {
        // presenter stays null until onCreateView runs, so an earlier call does nothing.
        if (presenter != null) {
            presenter.refresh();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Enters or leaves select mode (leaving clears the selection); hasItem reports the count.
     */
    public void updateSelectState(boolean isSelectMode, boolean hasItem) {
        // The presenter and the adapter each keep their own edit flag, so both are set. The
        // adapter's call rebinds every row to show or hide the marks.
        presenter.setEditMode(isSelectMode);
        adapter.setEditMode(isSelectMode);
        deleteButton.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        if (hasItem) {
            presenter.showCount();
        }
    }

    /**
     * The album's list logic over the phone's media.
     */
    static class MediaListPresenter extends BaseMediaAdapter<MediaModel> {

        MediaListPresenter(RecyclerView recyclerView, MediaAdapter adapter, MediaViewListener listener, Context context) {
            super(recyclerView, adapter, listener, context);
        }

        void showCount() {
            notifyItemChanged(getSelectedCount());
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder, int pos) {
            MediaModel item = getItem(pos);
            // Taps on a missing item or a date row are ignored.
            if (item == null || item.isCategory()) {
                return;
            }
            if (isEditMode) {
                toggleSelect(item, viewHolder.itemView.findViewById(R.id.album_item_select), View.VISIBLE,
                        R.drawable.album_item_checked, R.drawable.album_item_unchecked);
                showCount();
            } else {
                // The phone library is marked as the current source before the detail pager opens,
                // because the pager picks its list from CurrentMediaSource.
                CurrentMediaSource.current = CurrentMediaSource.MediaSource.LOCAL_MEDIA_LIB;
                openDetail(pos);
            }
        }
    }
}
