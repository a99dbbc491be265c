/*
 * Collects up to 20 gimbal attitude points, each with a scaled preview thumbnail, and then replays
 * them on the gimbal. It does this by sending CalibrationResetCommand packets through
 * SessionManager and reading category 9 replies in onDataResult. Points enter through the
 * add-point methods, whose AsyncTasks scale the image off the main thread and then append an
 * AttitudeState stamped with the latest sensor triple. A replay starts with startDelayRecord,
 * which starts a 200 ms poll. Replies then move itemIndex forward and report per-segment progress
 * to ShootCallback, and onRefresh resets it all. items, itemIndex, currentItem, sensorData and
 * state are shared by the reply handler, the tasks' main-thread callbacks and the public setters.
 */
package com.briritor.gh2.presenter.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.widget.Toast;

import com.briritor.gh2.R;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.gh2.presenter.AttitudeState;
import com.briritor.gh2.presenter.GimbalListener;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.sdkkernel.message.ControlSettingsMessage;
import com.briritor.gh2.sdkkernel.message.ShortTripleMessage;
import com.briritor.gh2.ui.DelayRangeListener;
import com.briritor.gh2.ui.DelayVideoCallback;
import com.briritor.gh2.util.ToastUtil;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.utils.ActivityUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class BurstPresenter implements GimbalListener, ResultListener {

    /**
     * Sum in degrees rebuilt by computeDistanceSum; setEnabled compares it with angleSum to pick
     * the larger value for range scaling.
     */
    private double distanceSum;
    private double angleSum;
    /**
     * Most recent triple from a what-55 reply, replaced on every such reply; its A, B and C values
     * become the yaw, pitch and roll of each new item.
     */
    ShortTripleMessage sensorData;

    CameraContainer camera;

    /**
     * Point last sent to the gimbal: new items are lock-checked against its yaw and pitch, and
     * what-51 replies for its index update its mode.
     */
    AttitudeState currentItem;

    /**
     * Runs on the Timer thread every 200 ms: status polls are sent until a -2 reply sets
     * progressPolling, and progress polls after that.
     */
    class PollTask extends TimerTask {
        @Override
        public void run() {
            if (!progressPolling) {
                SessionManager.getInstance().send(new CalibrationResetCommand().statusPoll());
            } else {
                SessionManager.getInstance().send(new CalibrationResetCommand().progressPoll());
            }
        }
    }

    /**
     * Receives the scale pair computed in setEnabled.
     */
    DelayRangeListener burstListener;

    Timer timer;
    PollTask pollTask;

    private ShootCallback callback;
    private DelayVideoCallback view;

    /**
     * Only stores the callback and context; setDelayView must be called before points are added,
     * removed or cleared, because those paths use view without a null check.
     */
    public BurstPresenter(ShootCallback callback, Context c) {
        this.callback = callback;
        this.context = c;
    }

    private int speed;

    /**
     * Stored for the one-argument startDelayRecord.
     */
    public void setZoomProgress(int speed) {
        this.speed = speed;
    }

    public void setReversed(boolean clockwise) {
        this.clockwise = clockwise;
    }

    public void setRecordTotal(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setInterval(double angle) {
        this.angle = angle;
    }

    /**
     * Defaults used by startDelayRecord(float) and later reported to the callback by
     * notifyRecording.
     */
    private long timeLimit;
    private double angle;
    boolean clockwise = false;

    /**
     * Points in the order their tasks finished; a point's index plus one is the point number sent
     * in the fifth build argument, and callers stop adding at 20.
     */
    private ArrayList<AttitudeState> items = new ArrayList<AttitudeState>();

    public ArrayList<AttitudeState> getPoints() {
        return items;
    }

    /**
     * isAdd waits for one what-55 reply and then falls back to none; isRecord lets what-51 replies
     * through; none makes onDataResult ignore what 51.
     */
    State state = State.none;

    private enum State {isAdd, isRecord, none}

    private boolean ready = false;

    /**
     * Only runs with fewer than 20 items. state becomes isAdd even when canAddPoint says no, so a
     * later what-55 reply still reaches onAddPointRequest; the status poll itself is sent only
     * when ready is true.
     */
    @Override
    public void onDisconnect() {
        if (items.size() < 20) {
            if (callback != null) {
                ready = callback.canAddPoint();
            }
            state = State.isAdd;
            if (ready) {
                SessionManager.getInstance().send(new CalibrationResetCommand().statusPoll());
            }
        }
    }

    public void setDelayView(DelayVideoCallback view) {
        this.view = view;
    }

    /**
     * Replays with the values stored by the setters.
     */
    public void startDelayRecord(float lastX) {
        startDelayRecord(timeLimit, angle, clockwise, speed, lastX);
    }

    public void setCameraContainer(CameraContainer c) {
        this.camera = c;
    }

    /**
     * Below the memory threshold passed to isMemoryLow, only a toast is shown, with lastX != 0 as
     * its last flag. Otherwise the arguments are stored, state becomes isRecord and polling starts
     * before the start command goes out. timeLimit is narrowed to int for that command.
     */
    public void startDelayRecord(long timeLimit, double angle, boolean
            clockwise, int speed, float lastX) {

        if (ActivityUtils.isMemoryLow(300)) {
            ToastUtil.showCustomToast(context, context.getString(R.string.gh2_two_memory_hint),
                    Toast.LENGTH_LONG, lastX != 0);
        } else {
            if (callback != null && !callback.canAddPoint()) {
                return;
            }
            this.clockwise = clockwise;
            this.speed = speed;
            this.timeLimit = timeLimit;
            this.angle = angle;
            state = State.isRecord;
            startTimer();

            SessionManager.getInstance().send(new CalibrationResetCommand()
                    .build(0, 0, 0, (int) timeLimit, (byte) 0xFD, (byte) 0, false));
            if (callback != null) {
                callback.showForbidLayout();
            }
        }
    }

    /**
     * Only category 9 is handled: what 51 carries status and replay progress, and what 55 carries
     * the sensor triple.
     */
    @Override
    public void onDataResult(int categary, int what, SdkMessage msg) {
        if (categary == 9) {
            switch (what) {
                case 51:
                    // Dropped when state is none, so after onRefresh or setRecording(false)
                    // replies no longer move progress.
                    if (state != State.none) {
                        ControlSettingsMessage settings = (ControlSettingsMessage) msg;
                        if (settings != null) {
                            synchronized (settings) {
                                int rockerSetting = settings.getRockerSetting();
                                short progress = settings.getCabrageY2();
                                byte rockerHorizontal = settings.getRockerHorizontal();
                                // 0x05 marks status replies: -1 sends an all-zero build, -3 sends
                                // 0xFE with the flag true, and -2 starts progress polling once,
                                // resetting itemIndex to 0 and timestamping lastTime. Any other
                                // value equal to itemIndex copies the reply's follower bits into
                                // currentItem's mode.
                                if (rockerHorizontal == (byte) 0x05) {
                                    if (rockerSetting == -1 || rockerSetting == -3 || rockerSetting == -2) {
                                        if (rockerSetting == -1) {
                                            SessionManager.getInstance()
                                                    .send(new CalibrationResetCommand().build(0, 0, 0, 0, (byte) 0, (byte) 0, false));
                                        } else if (rockerSetting == -3) {
                                            SessionManager.getInstance()
                                                    .send(new CalibrationResetCommand()
                                                            .build(0, 0, 0, 0, (byte) 0xFE, (byte) 0, true));
                                        } else if (rockerSetting == -2) {
                                            if (!progressPolling) {
                                                itemIndex = 0;
                                                progressPolling = true;
                                                lastTime = System.currentTimeMillis();
                                                if (callback != null) {
                                                    callback.onPointsChanged(items);
                                                }
                                            }
                                        }

                                    } else {
                                        if (rockerSetting == itemIndex ) {
                                            if (currentItem != null) {
                                                currentItem.setMode(settings.getFollowerBits());
                                            }
                                        }
                                    }
                                } else if (rockerHorizontal == (byte) 0x04) {
                                    // No progress for 8 seconds: give up and reset
                                    if (System.currentTimeMillis() - lastTime >= 8 * 1000 && lastTime > 0) {
                                        onRefresh();
                                        if (callback != null) {
                                            callback.onHomePointTimeout();
                                        }
                                        return;
                                    }

                                    // A reply with rockerSetting N describes segment N - 1. The
                                    // first reply with N = 2 moves itemIndex from 0 to 1 and
                                    // announces the recording, then falls through and is processed
                                    // as segment 1 in the same call.
                                    if (rockerSetting >= 2) {
                                        if (rockerSetting == 2 && lastTime > 0 && itemIndex == 0) {
                                            lastTime = 0;
                                            itemIndex++;
                                            notifyRecording();
                                            if (callback != null) {
                                                callback.onDelayProgress(false, 1, 100);
                                            }
                                        }
                                        // Replies for any segment other than the one itemIndex
                                        // expects are ignored, so repeated or stale segment
                                        // numbers change nothing.
                                        if (itemIndex != rockerSetting - 1) {
                                            return;
                                        }
                                        // A zero progress value ends the segment: the baseline is
                                        // cleared for the next segment, itemIndex moves on and 100
                                        // % is reported for position N.
                                        if (progress == 0 && itemIndex == rockerSetting - 1) {
                                            {
                                                baseValue = 0;
                                                lastValue = 0;
                                            }
                                            itemIndex++;
                                            if (callback != null) {
                                                if (rockerSetting > 0) {
                                                    callback.onDelayProgress(false, rockerSetting, 100);
                                                }
                                            }
                                        } else if (progress > 0 && lastValue != progress) {
                                            lastValue = progress;
                                            if (baseValue == 0) {
                                                baseValue = progress;
                                            }
                                            if (lastValue > 0 && callback != null && itemIndex > 0) {
                                                callback.onDelayProgress(false,
                                                        rockerSetting - 1,
                                                        Math.abs(baseValue - lastValue) * 100 / baseValue);
                                            }

                                        }

                                    }
                                }
                            }


                        }
                    }
                    break;
                // Forwarded at most once per add request, because state drops back to none before
                // onAddPointRequest is called.
                case 55:
                    sensorData = (ShortTripleMessage) msg;

                    if (callback != null && state == State.isAdd) {
                        state = State.none;
                        callback.onAddPointRequest(sensorData.getParamA(), sensorData.getParamB(), sensorData.getParamC());
                    }
                    break;
            }
        }
    }

    @Override
    public void onDataResult(int categary, int what, BusEvent busEvent) {

    }

    /**
     * A frame is accepted while the list holds fewer than 20 items. Scaling runs on an AsyncTask, and
     * the item is appended when the task posts its result.
     */
    public void addPointFromBitmap(Bitmap bitmap, CameraContainer c, boolean isLandscape, boolean reversed) {
        if (items.size() < 20) {
            this.camera = c;
            BitmapScaleTask task = new BitmapScaleTask(bitmap, isLandscape, reversed);
            task.execute(bitmap);
            bitmapTasks.add(task);
        }
    }

    /**
     * Same flow as addPointFromBitmap, but for a raw NV21 preview frame; the task keeps the byte
     * array and size it is given.
     */
    public void addPointFromPreview(byte[] data, Camera.Size size, CameraContainer c, boolean isLandscape, boolean reversed) {
        if (items.size() < 20) {
            this.camera = c;
            FrameDecodeTask frameDecodeTask = new FrameDecodeTask(data, size, isLandscape, reversed);
            frameDecodeTask.execute(data);
            frameTasks.add(frameDecodeTask);
        }
    }

    /**
     * Removes the point locally and tells the gimbal by sending position + 100. itemIndex is
     * decremented, and currentItem becomes the item before it, or null at zero. For example, with
     * 3 points and itemIndex 3, a removal leaves itemIndex 2 and currentItem items.get(1).
     */
    @Override
    public void onAttitudeChanged(AttitudeState item, int position) {
        view.removePoint(item);
        this.items.remove(item);

        if (itemIndex > 0) {
            itemIndex--;
            if (itemIndex > 0) {
                currentItem = items.get(itemIndex - 1);
            }
        }

        if (itemIndex == 0) {
            currentItem = null;
        }

        SessionManager.getInstance()
                .send(new CalibrationResetCommand().build(0, 0, 0, 0, (byte) (position + 100), (byte) 0, false));
    }

    /**
     * position must be a valid index into items. The point is resent with its 1-based number 1 +
     * position and its new mode, and becomes currentItem.
     */
    @Override
    public void onModeChanged(byte mode, int position) {
        view.updatePoint(position, mode);
        if (items != null && items.size() > 0) {
            currentItem = items.get(position);
            if (currentItem != null) {
                SessionManager.getInstance()
                        .send(new CalibrationResetCommand()
                                .build(currentItem.getYaw(), currentItem.getPitch(), currentItem.getRoll(), 0,
                                        (byte) (1 + position), currentItem.getMode(), false));
            }
        }
    }

    /**
     * Called from postBitmap before itemIndex is incremented, so it sends the just-appended item
     * as point 1 + itemIndex while itemIndex equals the item count before the add.
     */
    private void showCurrentItem() {
        synchronized (items) {
            if (items != null && items.size() > 0) {
                currentItem = items.get(itemIndex);
                if (currentItem != null) {
                    SessionManager.getInstance()
                            .send(new CalibrationResetCommand()
                                    .build(currentItem.getYaw(), currentItem.getPitch(), currentItem.getRoll(), 0,
                                            (byte) (1 + itemIndex), currentItem.getMode(), false));
                }
            }
        }
    }

    /**
     * Stops any running poll first, so only one timer exists. The first poll fires at once and
     * later ones every 200 ms.
     */
    private void startTimer() {
        stopTimer();
        pollTask = new PollTask();
        timer = new Timer();
        timer.schedule(pollTask, 0, 200);
    }

    /**
     * Needs a non-null callback, which is dereferenced directly here.
     */
    private void notifyRecording() {
        callback.onStartDelayRecord(timeLimit, angle, clockwise);
    }

    /**
     * Both references are nulled, so a later startTimer builds fresh objects; calling this when
     * nothing is running does nothing.
     */
    public void stopTimer() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    private void sendStatusRequest() {
        SessionManager.getInstance().send(new CalibrationResetCommand().statusRequest());
    }

    /**
     * max is the larger sum. scaleY = max / 720 and scaleX = max / 0.8, so sums of 360 and 90 give
     * 0.5 and 450. The listener is told only when both sums differ from the last reported pair; if
     * only one changed, the stored pair is left as it was.
     */
    @Override
    public void setEnabled(boolean landscape) {
        if (callback != null) {
            callback.showDelayTimer();
        }

        computeDistanceSum();
        computeAngleSum();

        double max = distanceSum > angleSum ? distanceSum : angleSum;
        double scaleY = max / 720;
        double scaleX = max / 0.8;

        if (burstListener != null && lastDistance != distanceSum && lastAngle != angleSum) {
            burstListener.onRangeChanged(scaleX, scaleY);
            lastDistance = distanceSum;
            lastAngle = angleSum;
        }

    }

    public void notifyStopped() {
        if (callback != null) {
            callback.backToPointSetting();
        }
    }

    /**
     * A full reset clears items, sends the 255 command, stops polling, asks for status once, and
     * sets state to none. Pending bitmap and frame tasks are cancelled, and the bitmap tasks'
     * bitmaps recycled.
     */
    @Override
    public void onRefresh() {
        lastTime = 0;
        // Runs first because it also resets itemIndex, the progress baseline and currentItem; it
        // needs view to be set.
        clearPoints();
        progressPolling = false;
        SessionManager.getInstance().send(new CalibrationResetCommand().build(0, 0, 0, 0, (byte) 255, (byte) 0, false));
        stopTimer();
        sendStatusRequest();
        state = State.none;
        if (callback != null) {
            // items is already empty here, so the reset reports position 0.
            callback.onDelayProgress(true, items.size(), 0);
        }
        // A task may still be decoding when its bitmap is recycled and the task cancelled;
        // cancel(true) can interrupt doInBackground.
        for (BitmapScaleTask t : bitmapTasks) {
            if (t.bitmap != null) {
                t.bitmap.recycle();
            }
            t.cancel(true);
        }
        bitmapTasks.clear();
        for (FrameDecodeTask t : frameTasks) {
            t.cancel(true);
        }
        frameTasks.clear();

        if (callback != null) {
            callback.onPointsChanged(items);
        }
    }

    /**
     * With the last reported pair zeroed, the next setEnabled reports as soon as both sums are
     * non-zero.
     */
    @Override
    public void onLockChanged(boolean present) {
        if (callback != null) {
            callback.onClearPointsRequest(present);
        }
        distanceSum = 0;
        angleSum = 0;
        lastDistance = 0;
        lastAngle = 0;
    }

    /**
     * Sends the same all-zero build as the -1 status reply; view must not be null.
     */
    public void clearPoints() {
        items.clear();
        itemIndex = 0;
        baseValue = 0f;
        lastValue = 0f;
        currentItem = null;
        view.clearPoints();
        SessionManager.getInstance()
                .send(new CalibrationResetCommand().build(0, 0, 0, 0, (byte) 0, (byte) 0, false));
    }

    /**
     * locked is only stored; view is updated when present.
     */
    public void setGimbalError(boolean locked) {
        this.locked = locked;
        if (view != null) {
            view.setCloudError(locked);
        }
    }

    public void release() {
        MessageDispatcher.getInstance().removeListener(this);
    }

    /**
     * false ends a replay: polling stops and replies are no longer followed.
     */
    public void setRecording(boolean recording) {
        state = recording ? State.isRecord : State.none;
        if (!recording) {
            stopTimer();
        }
    }

    /**
     * lastTime holds the wall-clock ms of the -2 reply, with 0 meaning no wait is active.
     * baseValue and lastValue are the first and latest positive progress of the current segment.
     */
    private long lastTime = 0;
    private float lastValue = 0;
    private float baseValue = 0;

    /**
     * Pending image tasks, kept so onRefresh can cancel them.
     */
    private LinkedList<BitmapScaleTask> bitmapTasks = new LinkedList<BitmapScaleTask>();
    private LinkedList<FrameDecodeTask> frameTasks = new LinkedList<FrameDecodeTask>();
    private Context context;
    /**
     * Counts added points while points are collected, and is reused as the replay segment counter
     * once a -2 reply arrives. As a byte it holds up to 127.
     */
    private byte itemIndex = 0;
    /**
     * Switches PollTask to progress polls and makes the -2 reply act only once.
     */
    private boolean progressPolling = false;

    /**
     * doInBackground runs decode on a worker thread; onPostExecute runs postBitmap on the main
     * thread, which is where items and the view are changed.
     */
    class BitmapScaleTask extends AsyncTask {

        boolean landscape = false;
        boolean reversed = false;
        Bitmap bitmap = null;

        @Override
        protected Object doInBackground(Object[] objects) {
            return decode(objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            postBitmap((Bitmap) object);
        }

        public BitmapScaleTask(Bitmap bitmap, boolean landscape, boolean reversed) {
            this.bitmap = bitmap;
            this.landscape = landscape;
            this.reversed = reversed;
        }

        /**
         * Works on the bitmap field, not the execute arguments. Landscape frames are rotated 90°,
         * or 270° when reversed, then scaled and centre-cropped to w × h. Portrait frames are only
         * scaled. On an exception, whatever bitmap the field holds at that point is returned.
         */
        protected Bitmap decode(Object... params) {
            try {
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    float w = context.getResources().getDimension(R.dimen.gh2_item_width);
                    float h = context.getResources().getDimension(R.dimen.gh2_item_height);

                    if (landscape) {
                        // Height pairs with w because of the rotation, and the larger factor makes
                        // both sides cover the target. For a 1280 × 720 source with w 200 and h
                        // 300, 200/720 ≈ 0.278 beats 300/1280 ≈ 0.234, so the image becomes 200 ×
                        // 355 and is cropped from y = 27.
                        float scaleX = w / bitmap.getHeight();
                        float scaleY = h / bitmap.getWidth();
                        float scale = scaleX > scaleY ? scaleX : scaleY;
                        if (!reversed) {
                            matrix.postRotate(90);
                        } else {
                            matrix.postRotate(270);
                        }
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        matrix.reset();
                        matrix.setScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        matrix.reset();
                        bitmap = Bitmap.createBitmap(bitmap, (int) (bitmap.getWidth() - w) / 2 , (int) (bitmap.getHeight() - h) / 2, (int) w, (int)h, null, false);
                    } else {
                        float scaleX = w / bitmap.getWidth();
                        float scaleY = h / bitmap.getHeight();
                        float scale = scaleX > scaleY ? scaleX : scaleY;
                        // The extra 0.1 makes the scaled image slightly larger than both target
                        // dimensions; no crop follows in this branch.
                        scale = scale + 0.1f;
                        matrix.setScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the main thread and stamps the item with the latest sensor triple. If that
         * triple is null, the item has no attitude and skips the lock check.
         */
        protected void postBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            AttitudeState item = new AttitudeState();
            if (bitmap != null) {
                item.setPreview(bitmap);
            }
            if (sensorData != null) {
                item.setYaw(sensorData.getParamA());
                item.setPitch(sensorData.getParamB());
                item.setRoll(sensorData.getParamC());

                if (currentItem != null) {
                    // Raw sensor values to degrees; locked when within 3 degrees of the current item
                    int yaw = sensorData.getParamA() * 180 / 32768;
                    int pitch = sensorData.getParamB() * 180 / 32768;
                    int max1 = currentItem.getYawDegrees() > 0 ?
                            (((int) currentItem.getYawDegrees())) + 3 :
                            -(Math.abs((int) currentItem.getYawDegrees()) - 3);
                    int min1 = currentItem.getYawDegrees() > 0 ?
                            (((int) currentItem.getYawDegrees())) - 3 :
                            -(Math.abs((int) currentItem.getYawDegrees()) + 3);
                    int max2 = currentItem.getPitchDegrees() > 0 ?
                            (((int) currentItem.getPitchDegrees())) + 3 :
                            -(Math.abs((int) currentItem.getPitchDegrees()) - 3);
                    int min2 = currentItem.getPitchDegrees() > 0 ?
                            (((int) currentItem.getPitchDegrees())) - 3 :
                            -(Math.abs((int) currentItem.getPitchDegrees()) + 3);
                    if ((min2 <= pitch && pitch <= max2) &&
                            (min1 <= yaw && yaw <= max1)
                            ) {
                        item.setLocked(true);
                        item.setMode((byte) 0x01);
                    }
                }
            }

            // The item's count is its own index, and itemIndex advances only after showCurrentItem
            // has sent the new point.
            item.setCount(itemIndex);
            items.add(item);

            if (bitmap != null) {
                view.addPoint(item);
            }
            showCurrentItem();
            itemIndex++;

        }
    }

    /**
     * Converts an NV21 preview frame to a JPEG at quality 100, decodes it, then scales it the same
     * way as BitmapScaleTask.
     */
    class FrameDecodeTask extends AsyncTask {

        boolean landscape = false;
        boolean reversed = false;
        Bitmap bitmap = null;
        byte[] data;
        Camera.Size size;

        @Override
        protected Object doInBackground(Object[] objects) {
            return decode(objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            postBitmap((Bitmap) object);
        }

        public FrameDecodeTask(byte[] data, Camera.Size size, boolean landscape, boolean reversed) {
            this.data = data;
            this.size = size;
            this.landscape = landscape;
            this.reversed = reversed;
        }

        protected Bitmap decode(Object... params) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                image.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, stream);

                byte[] bytes = stream.toByteArray();
                // An empty JPEG leaves bitmap null, so the point is still added, without a preview
                // and without reaching the view.
                if (bytes.length != 0) {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    Matrix matrix = new Matrix();
                    float w = context.getResources().getDimension(R.dimen.gh2_item_width);
                    float h = context.getResources().getDimension(R.dimen.gh2_item_height);
                    if (landscape) {
                        // Preview size stands in for the decoded bitmap's dimensions, which come
                        // from the same width and height.
                        float scaleX = w / size.height;
                        float scaleY = h / size.width;
                        float scale = scaleX > scaleY ? scaleX : scaleY;
                        if (!reversed) {
                            matrix.postRotate(90);
                        } else {
                            matrix.postRotate(270);
                        }
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        matrix.reset();
                        matrix.setScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        matrix.reset();
                        bitmap = Bitmap.createBitmap(bitmap, (int) (bitmap.getWidth() - w) / 2 , (int) (bitmap.getHeight() - h) / 2, (int) w, (int)h, null, false);
                    } else {
                        float scaleX = w / size.width;
                        float scaleY = h / size.height;
                        float scale = scaleX > scaleY ? scaleX : scaleY;
                        scale = scale + 0.1f;
                        matrix.setScale(scale, scale);

                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Unregisters itself before building the item; the rest matches
         * BitmapScaleTask.postBitmap.
         */
        protected void postBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            frameTasks.remove(this);
            AttitudeState item = new AttitudeState();
            if (bitmap != null) {
                item.setPreview(bitmap);
            }
            if (sensorData != null) {
                item.setYaw(sensorData.getParamA());
                item.setPitch(sensorData.getParamB());
                item.setRoll(sensorData.getParamC());

                if (currentItem != null) {
                    // Raw sensor values to degrees; locked when within 3 degrees of the current item
                    int yaw = sensorData.getParamA() * 180 / 32768;
                    int pitch = sensorData.getParamB() * 180 / 32768;
                    int max1 = currentItem.getYawDegrees() > 0 ?
                            (((int) currentItem.getYawDegrees())) + 3 :
                            -(Math.abs((int) currentItem.getYawDegrees()) - 3);
                    int min1 = currentItem.getYawDegrees() > 0 ?
                            (((int) currentItem.getYawDegrees())) - 3 :
                            -(Math.abs((int) currentItem.getYawDegrees()) + 3);
                    int max2 = currentItem.getPitchDegrees() > 0 ?
                            (((int) currentItem.getPitchDegrees())) + 3 :
                            -(Math.abs((int) currentItem.getPitchDegrees()) - 3);
                    int min2 = currentItem.getPitchDegrees() > 0 ?
                            (((int) currentItem.getPitchDegrees())) - 3 :
                            -(Math.abs((int) currentItem.getPitchDegrees()) + 3);
                    if ((min2 <= pitch && pitch <= max2) &&
                            (min1 <= yaw && yaw <= max1)
                            ) {
                        item.setLocked(true);
                        item.setMode((byte) 0x01);
                    }
                }
            }

            item.setCount(itemIndex);
            items.add(item);

            if (bitmap != null) {
                view.addPoint(item);
            }
            showCurrentItem();
            itemIndex++;

        }
    }

    public void setTimerEnabled(boolean present) {
        if (callback != null) {
            callback.setDelayAudioOn(present);
        }
    }

    private boolean locked = false;

    /**
     * Pair last sent to burstListener; it is compared in setEnabled and zeroed by onLockChanged.
     */
    private double lastDistance;
    private double lastAngle;

    /**
     * Sums consecutive pairs: the yaw delta from computeDelta, or the pitch change when that delta
     * is 0. Empty and one-item lists give 0. For example, yaw 0 → 90 at mode 0 on the same pitch
     * adds 90.
     */
    private double computeDistanceSum() {

        distanceSum = 0d;
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() - 1) {
                break;
            }
            AttitudeState current = items.get(i);
            AttitudeState next = items.get(i + 1);
            boolean samePitch = Math.abs(next.getPitchDegrees() - current.getPitchDegrees()) <= 3;
            float deltaYaw = computeDelta((int) current.getYawDegrees(), (int) next.getYawDegrees(), next.getMode(), samePitch);
            if (deltaYaw == 0) {
                distanceSum = distanceSum + Math.abs(next.getPitchDegrees() - current.getPitchDegrees());
            } else {
                distanceSum = distanceSum + deltaYaw ;
            }
        }
        return distanceSum;
    }

    /**
     * Every pair adds its pitch change, and adds the yaw delta only when the truncated pitch
     * change is at most 3. For example, pitch 0 → 2.5 with equal yaw adds 360 + 2.5 = 362.5.
     */
    private double computeAngleSum() {
        angleSum = 0d;
        for (int i = 0; i < items.size(); i++) {
            if (i == items.size() - 1) {
                break;
            }
            AttitudeState current = items.get(i);
            AttitudeState next = items.get(i + 1);
            boolean samePitch = (int) Math.abs(next.getPitchDegrees() - current.getPitchDegrees()) <= 3;
            if (samePitch) {
                angleSum = angleSum + computeDelta((int) current.getYawDegrees(), (int) next.getYawDegrees(), next.getMode(), samePitch);
            }

            angleSum = angleSum + Math.abs(next.getPitchDegrees() - current.getPitchDegrees());
        }
        return angleSum;
    }

    /**
     * Yaw gaps of 3° or less count as 0. For example, 10 → 100 stays 90 for mode 0 or 1 and
     * becomes 270 otherwise. 100 → 10 becomes 270 for mode 1 and 90 otherwise. A zero gap gives a
     * full 360 only on the same pitch.
     */
    private float computeDelta(int from, int to, byte mode, boolean samePitch) {
        float degrees = 0;
        if (Math.abs(to - from) <= 3) {
            degrees = 0;
        } else {
            degrees = to - from;
        }

        if (degrees > 0) {
            if (mode == 1 || mode == 0x00) {
            } else {
                degrees = 360 - degrees;
            }
        } else if (degrees < 0) {

            if (mode == 0x01) {
                degrees = 360 - Math.abs(degrees);
            } else {
                degrees = Math.abs(degrees);
            }
        } else {
            if (samePitch) {
                degrees = 360;
            } else {
                degrees = 0;
            }
        }
        return degrees;
    }

    /**
     * Target of the scale pair computed in setEnabled.
     */
    public void setRangeListener(DelayRangeListener listener) {
        this.burstListener = listener;
    }

    public void setAlarmEnabled(boolean present) {
        if (callback != null) {
            callback.setAudioStopped(present);
        }
    }
}
