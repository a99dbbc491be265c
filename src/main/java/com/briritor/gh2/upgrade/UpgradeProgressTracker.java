/*
 * Runs a FirmwareUpgrader over a copy of FirmwareManager's upgrade list and turns its reports into
 * one overall percent for an UpdateListener, which setCallback must provide before start. Each
 * item start and each acked chunk updates the percent. The final status is posted through the
 * handler, while an interrupted session goes straight to the listener.
 */
package com.briritor.gh2.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.briritor.gh2.firmware.FirmwareManager;
import com.briritor.gh2.sdkkernel.SdkLogger;
import com.briritor.kernel.upgrade.model.FirmwareItem;
import com.briritor.kernel.upgrade.model.ProgressCallback;
import com.briritor.kernel.upgrade.model.UpdateListener;

import java.util.ArrayList;
import java.util.List;

public class UpgradeProgressTracker {
    FirmwareUpgrader upgrader;
    private UpdateListener callback;
    private Context context;
    private float completedPercent;
    private float stepPercent;
    private float percentPerStep;
    private long totalSize;
    private int totalSteps;
    private int sentCount;
    /**
     * The handler is bound to the constructing thread's looper; the final status arrives as
     * message 0, with the status in arg1 and the item list in obj.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    callback.onUpgradeFinished(msg.arg1, (List<FirmwareItem>) msg.obj);
                    break;
            }
        }
    };
    private ProgressCallback progressListener = new ProgressCallback() {
        @Override
        public void onProgress(long totalSize, long sentSize) {
            // Whole percent of the current file. For example, 5000 of 20000 bytes gives 5000 *
            // 100 / 20000 = 25.
            int percent = (int) (sentSize * 100 / totalSize);
            UpgradeProgressTracker.this.onProgress(sentSize, totalSize, percent);
        }

        // Failures are not passed on here; the upgrader moves on to the next item by itself.
        @Override
        public void onFailed(String msg) {
        }

        @Override
        public void onStepDone(int index) {
            advanceStep();
            // The item's module index, not a count, is passed on as the second value.
            sentCount = index;
            int percent = (int) (completedPercent + stepPercent);
            callback.onProgressChanged(percent, sentCount);
        }

        @Override
        public void onStepList(int type, List<FirmwareItem> successList) {
            SdkLogger.getInstance().log("type " + type);
            // Posting moves the result off the caller's thread, which can be the restart timer's
            // thread.
            handler.obtainMessage(0, type, 0, successList).sendToTarget();
        }

        @Override
        public void onResult(String msg, List<FirmwareItem> successList) {
            callback.onUpgradeInterrupted(successList);
        }
    };

    public UpgradeProgressTracker(Context context) {
        this.context = context;
    }

    public void setCallback(UpdateListener callback) {
        this.callback = callback;
    }

    private void startUpgrade() {
        completedPercent = 0;
        stepPercent = 0;
        List<FirmwareItem> upList = new ArrayList<>();
        upList.addAll(FirmwareManager.getInstance().getUpgradeList());
        // Allots one hundred units per item plus one hundred more; each item start removes a
        // hundred in advanceStep.
        totalSteps = 100 * (upList.size() + 1);
        for (int i = 0; i < upList.size(); i++) {
            totalSize += upList.get(i).getFileSize();
        }
        upgrader = new FirmwareUpgrader(upList, context);
        upgrader.setCallback(progressListener);
        upgrader.start();
    }

    public void stop() {
        if (upgrader != null) {
            upgrader.stop();
            upgrader = null;
        }
    }

    public void start() {
        startUpgrade();
    }

    /**
     * p is the whole percent of the current file; a finished file folds its share into
     * completedPercent.
     */
    public void onProgress(long sentSize, long totalSize, int p) {
        stepPercent = percentPerStep * p;
        if (sentSize == totalSize) {
            completedPercent += stepPercent;
            stepPercent = 0;
        }
        int percent = (int) (this.completedPercent + this.stepPercent);
        callback.onProgressChanged(percent, sentCount);
    }

    /**
     * Spreads what is left of 100 over the remaining units. With two items totalSteps starts at
     * 300; the first start leaves 200 and gives 100/200 = 0.5, so the first file spans 50 percent.
     * The second start leaves 100 and gives 50/100 = 0.5, reaching 100. Once totalSteps reaches 0
     * the old rate is kept.
     */
    public void advanceStep() {
        float currentT = completedPercent + stepPercent;
        float left = 100 - currentT;
        totalSteps -= 100;
        completedPercent += stepPercent;
        stepPercent = 0;
        if (totalSteps != 0) {
            percentPerStep = left / totalSteps;
        }
    }
}
