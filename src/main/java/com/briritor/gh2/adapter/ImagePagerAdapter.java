/*
 * Pages through FirmwareInfo items, showing one zoomable image per page. instantiateItem inflates
 * a page, shows a loading spinner and loads an image keyed by the item's name. When loading
 * finishes or fails, the spinner is hidden and a play button appears if the item's version is 0.
 * Photo taps and play-button clicks from every page go to one ImagePagerListener, when one is set.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.briritor.gh2.R;
import com.briritor.gh2.model.FirmwareInfo;
import com.briritor.kernel.utils.DrawableHolder;
import com.briritor.kernel.utils.ImageUtils;

import java.util.List;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 图片浏览适配器
 */
public class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener, OnPhotoTapListener {

    /**
     * May be null. onClick and onPhotoTap both check it before forwarding.
     */
    private ImagePagerListener listener;
    private LayoutInflater inflater;
    private List<FirmwareInfo> items;
    private Context context;
    /**
     * This is the container from the latest instantiateItem call. Its tag is overwritten with the
     * holder of whichever page was created last.
     */
    private ViewGroup container;

    private DrawableHolder placeholder;
    @Override
    public void onClick(View v) {
        if(listener!=null){
            listener.onPlayClick(v);
        }
    }

    public void setListener(ImagePagerListener listener) {
        this.listener = listener;
    }

    /**
     * items is kept by reference, and getCount reads its size on every call.
     */
    public ImagePagerAdapter(Context context, List<FirmwareInfo> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

        placeholder = DrawableHolder.create(context, R.drawable.media_iocn_empty);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, because instantiateItem returns the inflated view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        this.container = container;
        View view = inflater.inflate(R.layout.adapt_image_pager, container, false);
        final ImageItemHolder holder = new ImageItemHolder(view);
        // One tap listener (this adapter) serves all pages, and the view argument tells them
        // apart.
        holder.photoView.setOnPhotoTapListener(this);

        // 显示加载菊花
        holder.loading.setVisibility(View.VISIBLE);

        //播放按钮
        holder.playButton.setVisibility(View.GONE);
        // The play button starts hidden and is shown only by the load callbacks below, never while
        // the spinner is visible.
        holder.playButton.setOnClickListener(this);

        // 加载图片
        ImageUtils.loadImage(holder.photoView, items.get(position).getName(), new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                // imageInfo arrives as Object and is cast to ImageInfo before being handled.
                handleFinalImageSet(id, (ImageInfo) imageInfo, animatable);
            }

            public void handleFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // The superclass is still called before the views are updated.
                super.onFinalImageSet(id, imageInfo, animatable);
                // 加载完毕

                // 隐藏菊花
                holder.loading.setVisibility(View.GONE);

                // 视频播放按钮
                if(items.get(position).getVersion()==0) holder.playButton.setVisibility(View.VISIBLE);

                // 缩放图片匹配高宽
                if (imageInfo != null) {
                    // Passing the decoded width and height lets the zoomable view scale to the
                    // image's actual aspect ratio.
                    holder.photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                holder.loading.setVisibility(View.GONE);
                // A failed load still hides the spinner and, for version 0, shows the play button,
                // so the page does not stay in the loading state.
                if(items.get(position).getVersion()==0) holder.playButton.setVisibility(View.VISIBLE);
            }
        });

        container.addView(view);
        // The holder goes on the container, not on the page view.
        this.container.setTag(holder);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the page view is removed, with no other cleanup.
        container.removeView((View) object);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if(listener!=null) {
            listener.onViewTap(view, x, y);
        }
    }

    /** 回调接口 */
    public interface ImagePagerListener {

        /** 点击图片 */
        void onViewTap(View view, float x, float y);
        /** 播放按钮 */
        void onPlayClick(View view);
    }

    class ImageItemHolder {
        private PhotoDraweeView photoView;
        private ProgressBar loading;
        private Button playButton;

        public ImageItemHolder(View view){
            photoView = (PhotoDraweeView)view.findViewById(R.id.photo_drawee_view);
            loading = (ProgressBar)view.findViewById(R.id.loading);
            playButton = (Button)view.findViewById(R.id.play_btn);
        }
    }
}
