/*
 * Shows a four-column grid of media items in one of two modes chosen by the subclass. Camera mode
 * needs a finished device handshake before deleting and adds a download action; local mode only
 * deletes. onAttach captures the context and host listener, onCreate registers a local
 * delete-broadcast receiver and caches the mode, and onCreateView builds the views, the adapter
 * and then the mode-specific presenter. Adapter events, delete broadcasts and button clicks go to
 * that presenter, while the presenter and host call the public methods to toggle the bottom bar,
 * buttons, spinner and no-data tip. onDestroy tears the same objects down.
 */
package com.briritor.x9.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.album.broadcast.DeleteItemReceiver;
import com.briritor.album.callback.MediaSelectionListener;
import com.briritor.album.callback.MediaViewListener;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.widget.GridSpacingDecoration;
import com.briritor.kernel.base.BaseFragment;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.ToastUtils;
import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.adapter.MediaGridAdapter;
import com.briritor.x9.presenter.BaseMediaPresenter;
import com.briritor.x9.presenter.X9CameraFragmentPrensenter;
import com.briritor.x9.presenter.X9LocalFragmentPresenter;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.ui.activity.X9MediaActivity;

import java.lang.ref.WeakReference;

public abstract class BaseMediaFragment extends BaseFragment implements MediaSelectionListener {

