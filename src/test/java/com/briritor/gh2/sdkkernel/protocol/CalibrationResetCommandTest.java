package com.briritor.gh2.sdkkernel.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briritor.gh2.sdkkernel.connect.LinkHarness;
import com.briritor.gh2.sdkkernel.message.ControlSettingsMessage;
import com.briritor.gh2.sdkkernel.message.ScenarioMessage;
import com.briritor.gh2.sdkkernel.message.ShortTripleMessage;
import com.briritor.gh2.sdkkernel.protocol.command.LevelCommand;
import com.briritor.gh2.sdkkernel.protocol.command.PayloadCommand;
import com.briritor.kernel.dispatch.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The builder's frames as the gimbal stand-in reads them, seen through its replies. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationResetCommandTest {
    /**
     * Built per test instance, and its constructor adds it as a dispatcher listener, so release in
     * tearDown must remove it before the next test builds another.
     */
    private final LinkHarness link = new LinkHarness();

    @After
    public void tearDown() {
        link.release();
    }

    @Test
    public void gimbalReadsTheCommands() throws Exception {
        link.remember();
        link.startApp();
        link.idle(2500);
        // Waits for both a connected session and at least one reply; clearing afterwards keeps
        // these start-up replies out of the takes below.
        assertTrue(link.waitFor(() -> SessionManager.getInstance().isConnected() && !link.messages.isEmpty()));
        link.messages.clear();

        link.send(new CalibrationResetCommand().setCalibrationAngle(-2.5f));
        link.send(new CalibrationResetCommand().startHorizontalCalibration());
        // One ScenarioMessage comes back per send; the second one, sent after calibration starts,
        // must carry the -2.5 angle set by the first.
        assertEquals(-2.5f, link.take(ScenarioMessage.class, 2).get(1).getCalibration(), 0f);

        link.send(new CalibrationResetCommand().createGimbalModeControl(4369, -2000, 0, 0, (byte) 0xFE, (byte) 5, (byte) 0x98));
        link.idle(1000);
        link.send(new CalibrationResetCommand().statusPoll());
        ShortTripleMessage attitude = link.last(ShortTripleMessage.class);
        assertEquals(4369, attitude.getParamA());
        assertEquals(-2000, attitude.getParamB());

        // a keyframe: the reply 51 carries its kind (5), index and mode
        link.send(new CalibrationResetCommand().build(100, 200, 0, 0, (byte) 3, (byte) 2, false));
        ControlSettingsMessage keyframe = link.last(ControlSettingsMessage.class);
        assertEquals(5, keyframe.getRockerHorizontal());
        assertEquals(2, keyframe.getRockerSetting());
        assertEquals(2, keyframe.getFollowerBits());

        // upgrade: a chunk (201) and the level step (204)
        link.send(new CalibrationResetCommand().createC9(8, 1, 8, 0, new byte[]{1, 2, 3, 4, 5}, 4));
        assertTrue(link.last(PayloadCommand.class).getAck());
        assertEquals(4, link.gimbal.getUpgradeBytes(8));
        link.send(new CalibrationResetCommand().createCc(3, 1, 3, (byte) 2));
        assertEquals(2, link.last(LevelCommand.class).getLevel());
    }
}
