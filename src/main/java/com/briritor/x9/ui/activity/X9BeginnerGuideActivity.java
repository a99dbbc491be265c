/*
 * Runs a first-use guide of eight fragment pages in a ViewPager, with an indicator view that
 * follows the selected page. The skip button records the guide as done, lets every page release
 * its resources, and then either finishes when the guide was opened from the main screen or starts
 * X9MainActivity with a fade. In both cases it clears the from-main preference afterwards. All
 * setup happens in initData, and doTrans is empty.
 */
package com.briritor.x9.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.x9.R;
import com.briritor.x9.adapter.FragmentPageAdapter;
import com.briritor.x9.ui.beginnerguide.BeginnerGuideBase;
import com.briritor.x9.ui.beginnerguide.BeginnerGuideEightFragment;
import com.briritor.x9.ui.beginnerguide.BeginnerGuideFiveFragment;
import com.briritor.x9.ui.beginnerguide.BeginnerGuideFourFragment;
import com.briritor.x9.ui.beginnerguide.BeginnerGuideOneFragment;
import com.briritor.x9.ui.beginnerguide.BeginnerGuideSevenFragment;
import com.briritor.x9.ui.beginnerguide.BeginnerGuideSixFragment;
import com.briritor.x9.ui.beginnerguide.BeginnerGuideThreeFragment;
import com.briritor.x9.ui.beginnerguide.BeginnerGuideTwoFragment;
import com.briritor.x9.view.X9SelectButtonView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导
 */

public class X9BeginnerGuideActivity extends X9BaseActivity {
    /**
     * Every entry must be a BeginnerGuideBase, because dismissAllPages casts each one.
     */
    List<Fragment> pages;
    private ViewPager viewPager;
    private FragmentPageAdapter pagerAdapter;
    private TextView skipButton;
    private X9SelectButtonView selectButtonView;

    @Override
    protected void setStatusBarColor() {
        super.setStatusBarColor();
    }

    @Override
    public void initData() {
        // The window flag hides the status bar; applyFullScreenFlags also hides the navigation bar
        // where supported.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyFullScreenFlags();
        pages = new ArrayList<>();
        pages.add(new BeginnerGuideOneFragment());
        pages.add(new BeginnerGuideTwoFragment());
        pages.add(new BeginnerGuideThreeFragment());
        pages.add(new BeginnerGuideFourFragment());
        pages.add(new BeginnerGuideFiveFragment());
        pages.add(new BeginnerGuideSixFragment());
        pages.add(new BeginnerGuideSevenFragment());
        pages.add(new BeginnerGuideEightFragment());
        selectButtonView = (X9SelectButtonView) findViewById(R.id.select_btn_view);
        // The indicator gets eight buttons, and position 0 matches setCurrentItem(0) below.
        selectButtonView.setButtonCount(pages.size());
        selectButtonView.setProductPositon(0);
        pagerAdapter = new FragmentPageAdapter(getSupportFragmentManager(), pages);
        getViewPager().setAdapter(pagerAdapter);
        getViewPager().setOverScrollMode(View.OVER_SCROLL_NEVER);
        getViewPager().setCurrentItem(0);
        getViewPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.debug("X9BeginnerGuideActivity", "onPageSelected:" + position);
                // Keeps the indicator in step with swipes.
                selectButtonView.setProductPositon(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtils.debug("X9BeginnerGuideActivity", "position:" + state);

            }

        });

        skipButton = (TextView) findViewById(R.id.tv_newhand_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before either exit path, so the done state is saved whichever branch
                // runs.
                PreferenceStore.getInstance().putBoolean(KernelConstants.BEGINNER_GUIDE_DONE, true);
                dismissAllPages();
                // Read here before the remove call below clears it, so a later guide launch starts
                // without it unless something sets it again.
                if (PreferenceStore.getInstance().getBoolean(KernelConstants.BEGINNER_GUIDE_FROM_MAIN)) {
                    finish();
                } else {
                    Intent mIntent = new Intent(mContext, X9MainActivity.class);
                    mContext.startActivity(mIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
                PreferenceStore.getInstance().remove(KernelConstants.BEGINNER_GUIDE_FROM_MAIN);

            }
        });
        // Runs last, so the font reaches every view already in the window's tree.
        FontUtils.applyFontToTree(getAssets(), getWindow().getDecorView());
    }

    @Override
    public void doTrans() {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_beginner_guide;
    }

    /**
     * API 12 to 18 hides the navigation and status bars; API 19 and up adds immersive sticky mode,
     * so bars shown by a swipe hide again; API 11 and lower is left unchanged.
     */
    public void applyFullScreenFlags() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }


    /**
     * Looks the pager up once and caches it, so the repeated calls in initData share one lookup.
     */
    public ViewPager getViewPager() {
        if (viewPager == null) {
            viewPager = (ViewPager) findViewById(R.id.view_pager);
        }
        return viewPager;
    }

    /**
     * Calls releaseResources on every page in order before the activity leaves.
     */
    public void dismissAllPages() {
        for (int i = 0; i < pages.size(); i++) {
            BeginnerGuideBase base = (BeginnerGuideBase) pages.get(i);
            base.releaseResources();
        }
    }
}
