/*
 * Shows a looping image carousel: a ViewPager with one extra page at each end, filled from
 * drawable ids or image URLs, plus a row of dots that tracks the real page. Setting images
 * inflates the layout, builds the page and dot lists, attaches the adapter and starts a Handler
 * runnable that advances a page every 2 seconds. A page-change listener pauses the advance while
 * the user drags. When scrolling stops on an end page, it jumps without animation to the real page
 * with the same image. The dot row is set to GONE but is still updated.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.briritor.x9.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持循环播放
 */
public class LoopWidgetView extends FrameLayout {
    /**
     * Holds pageCount + 2 views: a copy of the last image, the real images, then a copy of the
     * first.
     */
    private List<ImageView> pageViews;
    private List<ImageView> dotViews;
    /**
     * Number of real images; the pager has pageCount + 2 positions.
     */
    private int pageCount;
    /**
     * Pager position the auto-scroll last moved to, kept within 1..pageCount + 1.
     */
    private int currentPage;
    private int scrollDuration;
    /**
     * False while the user drags; the runnable then retries after 5 seconds instead of advancing.
     */
    private boolean autoScrolling;
    private ViewPager viewPager;

    private LinearLayout dotContainer;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private Context context;

    /**
     * Handler() binds to the looper of the thread that builds the view, so the runnable runs on
     * that thread.
     */
    private Handler handler = new Handler();

    // 自动翻页在所有图片滑动之后会有瞬间显示第一张图片的效果
    private final Runnable autoScrollTask = new Runnable() {

        @Override
        public void run() {
            if (autoScrolling) {
                // With 3 images: 1 goes to 2, 2 to 3, 3 to 4 (the copy of the first image), then 4
                // % 4 + 1 = 1.
                currentPage = currentPage % (pageCount + 1) + 1;
                if (currentPage == 1) {
                    // Landing on 1 jumps without animation and reposts at once, so the next run
                    // animates on to 2 with no extra pause.
                    viewPager.setCurrentItem(currentPage, false);
                    handler.post(autoScrollTask);
                } else {
                    viewPager.setCurrentItem(currentPage);
                    handler.postDelayed(autoScrollTask, 2000);
                }
            } else {
                handler.postDelayed(autoScrollTask, 5000);
            }
        }
    };

    public LoopWidgetView(Context context) {
        this(context, null);
    }

