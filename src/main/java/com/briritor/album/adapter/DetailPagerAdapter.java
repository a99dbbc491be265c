/*
 * Feeds a ViewPager the pages of one media list, picked once at construction from MediaManager:
 * the camera library's videos when CurrentMediaSource reports the camera, otherwise the phone's
 * flat list. The factory builds each page's view, and a removal edits that list and then rebuilds
 * every page.
 */
package com.briritor.album.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.album.callback.PagerItemFactory;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.CurrentMediaSource;
import com.briritor.album.media.MediaManager;

import java.util.List;

/**
 * Pages over the same MediaManager list the detail presenters index (the camera's or the
 * phone's flat media list); the factory builds each page.
 */
public class DetailPagerAdapter extends PagerAdapter {
    private final PagerItemFactory factory;
    /**
     * A removal here goes straight into whichever list MediaManager returned.
     */
    private final List<? extends MediaModel> items;

    public DetailPagerAdapter(PagerItemFactory factory) {
        this.factory = factory;
        MediaManager<MediaModel> manager = MediaManager.getInstance();
        items = CurrentMediaSource.isCamera() ? manager.getLibraryVideos() : manager.getVideoMedia();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The factory must add the page View to the container and return that same View, because
        // destroyItem casts the object back to View and isViewFromObject compares by identity.
        return factory.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so the pages after
        // a removed one pick up their new positions.
        return POSITION_NONE;
    }
}
