/*
 * Shows the attitude points for a delayed recording in a horizontal RecyclerView and implements
 * DelayVideoCallback so the presenter can add, update, remove and clear them. The points list
 * starts with one entry holding the add icon and marked connected. That list is passed to the
 * PointListAdapter that setDelayPresenter creates, so setDelayPresenter must run before addPoint,
 * clearPoints or reset, which use the adapter. The next button leads on only when no cloud error
 * is flagged and the list holds at least three entries. The reset button asks the presenter to
 * change the lock.
 */
package com.briritor.gh2.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.briritor.gh2.R;
import com.briritor.gh2.adapter.PointListAdapter;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.presenter.AttitudeState;
import com.briritor.gh2.presenter.GimbalListener;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.gh2.widget.SpaceItemDecoration;
import com.briritor.kernel.utils.ScreenUtils2;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 延时摄影UI界面
 */

public class DelayVideoView extends RelativeLayout implements View.OnClickListener, DelayVideoCallback {
    View rootView;
    RecyclerView gallery;
    LinearLayoutManager layoutManager;
    private PointListAdapter adapter;
    private Button nextButton;

    private Button resetButton;

    private GimbalListener delayPresenter;
    private Context context;

    private boolean praitMode = false;

    public void setPraitView(boolean praitMode) {
        this.praitMode = praitMode;
    }

    /**
     * Registers this view with the presenter as its callback and builds the adapter over the
     * points list.
     */
    public void setDelayPresenter(GimbalListener presenter) {
        this.delayPresenter = presenter;
        presenter.setDelayView(this);
        adapter = new PointListAdapter(context, points, presenter);
        gallery.setAdapter(adapter);
    }

    RelativeLayout delaySettingLayout;
    /**
     * Copy-on-write, so clearPoints and reset can remove entries while iterating without a
     * ConcurrentModificationException; each loop walks a snapshot.
     */
    private CopyOnWriteArrayList<AttitudeState> points = new CopyOnWriteArrayList<>();
    /**
     * Set through setCloudError; while true, the next button only shows a toast.
     */
    private boolean cloudError = false;

    public DelayVideoView(Context context) {
        super(context);
        initView(context);
    }

    public DelayVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        Fresco.initialize(context);
        rootView = LinearLayout.inflate(context, R.layout.gh2_delay_video_layout, null);
        gallery = (RecyclerView) rootView.findViewById(R.id.gallery);
        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        resetButton = (Button) rootView.findViewById(R.id.reset_btn);
        resetButton.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gallery.addItemDecoration(new SpaceItemDecoration(context,0,21,android.R.color.transparent));
        gallery.setLayoutManager(layoutManager);
        gallery.setHasFixedSize(true);
        gallery.setAnimation(null);
        delaySettingLayout = (RelativeLayout) rootView.findViewById(R.id.delay_setting_layout);
        // Placeholder entry with the add icon; being marked connected, it survives clearPoints and
        // stops reset's removal loop when it comes first.
        AttitudeState firstState = new AttitudeState();
        firstState.setPreview(BitmapFactory.decodeResource(getResources(), R.drawable.point_add_icon));
        firstState.setConnected(true);
        points.add(firstState);
        addView(rootView);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.next_btn) {
            if (cloudError) {
                ToastUtil.showCustomToast(context, context.getString(R.string.cloud_error_done_tip), 0, praitMode);
                return;
            }
            if (delayPresenter != null) {
                //至少有三个点才允许进入延时录像
                if (points.size() < 3) {
                    // The placeholder entry counts toward this size.
                    ToastUtil.showCustomToast(context, context.getString(R.string.gh2_no_point_tip), 0, praitMode);
                    return;
                }
                // Disables the presenter and clears AppConfig.isBound, which DelayVideoTimerView's
                // back button sets to true again.
                delayPresenter.setEnabled(false);
                AppConfig.isBound = false;
            }
        } else if (id == R.id.reset_btn) {
            // Acts only when the list holds more than the placeholder entry.
            if (delayPresenter != null && points.size() > 1) {
                delayPresenter.onLockChanged(true);
            }
        }
    }

    @Override
    public void clearPoints() {
        // Lets the adapter drop its unselected items, then removes every entry not marked
        // connected from points.
        adapter.removeUnselectedPoints();
        for (AttitudeState point : points) {
            if (!point.isConnected()) {
                points.remove(point);
            }
        }
    }

    @Override
    public void addPoint(AttitudeState attitude) {
        adapter.addPoint(attitude);
        // Scrolls to the last entry, then nudges by a margin converted to pixels; at exactly 21
        // entries it then jumps to position 18.
        gallery.scrollToPosition(points.size() - 1);
        if (points.size() == 0) {
            if (context != null) {
                gallery.scrollBy(ScreenUtils2.dpToPx(context,context.getResources().getDimension(R.dimen.gh2_item_margin)),0);
            }
        } else if (points.size() < 21 || points.size() >= 21) {
            if (context != null) {
                gallery.scrollBy(ScreenUtils2.dpToPx(context,context.getResources().getDimension(R.dimen.gh2_normal_margin)),0);
            }
            if (points.size() == 21) {
                gallery.scrollToPosition(18);
            }
        }
        if (gallery.getVisibility() != VISIBLE && points.size() > 0) {
            gallery.setVisibility(VISIBLE);
        }
    }

    @Override
    public void removePoint(AttitudeState state) {
        points.remove(state);
        // Hides the list once the last entry, the placeholder included, is removed.
        if (points.size() == 0 && gallery.getVisibility() == VISIBLE) {
            gallery.setVisibility(GONE);
        }
    }

    @Override
    public void updatePoint(int index, byte isLocking) {
        // index must be a valid position in points, or get throws IndexOutOfBoundsException.
        points.get(index).setMode(isLocking);
        adapter.notifyItemChanged(index);
    }

    /**
     * Rotates only the settings layout to -90 degrees when true, and back to 0 otherwise.
     */
    public void setSettingRotated(boolean invoke) {
        if (invoke) {
            delaySettingLayout.setRotation(-90);
        } else {
            delaySettingLayout.setRotation(0);
        }
    }

    /**
     * Asks the presenter to refresh and lets the adapter drop unselected items. Then, when more
     * than one entry remains, it removes entries from the front until it meets a connected one;
     * with the placeholder first, nothing is removed.
     */
    public void reset() {
        delayPresenter.onRefresh();
        adapter.removeUnselectedPoints();
        if (points.size() > 1) {
            for (AttitudeState point : points) {
                if (point.isConnected()) {
                    return;
                }
                points.remove(point);
            }
        }
    }

    @Override
    public void setCloudError(boolean isError) {
        this.cloudError = isError;
    }
}
