package com.briritor.x9.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.briritor.x9.DroneNetwork;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.x9.model.Constants;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.dispatch.HandshakeController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stub.DroneStandIn;
import stub.ServerStandIn;

/** The server and drone stand-ins on 127.0.0.1, the phone on the drone's Wi-Fi, the guide done. */
class X9SettingLink implements AutoCloseable {
    final ServerStandIn server;
    final DroneStandIn drone;

    X9SettingLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = new ServerStandIn(0);
        PreferenceStore.getInstance().put(ComonStaticURL.KEY_SERVER_URL, server.getUrl());
        // The host key goes into the store named by Constants.shareName, not the default one.
        PreferenceStore.getByName(Constants.shareName).putString(KernelConfig.DEVICE_HOST_KEY, "127.0.0.1");
        PreferenceStore.getInstance().putBoolean(KernelConstants.BEGINNER_GUIDE_DONE, true);
        DroneNetwork.join(app);
        // The drone starts last, after the phone has joined its network.
        drone = new DroneStandIn(7088).start();
    }

    @Override
    public void close() {
        // The handshake is released and kernel state reset before the drone stops, so the next
        // test starts with no leftover connection state.
        HandshakeController.getInstance().release();
        KernelState.reset();
        drone.stop();
        server.stop();
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = next(from);
        // Fails early if the screen started is not the one the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // Idling lets work posted during setup run before the screen is used.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static Intent next(Activity from) {
        // Idling first runs any posted startActivity calls, so their intents are already recorded.
        ShadowLooper.idleMainLooper();
        Intent intent;
        // Started intents with no component are skipped until one naming an activity turns up.
        do intent = shadowOf(from).getNextStartedActivity(); while (intent.getComponent() == null);
        return intent;
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // Each pass checks the 30 s deadline first, so a condition that never holds fails with
            // "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // The 20 ms sleep gives background threads time to work between looper runs.
            Thread.sleep(20);
        }
        // One last idle runs what the final state change posted before the caller goes on.
        ShadowLooper.idleMainLooper();
    }
}
