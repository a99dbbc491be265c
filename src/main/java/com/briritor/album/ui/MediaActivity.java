/*
 * Hosts the media fragment and a selection toolbar, and passes user and presenter events through a
 * MediaActivityPresenter created with this activity as its MediaViewListener. initData looks up
 * the views and attaches or reuses the fragment. When the launching intent carries a non-empty
 * "mediaPath" extra, initData also asks the presenter to show that file. doTrans wires the buttons
 * and relies on the fields initData assigned. Toolbar visibility and presenter.onSelectionChanged
 * always change together, whether the trigger is a button or a presenter callback, and the
 * presenter is released in onDestroy.
 */
package com.briritor.album.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.album.R;
import com.briritor.album.callback.MediaViewListener;
import com.briritor.album.presenter.MediaActivityPresenter;
import com.briritor.album.ui.fragment.MediaFragment;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.utils.FontUtils;

public class MediaActivity extends BaseActivity implements MediaViewListener {

    private MediaFragment mediaFragment;
    private MediaActivityPresenter presenter;
    private RelativeLayout selectTopLayout;
    private RelativeLayout headDirectionLayout;
    private Button selectAllButton, cancelButton, selectButton;
    private ImageButton backButton, headBackButton;
    private RelativeLayout viewGroup;
    private ProgressBar loadingBar;
    private TextView selectCountText;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.album_activity_main;
    }
    @Override
    protected void setStatusBarColor() {

    }

    @Override
    public void initData() {
        loadingBar = (ProgressBar) findViewById(R.id.loading);
        headBackButton = (ImageButton) findViewById(R.id.media_back_btn);
        selectCountText = (TextView) findViewById(R.id.select_n_tv);
        headDirectionLayout=(RelativeLayout) findViewById(R.id.head_direction);
        selectTopLayout = (RelativeLayout) findViewById(R.id.media_select_top_rl);
        selectAllButton = (Button) findViewById(R.id.all_select_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        selectButton = (Button) findViewById(R.id.media_select_btn);
        backButton = (ImageButton) findViewById(R.id.media_back_btn);
        viewGroup = (RelativeLayout) findViewById(R.id.view_group);
        FontUtils.applyFont(getAssets(),selectButton,selectAllButton,cancelButton,selectCountText);
        // Reusing a fragment already registered under the container id keeps a second instance
        // from being added, for example after the activity is recreated. commitAllowingStateLoss
        // lets the add go ahead even if state was already saved.
        mediaFragment = (MediaFragment) getSupportFragmentManager().findFragmentById(R.id.media_fragment);
        if (mediaFragment == null) {
            mediaFragment = MediaFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.media_fragment, mediaFragment).commitAllowingStateLoss();
        }
        Intent intent = getIntent();
        // Stays null when there is no intent, and TextUtils.isEmpty treats that like an empty
        // path, so showFile is skipped.
        String mediaPath = null;
        if (null != intent) {
            mediaPath = intent.getStringExtra("mediaPath");
        }
        presenter = new MediaActivityPresenter<>(this);
        if (!TextUtils.isEmpty(mediaPath)) {
            presenter.showFile(mediaPath);
        }
    }

    @Override
    public void doTrans() {
        headBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTopLayout.setVisibility(View.VISIBLE);
                // The second argument is true for these button clicks and false for the presenter
                // callbacks onRefresh and onEmpty below.
                presenter.onSelectionChanged(true, true);
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's current label is the only select-all state kept here. When it shows
                // the select-all label, a click switches select mode on and changes the label to
                // the opposite one, and the next click reverses both.
                if (selectAllButton.getText().equals(getString(R.string.media_select_all))) {
                    presenter.setSelectMode(true);
                    setButtonText(getString(R.string.media_select_all_no), selectAllButton);
                } else {
                    presenter.setSelectMode(false);
                    setButtonText(getString(R.string.media_select_all), selectAllButton);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTopLayout.setVisibility(View.GONE);
                presenter.onSelectionChanged(false, true);
            }
        });
    }

    private void setButtonText(String text, Button button) {
        button.setText(text);
    }

    @Override
    protected void onDestroy() {
        // Releases the presenter before the base class finishes destruction.
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onProgress(int selectCount, long selectSize) {
        // Only the count is shown; a count of 3 is formatted into the media_select_n_item string.
        setCountText(selectCountText,selectCount,R.string.media_select_n_item);
    }

    @Override
    public void onRefresh() {
        selectTopLayout.setVisibility(View.VISIBLE);
        presenter.onSelectionChanged(true, false);
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onEmpty() {
        selectTopLayout.setVisibility(View.GONE);
        presenter.onSelectionChanged(false, false);
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onBack() {

    }

    @Override
    public void setMenuVisible(boolean visible) {

    }

    /**
     * Returns the progress bar looked up in initData; it is null until that method runs.
     */
    public ProgressBar getLoadingBar() {
        return loadingBar;
    }
    /**
     * restId must name a format string whose placeholder accepts an int.
     */
    private void setCountText(TextView textView, int count, int restId){
        textView.setText(String.format(getString(restId), count));
    }

    public MediaFragment getMediaFragment() {
        return mediaFragment;
    }


}
