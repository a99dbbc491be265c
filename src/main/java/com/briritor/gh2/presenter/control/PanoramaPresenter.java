/*
 * Drives a gimbal through a sequence of panorama shooting positions. startPanorama stores the
 * mode, point count and direction, then starts a timer that asks for status every 500 ms; each
 * status reply (type 9, subtype 55) comes back through onDataResult. The first reply after polling
 * starts gives the starting angle: the point list is built from it and the first move is sent.
 * Each later reply is checked against the current point. Once that point is reached, its count
 * goes to the IndexCallback and the next move is sent about 3 s later. After the last point the
 * panorama is stopped and reset clears the run state.
 */
package com.briritor.gh2.presenter.control;

import android.content.Context;
import android.os.Handler;

import com.briritor.gh2.callback.IndexCallback;
import com.briritor.gh2.model.Coordinate;
import com.briritor.gh2.sdkkernel.protocol.CalibrationResetCommand;
import com.briritor.gh2.sdkkernel.message.ShortTripleMessage;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PanoramaPresenter implements ResultListener {
    /**
     * Created on the constructing thread; the delayed next-move runnables are posted to it, so
     * that thread must have a Looper.
     */
    Handler handler;
    PollTask pollTask;
    Timer pollTimer;
    private Context context;
    Coordinate[] points;
    /**
     * Index into points of the target being approached; once it reaches points.length the run
     * ends.
     */
    int pointIndex = 0;
    int reachedCount = 0;
    /**
     * Distance between neighbouring points, added to or subtracted from the angle reported in
     * paramA.
     */
    double angleStep = 4369.066666666667;
    int stepTimeout = 30;
    /**
     * True once the point list for the current run has been built; stopPolling clears it so the
     * next run rebuilds from a fresh angle.
     */
    boolean timing;
    private IndexCallback callback;
    ShortTripleMessage cmdSender;
    /**
     * Set while a reached point is being handled and the next move is pending, so replies in that
     * gap cannot advance pointIndex again.
     */
    boolean moving;
    String panoramaMode;
    /**
     * Number of points reached in this run; it is reported to the callback and compared with
     * pointCount to flag the last one.
     */
    int sentCount = 0;
    int pointCount;
    private boolean stopped = false;
    boolean clockwise;
    /**
     * Magnitude at which computed angles wrap to the opposite sign.
     */
    int fullCircle = 32768;
    /**
     * Selects the three-row layout and the extra paramB check in isAtTarget.
     */
    boolean is1x;
    boolean atTarget;

    public PanoramaPresenter(Context context, IndexCallback callback) {
        handler = new Handler();
        this.context = context;
        this.callback = callback;
        // Status replies arrive only through this registration; unregister must be called to
        // remove the listener.
        MessageDispatcher.getInstance().addListener(this);
    }


    @Override public void onDataResult(int messageType, int messageSubType, SdkMessage basePacket) {
        if (messageType == 9) {
            switch (messageSubType) {
                case 55:
                    // Replies are ignored unless polling is active, so a reply arriving after
                    // reset does nothing.
                    if (pollTask != null) {
                        this.cmdSender = (ShortTripleMessage) basePacket;
                        // Only the first reply of a run builds points, using its paramA as the
                        // start; e.g. with paramA 0, clockwise and is1x false, the first target is
                        // -4369.07, sent as x -4369.
                        if (!timing) {
                            timing = true;
                            if(is1x){
                                buildPointsSegmented(cmdSender.getParamA());
                            }else {
                                buildPointsFromStart(cmdSender.getParamA());
                            }
                            sendMove((int) points[pointIndex].getLatitude(), (int) points[pointIndex].getLongitude(), 0, 0, (byte) 5);
                            LogUtils.debug("gh2Panorama", "x:" + (int) points[pointIndex].getLatitude() + "----y:" + (int) points[pointIndex].getLongitude());
                        }

                        if (null != callback) {
                            // 判断是否到达目标点,且不在命令发送间隙
                            if (isAtTarget() && !moving) {
                                LogUtils.debug("gh2Panorama", isAtTarget() + "----x:" + cmdSender.getParamA() + "----y:" + cmdSender.getParamB());
                                // All three updates happen before the wait, so the count passed on
                                // already includes this point; e.g. after the third of three
                                // points the callback gets 3 and true.
                                moving = true;
                                sentCount++;
                                pointIndex++;
                                try {
                                    // Blocks the dispatching thread for 1.5 s before the callback;
                                    // with the 1.5 s post delay below, about 3 s pass before the
                                    // next move is sent.
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                callback.onIndexChanged(sentCount, pointCount == sentCount);
                                handler.postDelayed(new Runnable() {
                                    @Override public void run() {
                                        // reset nulls points, so a runnable that fires after a
                                        // reset sends nothing.
                                        if (points == null) {
                                            handler.removeCallbacks(this);
                                        } else {
                                            // pointIndex has already moved past the reached point,
                                            // so a value equal to points.length means the last
                                            // point is done.
                                            if (pointIndex >= points.length) {
                                                sendStopPanorama();
                                                reset();
                                            } else {
                                                sendMove((int) points[pointIndex].getLatitude(), (int) points[pointIndex].getLongitude(), 0, 0, (byte) 5);
                                                // moving is cleared only after the next move is
                                                // sent, so a reply received meanwhile cannot count a
                                                // target before it has been commanded.
                                                moving = false;
                                                LogUtils.debug("gh2Panorama", "x:" + (int) points[pointIndex].getLatitude() + "----y:" + (int) points[pointIndex].getLongitude());
                                            }
                                        }
                                    }
                                }, 1500);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Compares the latest reply with points[pointIndex]: paramA must lie within 80 of the target
     * latitude and, when is1x is set, paramB within 50 of its longitude. For example, a target of
     * -4369.07 with paramA -4300 counts as reached. Returns false once pointIndex is past the end.
     * points and cmdSender must already be set.
     */
    private boolean isAtTarget() {
        atTarget = false;
        if(pointIndex<points.length){
            if(cmdSender.getParamA() <= points[pointIndex].getLatitude() + 80 && cmdSender.getParamA() >= points[pointIndex].getLatitude() - 80){
                if(is1x){
                    //判断y 轴
                    if(cmdSender.getParamB()<=points[pointIndex].getLongitude() + 50 && cmdSender.getParamB()>=points[pointIndex].getLongitude() - 50){
                        atTarget =  true;
                    }else {
                        atTarget =  false;
                    }
                }else {
                    atTarget =  true;
                }
            }else {
                atTarget =  false;
            }
        }else {
            LogUtils.debug("getXAngle()2",""+atTarget);
            atTarget = false;
        }
        LogUtils.debug("getXAngle()3",""+atTarget);
        return atTarget;
    }

    @Override public void onDataResult(int messageType, int messageSubType, BusEvent message) {

    }


    /**
     * is1x ends up true only when panoramaMode does not contain "1x", and that selects
     * buildPointsSegmented.
     */
    public void startPanorama(String panoramaMode, int pointCount, boolean clockwise){
        this.panoramaMode = panoramaMode;
        this.pointCount =pointCount;
        this.clockwise = clockwise;
        if (!panoramaMode.contains("1x")){
            is1x = true;
        }else {
            is1x = false;
        }
        startPolling();
    }

    private void startPolling() {
        // Cancelling any earlier timer first keeps a single poll loop and clears timing, so points
        // are rebuilt from the next reply.
        stopPolling();
        pollTask = new PollTask();
        pollTimer = new Timer();
        // The first query goes out at once, then every 500 ms on the timer thread.
        pollTimer.schedule(pollTask, 0, 500);
    }

    public void stopPolling() {
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        timing = false;
    }


    /**
     * Sends a gimbal control command with every axis at zero; reset uses it to halt movement.
     */
    public void sendStop() {
        CalibrationResetCommand apGimbalControlCommand = new CalibrationResetCommand();
        CalibrationResetCommand command = apGimbalControlCommand.createGimbalControl(0, 0, 0, 0, (byte) -1, (byte) 0, false);
        SessionManager.getInstance().sendCommand(command);
    }

    /**
     * x and y carry a point's latitude and longitude; every panorama move uses speed 5.
     */
    public void sendMove(int x, int y, int z, int r, byte speed) {
        CalibrationResetCommand apGimbalControlCommand = new CalibrationResetCommand();
        CalibrationResetCommand command = apGimbalControlCommand.createGimbalModeControl(x, y, z, r, (byte) -2, speed, (byte) -104);
        SessionManager.getInstance().sendCommand(command);
    }

    /**
     * Sent only after the last point has been passed, just before reset.
     */
    public void sendStopPanorama() {

        CalibrationResetCommand apGimbalControlCommand = new CalibrationResetCommand();
        CalibrationResetCommand command = apGimbalControlCommand.createStopPanorama();
        SessionManager.getInstance().sendCommand(command);
    }

    /**
     * Polling stops before points is nulled, so no new reply reaches code that reads points;
     * sendStop is sent last.
     */
    public void reset() {
        stopPolling();
        moving = false;
        sentCount = 0;
        pointIndex = 0;
        points = null;
        sendStop();
    }

    /**
     * Lays out pointCount points on one axis, each angleStep further from currentAngle than the
     * one before. It subtracts when clockwise and adds otherwise, and longitude keeps its default.
     */
    private void buildPointsFromStart(int currentAngle) {
        points = new Coordinate[pointCount];
        int i = 0;
        while (i < pointCount) {
            Coordinate pitchAngle = new Coordinate();
            double d = 0;
            if (clockwise){
                d = currentAngle - angleStep * (i + 1);
            }else {
                d = currentAngle + angleStep * (i + 1);
            }
            // angles past a full turn wrap into the negative range, and below minus a full turn
            // into the positive range
            if(d>=fullCircle){
                // E.g. d 40000 gives v 25536 and latitude -25536, while d -40000 gives latitude
                // 25536.
                double v = (fullCircle - (d - fullCircle));
                pitchAngle.setLatitude(-v);
                points[i] = pitchAngle;
            }else if(d<-fullCircle){
                double v = (fullCircle + (d + fullCircle));
                pitchAngle.setLatitude(v);
                points[i] = pitchAngle;
            }else {
                pitchAngle.setLatitude(d);
                points[i] = pitchAngle;
            }
            i++;
        }
    }


    /**
     * Builds three rows in serpentine order. With pointCount 9, st is 2. Indices 0–2 step away
     * from directAngle with longitude +angleStep. Indices 3–5 start at the x of index 2 and step
     * back the other way with longitude 0. Indices 6–8 start at the x of index 5 and step in the
     * first direction again with longitude -angleStep.
     */
    private void buildPointsSegmented(int directAngle){
        points = new Coordinate[pointCount];
        boolean timesOne = true;
        // st is the last index of the first row; integer division drops the remainder, so with
        // pointCount 10 the third row gets four points.
        int st = pointCount / 3 - 1;
        int i = 0;
        while (i < pointCount) {
            Coordinate coordinate = new Coordinate();
            if(timesOne){
                double d = 0;
                if (i > st){
                    // The first point of the third row (index 2 * (st + 1)) keeps the x of the row
                    // before and only changes y.
                    if (2 * (st + 1) == i){
                        d = points[i - 1].getLatitude();
                        coordinate.setLongitude(-angleStep);
                    }else {
                        if (clockwise){
                            d = points[i - 1].getLatitude() - angleStep;
                        }else {
                            d = points[i - 1].getLatitude() + angleStep;
                        }
                        coordinate.setLongitude(-angleStep);
                    }
                }else {
                    if (clockwise){
                        d = directAngle - angleStep * (i + 1);
                    }else {
                        d = directAngle + angleStep * (i + 1);
                    }
                    coordinate.setLongitude(angleStep);
                }
                if(d>=fullCircle){
                    double v = (fullCircle - (d - fullCircle));
                    coordinate.setLatitude(-v);
                    points[i] = coordinate;
                }else if(d<-fullCircle){
                    double v = (fullCircle + (d + fullCircle));
                    coordinate.setLatitude(v);
                    points[i] = coordinate;
                }else {
                    coordinate.setLatitude(d);
                    points[i] = coordinate;
                }
                // Switches to the second row right after index st.
                if(i==st&&i>=st){
                    timesOne = false;
                }
            }else {
                double d = 0;
                // The second row's first point repeats the previous x and changes only y.
                if (st + 1==i){
                    d = points[i - 1].getLatitude();
                }else {
                    if (clockwise){
                        d = points[i - 1].getLatitude() + angleStep;
                    }else {
                        d = points[i - 1].getLatitude() - angleStep;
                    }
                }
                if(d>=fullCircle){
                    double v = (fullCircle - (d - fullCircle));
                    coordinate.setLatitude(-v);
                    coordinate.setLongitude(0);
                    points[i] = coordinate;
                }else if(d<-fullCircle){
                    double v = (fullCircle + (d + fullCircle));
                    coordinate.setLatitude(v);
                    coordinate.setLongitude(0);
                    points[i] = coordinate;
                }else {
                    coordinate.setLatitude(d);
                    coordinate.setLongitude(0);
                    points[i] = coordinate;
                }
                // From index 2*st+1 on, timesOne is true again, so the next index starts the third
                // row.
                if(st*2+1<=i){
                    timesOne = true;
                }
            }
            i ++;
        }
    }


    public void unregister() {
        MessageDispatcher.getInstance().removeListener(this);
    }

    /**
     * Runs on the Timer thread and only sends a status query; the reply comes back through
     * onDataResult.
     */
    class PollTask extends TimerTask {
        @Override
        public void run() {
            if(!stopped) {
                SessionManager.getInstance().sendCommand(new CalibrationResetCommand().createStatusQuery());
            }
        }
    }
}
