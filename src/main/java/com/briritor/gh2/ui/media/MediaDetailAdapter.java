package com.briritor.gh2.ui.media;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.imagepipeline.image.ImageInfo;
import com.briritor.album.adapter.DetailViewHolder;
import com.briritor.album.callback.PagerItemFactory;
import com.briritor.album.entity.MediaModel;
import com.briritor.album.media.CurrentMediaSource;
import com.briritor.album.media.ImageLoadListener;
import com.briritor.album.media.MediaManager;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.MediaPagerAdapter;
import com.briritor.gh2.player.MediaInfo;
import com.briritor.gh2.util.CameraImageUtil;
import com.briritor.kernel.utils.FileUtils;
import com.briritor.kernel.utils.ImageLoader;
import com.briritor.kernel.utils.LogUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import me.relex.photodraweeview.OnPhotoTapListener;

/**
 * Detail图片浏览页面的适配器
 */
public class MediaDetailAdapter<T extends Gh2MediaDetailActivity> implements PagerItemFactory, OnPhotoTapListener {

    //当前图片集合
    private CopyOnWriteArrayList<? extends MediaModel> mediaList;

    //当前图片类型
    private boolean showVideos;

    //当前显示页面引用
    private WeakReference<T> activityRef;
    //当前显示页面
    private Gh2MediaDetailActivity activity;

    private MediaManager<MediaModel> mediaManager = MediaManager.getInstance();

    //屏幕的宽
    private int screenWidth;
    //屏幕的高
    private int screenHeight;
    //当前ViewPage容器
    private ViewGroup container;
    //当前页面的位置
    private int currentPosition;
    //ViewPage
    private ViewPager viewPager;

    /**
     * 源码中用于拼接FrescoUrl的固定值,用来表示文件的uri
     */
    protected String fileScheme = "file://";

    /**
     * The strong activity field is read from the weak reference right after the reference is made,
     * so it is non-null here. The screen size is read once and is the decode size for every page.
     * The list is loaded last because loadMediaList depends on showVideos.
     */
    public MediaDetailAdapter(T activity, ViewPager viewPager, boolean showVideos) {
        activityRef = new WeakReference<T>(activity);
        this.activity = activityRef.get();
        screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        this.viewPager = viewPager;
        this.showVideos = showVideos;
        loadMediaList();
    }

    /**
     * 装载图片文件集合
     */
    private void loadMediaList() {
        // Only the constructor calls this, so the list source stays fixed for the adapter's
        // lifetime: true reads getVideoList, false reads getLocalVideos.
        if (showVideos) {
            mediaList = MediaManager.getInstance().getVideoList();
        } else {
            mediaList = MediaManager.getInstance().getLocalVideos();
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must be a valid index into mediaList. The view is inflated with attachToRoot
        // false and is then added to the container by hand below.
        MediaModel media = mediaList.get(position);
        View view = LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.album_adapter_detail_item, container, false);
        DetailViewHolder holder = new DetailViewHolder(view);
        // The container tag and the container field are overwritten by every page that is built,
        // so they hold only the most recently built page.
        container.setTag(holder);
        this.container = container;
        bindImage(holder, position, media);
        container.addView(view);
        return view;
    }

    /**
     * 更新当前页面的标题和按钮状态
     */
    public void updateItem(int position) {
        // This is the only place currentPosition is assigned.
        currentPosition = position;
        LogUtils.debug("mediadev","updateItem: mCurrentPosition:"+currentPosition);
        MediaModel media = mediaList.get(position);
        activity.getTitleView().setText(media.getName());
        if (activity.isBottomBarShown()) {
            activity.getBottomBar().setVisibility(View.VISIBLE);
        } else {
            activity.getBottomBar().setVisibility(View.GONE);
        }
        if (media.isVideo()) {
            activity.getPlayButton().setVisibility(View.VISIBLE);
        } else {
            activity.getPlayButton().setVisibility(View.GONE);
        }
    }


