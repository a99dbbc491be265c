/*
 * onCreateView wires the whole tab: a four-column grid, its adapter, and a presenter that is both
 * the adapter's listener and the handler of a local "deleteItemAction" broadcast receiver. Delete
 * asks for confirmation in a dialog and then lets the presenter remove the selection. The public
 * methods may be called before the view exists, so each checks its fields for null and does
 * nothing until onCreateView has run. release() undoes the registration and frees the presenter
 * and adapter.
 */
package com.briritor.gh2.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.callback.MediaViewListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.MediaGridAdapter;
import com.briritor.gh2.presenter.Gh2LocalVideoFragmentPresenter;
import com.briritor.widget.DialogManager;

/**
 * One tab of the gh2 album: the date-grouped grid of the phone's photos or videos, with a bottom
 * bar in select mode that deletes the selected items. The host activity is its MediaViewListener;
 * the tab asks it to load its media when it becomes the one shown, and MediaPresenter drives it
 * through the public methods.
 */
public abstract class MediaTabFragment extends Fragment {
    /**
     * The host activity; onAttach casts it, so a host that does not implement MediaViewListener
     * fails there with a ClassCastException.
     */
    private MediaViewListener listener;
    private MediaGridAdapter<MediaModel> adapter;
    private Gh2LocalVideoFragmentPresenter<MediaModel> presenter;
    /**
     * Registered in onCreateView and unregistered only by release().
     */
    private DeleteItemReceiver deleteReceiver;
    private View bottomBar, deleteButton, loading;

    /**
     * Chooses photos (true) or videos (false) for the adapter, and whether the host shows its menu
     * while this tab is visible.
     */
    abstract boolean isPhoto();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (MediaViewListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gh2_fragment_media, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gh2_media_grid);
        bottomBar = view.findViewById(R.id.gh2_media_bottom);
        deleteButton = view.findViewById(R.id.gh2_media_delete);
        loading = view.findViewById(R.id.gh2_media_loading);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new MediaGridAdapter<>(getContext(), isPhoto(), null);
        recyclerView.setAdapter(adapter);
        // The presenter needs the grid, adapter and host, so it is built after them and only then
        // set as the adapter's listener and the receiver's handler.
        presenter = new Gh2LocalVideoFragmentPresenter<>(recyclerView, adapter, listener, getContext());
        adapter.setListener(presenter);
        deleteReceiver = new DeleteItemReceiver();
        deleteReceiver.setHandler(presenter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(deleteReceiver, new IntentFilter("deleteItemAction"));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        // Starts with nothing selected: delete disabled and dimmed to 0.3.
        setCurrentItem(0);
        // The pager can mark the tab visible before its view exists; setUserVisibleHint then skips
        // the menu because adapter is still null, so it is applied here.
        if (getUserVisibleHint()) {
            listener.setMenuVisible(isPhoto());
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter is only set in onCreateView, so this waits for the view; otherwise the check
        // above covers it.
        if (isVisibleToUser && adapter != null) {
            listener.setMenuVisible(isPhoto());
        }
    }

    private void confirmDelete() {
        DialogManager dialog = new DialogManager(getActivity(), null, getString(R.string.album_dialog_delete_title),
                getString(R.string.media_delete), getString(R.string.cancel));
        dialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface d, int which) {
                // Right button confirms the deletion; the left (cancel) button leaves the
                // selection as it is.
                presenter.deleteSelected();
            }

            @Override
            public void dialogBtnLeftListener(View view, DialogInterface d, int which) {
            }
        });
        dialog.showDialog();
    }

    /**
     * The tab's lists were loaded: the grid shows them again, in select mode or not.
     */
    public void setLoading(boolean selectMode) {
        // Before onCreateView there is no adapter, and the call changes nothing.
        if (adapter != null) {
            adapter.setSelectMode(selectMode);
            adapter.reloadData();
            loading.setVisibility(View.GONE);
        }
    }

    public void cancelLoad() {
        // Hides the spinner without reloading the grid.
        if (loading != null) loading.setVisibility(View.GONE);
    }

    public void selectAll() {
        if (presenter != null) presenter.selectAll(true);
    }

    public void deselectAll() {
        if (presenter != null) presenter.selectAll(false);
    }

    /**
     * count items are selected; delete is enabled for one or more.
     */
    public void setCurrentItem(int count) {
        if (deleteButton != null) {
            // For example, count 0 gives a disabled button at alpha 0.3; count 3 gives an enabled,
            // opaque one.
            deleteButton.setEnabled(count > 0);
            deleteButton.setAlpha(count > 0 ? 1f : 0.3f);
        }
    }

    /**
     * Enters or leaves select mode; clear also drops the selection when leaving.
     */
    public void setMultiSelect(boolean multiSelect, boolean clear) {
        if (presenter != null) {
            // The mode, and any clear, is applied first, so the count read two lines below already
            // reflects it.
            presenter.setEditMode(multiSelect, clear);
            bottomBar.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
            setCurrentItem(presenter.getSelectedCount());
        }
    }

    public boolean isSelectMode() {
        // False before the view exists.
        return presenter != null && presenter.isEditMode();
    }

    public void release() {
        // Only a created view registered the receiver, so unregistering is tied to the presenter
        // existing.
        if (presenter != null) {
            presenter.release();
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(deleteReceiver);
            adapter.release();
        }
    }
}
