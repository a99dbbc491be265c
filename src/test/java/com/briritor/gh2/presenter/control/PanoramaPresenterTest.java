/*
 * Feeds PanoramaPresenter attitude replies built by attitude, with yaw in parameter A and pitch in
 * parameter B, through onDataResult with the same 9 and 55 each time, and checks the shots it
 * fires and the target points it computes. Each presenter is stopped and unregistered before its
 * results are read.
 */
package com.briritor.gh2.presenter.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briritor.gh2.model.Coordinate;
import com.briritor.gh2.sdkkernel.message.ShortTripleMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class PanoramaPresenterTest {

    private static ShortTripleMessage attitude(int yaw, int pitch) {
        ShortTripleMessage m = new ShortTripleMessage();
        m.setParamA((short) yaw);
        m.setParamB((short) pitch);
        return m;
    }

    /** A shot fires only when yaw and pitch are within 80 and 50 of the step's target, turning either way. */
    @Test
    public void aShotFiresOnlyWhenTheGimbalIsWithinReachOfTheTargetInBothDirections() {
        for (boolean clockwise : new boolean[]{false, true}) {
            List<int[]> shots = new ArrayList<>();
            // A one-element array lets the lambda read the reply being sent, so it records which
            // reply made the shot fire.
            int[][] at = new int[1][];
            PanoramaPresenter panorama = new PanoramaPresenter(RuntimeEnvironment.getApplication(), (index, last) -> shots.add(at[0]));
            panorama.startPanorama("3x3", 9, clockwise);
            // The first step's yaw target is negated for a clockwise turn; the replies below are
            // offsets from it.
            int target = clockwise ? -4369 : 4369, pitch = 4369;
            // Only the last reply is within reach: 81 off in yaw either way or 51 off in pitch is
            // refused, while 79 and 49 off is accepted; assertSame then checks it was that very
            // array.
            int[][] replies = {{0, pitch}, {target - 81, pitch}, {target + 81, pitch}, {target, pitch + 51}, {target + 79, pitch - 49}};
            for (int[] r : replies) {
                at[0] = r;
                panorama.onDataResult(9, 55, attitude(r[0], r[1]));
            }
            panorama.stopPolling();
            panorama.unregister();
            assertEquals(1, shots.size());
            assertSame(replies[4], shots.get(0));
        }
    }

    /** A target past either end of the yaw range wraps around, so the gimbal can report it. */
    @Test
    public void targetsPastEitherEndOfTheYawRangeWrapAround() {
        for (String mode : new String[]{"1x3", "3x3"}) {
            for (boolean clockwise : new boolean[]{false, true}) {
                PanoramaPresenter panorama = new PanoramaPresenter(RuntimeEnvironment.getApplication(), (index, last) -> { });
                panorama.startPanorama(mode, mode.equals("1x3") ? 3 : 9, clockwise);
                panorama.onDataResult(9, 55, attitude(clockwise ? -25000 : 25000, 0));
                panorama.stopPolling();
                panorama.unregister();
                // Each point's latitude holds its yaw here and must fit in a short, the range a
                // reply can carry.
                for (Coordinate point : panorama.points) {
                    assertTrue(mode + clockwise, point.getLatitude() >= Short.MIN_VALUE && point.getLatitude() <= Short.MAX_VALUE);
                }
            }
        }
    }

    /** G4: a 3x5 panorama goes to one yaw per column in each of its three rows. */
    @Test
    public void aThreeByFivePanoramaVisitsEveryColumnInEachRow() {
        PanoramaPresenter panorama = new PanoramaPresenter(RuntimeEnvironment.getApplication(), (index, last) -> { });
        panorama.startPanorama("3x5", 15, true);
        panorama.onDataResult(9, 55, attitude(0, 0));
        panorama.stopPolling();
        panorama.unregister();
        // Points of row r sit at r×5 to r×5+4; a TreeSet drops repeats, so five entries mean five
        // distinct yaws, and equal sets mean every row uses the same columns.
        List<TreeSet<Integer>> rows = new ArrayList<>();
        for (int row = 0; row < 3; row++) {
            TreeSet<Integer> yaws = new TreeSet<>();
            for (int i = row * 5; i < row * 5 + 5; i++) {
                yaws.add((int) panorama.points[i].getLatitude());
            }
            rows.add(yaws);
        }
        assertEquals(5, rows.get(0).size());
        assertEquals(rows.get(0), rows.get(1));
        assertEquals(rows.get(0), rows.get(2));
    }
}
