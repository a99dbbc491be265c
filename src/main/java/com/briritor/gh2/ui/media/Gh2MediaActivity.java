/*
 * Media browser with two tabs, videos on page 0 and photos on page 1, each a fragment in a
 * ViewPager tied to a TabLayout with custom tab views. A lazily created MediaPresenter does the
 * loading and selection work: this activity drives it from tab changes and button clicks and gets
 * results back through the MediaViewListener callbacks. Multi-select mode is shown by the top bar
 * being visible, and while it is on, pager swiping and tab clicks are off; cancel, the back key,
 * onEmpty and onDataChanged each turn both back on and hide the bar. initWidget uses the views
 * that initViews finds, so it depends on initView having run first.
 */
package com.briritor.gh2.ui.media;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.album.callback.MediaViewListener;
import com.briritor.album.download.manager.OriginalDownloadManager;
import com.briritor.album.widget.HackyViewPager;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.FragmentListAdapter;
import com.briritor.gh2.base.HostFragmentActivity;
import com.briritor.gh2.presenter.MediaPresenter;
import com.briritor.gh2.ui.fragment.PhotoFragment;
import com.briritor.gh2.ui.fragment.VideoFragment;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.kernel.utils.PathUtils;

import java.util.LinkedList;
import java.util.List;

public class Gh2MediaActivity extends HostFragmentActivity implements MediaViewListener {

    Button backButton;
    TextView titleText;
    Button selectButton;
    TabLayout tabLayout;
    RelativeLayout headLayout;
    RelativeLayout topBar;
    TextView selectAllText;
    HackyViewPager viewPager;
    TextView cancelText;
    /**
     * Set from the intent extra in initWidget and overwritten on each page change to true for any
     * page but 0; it is read only right after the intent sets it.
     */
    private boolean showVideos = false;
    private ProgressBar loadingBar;
    private FragmentListAdapter fragmentAdapter;
    private List<Fragment> fragments;
    private VideoFragment videoFragment;

    public VideoFragment getVideoView() {
        return videoFragment;
    }

    public PhotoFragment getPhotoView() {
        return photoFragment;
    }