    private void bindImage(final DetailViewHolder holder, int position, final MediaModel media) {

        String fileLocalPath = media.getFileLocalPath();
        String mediaUrl;
        File file = new File(fileLocalPath);
        if (file.exists()) {//本地文件存在,先查找文件
            mediaUrl = fileScheme + fileLocalPath;
        } else {
            mediaUrl = media.isVideo() ? media.getThumFileUrl() : media.getFileUrl();
        }
        // The loading view is shown before the request and is hidden again in both onFailure and
        // onFinalImage.
        holder.loadingView.setVisibility(View.VISIBLE);
        holder.photoView.setOnPhotoTapListener(this);
        holder.setBackgroundColorRes(R.color.gh2_media_bg);
        ImageLoader.load(holder.photoView, mediaUrl, screenWidth, screenHeight, new ImageLoadListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                // Casts the generic image info to the image pipeline's ImageInfo and forwards it,
                // so hiding the loader and sizing the view happen in one place.
                onFinalImage(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                holder.loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                super.onFinalImage(id, imageInfo, anim);
                holder.loadingView.setVisibility(View.GONE);
                // Hands the decoded width and height to the zoomable view so it scales to the real
                // image size.
                holder.photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
    }

    /**
     * 删除某个项
     */
    public void deleteItem(final int position) {
        // If position is past the end of the list, the screen closes instead.
        if (position < mediaList.size()) {
            final MediaModel item = mediaList.get(position);

            MediaPagerAdapter adapter = (MediaPagerAdapter) viewPager.getAdapter();
            adapter.removeItem(position);

            String imagePath=item.getFileLocalPath();
            // Every occurrence of the Image string resource becomes the Thumbnail string, and
            // every ".mp4" becomes ".jpg". A photo path keeps its own extension.
            String thumbnailPath=imagePath.replace(activity.getString(R.string.Image),activity.getString(R.string.Thumbnail)).replace(".mp4",".jpg");

            FileUtils.deleteFile(imagePath);
            FileUtils.deleteFile(thumbnailPath);

            CameraImageUtil.getInstance().notifyMediaScanner(imagePath, activity);
            broadcastDeleteEvent(item);

            // If the list is now empty, the screen closes. Otherwise the view is refreshed for
            // currentPosition, or for the entry before it when currentPosition now points past the
            // end. For example, with size 2 and currentPosition 2, updateItem(1) is called.
            if (mediaList.size() == 0) {
                //删除所有
                activity.finish();
            } else {
                if (currentPosition < mediaList.size()) {
                    updateItem(currentPosition);
                } else {
                    updateItem(currentPosition -1);
                }
            }
        } else {
            activity.finish();
        }
    }

    private void broadcastDeleteEvent(MediaModel item) {
        // Any receiver must match the action "deleteItemAction" and read the serialized model from
        // the extra "deleteItem".
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putSerializable("deleteItem",item);
        intent.putExtras(extras);
        intent.setAction("deleteItemAction");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // The top bar's visibility decides the toggle. When the bars are being shown, the title
        // and buttons are refreshed for the current page.
        if (activity.getTopBar().isShown()) {
            activity.showBars(false);
        } else {
            activity.showBars(true);
            //点击当前显示item,获取当前item的info
            updateItem(currentPosition);
        }
    }


    /**
     * 更新头部显示的文件名
     */
    public void updateTitle(int position) {
        // A position that is out of range is ignored and the title is left as it was.
        if (position < mediaList.size()) {
            activity.getTitleView().setText(mediaList.get(position).getName());
        }
    }

    public void onDeleteComplete() {
        // This does nothing unless the current media source is the camera.
        if (CurrentMediaSource.isCamera()) {
            activity.getPagerAdapter().notifyDataSetChanged();
            activity.finish();
        }
    }


    public void openVideo() {
        if(mediaList != null){
            MediaInfo video = new MediaInfo();
            Intent videoIntent = new Intent(activity, PreviewActivity.class);
            videoIntent.putExtra("video_url", fileScheme + mediaList.get(currentPosition).getFileLocalPath());
            activity.startActivity(videoIntent);
        }
    }


}
