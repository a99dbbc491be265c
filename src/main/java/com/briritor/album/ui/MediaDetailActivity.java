/*
 * Builds a ViewPager whose pages and title come from a DetailPresenter, which also acts as the
 * adapter's page factory. Startup opens the page given in the intent and sets its title. After
 * that, each page change and each delete recomputes the title, and delete passes the current page
 * index to the presenter.
 */
package com.briritor.album.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.briritor.album.adapter.DetailPagerAdapter;
import com.briritor.album.presenter.DetailPresenter;
import com.briritor.album.widget.HackyViewPager;
import com.briritor.kernel.base.BaseActivity;
import com.example.album.R;

/**
 * Full-screen pager over the album's media from the intent's "selectPosition"; a tap on the
 * picture shows or hides the bars, the bottom bar deletes the page's file.
 */
public class MediaDetailActivity extends BaseActivity {
    private HackyViewPager viewPager;
    private TextView titleView;
    private View topBar, bottomBar;
    private DetailPresenter<MediaDetailActivity> presenter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.album_activity_detail;
    }

    @Override
    protected void setStatusBarColor() {
    }

    @Override
    public void initData() {
        viewPager = (HackyViewPager) findViewById(R.id.album_detail_pager);
        titleView = (TextView) findViewById(R.id.album_detail_title);
        topBar = findViewById(R.id.album_detail_top);
        bottomBar = findViewById(R.id.album_detail_bottom);
        // The presenter is made first because the adapter needs it as its PagerItemFactory.
        presenter = new DetailPresenter<>(this, viewPager);
        viewPager.setAdapter(new DetailPagerAdapter(presenter));
        int position = getIntent().getIntExtra("selectPosition", 0);
        // The adapter is set just above, so the pager has pages to jump to. A missing extra opens
        // the first page.
        viewPager.setCurrentItem(position);
        // The title is set directly here because the page-change listener is only attached in
        // doTrans.
        presenter.updateTitle(position);
    }

    @Override
    public void doTrans() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                presenter.updateTitle(position);
            }
        });
        findViewById(R.id.album_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.album_detail_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteItem(viewPager.getCurrentItem());
                // The current item is read again after the delete, since removing the page can
                // change which index the pager shows.
                presenter.updateTitle(viewPager.getCurrentItem());
            }
        });
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getTopBar() {
        return topBar;
    }

    public View getBottomBar() {
        return bottomBar;
    }
}