    /**
     * Set in onAttach, which runs before onCreate reads it to register the receiver.
     */
    protected WeakReference<Context> contextRef;
    /**
     * Created at the end of setupRecyclerView, so it is null until onCreateView has run; methods
     * that call it without a null check rely on that order.
     */
    protected BaseMediaPresenter     presenter;
    protected RecyclerView           recyclerView;
    protected RelativeLayout         bottomBar;
    protected ImageButton             deleteButton;
    protected ImageButton             downloadButton;
    protected TextView               bottomDeleteText;
    protected TextView               bottomDownloadText;
    /**
     * Only assigned when the host activity is X9MediaActivity; onCreateView calls it without a
     * check, so the host must be that activity.
     */
    protected MediaViewListener      mediaListener;
    protected MediaGridAdapter<MediaModel> mediaAdapter;
    /**
     * Rebuilt on each delete click and kept in a field so CameraFragment can dismiss a dialog that
     * is still open.
     */
    protected DialogManager dialogManager;
    private DeleteItemReceiver deleteReceiver;
    /**
     * Read once from isCameraMode in onCreate; every later mode check in this class uses this
     * cached value.
     */
    private boolean                 cameraMode;
    private RelativeLayout downloadLayout;
    private RelativeLayout bottomBarLayout;
    private ProgressBar loadingBar;
    private RelativeLayout noDataTip;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No presenter exists yet at this point; initPresenter sets the receiver's handler later,
        // so broadcasts with action deleteItemAction reach the presenter once the view is built.
        deleteReceiver = new DeleteItemReceiver();
        IntentFilter filter_delPicture = new IntentFilter("deleteItemAction");
        LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext())
                .registerReceiver(deleteReceiver, filter_delPicture);
        cameraMode = isCameraMode();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates from getLayoutId rather than getLayoutResId, which returns 0 here, and does not
        // call super, so BaseFragment's own view setup is bypassed.
        View view = inflater.inflate(getLayoutId(), null);
        initViews(view);
        setupRecyclerView();
        initClickListeners();
        // The host menu is shown in camera mode and hidden in local mode.
        mediaListener.setMenuVisible(cameraMode);
        return view;
    }

    /**
     * These BaseFragment hooks stay empty because all setup happens in onCreateView.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void afterInit() {

    }

    @Override
    protected void initView(View view) {

    }

    @Override
    public int getLayoutResId() {
        return 0;
    }

    private void initClickListeners() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new confirm dialog with delete and cancel buttons is built on every click;
                // only the right-hand button acts.
                dialogManager = new DialogManager(activity, null,
                        activity.getString(R.string.album_dialog_delete_title), activity.getString(R.string.media_delete),
                        activity.getString(R.string.media_cancel));
                dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                    @Override
                    public void dialogBtnRightOrSingleListener(View v, DialogInterface d, int which) {
                        // In camera mode, deleting needs a finished handshake; without it a toast
                        // is shown and the callback returns with nothing deleted.
                        if (cameraMode) {
                            if (!KernelState.isHandshakeFinished()) {
                                ToastUtils.show(activity, R.string.x9_no_device, 1);
                                return;
                            }
                            presenter.deleteCameraMedia();
                        } else {
                            presenter.deleteLocalMedia();
                        }
                    }

                    @Override
                    public void dialogBtnLeftListener(View v, DialogInterface d, int which) {

                    }
                });
                dialogManager.showDialog();

            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download does nothing until the presenter exists and reports at least one
                // selected item.
                if (presenter != null && presenter.getSelectedCount() > 0)
                    presenter.downloadSelected();
            }
        });
    }

    /**
     * Finds the views and sets their starting visibility: the download area shows only in camera
     * mode, and the bottom bar starts hidden.
     */
    void initViews(View v) {
        loadingBar = (ProgressBar) v.findViewById(R.id.loading);
        noDataTip = (RelativeLayout) v.findViewById(R.id.x9_media_no_data_tip);
        deleteButton = (ImageButton) v.findViewById(R.id.ibtn_delete);
        downloadButton = (ImageButton) v.findViewById(R.id.ibtn_download);
        bottomDeleteText = (TextView) v.findViewById(R.id.tv_bottom_delete);
        bottomDownloadText = (TextView) v.findViewById(R.id.tv_bottom_download);
        bottomBar = (RelativeLayout) v.findViewById(R.id.rl_bottom_bar);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycleview);
        downloadLayout = (RelativeLayout) v.findViewById(R.id.rl_download);
        // Same id as bottomBar, so both fields hold the same view.
        bottomBarLayout = (RelativeLayout) v.findViewById(R.id.rl_bottom_bar);

        if (!cameraMode) downloadLayout.setVisibility(View.GONE);
        else downloadLayout.setVisibility(View.VISIBLE);
        bottomBarLayout.setVisibility(View.GONE);
        FontUtils.applyFont(contextRef.get().getAssets(), deleteButton,
                bottomDeleteText, bottomDownloadText);
    }

    /**
     * Builds the grid and creates the presenter last, because the presenter's constructor takes
     * the recycler view and adapter built here.
     */
    protected void setupRecyclerView() {
        // Both action buttons start disabled and dimmed until updateButtonsState sees a selection.
        setViewEnabled(deleteButton, false);
        setViewEnabled(downloadButton, false);
        mediaAdapter = new MediaGridAdapter<>(contextRef.get(), cameraMode, this);
        // The four-column layout manager is only set when the context can still be reached.
        if (contextRef.get() != null) recyclerView.setLayoutManager(new SafeGridLayoutManager(contextRef.get(), 4));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Spacing is 2.5 dp converted to pixels for the current density, drawn in a transparent
        // colour.
        GridSpacingDecoration decoration = new GridSpacingDecoration(contextRef.get(),
                DensityUtils.dp2px(2.5f, contextRef.get()), android.R.color.transparent);
        recyclerView.addItemDecoration(decoration);
        // Together with the disabled change animations above, this makes a changed item redraw in
        // place without a cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        initPresenter();
    }

    /**
     * Picks the camera or local presenter by mode, then makes it the adapter's listener and the
     * receiver's handler, so item events and delete broadcasts reach it.
     */
    private void initPresenter() {
        if(cameraMode){
            presenter = new X9CameraFragmentPrensenter<>(recyclerView, mediaAdapter, mediaListener, contextRef.get());
        }else {
            presenter = new X9LocalFragmentPresenter<>(recyclerView, mediaAdapter, mediaListener, contextRef.get());
        }
        mediaAdapter.setListener(presenter);
        if(deleteReceiver != null)
        deleteReceiver.setHandler(presenter);
    }



    /**
     * mediaListener stays null for any host other than X9MediaActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        contextRef = new WeakReference<>(context);
        if (context instanceof X9MediaActivity)
            mediaListener = (MediaViewListener) context;
    }

    /**
     * Clears the host listener first, then destroys the presenter, unregisters the receiver only
     * if the context can still be reached, and releases the adapter last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaListener = null;
        if (presenter != null) {
            presenter.destroy();
        }
        if (contextRef.get() != null && deleteReceiver != null)
            LocalBroadcastManager.getInstance(contextRef.get().getApplicationContext())
                    .unregisterReceiver(deleteReceiver);
        if (mediaAdapter != null) {
            mediaAdapter.release();
        }
    }

    /**
     * Reloads the adapter and then lets the presenter react; does nothing before the adapter
     * exists.
     */
    public void refreshList() {
        if (mediaAdapter != null) {
            mediaAdapter.reload();
            if (presenter != null)
                presenter.onListRefreshed();
        }
    }

    /**
     * Like resumePresenter, this assumes onCreateView has already created the presenter.
     */
    public void pausePresenter() {
        presenter.pause();
    }

    public void resumePresenter() {
        presenter.resume();
    }

    /**
     * A count of zero disables and dims the delete pair, and any other count enables it; the
     * download pair is only touched in camera mode. For example, 3 selected in local mode enables
     * delete and leaves download as it was.
     */
    public void updateButtonsState(int selectedCount) {
        if (selectedCount == 0) {
            if (cameraMode) {
                setViewEnabled(deleteButton, false);
                setViewEnabled(bottomDeleteText, false);
                setViewEnabled(downloadButton, false);
                setViewEnabled(bottomDownloadText, false);
            } else {
                setViewEnabled(deleteButton, false);
                setViewEnabled(bottomDeleteText, false);
            }
        } else {
            if (cameraMode) {
                setViewEnabled(deleteButton, true);
                setViewEnabled(bottomDeleteText, true);
                setViewEnabled(downloadButton, true);
                setViewEnabled(bottomDownloadText, true);
            } else {
                setViewEnabled(deleteButton, true);
                setViewEnabled(bottomDeleteText, true);
            }
        }
    }

    /**
     * A disabled view stays on screen at 30% opacity.
     */
    protected void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * The presenter hears about the new state only when notifyPresenter is true.
     */
    public void setBottomBarVisibility(boolean show, boolean notifyPresenter) {
        setBottomBarVisible(show);
        if (notifyPresenter) {
            presenter.notifyBottomBarShown(show);
        }
    }

    public void setBottomBarVisible(boolean visible){
        if (visible) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * The flag only drives the no-data tip: true shows it and false hides it. Before initViews
     * runs there is no tip, so nothing happens.
     */
    @Override
    public void onSelectModeChanged(boolean changed) {
        if(noDataTip!=null) {
            if (changed) {
                noDataTip.setVisibility(View.VISIBLE);
            } else {
                noDataTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onMediaSelected(MediaModel model) {
        // Each item tap goes straight to the presenter, which holds the selection that
        // hasSelection and the download button query.
        presenter.selectMedia(model);
    }

    public boolean hasSelection() {
        // Reports no selection before the presenter exists.
        return presenter == null ? false : presenter.hasSelection();
    }

    public void setLoadingVisible(boolean visible) {
        // Ignored until initViews has found the spinner.
        if (loadingBar != null)
            loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void release() {
        // Calls the presenter's release, which is separate from the destroy done in onDestroy;
        // does nothing without a presenter.
        if (presenter != null) presenter.release();
    }

    /** true shows the no-data tip. */
    public void setLoading(boolean empty) {
        onSelectModeChanged(empty);
    }

    /** The spinner while the list loads. */
    public void setPlaceholder(boolean visible) {
        setLoadingVisible(visible);
    }

    /** True while the grid shows no media: the callers then show the no-data tip and hide the select entry. */
    public boolean hasItems() {
        // Also true before the presenter exists, so a grid that has not been built counts as
        // empty.
        return presenter == null || presenter.mediaCount() == 0;
    }

    /** The select-all toggle of the top bar. */
    public void enterEditMode() {
        presenter.setAllSelected(true);
    }

    /**
     * The counterpart of enterEditMode: clears every selection through the presenter.
     */
    public void exitEditMode() {
        presenter.setAllSelected(false);
    }

    public void setSelectedCount(int count) {
        updateButtonsState(count);
    }

    /**
     * Select mode maps directly to bottom-bar visibility.
     */
    public void updateCheckState(boolean selectMode, boolean notifyPresenter) {
        setBottomBarVisibility(selectMode, notifyPresenter);
    }

    /**
     * Package-private, so concrete media fragments must live in this package; the layout returned
     * must contain every id that initViews looks up.
     */
    abstract int getLayoutId();

    /**
     * Called once in onCreate; the result fixes the fragment's mode for its lifetime.
     */
    abstract boolean isCameraMode();

    /**
     * A grid layout manager that catches IndexOutOfBoundsException during child layout and prints
     * the trace instead of crashing; that layout pass stops where the exception was thrown.
     */
    class SafeGridLayoutManager extends GridLayoutManager {
        /**
         * Creates a vertical GridLayoutManager
         *
         * @param context   context
         * @param spanCount The number of columns in the grid
         */
        public SafeGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
