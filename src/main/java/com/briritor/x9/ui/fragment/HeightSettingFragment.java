/*
 * Height setting page. A draggable bar maps a 0–100 percent onto X9Command.frameLength, shows the
 * value divided by 10, moves a marker image, sends the value through the host activity and saves
 * it to preferences. When listeners are bound, the stored value is turned back into a progress,
 * and session events enable or disable the bar.
 */
package com.briritor.x9.ui.fragment;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.x9.R;
import com.briritor.x9.model.Constants;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.ui.activity.IndexSettingActivity;
import com.briritor.x9.view.DragImageView;

public class HeightSettingFragment extends BaseViewFragment implements DragImageView.ProgressListener {
    // 最大飞行高度
    private final float maxHeight = 230.0f;
    // 基准高度
    private final float baseHeight = 20.0f;

    private TextView heightText;
    private TextView maxText;
    private TextView smallText;
    private ImageView overImage;
    int imageWidth;
    private DragImageView heightSeekBar;
    private int progress = 0;
    /**
     * Set when listeners are bound, so the next layout pass, when the marker width is known,
     * places the marker once.
     */
    boolean pendingPosition = false;


    @Override
    protected void bindListeners() {

        // Shown in tenths: a frameLength of 135 displays 13.5.
        float level = X9Command.frameLength / 10.0f;
        heightText.setText(String.valueOf(level));

        // The inverse of onProgressChanged: a frameLength of 135 gives (135 - 20) * 100 / 230 =
        // 50.
        progress = (int) (Math.ceil(X9Command.frameLength - baseHeight) * 100 / maxHeight);
        pendingPosition = true;
        // Dragging is only enabled once the handshake has finished; the session callbacks update
        // this later.
        if (!KernelState.isHandshakeFinished()) {
            heightSeekBar.setEnabled(false);
        } else {
            heightSeekBar.setEnabled(true);
        }
        heightSeekBar.setProgress(progress);

    }


    @Override
    protected void initViews(View view) {
        heightText = (TextView) view.findViewById(R.id.tv_hight);
        maxText = (TextView) view.findViewById(R.id.max_v);
        smallText = (TextView) view.findViewById(R.id.small_v);

        overImage = (ImageView) view.findViewById(R.id.iv_over);

        // The marker can only be positioned once its width is known.
        overImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        imageWidth = overImage.getWidth();
                        if (pendingPosition) {
                            // Integer arithmetic: progress 50 with a 301 px width gives 150.
                            overImage.setTranslationX(progress * imageWidth / 100);
                            pendingPosition = false;
                        }

                    }
                });


        heightSeekBar = (DragImageView) view.findViewById(R.id.height_seekBar);
        heightSeekBar.setSeekBarChangeListener(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.x9_hight_setting_layout;
    }

    /**
     * Session removal disables the bar and session readiness enables it; both skip the bar if the
     * view has not been built.
     */
    @Override
    public void onSessionRemove(String uID) {
        super.onSessionClosed();
        if (heightSeekBar != null) {
            heightSeekBar.setEnabled(false);
            heightSeekBar.invalidate();
        }
    }

    @Override
    public void onSessionReady() {
        super.onSessionReady();
        if (heightSeekBar != null) {
            heightSeekBar.setEnabled(true);
            heightSeekBar.invalidate();
        }
    }

    @Override
    public void onProgressChanged(double percent) {
        overImage.setTranslationX((float) ((imageWidth * percent )/ 100));
        // Percent 50 gives ceil(230 * 50 / 100 + 20) = 135; percents from 0 to 100 span 20 to 250.
        double progress = Math.ceil(maxHeight * percent / 100 + baseHeight);
        X9Command.frameLength = (short) progress;
        // The value is shown in tenths, then sent through the host, which must be
        // IndexSettingActivity, and saved under Constants.height on every progress change.
        heightText.setText(String.valueOf(progress / 10));
        ((IndexSettingActivity) getActivity()).sendShortParam(X9Command.frameLength);
        PreferenceStore.getInstance(Constants.shareName).save(Constants.height, X9Command.frameLength);

    }
}
