/*
 * Exposes methods that JavaScript in a WebView calls by name, turning each executed script block
 * into calls on a ControlView and a GraphCallback. Action methods wrap their ControlView call in
 * onHighlight(blockId, true) and onHighlight(blockId, false), so both highlight changes happen
 * within one synchronous call before the script moves to its next block. Query methods return
 * ControlView state straight to the script and change no highlight. When a script ends, normally
 * or with an exception, the invoker returns to GrapInvokerState.IDLE. A failure also resets the
 * four static channel values in X9Presenter. setCallback has to run before a script calls any
 * block method.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.briritor.x9.contract.ControlView;
import com.google.blockly.android.enums.GrapInvokerState;

public class GraphJsBridge {
    private Context context;
    private ControlView invoker;
    /**
     * Starts null and is set only through setCallback; every block method except completeJs calls
     * it without a null check.
     */
    private GraphCallback callback;

    /**
     * The callback is not part of construction, so setCallback has to follow before the bridge is
     * used by a script.
     */
    public GraphJsBridge(Context activity, ControlView invoker){
        this.context = activity;
        this.invoker = invoker;
    }

    @JavascriptInterface
    public void takeoff(String blockId) {
        callback.onHighlight(blockId, true);
        invoker.showMessage(blockId);
        callback.onHighlight(blockId, false);
        Log.i("X9GraphCode", "takeoffOnHand:........... ");
    }

    @JavascriptInterface
    public void takeoffOnHand(String blockId) {
        callback.onHighlight(blockId, true);
        Log.i("X9GraphCode", "takeoffOnHand: ");
        invoker.hideMessage(blockId);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public void landing(String blockId) {
        callback.onHighlight(blockId, true);
        Log.i("X9GraphCode", "landing: ");
        invoker.showError(blockId);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public void hover(String blockId) {
        callback.onHighlight(blockId, true);
        Log.i("X9GraphCode", "hover: ");
        invoker.showWarning(blockId);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public void controlPitchRollCourseAcceleratorTime(String blockId, int direction, int pitch, int roll, int yaw, int time) {
        callback.onHighlight(blockId, true);
        Log.i("X9GraphCode", "controlPitchRollCourseAcceleratorTime: ");
        invoker.showCalibration(blockId, direction, pitch, roll, yaw, time);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public void pitchDownFlipCount(String blockId, int count) {
        Log.i("X9GraphCode", "pitchDownFlipCount: ");
        callback.onHighlight(blockId, true);
        invoker.showProgress(blockId, count);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public void pitchUpFlipCount(String blockId, int count) {
        Log.i("X9GraphCode", "pitchUpFlipCount: ");
        callback.onHighlight(blockId, true);
        invoker.updateProgress(blockId, count);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public void rollDownFlipCount(String blockId, int count) {
        Log.i("X9GraphCode", "rollDownFlipCount: ");
        callback.onHighlight(blockId, true);
        invoker.setItemState(blockId, count);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public void rollUpFlipCount(String blockId, int count) {
        Log.i("X9GraphCode", "rollUpFlipCount: ");
        callback.onHighlight(blockId, true);
        invoker.setItemValue(blockId, count);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public boolean inFlight() {
        Log.i("X9GraphCode", "inFlight: ");
        return invoker.isBusy();
    }

    @JavascriptInterface
    public boolean flipReady() {
        Log.i("X9GraphCode", "flipReady: ");
        return invoker.isReady();
    }

    @JavascriptInterface
    public boolean allowTakeoff() {
        Log.i("X9GraphCode", "allowTakeoff: ");
        return invoker.isConnected();
    }

    @JavascriptInterface
    public boolean isHover() {
        Log.i("X9GraphCode", "isHover: ");
        return invoker.isEnabled();
    }

    @JavascriptInterface
    public boolean isLowPower() {
        Log.i("X9GraphCode", "isHover: ");
        return invoker.isVisible();
    }

    @JavascriptInterface
    public void controlBeforeAndAfterValue(String blockId, int value) {
        Log.i("X9GraphCode", "controlBeforeAndAfterValue: ");
        callback.onHighlight(blockId, true);
        invoker.disableItem(blockId, value);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public void controlLeftAndRightValue(String blockId, int value) {
        Log.i("X9GraphCode", "controlLeftAndRightValue: ");
        callback.onHighlight(blockId, true);
        invoker.hideDialog(blockId, value);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public void controlUpAndDownValue(String blockId, int value) {
        Log.i("X9GraphCode", "controlUpAndDownValue: ");
        callback.onHighlight(blockId, true);
        invoker.enableItem(blockId, value);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public void controlRotateValue(String blockId, int value) {
        Log.i("X9GraphCode", "controlRotateValue: ");
        callback.onHighlight(blockId, true);
        invoker.setItemProgress(blockId, value);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public void controlDrawCircleValue(String blockId, int value) {
        Log.i("X9GraphCode", "controlDrawCircleValue: ");
        callback.onHighlight(blockId, true);
        invoker.resetItem(blockId, value);
        callback.onHighlight(blockId, false);
    }

    @JavascriptInterface
    public void highlightBlock(String blockId) {
        callback.onHighlight(blockId, true);
        Log.i("X9GraphCode", "highlightBlock: ..............");
    }

    @JavascriptInterface
    public void notlightBlock(String blockId) {
        callback.onHighlight(blockId, false);
        Log.i("X9GraphCode", "highlightBlock: ..............");
    }

    @JavascriptInterface
    public void sleepInterval(String blockId, int time) {
        Log.i("X9GraphCode", "sleepInterval:---------- " + time);
        invoker.showDialog(blockId, time);
    }

    @JavascriptInterface
    public void sleep(String blockId, int value) {
        Log.i("X9GraphCode", "sleep:----------value= " + value +" blockId="+blockId);
        invoker.showDialog(blockId, value);
    }

    @JavascriptInterface
    public void jsExcetion(String blockId) {
        if ("SyntaxError".equals(blockId)) {
            callback.onJsError(blockId);
        }
        Log.i("X9GraphCode", "js working.....exception " + blockId);
        X9Presenter.channelOne = 512;
        X9Presenter.channelTwo = 512;
        X9Presenter.channelThree = 512;
        X9Presenter.channelFour = 512;
        invoker.setInvokerState(GrapInvokerState.IDLE);
    }

    @JavascriptInterface
    public void completeJs() {
        Log.i("X9GraphCode", "js working.....complete ");
        invoker.setInvokerState(GrapInvokerState.IDLE);
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Stores the callback and hands the same instance to the ControlView, so both report to one
     * listener; a later call replaces it for both.
     */
    public void setCallback(GraphCallback callback) {
        this.callback = callback;
        invoker.setCallback(this.callback);
    }


    /**
     * onHighlight receives each block id first with true and then with false around the action,
     * onComplete signals a normal end, and onJsError is called only for a SyntaxError.
     */
    public interface GraphCallback {
        void onHighlight(String blockId, boolean isHighLight);

        void onComplete();

        void onProgress(int progress);

        void onJsError(String blockId);
    }
}
