/*
 * Runs a two-page media browser with a CameraFragment on page 0 and a LocalMediaFragment on page
 * 1. The pages sit in a ViewPager bound to a TabLayout that uses custom tab views. Taps and the
 * fragments' MediaViewListener callbacks are passed to a lazily created MediaPresenter, which
 * loads media and tracks what is selected. In selection mode a top bar is shown, pager swiping is
 * off, and the back key leaves selection rather than the screen. Leaving while
 * OriginalDownloadManager reports a download asks for confirmation first, and destroy or
 * disconnect stops all downloads.
 */
package com.briritor.x9.ui.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.album.callback.MediaViewListener;
import com.briritor.album.download.manager.OriginalDownloadManager;
import com.briritor.album.media.CurrentMediaSource;
import com.briritor.album.widget.HackyViewPager;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.kernel.utils.NumberUtils;
import com.briritor.kernel.utils.PathUtils;
import com.briritor.kernel.utils.ToastUtils;
import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.adapter.FragmentTabAdapter;
import com.briritor.x9.presenter.MediaPresenter;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.ui.fragment.CameraFragment;
import com.briritor.x9.ui.fragment.LocalMediaFragment;

import java.util.LinkedList;
import java.util.List;

public class X9MediaActivity extends X9BaseActivity implements MediaViewListener {
    ImageButton backButton;
    TextView selectMediaText;
    TabLayout tabLayout;
    RelativeLayout headLayout;
    HackyViewPager viewPager;
    TextView cancelText;
    TextView selectTitleText;
    TextView isSelectText;
    RelativeLayout topBarLayout;
    private MediaPresenter presenter;
    private FragmentTabAdapter pagerAdapter;
    private List<Fragment> fragments;
    private DialogManager exitDialog;
    private CameraFragment photoFragment;
    private LocalMediaFragment videoFragment;
    /**
     * One-shot flag that setMenuVisible sets just before it switches to page 1 in code. The next
     * onTabSelected clears it and skips switchLoadMedia, so media already loaded by setMenuVisible
     * is not loaded a second time.
     */
    private boolean tabSwitching;

    @Override
    protected void setStatusBarColor() {
      super.setStatusBarColor();
    }

    public CameraFragment getPhotoFragment() {
        return photoFragment;
    }

    public LocalMediaFragment getVideoFragment() {
        return videoFragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_media;
    }

