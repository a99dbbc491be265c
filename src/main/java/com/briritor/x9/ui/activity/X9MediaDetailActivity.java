/*
 * Shows media items one per page in a full-screen pager, starting at the "selectPosition" intent
 * extra. Pages come from DetailPagerAdapter, which is backed by MediaDetailPresenter, and the
 * activity calls that presenter on page changes and button taps. Delete (after a confirmation
 * dialog) and download toggling are refused with a toast when the source is the camera and the
 * handshake has not finished. A ShareMediaFragment is kept in the layout but hidden; while it is
 * visible, back returns to the media list instead of leaving. Video-pause and bar-visibility
 * callbacks show or hide the arrows, bars and swiping, and the getters hand views and helpers to
 * other code.
 */
package com.briritor.x9.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.album.adapter.DetailPagerAdapter;
import com.briritor.album.media.CurrentMediaSource;
import com.briritor.album.widget.HackyViewPager;
import com.briritor.album.widget.MediaDetailDownloadStateView;
import com.briritor.album.widget.MediaDownloadProgressView;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.kernel.utils.ToastUtils;
import com.briritor.widget.DialogManager;
import com.briritor.x9.R;
import com.briritor.x9.media.MediaInfo;
import com.briritor.x9.presenter.MediaDetailPresenter;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.ui.fragment.ShareMediaFragment;
import com.briritor.x9.view.CustomVideoView;

public class X9MediaDetailActivity extends X9BaseActivity implements ShareMediaFragment.ShareListener, CustomVideoView.VideoListener {
    private DetailPagerAdapter adapter;
    private RelativeLayout bottomBarLayout;
    private ImageButton bottomDeleteButton;
    private TextView bottomDeleteText;
    private ImageButton downloadButton;
    private TextView bottomDownloadText;
    private ShareMediaFragment shareFragment;
    private FragmentManager  fragmentManager;
    private HackyViewPager viewPager;

    private ImageButton backButton;
    private ImageButton deleteButton;
    private Button playMaxButton;
    private ImageButton leftSlideButton;
    private ImageButton rightSlideButton;
    private MediaDownloadProgressView  progressView;
    private TextView photoNameText;
    private TextView fileNameText;
    private TextView percentText;
    private RelativeLayout deleteLayout;
    private RelativeLayout downloadLayout;
    private Button startButton;
    private RelativeLayout mediaDownloadLayout;
    private RelativeLayout rootLayout;
    private  ImageView rlTopBar;

    private  MediaDetailDownloadStateView downloadStateView;


    public MediaDownloadProgressView getProgressView() {
        return progressView;
    }

    private MediaDetailPresenter presenter;
    /**
     * Starting page read from the intent. It defaults to 0 and negative values are clamped to 0.
     */
    private int currentPosition;