    public LoopWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Runs for every new instance; it also fills the display options that addUrlPages uses.
        initImageLoader(context);
        initFields();
    }

    private void initFields() {
        pageViews = new ArrayList<ImageView>();
        dotViews = new ArrayList<ImageView>();
        scrollDuration = 400;
    }

    /**
     * Order matters: setupViews creates the pager and dot row that the page builders and
     * setupPager use. A null array throws at its length, and an empty one throws when the first
     * dot is focused.
     */
    public void setImagesUrl(String[] imageUrls) {
        setupViews();
        addUrlPages(imageUrls);
        setupPager();
    }

    public void setImagesRes(int[] imageUrls) {
        setupViews();
        addResourcePages(imageUrls);
        setupPager();
    }

    private void setupViews() {
        // On a repeat call the old adapter is detached and the inflated children removed before
        // inflating again.
        if (viewPager != null) {
            viewPager.setAdapter(null);
            removeAllViews();
        }
        pageViews.clear();
        dotViews.clear();
        // With attachToRoot true, inflate returns this frame, so the lookups below search its new
        // children.
        View view = LayoutInflater.from(context).inflate(R.layout.x9_kanner_layout, this, true);
        this.viewPager = (ViewPager) view.findViewById(R.id.vp);
        this.dotContainer = (LinearLayout) view.findViewById(R.id.ll_dot);
        this.dotContainer.setVisibility(GONE);
        this.dotContainer.removeAllViews();
    }

    private void addResourcePages(int[] imageRes) {
        this.pageCount = imageRes.length;
        for (int i = 0; i < pageCount; i++) {
            ImageView dotView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not dp.
            params.leftMargin = 5;
            params.rightMargin = 5;

            dotView.setImageResource(R.drawable.x9_dot_blur);

            dotContainer.addView(dotView, params);
            dotViews.add(dotView);
        }
        dotViews.get(0).setImageResource(R.drawable.x9_dot_focus);
        // 首尾各多放一页，用于无缝循环
        for (int i = 0; i <= pageCount + 1; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (i == 0) {
                // With images A, B, C the pages become C, A, B, C, A, so a swipe past either end
                // shows the right neighbour before the jump.
                imageView.setImageResource(imageRes[pageCount - 1]);
            } else if (i == pageCount + 1) {
                imageView.setImageResource(imageRes[0]);
            } else {
                imageView.setImageResource(imageRes[i - 1]);
            }
            pageViews.add(imageView);
        }
    }

    private void addUrlPages(String[] imageUrls) {
        this.pageCount = imageUrls.length;
        for (int i = 0; i < pageCount; i++) {
            ImageView dotView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 5;
            params.rightMargin = 5;

            dotView.setImageResource(R.drawable.x9_dot_blur);

            dotContainer.addView(dotView, params);
            dotViews.add(dotView);
        }
        dotViews.get(0).setImageResource(R.drawable.x9_dot_focus);
        for (int i = 0; i <= pageCount + 1; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (i == 0) {
                // Loads asynchronously into the view through the shared ImageLoader, with the same
                // end-copy layout as addResourcePages.
                imageLoader.displayImage(imageUrls[pageCount - 1],
                        imageView, displayOptions);
            } else if (i == pageCount + 1) {
                imageLoader.displayImage(imageUrls[0], imageView, displayOptions);
            } else {
                imageLoader.displayImage(imageUrls[i - 1], imageView, displayOptions);
            }
            pageViews.add(imageView);
        }
    }


    private void setupPager() {
        viewPager.setAdapter(new LoopPagerAdapter());
        viewPager.setFocusable(true);
        // Starts on position 1, the first real image, so the copy of the last image already lies
        // to its left.
        viewPager.setCurrentItem(1);
        currentPage = 1;
        viewPager.setOnPageChangeListener(new PageChangeListener());

        startAutoScroll();
    }

    private void startAutoScroll() {
        autoScrolling = true;
        // Removing pending posts first keeps repeated calls from stacking several runnables.
        handler.removeCallbacks(autoScrollTask);
        handler.postDelayed(autoScrollTask, 2000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the cycle on reattach only once images have been set.
        if (viewPager != null) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending advances are dropped so none run while detached.
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }


    class PageChangeListener implements ViewPager.OnPageChangeListener {

        // This method will be invoked when a new page becomes
        // selected.
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < dotViews.size(); i++) {
                // Dot i stands for pager position i + 1; at positions 0 and pageCount + 1 no dot
                // matches, so all dots show blurred until the jump.
                if (i == position - 1) {
                    dotViews.get(i).setImageResource(R.drawable.x9_dot_focus);
                } else {
                    dotViews.get(i).setImageResource(R.drawable.x9_dot_blur);
                }
            }
        }

        // Called when the scroll state changes:
        // SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // 1 is dragging, which pauses the auto-advance; 2 is settling, which resumes it.
                case 1:
                    autoScrolling = false;
                    break;
                case 2:
                    autoScrolling = true;
                    break;
                case 0:
                    // On idle, position 0 moves to pageCount and position pageCount + 1 moves to
                    // 1, the real pages with the same image. currentPage is then synced so the
                    // auto-advance continues from where the user stopped.
                    if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(pageCount, false);
                    } else if (viewPager.getCurrentItem() == pageCount + 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                    currentPage = viewPager.getCurrentItem();
                    autoScrolling = true;
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    class LoopPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position owns one fixed ImageView, so ViewPager must remove a page before
            // asking for it again, or addView would get a view that already has a parent.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

    }

    public void initImageLoader(Context context) {
        // Loader threads run at priority 3 and memory keeps one cached size per image. Disk files
        // are named by MD5 hash, the newest requests load first (LIFO), and debug logging is on.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .build();
        // Configures the process-wide ImageLoader singleton.
        ImageLoader.getInstance().init(config);

        // Displayed images are cached both in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance();

    }

}
