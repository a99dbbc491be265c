/*
 * Checks that BurstPresenter stops at 20 keyframes when 21 frames of the same size are offered,
 * with a DelayVideoView linked to it.
 */
package com.briritor.gh2.presenter.control;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.briritor.gh2.ui.DelayVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BurstPresenterTest {

    /** The gimbal keeps keyframes in slots 1-20: a 21st frame is not taken. */
    @Test
    public void takesNoMoreThanTwentyKeyframes() throws Exception {
        BurstPresenter burst = new BurstPresenter(null, RuntimeEnvironment.getApplication());
        new DelayVideoView(RuntimeEnvironment.getApplication()).setDelayPresenter(burst);
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 21; i++) {
            int before = burst.getPoints().size();
            burst.addPointFromBitmap(frame, null, false, false);
            // A point is added asynchronously, so each frame waits up to 100 × 10 ms, idling the
            // main looper, until the count grows; the refused 21st frame waits out the whole
            // second.
            for (int k = 0; k < 100 && burst.getPoints().size() == before; k++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        }
        assertEquals(20, burst.getPoints().size());
    }
}