    /**
     * Overrides the base behaviour to make the window fullscreen, without calling super.
     */
    @Override
    protected  void setStatusBarColor() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.x9_activity_media_detial;
    }
    @Override
    public void initData() {
        rootLayout =(RelativeLayout) findViewById(R.id.rl);
        rlTopBar = (ImageView) findViewById(R.id.iv_top_bar);
        viewPager = (HackyViewPager) findViewById(R.id.viewpaper);
        backButton = (ImageButton) findViewById(R.id.media_back_btn);
        deleteButton = (ImageButton) findViewById(R.id.ibtn_delete);
        playMaxButton = (Button) findViewById(R.id.btn_play_max);
        leftSlideButton = (ImageButton) findViewById(R.id.ibtn_left_slide);
        rightSlideButton = (ImageButton) findViewById(R.id.ibtn_right_slide);
        downloadStateView = (MediaDetailDownloadStateView) findViewById(R.id.download_state_view);
        photoNameText = (TextView) findViewById(R.id.tv_photo_name);
        fileNameText = (TextView) findViewById(R.id.tv_file_name);
        percentText = (TextView) findViewById(R.id.tv_percent);
        deleteLayout =(RelativeLayout) findViewById(R.id.rl_delete);
        downloadLayout = (RelativeLayout) findViewById(R.id.rl_download);
        bottomDeleteButton =(ImageButton) findViewById(R.id.ibtn_delete);
        bottomDeleteText = (TextView) findViewById(R.id.tv_bottom_delete);
        downloadButton = (ImageButton) findViewById(R.id.ibtn_download);
        bottomDownloadText = (TextView) findViewById(R.id.tv_bottom_download);
        mediaDownloadLayout = (RelativeLayout) findViewById(R.id.rl_media_download);
        bottomBarLayout  = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
        progressView = (MediaDownloadProgressView) findViewById(R.id.pv_progress);
        startButton = (Button) findViewById(R.id.btn_start);
        FontUtils.applyFont(this.getAssets(),photoNameText);
        // Resets the bottom delete and download controls to opaque and enabled each time the
        // screen is built.
        bottomDeleteButton.setAlpha(1);
        bottomDeleteButton.setEnabled(true);
        downloadButton.setAlpha(1);
        downloadButton.setEnabled(true);
        bottomDeleteText.setAlpha(1);
        bottomDeleteText.setEnabled(true);
        bottomDownloadText.setAlpha(1);
        bottomDownloadText.setEnabled(true);
        progressView.setFrontColor(0xffff581e);
        progressView.setMaxCount(100);
        Intent intent  = getIntent();
        if (intent!=null){
            currentPosition= intent.getIntExtra("selectPosition",0);
        }
        if(currentPosition<0){
            currentPosition=0;
        }
        presenter  = new MediaDetailPresenter<X9MediaDetailActivity>(this,viewPager);
        adapter = new DetailPagerAdapter(presenter);
        adapter.notifyDataSetChanged();
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(this);
        mLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        viewPager.setAdapter(adapter);
        // Only an index inside the adapter's count is applied. For example, selectPosition 7 with
        // 5 items leaves the pager on page 0, and neither setStartPosition nor updateItem is
        // called.
        if (currentPosition<adapter.getCount()){
            presenter.setStartPosition(currentPosition);
            viewPager.setCurrentItem(currentPosition);
            presenter.updateItem(currentPosition);
        }
        fragmentManager = getSupportFragmentManager();
        // Reuses a share fragment that the FragmentManager already holds in the container, if
        // there is one. Otherwise it adds a new one under the tag "share". Either way the fragment
        // starts hidden.
        shareFragment = (ShareMediaFragment) fragmentManager.findFragmentById(R.id.fl_share);
        if (shareFragment == null) {
            shareFragment = new ShareMediaFragment();
            fragmentManager.beginTransaction().add(R.id.fl_share, shareFragment, "share").hide(shareFragment).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().hide(shareFragment).commit();
        }
        // Set in both branches, so onShareClosed reaches this activity whether the fragment was
        // reused or new.
        shareFragment.setListener(this);
    }

    /**
     * Wires back, delete, download, start, the page listener, the two slide arrows and the play
     * button to the presenter.
     */
    @Override
    public void doTrans() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes first and then releases the presenter. The key-down path releases it
                // the same way.
                finish();
                presenter.release();
            }
        });
        bottomDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection is checked before the dialog opens and again when delete is
                // confirmed, because the device can disconnect while the dialog is showing.
                if (CurrentMediaSource.isCamera()) {
                    if (!KernelState.isHandshakeFinished()) {
                        ToastUtils.showToast(mContext, R.string.x9_no_device, Toast.LENGTH_LONG);
                        return;
                    }
                }
                DialogManager deleteDialog = new DialogManager(mContext, null, mContext.getString(R.string.album_dialog_delete_title), mContext.getString(R.string.media_delete), mContext.getString(R.string.media_cancel));
                deleteDialog.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                    @Override
                    public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int which) {
                        if (CurrentMediaSource.isCamera()) {
                            if (!KernelState.isHandshakeFinished()) {
                                ToastUtils.showToast(mContext, R.string.x9_no_device, Toast.LENGTH_LONG);
                                return;
                            }
                        }
                        // Uses the page that is current when the user confirms, not when the
                        // dialog was opened.
                        presenter.deleteItemAt(viewPager.getCurrentItem());
                    }

                    @Override
                    public void dialogBtnLeftListener(View v, DialogInterface dialog, int which) {

                    }
                });
                deleteDialog.showDialog();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentMediaSource.isCamera()) {
                    if (!KernelState.isHandshakeFinished()) {
                        ToastUtils.showToast(mContext, R.string.x9_no_device, Toast.LENGTH_LONG);
                        return;
                    }
                }
                // Download and start share the same guard and both toggle the download for the
                // current page.
                presenter.toggleDownload(viewPager.getCurrentItem());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selected page is first refreshed through updateItem, then reported to the
                // presenter.
                presenter.updateItem(position);
                presenter.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        leftSlideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps the target to a valid page, so on page 0 the left arrow stays
                // at 0 and on the last page the right arrow stays put.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });
        rightSlideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });
        playMaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.startPlayer();
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentMediaSource.isCamera()) {
                    if (!KernelState.isHandshakeFinished()) {
                        ToastUtils.showToast(mContext, R.string.x9_no_device, Toast.LENGTH_LONG);
                        return;
                    }
                }
                presenter.toggleDownload(viewPager.getCurrentItem());
            }
        });
    }

    public TextView getPhotoNameText() {
        return photoNameText;
    }

    public ImageView getTopBarImage() {
        return rlTopBar;
    }

    public ShareMediaFragment getShareFragment() {
        return shareFragment;
    }

    public FragmentManager getShareFragmentManager() {
        return fragmentManager;
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    /**
     * Starts the player only when the presenter returns a non-empty current path. The path is
     * written into the MediaInfo, which is then passed as an extra under the key the player reads.
     */
    @Override
    public void onClickPlay(MediaInfo mediaInfo) {
        LogUtils.log("X9MediaDetailActivity", "onClickPlay: ");
        String path = presenter.getCurrentPath();
        if (path != null && !path.equals("")) {
            Intent intent = new Intent(this, X9FimiPlayerActivity.class);
            mediaInfo.setPath(path);
            intent.putExtra("FmMediaPlayer_FmMediaInfo", mediaInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onVideoPause(boolean paused) {
        // Paused hides both arrows and disables swiping; resumed shows both and re-enables
        // swiping.
        rightSlideButton.setVisibility(paused ? View.GONE : View.VISIBLE);
        leftSlideButton.setVisibility(!paused ? View.VISIBLE : View.GONE);
        viewPager.setScrollble(!paused);
        LogUtils.log("X9MediaDetailActivity", "onVideoPause: ");

    }

    @Override
    public void onVideoLoadSuccess() {
        LogUtils.log("X9MediaDetailActivity", "onVideoLoadSuccess: ");
    }

    @Override
    public void onVideoLoadFailed() {
        LogUtils.log("X9MediaDetailActivity", "onVideoLoadFailed: ");
    }

    @Override
    public void onVideoLoadComplete() {
        LogUtils.log("X9MediaDetailActivity", "onVideoLoadComplete: ");
    }

    /**
     * When the bars reappear, the current item is refreshed so their contents match the page
     * shown.
     */
    @Override
    public void onBarsVisibilityChanged(boolean visible) {
        if (visible) {
            setBarsVisible(true);
            presenter.updateItem(presenter.getCurrentPosition());
        } else {
            setBarsVisible(false);
        }
    }

    /**
     * While the share fragment is visible, back returns to the media list and is consumed.
     * Otherwise the presenter is released and the default back handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareFragment.isVisible()) {
                presenter.showMediaList();
                return true;
            } else {
                presenter.release();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * INVISIBLE, not GONE, is used, so the hidden bars keep their layout space and nothing shifts
     * when they return.
     */
    public  void setBarsVisible(boolean visible) {
        rlTopBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        bottomBarLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mediaDownloadLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        photoNameText.setVisibility(!visible?View.INVISIBLE:View.VISIBLE);
    }

    /**
     * Reports bar state from the top bar image alone, since setBarsVisible changes all bars
     * together.
     */
    public boolean isTopBarVisible() {
        return rlTopBar.getVisibility() == View.VISIBLE;
    }


    @Override
    public void onShareClosed() {
        presenter.showMediaList();
    }

    public DetailPagerAdapter getAdapter() {
        return adapter;
    }


    /**
     * After the base handling, the presenter updates the adapter and finishes the screen.
     */
    @Override
    public void onDisconnect(String machine) {
        super.onDisconnect(machine);
        presenter.notifyAdapterAndFinish();
    }

    public Button getPlayMaxButton() {
        return playMaxButton;
    }

    public TextView getFileNameText() {
        return fileNameText;
    }

    public TextView getPercentText() {
        return percentText;
    }

    public RelativeLayout getDownloadLayout() {
        return downloadLayout;
    }

    public Button getStartButton() {
        return startButton;
    }

    public RelativeLayout getMediaDownloadLayout() {
        return mediaDownloadLayout;
    }

    public RelativeLayout getBottomBarLayout() {
        return bottomBarLayout;
    }
}
