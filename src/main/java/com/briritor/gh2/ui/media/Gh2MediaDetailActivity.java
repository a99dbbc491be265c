/*
 * Full-screen pager that shows one photo or one video at a time. The intent's selectPosition and
 * isPhoto extras pick the start page and the media kind; a MediaDetailAdapter does the per-item
 * work (titles, item updates, deletion, opening video) and is wrapped by a MediaPagerAdapter that
 * feeds the HackyViewPager. The adapter reaches this activity's bars and play button through the
 * getters, and showBars and isBottomBarShown switch and test the four overlay views as one group.
 * Deleting goes through a confirmation dialog to the detail adapter, and onMediaDeleted tells the
 * adapter once the deletion completes.
 */
package com.briritor.gh2.ui.media;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.album.widget.HackyViewPager;
import com.briritor.album.widget.MediaDetailDownloadStateView;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.MediaPagerAdapter;
import com.briritor.gh2.base.HostFragmentActivity;
import com.briritor.gh2.widget.DialogHelper;
import com.briritor.kernel.utils.FontUtils;

public class Gh2MediaDetailActivity extends HostFragmentActivity {

    private ImageButton backButton;
    private RelativeLayout rootLayout;
    private LinearLayout topTabLayout;
    private HackyViewPager viewPager;
    TextView bottomDeleteText;
    private TextView photoNameText;
    private RelativeLayout bottomLayout;
    private MediaPagerAdapter pagerAdapter;
    private MediaDetailAdapter detailAdapter;
    private RelativeLayout deleteLayout;
    private Context context;
    private FragmentManager fragmentManager;
    private int currentPosition;
    private boolean isPhoto;
    private MediaDetailDownloadStateView downloadStateView;
    private Button playMaxButton;

    @Override
    protected void initData() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void initView() {
        context = this;
        rootLayout = ((RelativeLayout) findViewById(R.id.rl));
        topTabLayout = ((LinearLayout) findViewById(R.id.shoto_top_tab_ll));
        viewPager = ((HackyViewPager) findViewById(R.id.viewpaper));
        backButton = ((ImageButton) findViewById(R.id.media_back_btn));
        bottomDeleteText = ((TextView) findViewById(R.id.tv_bottom_delete));
        playMaxButton = (Button) findViewById(R.id.btn_play_max);
        downloadStateView = (MediaDetailDownloadStateView) findViewById(R.id.download_state_view);
        photoNameText = ((TextView) findViewById(R.id.photo_name_tv));
        deleteLayout = ((RelativeLayout) findViewById(R.id.rl_delete));
        bottomLayout = ((RelativeLayout) findViewById(R.id.media_select_bottom_rl));
        FontUtils.applyFont(getAssets(), photoNameText);
        // The delete label starts fully opaque and enabled each time the screen is built.
        bottomDeleteText.setAlpha(1f);
        bottomDeleteText.setEnabled(true);

        Intent intent = getIntent();
        if (null != intent) {
            currentPosition = intent.getIntExtra("selectPosition", 0);
        }
        // A negative position is clamped to the first page, so -1 becomes 0.
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        isPhoto = intent.getBooleanExtra("isPhoto", true);
        // The detail adapter gets the pager and the photo flag, and the pager adapter wraps it, so
        // both work on the same kind of media.
        detailAdapter = new MediaDetailAdapter<>(this, viewPager, isPhoto);
        pagerAdapter = new MediaPagerAdapter(detailAdapter, isPhoto);
        //默认隐藏底部和顶部控件
        if (isPhoto)
        showBars(false);
        // For videos the bars keep the visibility the layout gives them.
        pagerAdapter.notifyDataSetChanged();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        viewPager.setAdapter(pagerAdapter);
        //设置当前滑动到第currentPosition页
        if (currentPosition < pagerAdapter.getCount()) {
            // updateItem is called directly because setCurrentItem fires no page-change event when
            // the page is already current, for example position 0. Positions at or past the count
            // leave the pager on its default page.
            detailAdapter.updateTitle(currentPosition);
            viewPager.setCurrentItem(currentPosition);
            detailAdapter.updateItem(currentPosition);
        }
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    public void initWidget() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bottomDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click, and both buttons call hideSystemUi so
                // full-screen mode comes back after the dialog.
                final DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(context);
                builder.setTitle(getString(R.string.album_dialog_delete_title))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                builder.getDialog().dismiss();
                                hideSystemUi();
                            }
                        })
                        .setPositiveButton(getString(R.string.media_delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the item on the page shown when the user confirms, not
                                // the one shown when the dialog opened.
                                detailAdapter.deleteItem(viewPager.getCurrentItem());
                                hideSystemUi();
                            }
                        });
                builder.create(false).show();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Each newly selected page is passed to the detail adapter so it can update that
                // item.
                detailAdapter.updateItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        playMaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailAdapter.openVideo();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gh2_activity_media_detial;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    public TextView getTitleView() {
        return photoNameText;
    }

    public LinearLayout getTopBar() {
        return topTabLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void showBars(boolean visible) {
        // INVISIBLE keeps each view's space, so the content under the bars does not move when they
        // are toggled.
        topTabLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        photoNameText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isBottomBarShown() {
        // The top tab layout stands in for all four bars, since showBars always sets them
        // together.
        return topTabLayout.getVisibility() == View.VISIBLE;
    }

    public MediaPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    public void onMediaDeleted(String bean) {
        // The base class handles the deletion first, and only then is the detail adapter told it
        // is complete.
        super.onMediaDeleted(bean);
        detailAdapter.onDeleteComplete();
    }

    public Button getPlayButton() {
        return playMaxButton;
    }

    public RelativeLayout getBottomBar() {
        return bottomLayout;
    }
}
