package com.briritor.gh2.sdkkernel.connect;

import android.app.Application;

import com.briritor.gh2.base.AppConfig;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.stubs.gimbal.GimbalStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Test side of the gimbal link: the stand-in, MainMenuActivity's part of the start, what reaches the listeners. */
public class LinkHarness implements ResultListener {
    public final Application app = RuntimeEnvironment.getApplication();
    public final GimbalStandIn gimbal = GimbalStandIn.install(app);
    public final List<SdkMessage> messages = new ArrayList<SdkMessage>();
    public int ticks;

    public LinkHarness() {
        AppConfig.isEnabled = true;
        MessageDispatcher.getInstance().addListener(this);
    }

    /** Stores the gimbal as the last device, as MainMenuActivity.onConnected does. */
    public void remember() {
        PreferenceStore.getInstance().putString("ble_device_last_connection_key", GimbalStandIn.ADDRESS);
    }

    /** What MainMenuActivity's start does through CameraPresenter.connectBle. */
    public void startApp() {
        BleManagerProxy.getInstance().init(app, () -> ticks++);
        BleManagerProxy.getInstance().registerReceiver(app);
        BleManagerProxy.getInstance().setTargetAddress(PreferenceStore.getInstance().getString("ble_device_last_connection_key"));
        BleManagerProxy.getInstance().onBluetoothOn();
    }

    public void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the writer thread and the main looper until the condition holds (2 s at most). */
    public boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        return condition.call();
    }

    /** Sends the command and waits until the gimbal has read it. */
    public void send(BusEvent command) throws Exception {
        int read = gimbal.frames.size();
        SessionManager.getInstance().send(command);
        waitFor(() -> gimbal.frames.size() > read);
    }

    /** Waits for n messages of the type and takes all of that type out, oldest first. */
    @SuppressWarnings("unchecked")
    public <T extends SdkMessage> List<T> take(Class<T> type, int n) throws Exception {
        waitFor(() -> messages.stream().filter(type::isInstance).count() >= n);
        List<T> found = new ArrayList<T>();
        messages.removeIf(m -> type.isInstance(m) && found.add((T) m));
        if (found.size() < n) throw new AssertionError("no " + type.getSimpleName());
        return found;
    }

    public <T extends SdkMessage> T last(Class<T> type) throws Exception {
        List<T> found = take(type, 1);
        return found.get(found.size() - 1);
    }

    public void release() {
        MessageDispatcher.getInstance().removeListener(this);
        BleManagerProxy.getInstance().release();
        BleManagerProxy.getInstance().unregisterReceiver(app);
        idle(100);
    }

    @Override
    public void onDataResult(int cmdSet, int cmdId, SdkMessage message) {
        if (cmdSet == 9) messages.add(message);
    }

    @Override
    public void onDataResult(int cmdSet, int cmdId, BusEvent message) {
    }
}
