package com.briritor.gh2.sdkkernel.connect;

import android.app.Application;

import com.briritor.gh2.event2.Tickable;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.stubs.gimbal.GimbalStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test side of the gimbal link: the gimbal stand-in, the start MainMenuActivity makes, and what reaches the listeners. */
public class LinkHarness implements ResultListener {
    public final Application app = RuntimeEnvironment.getApplication();
    public final GimbalStandIn gimbal = GimbalStandIn.install(app);
    public final List<SdkMessage> messages = new ArrayList<SdkMessage>();
    public int ticks;

    public LinkHarness() {
        MessageDispatcher.getInstance().addListener(this);
    }

    /** What MainMenuActivity does at its start (CameraPresenter.connectBle) with the stored last address. */
    public void startApp(String lastAddress) {
        BleManagerProxy.getInstance().init(app, new Tickable() {
            @Override
            public void tick() {
                ticks++;
            }
        });
        BleManagerProxy.getInstance().registerReceiver(app);
        BleManagerProxy.getInstance().setTargetAddress(lastAddress);
        BleManagerProxy.getInstance().onBluetoothOn();
    }

    public void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets the writer thread and the main looper run until the condition holds (2 s at most). */
    public boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        return condition.call();
    }

    public void send(BusEvent command) {
        SessionManager.getInstance().send(command);
    }

    @SuppressWarnings("unchecked")
    public <T extends SdkMessage> T last(Class<T> type) throws Exception {
        waitFor(() -> messages.stream().anyMatch(type::isInstance));
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (type.isInstance(messages.get(i))) return (T) messages.remove(i);
        }
        throw new AssertionError("no " + type.getSimpleName() + " reached the listeners");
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
