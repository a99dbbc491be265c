/*
 * Checks the kernel's link to a DroneStandIn from end to end: session setup, handshake, telemetry
 * and reconnection. The test registers itself as a data listener on the kernel MessageDispatcher
 * and as a session listener on SessionManager, starts HandshakeController the way the main screen
 * does, and waits on counters that the callbacks update. Stopping and restarting the drone then
 * has to produce a session removal followed by a second ready session. The finally block undoes
 * every registration and static state, so later tests start without a link.
 */
package com.briritor.x9.sdkkernel.dispatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.briritor.x9.DroneNetwork;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.callback.SessionListener;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.x9.model.Constants;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.config.FlightInfo;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;
import com.briritor.x9.sdkkernel.state.DeviceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stub.DroneStandIn;

/** X2 link: Wi-Fi gate, UDP session to the drone stand-in, RSA/AES handshake, telemetry, reconnect. */
@RunWith(RobolectricTestRunner.class)
public class HandshakeControllerTest implements ResultListener, SessionListener {
    /**
     * Callbacks may arrive on other threads while the test thread reads the list, so a
     * copy-on-write list is used.
     */
    private final List<FlightInfo> telemetry = new CopyOnWriteArrayList<>();
    /**
     * Counts onSessionReady and onSessionRemove calls; a second ready proves the link came back.
     */
    private int ready, removed;

    @Test
    public void linkHandshakesReceivesTelemetryAndReopensAfterSilence() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        PreferenceStore.getByName(Constants.shareName).putString(KernelConfig.DEVICE_HOST_KEY, "127.0.0.1");
        DroneNetwork.join(context);
        DroneStandIn drone = new DroneStandIn(7088).start();
        drone.battery = 57;
        // Battery and flying state are set before the link starts, so the first telemetry already
        // carries them.
        drone.flying = true;
        MessageDispatcher.getInstance().addListener(this);
        SessionManager.getInstance().addSessionListener(this);
        try {
            // as X9MainActivity.registerSdkCallback starts it
            final HandshakeController controller = HandshakeController.getInstance();
            // startInit receives the init call as a task to run, mirroring how
            // X9MainActivity.registerSdkCallback starts the controller.
            controller.startInit(() -> controller.init(context));
            // Asking for more than one FlightInfo means telemetry keeps flowing after the
            // handshake, not only a single first frame.
            await(() -> KernelState.connected && telemetry.size() > 1);
            assertTrue(KernelState.isHandshakeFinished());
            // After the handshake, the AES key held by the app must equal the session key the
            // drone chose.
            assertArrayEquals(drone.sessionKey(), RsaEncrypt.uavAesKey_v);
            // The battery level set on the drone comes back through getPressure, allowed to differ
            // by up to 1.
            assertEquals(57, telemetry.get(telemetry.size() - 1).getPressure(), 1);
            // Device mode 1 is the value expected while the drone reports that it is flying.
            assertEquals(1, DeviceState.getInstance().getMode());

            // Silencing the drone has to make the session manager drop the session before the
            // restart is tried.
            drone.stop();
            await(() -> removed > 0);
            drone.start();
            await(() -> ready > 1);
        } finally {
            // Release comes first and KernelState is reset, so no handshake state leaks into other
            // tests that share these singletons.
            HandshakeController.getInstance().release();
            KernelState.reset();
            drone.stop();
            MessageDispatcher.getInstance().removeListener(this);
            SessionManager.getInstance().removeSessionListener(this);
        }
    }

    /**
     * Polls for up to twenty seconds, idling the main looper each round so callbacks posted there
     * are delivered; it fails with "timed out" when time runs out.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Override
    public void onDataResult(int group, int cmd, SdkMessage message) {
        // Only FlightInfo messages count as telemetry; any other reply is ignored.
        if (message instanceof FlightInfo) telemetry.add((FlightInfo) message);
    }

    @Override
    public void onDataResult(int group, int cmd, BusEvent event) {
    }

    @Override
    public void onSessionReady() {
        ready++;
    }

    @Override
    public void onSessionRemove(String s) {
        removed++;
    }

    @Override
    public void onSessionStart(String s) {
    }

    @Override
    public void onSessionError(String s) {
    }

    @Override
    public void onSessionClosed() {
    }
}
