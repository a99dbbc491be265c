/*
 * Tests the gimbal link through LinkHarness, which holds the gimbal, remembers it, starts the app,
 * advances time with idle and records the messages and ticks the app produces. tearDown clears the
 * static AppConfig.isFocusLocked that the second test sets and releases the harness, so neither
 * carries into the next test.
 */
package com.briritor.gh2.sdkkernel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.sdkkernel.message.FaultCodeResponse;
import com.briritor.gh2.sdkkernel.message.PackedNibbleMessage;
import com.briritor.kernel.dispatch.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GimbalLinkTest {
    private final LinkHarness link = new LinkHarness();

    @After
    public void tearDown() {
        AppConfig.isFocusLocked = false;
        link.release();
    }

    /** G3, G7: a key press and a fault from the gimbal reach MessageDispatcher's listeners as their types. */
    @Test
    public void keysAndFaultsReachTheListeners() throws Exception {
        link.remember();
        link.startApp();
        link.idle(2500);
        assertTrue(link.waitFor(() -> SessionManager.getInstance().isConnected() && !link.messages.isEmpty()));

        // Key bytes 0x10 and 0x03 arrive as a message whose first byte's high nibble is 1 and
        // second byte's low nibble is 3.
        link.gimbal.pressKey(0x10, 0x03);
        PackedNibbleMessage key = link.last(PackedNibbleMessage.class);
        assertEquals(1, key.getByteOneHigh());
        assertEquals(3, key.getByteTwoLow());

        link.gimbal.setFault(1 << 9, 0x41);
        FaultCodeResponse fault = link.last(FaultCodeResponse.class);
        assertTrue(fault.hasFault());
        assertEquals(2, fault.getFaultCategory());
        assertEquals(1, fault.getLevel());
        assertTrue(fault.isEnabled());
    }

    /** A gimbal that takes the connection but never gets ready: dropped after 9.5 s, forgotten, not reconnected. */
    @Test
    public void reconnectTimeoutDropsAndForgetsTheGimbal() throws Exception {
        link.gimbal.answersConnect = false;
        AppConfig.isFocusLocked = true;
        link.remember();
        link.startApp();
        link.idle(2500);
        // Connected once by 2.5 s; no tick by 11 s and one by 12 s; after the gimbal answers
        // again, 12 s more bring no second connection.
        assertEquals(1, link.gimbal.getConnections());
        link.idle(8500);
        assertEquals(0, link.ticks);
        link.idle(1000);
        assertEquals(1, link.ticks);
        assertFalse(link.gimbal.isConnected());
        link.gimbal.answersConnect = true;
        link.idle(12000);
        assertEquals(1, link.gimbal.getConnections());
    }
}
