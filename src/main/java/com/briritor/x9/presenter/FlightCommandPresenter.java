/*
 * Runs graphical-script flight commands through an X9Presenter, blocking the calling thread while
 * it polls DeviceState until each command takes effect. The ControlView methods map onto a few
 * runners: stick actions, a stick reset, repeated commands and timed value commands. By default
 * each waits in 0.5 s steps for up to 20 steps (10 s). pendingMessage is the shared run flag.
 * startJsRun sets it to an empty string, while clearPending and finishWithError set it to null, so
 * the next touchPending during any sleep or poll throws and ends the script thread. Failures reach
 * the GraphCallback as code 1 (ground mode seen) or code 2 (timeout or unexpected mode).
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.util.Log;

import com.briritor.kernel.base.AppContextHolder;
import com.briritor.x9.contract.ControlView;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.ControlState;
import com.briritor.x9.sdkkernel.error.FlightErrorManager;
import com.briritor.x9.sdkkernel.state.DeviceState;
import com.google.blockly.android.enums.GrapInvokerState;

public class FlightCommandPresenter implements ControlView {

    private Context context;
    private X9Presenter controller;
    private GrapInvokerState invokerState = GrapInvokerState.IDLE;
    private GraphJsBridge.GraphCallback listener;
    /**
     * Volatile because other threads clear it while the script thread reads it in touchPending;
     * null means the script may not continue.
     */
    private volatile String pendingMessage;



    @Override
    public void setCallback(GraphJsBridge.GraphCallback callback) {
        this.listener = callback;
    }

    public void startJsRun() {
        this.pendingMessage = "";
        this.invokerState = GrapInvokerState.JSWOKING;
    }

    public void clearPending() {
        this.pendingMessage = null;
    }

    /**
     * Clears the run flag before calling touchPending, so after notifying the listener this always
     * throws, and code after any finishWithError call does not run.
     */
    public void finishWithError(int code) {
        pendingMessage = null;
        if (listener != null) {
            listener.onProgress(code);
        }
        touchPending();
    }
    public void cancelAll() {clearPending();
        // Thread.interrupted only clears the current thread's interrupt flag; stopping the script
        // relies on the cleared run flag.
        Thread.interrupted();
    }
    @Override
    public void setInvokerState(GrapInvokerState state) {
        invokerState = state;
    }

    public GrapInvokerState getInvokerState() {
        return invokerState;
    }


    public FlightCommandPresenter(Context context) {
        this.context = context;
        // This controller is owned here; release() destroys it.
        controller = new X9Presenter(context, 0);
    }



    public void release() {
        controller.destroy();
    }


    @Override
    public void showMessage(String id) {
        runStickAction(0);
    }

    @Override
    public void hideMessage(String id) {
        runStickAction(1);
    }

    @Override
    public void showError(String id) {
        runStickReset(0);

    }

    @Override
    public void showWarning(String id) {
        // Sets all four stick channels to 512, the centre value used throughout this class.
        X9Presenter.channelOne = 512;
        X9Presenter.channelTwo = 512;
        X9Presenter.channelThree = 512;
        X9Presenter.channelFour = 512;


    }

    @Override
    public void showCalibration(String id, int a, int b, int c, int d, int e) {


        // A non-zero defaultFlags swaps the throttle and yaw inputs before mapping.
        if (X9Command.defaultFlags != 0) {
            int tmp = a;
            a = d;
            d = tmp;
        }

        // Each input maps linearly around the 512 centre at 51.2 per unit, so -10 to 10 spans 0 to
        // 1024; for example a = 5 gives throttle 512 - 256 = 256, and throttle and yaw are
        // inverted.
        int throttle = (int) (512 + ((-a * 51.2F)));
        int roll = (int) (512 + ((b * 51.2F)));
        int pitch = (int) (512 + ((c * 51.2F)));
        int yaw = (int) (512 + ((-d * 51.2F)));

        X9Presenter.channelOne = (short) yaw;
        X9Presenter.channelTwo = (short) pitch;
        X9Presenter.channelThree = (short) throttle;
        X9Presenter.channelFour = (short) roll;
        // Holds the sticks for e one-second steps and aborts with code 1 if the mode returns to
        // ground.
        for (int i = 0; i < e; i += 1) {
            if (DeviceState.getInstance().getMode() == ControlState.groundMode) {
                finishWithError(1);
                return;
            }

            sleepFor(1);
        }

        // Re-centres the sticks once the hold completes.
        X9Presenter.channelOne = 512;
        X9Presenter.channelTwo = 512;
        X9Presenter.channelThree = 512;
        X9Presenter.channelFour = 512;

    }


    @Override
    public void showProgress(String id, int i) {
          runRepeated(0, i);
    }

    @Override
    public void updateProgress(String id, int i) {
        runRepeated(1, i);
    }

    @Override
    public void setItemState(String id, int state) {
        runRepeated(2, state);
    }

    @Override
    public void setItemValue(String id, int value) {
        runRepeated(3, value);
    }

    @Override
    public boolean isConnected() {
        return isInFlight();
    }

    @Override
    public void showDialog(String id, int i) {
        sleepSeconds(i);
    }

    @Override
    public boolean isBusy() {
        boolean inFlight = DeviceState.getInstance().getMode() != ControlState.groundMode;
        Log.i("X9GraphCode", "......inFlight.........." + inFlight);
        return inFlight;
    }


    @Override
    public boolean isReady() {
        // Reports X9Command.forceUpdate, which runRepeated also requires before each send.
        return X9Command.forceUpdate;
    }

    @Override
    public boolean isEnabled() {
        boolean isOpen = DeviceState.getInstance().getMode() == ControlState.hoverMode;
        // Also a cancellation point, since waitUntilDone polls through this method.
        touchPending();
        return isOpen;
    }

    @Override
    public boolean isVisible() {
        return FlightErrorManager.getInstance(AppContextHolder.getContext()).hasBatteryError();
    }

    @Override
    public void hideDialog(String id, int seconds) {
        runTimed(2, seconds);
    }

    @Override
    public void enableItem(String id, int value) {
        runTimed(3, value);
    }

    @Override
    public void disableItem(String id, int value) {
        runTimed(1, value);
    }

    @Override
    public void setItemProgress(String id, int value) {
        runTimed(4, value);
    }

    @Override
    public void resetItem(String id, int value) {
        runTimed(5, value);
    }

    /**
     * Sleeps in one-second steps so a cleared run flag stops the script within about a second; an
     * interrupt is only logged and the loop goes on.
     */
    private void sleepSeconds(int seconds) {
        for (int i = 0; i < seconds; i += 1) {
            try {
                Thread.sleep(1000L);
                Log.i("X9GraphCode", ".......sleep........." + seconds + " -->" + i);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            touchPending();
        }
    }

    /**
     * Fractional seconds are allowed, so 0.5f sleeps 500 ms before the run flag is checked.
     */
    private void sleepFor(float seconds) {
        try {
            Thread.sleep((long) (seconds * 1000));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        touchPending();
    }

    // Throws while no script is running, which aborts the calling script thread.
    public void touchPending() {
        pendingMessage.length();
    }

    public void runStickAction(int actionId) {
        // Acts only when the mode is ground mode; otherwise the call returns without sending
        // anything.
        boolean inFlight = DeviceState.getInstance().getMode() == ControlState.groundMode;
        if (inFlight) {
            boolean handshakeTimeout = true;
            // Waits up to 20 x 0.5 s for the checks in checkAll to pass before sending.
            for (int i = 0; i < 20; i++) {
                if (isInFlight()) {
                    handshakeTimeout = false;
                    break;
                }
                sleepFor(0.5f);
            }
            if (handshakeTimeout) {
                finishWithError(2);
                return;
            }
            // actionId 0 sends command T and 1 sends command S; any other id sends nothing but
            // still runs the wait below.
            switch (actionId) {
                case 0:
                    controller.sendCommandT();
                    break;
                case 1:
                    controller.sendCommandS();
                    break;
            }

            int seen = -1; // -1 until the mode leaves ground, then 1
            boolean timeout = true;
            // From the third poll on, leaving ground mode and then returning to it fails with code
            // 2; success comes when isNotBasicMode reports true within the 20 polls.
            for (int i = 0; i < 20; i++) {
                if (i > 1) {
                    if (seen == -1) {
                        if (DeviceState.getInstance().getMode() != ControlState.groundMode) seen = 1;
                    } else if (seen == 1) {
                        if (DeviceState.getInstance().getMode() == ControlState.groundMode) {
                            finishWithError(2);
                            return;
                        }
                    }
                }

                if (isIdle()) {
                    timeout = false;
                    break;
                }
                sleepFor(0.5f);
            }
            if (timeout) finishWithError(2);
        }
    }

    public boolean isInFlight() {
        return DeviceState.getInstance().checkAll(AppContextHolder.getContext());
    }

    public boolean isIdle() {
        return DeviceState.getInstance().isNotBasicMode();
    }

    public void runStickReset(int actionId) {
        // Runs only outside ground mode, sends command U for actionId 0, and waits up to 10 s for
        // ground mode, else reports code 2.
        boolean base = DeviceState.getInstance().getMode() != ControlState.groundMode;

        if (base) {
            boolean seen = false;
            switch (actionId) {
                case 0:
                    controller.sendCommandU();
                    break;
            }

            boolean timeout = false;
            for (int i = 0; i < 20; i++) {
                if (DeviceState.getInstance().getMode() == ControlState.groundMode) {
                    seen = true;
                    break;
                }
                sleepFor(0.5f);
            }

            if (!seen) timeout = true;
            if (timeout) finishWithError(2);
        }
    }

    public void runRepeated(int actionId, int value) {
        // Zero or negative counts do nothing, not even the final hover wait.
        if (value > 0) {
            for (int i = 0; i < value; i++) {
                if (DeviceState.getInstance().getMode() == ControlState.groundMode) {
                    finishWithError(1);
                    return;
                }
                boolean ok = false;
                // Before each send, waits up to 10 s for forceUpdate with a non-ground mode;
                // ground mode at any poll gives code 1, running out of polls gives code 2.
                for (int s = 0; s < 20; s++) {
                    if (DeviceState.getInstance().getMode() == ControlState.groundMode) {
                        finishWithError(1);
                        return;
                    }
                    if (isReadyInFlight()) {
                        ok = true;
                        break;
                    }
                    sleepFor(0.5f);
                }
                if (!ok) {
                    finishWithError(2);
                    return;
                }
                // actionId 0 to 3 send commands 2, 1, 4 and 3 respectively, and a 0.5 s gap
                // follows each send.
                switch (actionId) {
                    case 0:
                        controller.sendCommand2();
                        break;
                    case 1:
                        controller.sendCommand1();
                        break;
                    case 2:
                        controller.sendCommand4();
                        break;
                    case 3:
                        controller.sendCommand3();
                }
                sleepFor(0.5f);

            }

            // After the last send, waits for hover mode.
            waitUntilDone();
        }
    }


    public boolean isReadyInFlight() {
        return isReady() && DeviceState.getInstance().getMode() != ControlState.groundMode;
    }

    public void waitUntilDone() {
        // Polls up to 20 x 0.5 s for hover mode; ground mode fails with code 1, a timeout with
        // code 2.
        boolean failed = true;
        for (int i = 0; i < 20; i++) {
            if (DeviceState.getInstance().getMode() == ControlState.groundMode) {
                finishWithError(1);
                return;
            }
            if (isEnabled()) {
                failed = false;
                break;
            }
            sleepFor(0.5f);
        }
        if (failed) finishWithError(2);
    }

    public void runTimed(int actionId, float value) {
        // Actions 1, 2, 3 and 5 take the value in hundredths, so 150 becomes 1.5f; action 4 passes
        // it unchanged.
        switch (actionId) {
            case 1:
                value /= 100f;

                break;
            case 2:
                value /= 100f;

                break;
            case 3:
                value /= 100f;

                break;
            case 5:
                value /= 100f;
                break;
        }
        // Hover mode is required before the value is sent.
        waitUntilDone();

        controller.sendValue((byte) actionId, value);
        sleepFor(0.5f);
        int timeoutTicks = 20;
        // Action 5 gets 1000 polls, about 500 s, instead of the default 20 (10 s).
        if (actionId == 5) {
            timeoutTicks = 1000;
        }

        int first = -1; // -1 until the action flag is raised, then 1
        boolean failed = true;
        // Success needs ControlState.actionRunning to rise to 1 and then fall back to 0; ground
        // mode at any poll gives code 1.
        for (int i = 0; i < timeoutTicks; i++) {
            if (DeviceState.getInstance().getMode() == ControlState.groundMode) {
                finishWithError(1);
                return;
            }
            if (first == -1) {
                if (ControlState.actionRunning == 1) first = 1;
            } else if (first == 1) {
                if (ControlState.actionRunning == 0) {
                    failed = false;
                    break;
                }
            }
            sleepFor(0.5f);
        }
        if (failed) finishWithError(2);
        // Returns only after hover mode is reached again.
        waitUntilDone();
    }
}