    /**
     * Builds the views, the presenter, the two fragments in pager order and the custom tab views.
     * The presenter is assigned here, and updateSelectText, onDisconnect and onConnect read that
     * field directly.
     */
    @Override
    public void initData() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        // getPresenter creates the MediaPresenter on first use and stores it, so this call also
        // fills the presenter field.
        presenter = getPresenter();
        photoFragment = new CameraFragment();
        videoFragment = new LocalMediaFragment();
        fragments = new LinkedList<>();
        fragments.add(photoFragment);
        fragments.add(videoFragment);
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tabLayout.setupWithViewPager(viewPager);
        // The starting highlight follows the connection. When the handshake is finished, tab 0
        // (camera) gets the selected colour; otherwise tab 1 (local) does. Each tab also gets its
        // label string.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = LayoutInflater.from(this).inflate(R.layout.x9_tab_view, null);
            if (KernelState.isHandshakeFinished()) {
                if (i == 0) {
                    setTabStyle(tab, getResources().getColor(R.color.x9_media_tab_select), View.VISIBLE, R.string.x9_media_tab1);
                } else {
                    setTabStyle(tab, getResources().getColor(R.color.x9_media_tab_unselect), View.INVISIBLE, R.string.x9_media_tab2);
                }
            } else {
                if (i == 0) {
                    setTabStyle(tab, getResources().getColor(R.color.x9_media_tab_unselect), View.VISIBLE, R.string.x9_media_tab1);
                } else {
                    setTabStyle(tab, getResources().getColor(R.color.x9_media_tab_select), View.VISIBLE, R.string.x9_media_tab2);
                }
            }
            // getTabAt can return null, so a missing tab is skipped rather than crashing.
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(tab);
            }
        }
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ibtn_return);
        selectMediaText = (TextView) findViewById(R.id.tv_media_select);
        tabLayout = (TabLayout) findViewById(R.id.tl_title_categoly);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);
        cancelText = (TextView) findViewById(R.id.tv_cancle);
        isSelectText = (TextView) findViewById(R.id.tv_is_select);
        selectTitleText = (TextView) findViewById(R.id.tv_select_title);
        topBarLayout = (RelativeLayout) findViewById(R.id.rl_top_bar);
        FontUtils.applyFont(getAssets(), selectMediaText, cancelText, isSelectText, selectTitleText);
        initExitDialog();
    }

    /**
     * Recolours a tab's title and reapplies the font. A stringRes of 0 keeps the current text,
     * which is how the tab listeners recolour a tab without relabelling it.
     */
    private void setTabStyle(View view, int color, int visiable, int stringRes) {
        TextView textView = (TextView) view.findViewById(R.id.tv_title_desprition);
        textView.setTextColor(color);
        if (stringRes != 0) {
            textView.setText(stringRes);
        }
        FontUtils.applyFont(getAssets(), textView);
    }

    /**
     * Builds the dialog shown when leaving during a download. Only the right or single button
     * finishes the activity; the left button and a tap outside just dismiss it.
     */
    public void initExitDialog() {
        exitDialog = new DialogManager(this, null, getString(R.string.x9_album_exit_tip), getString(R.string.ensure), getString(R.string.cancel));
        exitDialog.setClickOutIsCancle(true);
        exitDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int which) {
                finish();
            }

            @Override
            public void dialogBtnLeftListener(View v, DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Wires the back button, the tab listener and the three buttons that enter selection mode,
     * leave it, and toggle select-all.
     */
    @Override
    public void doTrans() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OriginalDownloadManager.getInstance().isDownloading()) {
                    exitDialog.showDialog();
                } else {
                    finish();
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The order matters here: recolour the tab, sync the presenter's current tab, then
                // either use up the tabSwitching flag or reload media for the new tab.
                setTabStyle(tab.getCustomView(), getResources().getColor(R.color.x9_media_tab_select), View.VISIBLE, 0);
                getPresenter().syncCurrentTab();
                if (tabSwitching) {
                    tabSwitching = false;
                } else {
                    getPresenter().switchLoadMedia();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabStyle(tab.getCustomView(), getResources().getColor(R.color.x9_media_tab_unselect), View.INVISIBLE, 0);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Enters selection mode. The title is reset to a zero count; the camera source also shows
        // "0KB", while local media shows only the count. The top bar appears, swiping is locked,
        // and the button reads "select all".
        selectMediaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().updateCheckState(true, true);
                if (CurrentMediaSource.isCamera()) {
                    selectTitleText.setText(getString(R.string.album_select_camera_title, "0", "0KB"));
                } else {
                    selectTitleText.setText(getString(R.string.album_select_title, "0"));
                }
                topBarLayout.setVisibility(View.VISIBLE);
                viewPager.setScrollble(false);
                setButtonText(getString(com.example.album.R.string.media_select_all), isSelectText);
            }
        });
        // Leaves selection mode. It undoes each step of the select handler except the button
        // label, which the select handler resets the next time.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().updateCheckState(false, true);
                viewPager.setScrollble(true);
                topBarLayout.setVisibility(View.GONE);
            }
        });
        // The button's label doubles as its state. If it currently reads "select all", edit mode
        // is turned on and the label flips to the opposite string; otherwise edit mode is turned
        // off.
        isSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectText.getText().equals(getString(com.example.album.R.string.media_select_all))) {
                    getPresenter().setEditMode(true);
                    setButtonText(getString(com.example.album.R.string.media_select_all_no), isSelectText);
                } else {
                    getPresenter().setEditMode(false);
                    setButtonText(getString(com.example.album.R.string.media_select_all), isSelectText);
                }
            }
        });
    }

    private void setButtonText(String selectAllNo, TextView textView) {
        textView.setText(selectAllNo);
    }


    /**
     * Releases both fragments after the base teardown and stops every download from
     * OriginalDownloadManager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getVideoFragment().release();
        getPhotoFragment().release();
        OriginalDownloadManager.getInstance().stopAll();
    }

    public LocalMediaFragment getVideoFragmentView() {
        return videoFragment;
    }

    /**
     * Updates the selection title from a count and a byte total. For the camera source the size is
     * scaled by 1024 and the tests are strictly greater-than. For example, 5,242,880 bytes gives
     * 5120 KB, then 5 with an "M" suffix, while exactly 1,048,576 bytes gives 1024, which is not
     * above 1024 and so stays in KB. A zero count always shows "0KB". The count is then passed to
     * the presenter.
     */
    @Override
    public void onProgress(int selectItem, long selectSize) {
        if (CurrentMediaSource.isCamera()) {
            float v = selectSize / 1024f;
            String size = "";
            if (v > 1024) {
                v /= 1024;
                if (v > 1024) {
                    v /= 1024;
                    size = NumberUtils.format(v, 1) + "G";
                } else {
                    size = NumberUtils.format(v, 1) + "M";
                }

            } else {
                size = NumberUtils.format(v, 1) + "KB";
            }
            if (selectItem == 0) {
                selectTitleText.setText(getString(R.string.album_select_camera_title, "" + selectItem, "0KB"));

            } else {
                selectTitleText.setText(getString(R.string.album_select_camera_title, "" + selectItem, size));
            }
        } else {
            selectTitleText.setText(getString(R.string.album_select_title, "" + selectItem));
        }
        getPresenter().setSelectedCount(selectItem);
    }

    /**
     * Shows the top bar and turns checking on. Unlike the select button, it does not lock pager
     * swiping or reset the button label.
     */
    @Override
    public void onRefresh() {
        topBarLayout.setVisibility(View.VISIBLE);
        getPresenter().updateCheckState(true, true);
        LogUtils.log("X9MediaActivity", "enterSelectMode: ");
    }

    /**
     * Leaves selection mode like the cancel button, but passes false as the second argument to
     * updateCheckState.
     */
    @Override
    public void onEmpty() {
        topBarLayout.setVisibility(View.GONE);
        viewPager.setScrollble(true);
        getPresenter().updateCheckState(false, false);
        LogUtils.log("X9MediaActivity", "deleteFile: ");
    }

    /**
     * Sets the select-all button label: true shows the "select none" string and false shows
     * "select all".
     */
    @Override
    public void setLoading(boolean aBoolean) {
        Log.i("X9MediaActivity", "allSelectMode: isAll:" + aBoolean);
        if (aBoolean) {
            setButtonText(getString(com.example.album.R.string.media_select_all_no), isSelectText);
        } else {
            setButtonText(getString(com.example.album.R.string.media_select_all), isSelectText);
        }
    }

    @Override
    public void onDataChanged() {
        topBarLayout.setVisibility(View.GONE);
        viewPager.setScrollble(true);
        getPresenter().updateCheckState(false, false);
    }

    @Override
    public void onFinish() {
        updateSelectText();
    }

    /**
     * True pauses local loading and refreshes camera media; false resumes loading and loads the
     * local media path. The page then jumps to 0 only when connected and true, or to 1 only when
     * not connected and false.
     */
    @Override
    public void setMenuVisible(boolean isVisibleToUser) {
        LogUtils.log("X9MediaActivity", "initComplete: ");
        if (isVisibleToUser) {
            getPresenter().pauseMediaLoading();
            getPresenter().refreshCameraMedia();

        } else {
            getPresenter().resumeMediaLoading();
            getPresenter().loadLocalFile(PathUtils.getLocalMediaPath());
        }
        if (KernelState.isHandshakeFinished() && isVisibleToUser) {
            viewPager.setCurrentItem(0);
        } else if (!KernelState.isHandshakeFinished() && !isVisibleToUser) {
            // the tab listener skips its reload for this programmatic switch
            tabSwitching = viewPager.getCurrentItem() != 1;
            viewPager.setCurrentItem(1);
        }

    }

    @Override
    public void onBack() {
        selectMediaText.setVisibility(View.VISIBLE);
        getVideoFragmentView().setLoading(false);
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Back is handled in order: first leave selection mode if the top bar is showing, then confirm
     * leaving if a download is running, and otherwise fall through to the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (topBarLayout.getVisibility() == View.VISIBLE) {
                getPresenter().updateCheckState(false, true);
                viewPager.setScrollble(true);
                topBarLayout.setVisibility(View.GONE);
                return true;
            }
            if (OriginalDownloadManager.getInstance().isDownloading()) {
                exitDialog.showDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lazily creates the presenter, so any callback can reach it even before initData has assigned
     * the field.
     */
    public MediaPresenter getPresenter() {
        if (presenter == null) {
            presenter = new MediaPresenter(this);
        }
        return presenter;
    }

    /**
     * Called from onFinish. It reads the presenter field directly, so it depends on initData
     * having run.
     */
    public void updateSelectText() {
        // hasMediaItems is true while the current tab's grid is empty (see
        // BaseMediaFragment.hasItems), so the select entry hides when there is nothing to select.
        if (presenter.hasMediaItems()) {
            selectMediaText.setVisibility(View.INVISIBLE);
        } else {
            selectMediaText.setVisibility(View.VISIBLE);
        }
    }

    public RelativeLayout getTopBarLayout() {
        return topBarLayout;
    }

    /**
     * Downloads are stopped on every disconnect. The camera view is reset, selection UI hidden and
     * the no-device toast shown only when the current source is the camera.
     */
    @Override
    public void onDisconnect(String machine) {
        super.onDisconnect(machine);
        OriginalDownloadManager.getInstance().stopAll();
        if (CurrentMediaSource.isCamera()) {
            presenter.resetCameraView();
            topBarLayout.setVisibility(View.GONE);
            ToastUtils.showToast(mContext, R.string.x9_no_device, Toast.LENGTH_LONG);
        }
    }

    /**
     * On reconnect, only the camera source reloads camera media and clears the photo fragment's
     * loading state.
     */
    @Override
    public void onConnect() {
        super.onConnect();
        if (CurrentMediaSource.isCamera()) {
            presenter.refreshCameraMedia();
            getPhotoFragment().setLoading(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
