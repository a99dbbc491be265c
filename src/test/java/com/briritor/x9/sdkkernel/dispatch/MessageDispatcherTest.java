/*
 * Feeds hand-built reply frames into a fresh x9 MessageDispatcher and checks what reaches
 * listeners on the kernel's shared dispatcher. setUp installs a callback that treats sequence 41
 * as the one pending request and an interceptor that returns false. The first test shows which
 * sequence numbers are accepted, and the second walks a table of group and command pairs to the
 * message class each must turn into. reply builds one frame and idles the main looper so delivery
 * is done before the assertions run.
 */
package com.briritor.x9.sdkkernel.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.protocol.packet.CommandPacket;
import com.briritor.x9.sdkkernel.config.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The x9 reply dispatcher: sequence matching and the reply table its consumers cast by. */
@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest implements ResultListener {
    private final List<SdkMessage> received = new ArrayList<>();
    /**
     * A new instance per test, so its callback and interceptor are this test's own; listeners are
     * still registered on the kernel singleton.
     */
    private final MessageDispatcher dispatcher = new MessageDispatcher();

    @Before
    public void setUp() {
        // The test receives the x9 dispatcher's output through the kernel singleton, so it
        // registers there and unregisters in tearDown.
        com.briritor.kernel.dispatch.MessageDispatcher.getInstance().addListener(this);
        // the link has one request pending, seq 41
        dispatcher.setCallback((group, cmd, seq, packet) -> seq == 41);
        dispatcher.setInterceptor((group, cmd, seq, packet) -> false);
    }

    @After
    public void tearDown() {
        com.briritor.kernel.dispatch.MessageDispatcher.getInstance().removeListener(this);
    }

    @Test
    public void replyWithWrongSequenceIsDropped() {
        // Against pending sequence 41, a reply numbered 43 must be dropped while one numbered 42
        // must get through, exactly once.
        reply(43, 1, 7);
        assertTrue(received.isEmpty());
        reply(42, 1, 7);
        assertEquals(1, received.size());
    }

    @Test
    public void eachReplyReachesItsConsumerAsTheTypeItCastsTo() {
        // Each row is group, command and the exact class expected; assertSame on getClass means a
        // subclass or a shared parent type fails the row.
        Object[][] table = {{1, 7, DeviceInfo.class}, {1, 8, UavStatus.class}, {1, 9, OtaUpdate.class},
                {1, 0x0B, FcStatusMsg.class}, {1, 0x0C, SafetyStatus.class}, {1, 0x15, EmptyMsg.class},
                {4, 2, FlightInfo.class}, {4, 15, FcUpdateMcu.class}, {4, 0x10, McuVersion.class},
                {4, 0x11, PowerStatus.class}, {4, 0x13, FcVersion.class}, {4, 0x14, FcFlightStatus.class},
                {2, 1, CameraState.class}, {2, 5, CameraModeStatus.class}, {2, 7, CameraSetVideoParams.class},
                {2, 8, CameraTakePhotoParams.class}, {2, 0x0D, CameraPreviewParams.class}, {2, 0x11, FlagStatus.class},
                {2, 0x12, CameraStatus.class}, {4, 0x16, FcFlagMsg.class}};
        for (Object[] row : table) {
            received.clear();
            // Every row uses sequence 0 and must still arrive exactly once; the list is cleared
            // first so each row is counted on its own.
            reply(0, (Integer) row[0], (Integer) row[1]);
            assertEquals(row[0] + "/" + row[1], 1, received.size());
            assertSame(row[0] + "/" + row[1], row[2], received.get(0).getClass());
        }
    }

    /** A plain reply frame, as the link hands it over, delivered to the listeners. */
    private void reply(int seq, int group, int cmd) {
        CommandPacket packet = new CommandPacket();
        // The sequence number goes in the packet header, not in the payload.
        packet.getHeader().setValue(seq);
        // A zero-filled payload of fixed length; only its first two bytes are set, to the group
        // and the command.
        byte[] payload = new byte[135];
        payload[0] = (byte) group;
        payload[1] = (byte) cmd;
        packet.payload.putBytes(payload);
        // The whole frame from getFrame is passed in, header included, as the link would hand it
        // over.
        dispatcher.handleBytes(packet.getFrame());
        // Delivery to listeners happens on the main looper, so it is run before the caller checks
        // received.
        ShadowLooper.idleMainLooper();
    }

    @Override
    public void onDataResult(int group, int cmd, SdkMessage message) {
        received.add(message);
    }

    @Override
    public void onDataResult(int group, int cmd, BusEvent event) {
    }
}
