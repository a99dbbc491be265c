/*
 * Drives the full-screen media pager: it picks one of two MediaManager lists according to
 * CurrentMediaSource, builds and binds one page per position for the ViewPager, and keeps the
 * title and the top and bottom bars in step with the user. Each page loads its image through
 * ImageLoader, preferring the local file. Deleting a page broadcasts the item so the grid screen
 * can drop it, removes the page from DetailPagerAdapter, deletes the file and closes the screen
 * once nothing is left.
 */
package com.briritor.album.presenter;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.album.R;
import com.facebook.imagepipeline.image.ImageInfo;
import com.briritor.album.adapter.DetailPagerAdapter;
import com.briritor.album.adapter.DetailViewHolder;
import com.briritor.album.callback.PagerItemFactory;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.CurrentMediaSource;
import com.briritor.album.media.ImageLoadListener;
import com.briritor.album.media.MediaManager;
import com.briritor.album.ui.MediaDetailActivity;
import com.briritor.kernel.utils.FileUtils;
import com.briritor.kernel.utils.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import me.relex.photodraweeview.OnPhotoTapListener;

public class DetailPresenter<T extends MediaDetailActivity> implements PagerItemFactory, OnPhotoTapListener {
    protected String filePrefix = "file://";
    private WeakReference<T> activityRef;
    private MediaDetailActivity activity;
    private CopyOnWriteArrayList<? extends MediaModel> mediaList;
    private ViewPager viewPager;
    private MediaManager<MediaModel> albumManager = MediaManager.getInstance();
    /**
     * Screen size in pixels, passed to ImageLoader as the target size for every page.
     */
    private int screenWidth;
    private int screenHeight;
    private ViewGroup pageContainer;

    public DetailPresenter(T activity, ViewPager viewPager) {
        this.activityRef = new WeakReference<>(activity);
        this.activity = activityRef.get();
        this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        this.viewPager = viewPager;
        loadMediaList();
    }

    /**
     * Runs only once, at construction, so later changes to CurrentMediaSource are not picked up.
     */
    private void loadMediaList() {
        if (CurrentMediaSource.isCamera()) {
            mediaList = albumManager.getLibraryVideos();
        } else {
            mediaList = albumManager.getVideoMedia();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        MediaModel mediaModel = mediaList.get(position);
        View view = LayoutInflater.from(activity.getApplicationContext()).inflate(
                R.layout.album_adapter_detail_item, parent, false);
        DetailViewHolder h = new DetailViewHolder(view);
        parent.setTag(h);
        pageContainer = parent;
        bindItem(h, position, mediaModel);
        parent.addView(view);
        return view;
    }

    public void showItemName(int position) {
        MediaModel mediaModel = mediaList.get(position);
        activity.getTitleView().setText(mediaModel.getName());
    }

    private void bindItem(final DetailViewHolder h, int position, MediaModel mediaModel) {
        String localPath = mediaModel.getFileLocalPath();
        String bestUrl;
        File localFile = new File(localPath);
        if (localFile.exists()) {
            bestUrl = filePrefix + localPath;
        } else {
            if (mediaModel.isVideo()) {
                bestUrl = mediaModel.getThumFileUrl();
            } else {
                bestUrl = mediaModel.getFileUrl();
            }
        }
        // The loading indicator stays visible until the load either fails or delivers its final
        // image.
        h.loadingView.setVisibility(View.VISIBLE);
        h.photoView.setOnPhotoTapListener(this);
        ImageLoader.loadImage(h.photoView, bestUrl, this.screenWidth, this.screenHeight, new ImageLoadListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                // Casts the untyped image info and forwards it to the typed callback, so both
                // callbacks end in the same handling.
                onFinalImage(id, (ImageInfo) imageInfo, animatable);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                h.loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFinalImage(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImage(id, imageInfo, animatable);
                h.loadingView.setVisibility(View.GONE);
                // Passes the decoded width and height to the photo view.
                h.photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
    }

    /**
     * Broadcasts the item under action deleteItemAction with extra deleteItem, which
     * BaseMediaAdapter.onReceive reads to drop it from the grid, then removes the page and deletes
     * the local file. A position past the end, or a list left empty afterwards, closes the screen.
     */
    public void deleteItem(int position) {
        if (position < mediaList.size()) {
            MediaModel m = mediaList.get(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("deleteItem", m);
            intent.putExtras(bundle);
            intent.setAction("deleteItemAction");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
            localBroadcastManager.sendBroadcast(intent);

            DetailPagerAdapter adapter = (DetailPagerAdapter) viewPager.getAdapter();
            adapter.removeItem(position);
            FileUtils.deleteFile(m.getFileLocalPath());

            if (mediaList.size() == 0) {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Each bar is toggled on its own by its current shown state, so one tap hides both when
        // both are visible and shows both when both are hidden.
        if (activity.getTopBar().isShown()) {
            activity.getTopBar().setVisibility(View.GONE);
        } else {
            activity.getTopBar().setVisibility(View.VISIBLE);
        }
        if (activity.getBottomBar().isShown()) {
            activity.getBottomBar().setVisibility(View.GONE);
        } else {
            activity.getBottomBar().setVisibility(View.VISIBLE);
        }
    }

    public void updateTitle(int position) {
        // Unlike showItemName, this method ignores positions at or past the end of the list.
        if (position < mediaList.size()) {
            MediaModel mediaModel = mediaList.get(position);
            activity.getTitleView().setText(mediaModel.getName());
        }
    }
}
