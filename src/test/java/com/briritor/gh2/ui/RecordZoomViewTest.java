/*
 * Checks RecordZoomView's timed zoom recording through its MediaCallback, collecting each
 * onItemChanged start as a zoom level and counting each onMediaChanged as a stop. The recording
 * runs on its own timing, so the test waits with real sleeps rather than by idling the looper.
 */
package com.briritor.gh2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.briritor.gh2.R;
import com.briritor.gh2.presenter.MediaCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecordZoomViewTest {

    /** A zoom recording steps from the start slider's value to the end slider's over the chosen seconds, then stops. */
    @Test
    public void zoomRecordingStepsFromStartToEndThenStops() throws Exception {
        // Concurrent collections, since the callbacks may still be writing while the test thread
        // reads.
        final List<Integer> levels = new CopyOnWriteArrayList<>();
        final AtomicInteger stops = new AtomicInteger();
        RecordZoomView view = new RecordZoomView(RuntimeEnvironment.getApplication());
        view.setZoomPresenter(new MediaCallback() {
            @Override
            public void onItemChanged(int start, int count) {
                levels.add(start);
            }

            @Override
            public void onMediaChanged() {
                stops.incrementAndGet();
            }
        });
        view.setRange(1000, 0);
        ((SeekBar) view.findViewById(R.id.startSeekBar)).setProgress(100);
        ((SeekBar) view.findViewById(R.id.endSeekBar)).setProgress(600);
        view.findViewById(R.id.record_btn).performClick();
        // Waits up to 100 sleeps of 100 ms for the second stop; the assertion below expects
        // exactly two.
        for (int i = 0; i < 100 && stops.get() < 2; i++) {
            Thread.sleep(100);
        }
        // 5 s is 166 ticks of 30 ms: 500 / 166 gives a step of 3, and the stop comes after 600
        assertEquals(2, stops.get());
        // The first report is the start slider's own value, and the second adds one step.
        assertEquals(100, (int) levels.get(0));
        assertEquals(103, (int) levels.get(1));
        // 100 plus whole steps of 3 cannot pass 600; 100 + 166 × 3 = 598, inside the bound of 597
        // to 600.
        assertTrue(levels.get(levels.size() - 1) <= 600 && levels.get(levels.size() - 1) > 596);
    }
}