    private PhotoFragment photoFragment;
    /**
     * When true, the next tab selection still clears the selection but skips loadCurrentTab, and
     * the flag resets to false.
     */
    private boolean skipTabSelect;
    private MediaPresenter presenter;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    public void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        videoFragment = new VideoFragment();
        photoFragment = new PhotoFragment();
        fragments = new LinkedList<>();
        fragments.add(videoFragment);
        fragments.add(photoFragment);
        fragmentAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentAdapter);
        // With only two pages, a limit of 1 keeps both fragments alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // setupWithViewPager creates one tab per adapter page, so the loop below finds exactly two
        // tabs in the fragment order.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                showVideos = i != 0;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        loadingBar = ((ProgressBar) findViewById(R.id.loading));
        loadingBar.setVisibility(View.GONE);
        // Tab 0 starts with the selected colour and the video label, and every other tab gets the
        // unselected colour and the photo label, matching the fragment order added above.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Inflated without a parent because the view is handed to the tab as its custom view.
            View tabLayoutView = LayoutInflater.from(this).inflate(R.layout.gh2_tab_view, null);
            if (i == 0) {
                setTabStyle(tabLayoutView, getResources().getColor(R.color.gh2_media_tab_select), View.VISIBLE, R.string.media_video);
            } else {
                setTabStyle(tabLayoutView, getResources().getColor(R.color.gh2_media_tab_unselect), View.INVISIBLE, R.string.media_photo);
            }
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            // getTabAt can return null, so tabs that are missing simply keep their default look.
            if (tabAt != null)
                tabAt.setCustomView(tabLayoutView);
        }
    }

    private void initViews() {
        backButton = ((Button) findViewById(R.id.ibtn_return));
        selectButton = ((Button) findViewById(R.id.tv_media_select1));
        tabLayout = ((TabLayout) findViewById(R.id.tl_title_categoly));
        headLayout = ((RelativeLayout) findViewById(R.id.rl_head));
        viewPager = ((HackyViewPager) findViewById(R.id.viewpaper));
        cancelText = ((TextView) findViewById(R.id.tv_cancle));
        selectAllText = ((TextView) findViewById(R.id.tv_is_select));
        titleText = ((TextView) findViewById(R.id.tv_select_title));
        topBar = ((RelativeLayout) findViewById(R.id.rl_top_bar));
        FontUtils.applyFont(getAssets(), selectButton, cancelText, selectAllText, titleText);
    }

    /**
     * A name of 0 keeps the current text, so the selection callbacks pass 0 to recolour a tab
     * without relabelling it.
     */
    private void setTabStyle(View tabLayoutView, int color, int visibility, int name) {
        TextView textView = (TextView) tabLayoutView.findViewById(R.id.tv_title_desprition);
        textView.setTextColor(color);
        if (name != 0)
            textView.setText(name);
        FontUtils.applyFont(getAssets(), textView);
    }

    @Override
    public void initWidget() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab is restyled and the selection cleared before the new tab's media is
                // loaded, so the old tab's selection never carries over.
                setTabStyle(tab.getCustomView(), getResources().getColor(R.color.gh2_media_tab_select), View.VISIBLE, 0);
                getPresenter().clearSelection();
                if (skipTabSelect) {
                    skipTabSelect = false;
                } else {
                    getPresenter().loadCurrentTab();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabStyle(tab.getCustomView(), getResources().getColor(R.color.gh2_media_tab_unselect), View.INVISIBLE, 0);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().setMultiSelect(true, true);
                // Entering select mode resets the title to zero selected items and sets the toggle
                // label to select all.
                titleText.setText(getString(R.string.gh2_media_select_n_item, 0));
                topBar.setVisibility(View.VISIBLE);
                viewPager.setScrollble(false);
                setTabsClickable(false);
                setTextView(getString(com.example.album.R.string.media_select_all), selectAllText);
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().setMultiSelect(false, true);
                viewPager.setScrollble(true);
                setTabsClickable(true);
                topBar.setVisibility(View.GONE);
            }
        });

        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle label decides the direction: if it reads select all, everything is
                // selected and the label flips to its opposite; otherwise everything is deselected
                // and the label goes back.
                if (selectAllText.getText().equals(getString(com.example.album.R.string.media_select_all))) {
                    getPresenter().setAllSelected(true);
                    setTextView(getString(com.example.album.R.string.media_select_all_no), selectAllText);
                } else {
                    getPresenter().setAllSelected(false);
                    setTextView(getString(com.example.album.R.string.media_select_all), selectAllText);
                }
            }
        });
        // The extra defaults to true, which opens page 0 (videos); false opens page 1 (photos).
        showVideos = getIntent().getBooleanExtra("categotyType", true);
        if (!showVideos) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
        // Page 0 is already current, so no tab event sets the type for the first tab.
        getPresenter().updateMediaType();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gh2_media;
    }

    private void setTabsClickable(boolean clickable) {
        // Takes the TabLayout's first child as the strip that holds the tab views and toggles
        // clickability on each of them, so tabs cannot be switched while select mode is on.
        LinearLayout childAt = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < childAt.getChildCount(); i++) {
            View childAt1 = childAt.getChildAt(i);
            if (childAt1 != null) {
                childAt1.setClickable(clickable);
            }
        }
    }

    private void setTextView(String spName, TextView tv) {
        tv.setText(spName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both fragments are released and all downloads through the download manager are stopped
        // when the activity is destroyed.
        getPhotoView().release();
        getVideoView().release();
        OriginalDownloadManager.getInstance().stopAll();
    }

    @Override
    public void onProgress(int count, long cur) {
        // count is shown in the title and handed to the presenter as the current item.
        titleText.setText(getString(R.string.gh2_media_select_n_item, count));
        getPresenter().setCurrentItem(count);
    }

    /**
     * Enters select mode like the select button does, but leaves the title and the toggle label as
     * they are.
     */
    @Override
    public void onRefresh() {
        viewPager.setScrollble(false);
        setTabsClickable(false);
        topBar.setVisibility(View.VISIBLE);
        getPresenter().setMultiSelect(true, true);
        LogUtils.log("Gh2MediaActivity", "enterSelectMode: ");
    }

    @Override
    public void onEmpty() {
        topBar.setVisibility(View.GONE);
        viewPager.setScrollble(true);
        setTabsClickable(true);
        // These callbacks pass false as the second argument to setMultiSelect, while the cancel
        // button and the back key pass true.
        getPresenter().setMultiSelect(false, false);
        LogUtils.log("Gh2MediaActivity", "deleteFile: ");
    }

    @Override
    public void setLoading(boolean isAll) {
        // true means everything is selected, so the label switches to its deselect form and the
        // next click clears the selection.
        Log.i("Gh2MediaActivity", "allSelectMode: isAll:" + isAll);
        if (isAll) {
            setTextView(getString(com.example.album.R.string.media_select_all_no), selectAllText);
        } else {
            setTextView(getString(com.example.album.R.string.media_select_all), selectAllText);
        }
    }

    @Override
    public void onDataChanged() {
        topBar.setVisibility(View.GONE);
        viewPager.setScrollble(true);
        setTabsClickable(true);
        getPresenter().setMultiSelect(false, false);
    }

    @Override
    public void onFinish() {
        // Runs after a load finishes, so the select button's visibility follows the result.
        updateMediaView();
    }

    @Override
    public void setMenuVisible(boolean visible) {
        // true reloads the photo list (path type 2). false cancels any loading first and then
        // reloads the video list (path type 3, where videos are recorded).
        if (visible) {
            getPresenter().refreshMedia();
            getPresenter().addPhotoFile(PathUtils.getDefaultPath(), PathUtils.getPathByType(Gh2MediaActivity.this, 2));
        } else {
            getPresenter().cancelLoading();
            getPresenter().addVideoFile(PathUtils.getDefaultPath(), PathUtils.getPathByType(Gh2MediaActivity.this, 3));
        }
    }

    @Override
    public void onBack() {

    }

    public List<Fragment> getTabs() {
        return fragments;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // The back key leaves select mode and returns true when the top bar is visible; any other
        // key, or back outside select mode, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && topBar.getVisibility() == View.VISIBLE) {
            getPresenter().setMultiSelect(false, true);
            viewPager.setScrollble(true);
            setTabsClickable(true);
            topBar.setVisibility(View.GONE);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Created lazily. updateMediaView reads the field directly, so getPresenter must have been
     * called before it.
     */
    public MediaPresenter getPresenter() {
        if (presenter == null)
            presenter = new MediaPresenter<>(this);
        return presenter;
    }

    public void updateMediaView() {
        if (presenter.isEmpty()) {
            // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
            // shift.
            selectButton.setVisibility(View.INVISIBLE);
        } else {
            selectButton.setVisibility(View.VISIBLE);
        }
    }

    public ProgressBar getLoadingView() {
        return loadingBar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result carries the deleted file's name; a name ending in .mp4 in any case reloads
        // videos, anything else reloads photos. Example: CLIP.MP4 lowercases to clip.mp4, which
        // leads to setMenuVisible(false) and a video reload.
        if (data != null) {
            String del_file = data.getStringExtra("del_file");
            if (del_file.toLowerCase().endsWith(".mp4")) {
                setMenuVisible(false);
            } else {
                setMenuVisible(true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
