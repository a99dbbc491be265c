/*
 * Two-page picker between the layouts labelled american and japan, kept in sync three ways.
 * Tapping a label moves the pager, a page change moves the label highlight, and each page change
 * reports mode 0 or 2 to an optional listener. When listeners are bound, the current
 * X9Command.defaultFlags value chooses the starting page.
 */
package com.briritor.x9.ui.fragment;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.briritor.x9.R;
import com.briritor.x9.sdkkernel.command.X9Command;

import java.util.ArrayList;
import java.util.List;

public class HandModeFragment extends BaseViewFragment implements View.OnClickListener {

    private ViewPager     viewPager;
    private TextView      americanView;
    private TextView      japanView;
    private ModePagerAdapter pagerAdapter;
    private OnModeSelectedListener modeListener;
    /**
     * Backs the pager adapter: index 0 is the american layout and index 1 is the japan layout.
     */
    private List<View> pageViews = new ArrayList<>();

    @Override
    protected void bindListeners() {
        // 获取遥控器模式
        if (X9Command.defaultFlags == 0) {
            // Flag 0 selects the first page and flag 2 the second; any other value leaves page 0
            // with neither label highlighted.
            viewPager.setCurrentItem(0);
            americanView.setSelected(true);
            japanView.setSelected(false);
        } else if (X9Command.defaultFlags == 2) {
            // Moving from page 0 to page 1 fires onPageSelected, so a listener already set at this
            // point receives mode 2.
            viewPager.setCurrentItem(1);
            japanView.setSelected(true);
            americanView.setSelected(false);
        }
    }

    @Override
    protected void initViews(View view) {
        americanView = (TextView) view.findViewById(R.id.amercan_v);
        japanView = (TextView) view.findViewById(R.id.janpan_v);
        americanView.setOnClickListener(this);
        japanView.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Both pages are inflated once without a parent and then reused by the adapter.
        View fristPager = getActivity().getLayoutInflater().inflate(R.layout.x9_amercan_layout, null);
        View secondPager = getActivity().getLayoutInflater().inflate(R.layout.x9_japan_layout, null);

        pageViews.add(fristPager);
        pageViews.add(secondPager);

        pagerAdapter = new ModePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Page changes from swipes and from setCurrentItem calls both arrive here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 reports mode 0 and page 1 reports mode 2, the same values bindListeners
                // reads from defaultFlags.
                if (position == 0) {
                    americanView.setSelected(true);
                    japanView.setSelected(false);
                    if (modeListener != null) {
                        modeListener.onModeSelected((byte) 0);
                    }
                } else if (position == 1) {
                    japanView.setSelected(true);
                    americanView.setSelected(false);
                    if (modeListener != null) {
                        modeListener.onModeSelected((byte) 2);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.x9_hand_mode_setting_layout;
    }

    @Override
    public void onClick(View viev) {
        // Clearing both highlights first leaves only the tapped label selected. The page change
        // then reports the mode through onPageSelected, so tapping the label of the current page
        // reports nothing.
        americanView.setSelected(false);
        japanView.setSelected(false);
        switch (viev.getId()) {
            case R.id.amercan_v:
                viewPager.setCurrentItem(0);
                americanView.setSelected(true);
                break;
            case R.id.janpan_v:
                viewPager.setCurrentItem(1);
                japanView.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Serves the two prebuilt views. instantiateItem adds the view for the position and returns it
     * as the key, so isViewFromObject is a reference check, and destroyItem removes the view
     * again.
     */
    class ModePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

    }

    /**
     * Receives the mode byte, 0 or 2, for the selected page.
     */
    public interface OnModeSelectedListener {
        void onModeSelected(byte mode);
    }

    public void setModeListener(OnModeSelectedListener modeListener) {
        this.modeListener = modeListener;
    }
}
