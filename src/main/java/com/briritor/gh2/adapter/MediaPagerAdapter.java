/*
 * Pages through media items taken from the MediaManager singleton, using either the video list or
 * the local videos depending on isVideo. Page views are built by the PagerItemFactory callback.
 * removeItem edits the list and, because getItemPosition always returns POSITION_NONE, forces
 * every page to be rebuilt.
 */
package com.briritor.gh2.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.album.callback.PagerItemFactory;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.MediaManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备端拍照，录像查看适配器
 */

public class MediaPagerAdapter extends PagerAdapter {

    private MediaManager model = MediaManager.getInstance();
    /**
     * Holds the list reference returned by MediaManager, so removeItem edits that same object.
     */
    private CopyOnWriteArrayList<? extends MediaModel> items;
    private PagerItemFactory callback;
    private boolean isVideo;

    public MediaPagerAdapter(PagerItemFactory callback, boolean isVideo) {
        this.isVideo = isVideo;
        this.callback = callback;
        loadItems();
    }

    private void loadItems() {
        // isVideo true reads getVideoList. Otherwise getLocalVideos is used. The list is loaded
        // once, in the constructor.
        if (isVideo)
            items = MediaManager.getInstance().getVideoList();
        else
            items = MediaManager.getInstance().getLocalVideos();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Without a callback this falls back to PagerAdapter's default instantiateItem, which
        // throws UnsupportedOperationException.
        return callback != null ? callback.instantiateItem(container, position)
                : super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 移除当前显示条目，通知更新
     */
    public void removeItem(int index) {
        // An index outside 0..size-1 makes CopyOnWriteArrayList.remove throw
        // IndexOutOfBoundsException.
        items.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged,
        // so pages after a removed index are rebuilt with their new positions.
        return PagerAdapter.POSITION_NONE;
    }
}
