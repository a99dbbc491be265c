/*
 * Runs the camera preview sequence: it sends configuration commands, reacts to camera replies, and
 * starts or tears down RTSP playback in a FimiVideoView. startInit sends requestB and reports
 * doInit. A camera-state reply with status groupFourCmdQ posts sendStreamConfig and reports
 * initFinish. A preview reply with that status posts sendVideoSize and then sendVideoConfig.
 * startTimer sends a large frame every second. onBackgroundChanged(true) releases the view and
 * stops the timer. The size-dependent values come from the cameraResolution preference.
 */
package com.briritor.x9.presenter;

import com.briritor.kernel.base.BasePresenter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.UiThread;
import com.briritor.player.FimiMediaPlayer;
import com.briritor.player.widget.FimiVideoView;
import com.briritor.x9.callback.MainCallback;
import com.briritor.x9.model.Constants;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.command.CommandFactory;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.CameraModeStatus;
import com.briritor.x9.sdkkernel.config.CameraPreviewParams;
import com.briritor.x9.sdkkernel.config.CameraSetVideoParams;
import com.briritor.x9.sdkkernel.config.CameraState;
import com.briritor.x9.sdkkernel.config.CameraStatus;
import com.briritor.x9.sdkkernel.config.CameraTakePhotoParams;
import com.briritor.x9.ui.activity.X9MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPresenter extends BasePresenter {
    /**
     * Created here and recreated by startTimer after onBackgroundChanged sets it to null. A
     * cancelled Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();
    MainCallback mainView;
    FimiVideoView videoView;
    public void setVideoView(FimiVideoView videoView) {
        this.videoView = videoView;
    }
    CameraStatus stateInfo;
    TextView hintView;
    public void setHintView(TextView hintView) {
        this.hintView = hintView;
    }
    public VideoPresenter (MainCallback mainView){
        this.mainView=mainView;
        init();
    }
    /**
     * Schedules a repeating task with no delay and a 1000 ms period. It runs on the Timer's own
     * thread, not the UI thread. Each call adds one more task to the same timer.
     */
    public  void startTimer(){
        if(timer==null){
            timer=new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendCommand(new CommandFactory().buildLargeFrame());
            }
        },0,1000);
    }
    public void initialize(){
        startInit();
    }

    public void startInit() {
        sendCommand(new CommandFactory().requestB());
        // The stage is reported right after sending. It does not wait for the reply, which is
        // handled in onDataResult.
        mainView.onPlayStageChanged(X9MainActivity.PlayStage.doInit);
    }

    public void sendCommandD() {
        sendCommand(new CommandFactory().requestD());
    }
    public void sendCommandE(){
        sendCommand(new CommandFactory().requestE());
    }
    public void sendCommandF(){
        sendCommand(new CommandFactory().buildInfoFrame());
    }
    /**
     * 1、相机配置
     */
    public void sendVideoConfig() {
        // The preference values 0 and 720 share a branch whose values equal the default branch.
        // Only 480 differs, with recordMode 0x0B instead of 0x07. The other four bytes are the
        // same in every branch.
        byte recordMode;
        byte videoframerate;
        byte effectparams;
        byte type;
        byte bitrate;
        int videoValue= PreferenceStore.getInstance().getInt(Constants.cameraResolution);
        switch (videoValue) {
            case 0:
            case 720:
                recordMode = 0x07;
                videoframerate = 0x03;
                effectparams = 0x02;
                type = 0x10;
                bitrate = 0x00;
                break;
            case 480:
                recordMode = 0x0B;
                videoframerate = 0x03;
                effectparams = 0x02;
                type = 0x10;
                bitrate = 0x00;
                break;
            default:
                recordMode = 0x07;
                videoframerate = 0x03;
                effectparams = 0x02;
                type = 0x10;
                bitrate = 0x00;
                break;
        }
        sendCommand(new CommandFactory().buildBytesFrame(recordMode,videoframerate,effectparams,type,bitrate));
    }

    /**
     * 2、视频输出配置
     */
    public void sendVideoSize() {
        // A 480 setting sends 1600 and 1200 in the two size slots. Every other value sends 1280
        // and 720. The remaining three values are the same in all branches.
        short videosize1;
        short videosize2;
        byte videoresult1;
        byte videoresult2;
        byte audioparam;
        int videoValue=PreferenceStore.getInstance().getInt(Constants.cameraResolution);
        switch (videoValue) {
            case 0:
            case 720:
                videosize1 = 1280;
                videosize2 = 720;
                videoresult1 = 90;
                videoresult2 = 1;
                audioparam = 0x00;
                break;
            case 480:
                videosize1 = 1600;
                videosize2 = 1200;
                videoresult1 = 90;
                videoresult2 = 1;
                audioparam = 0x00;
                break;
            default:
                videosize1 = 1280;
                videosize2 = 720;
                videoresult1 = 90;
                videoresult2 = 1;
                audioparam = 0x00;
                break;
        }
        sendCommand(new CommandFactory().buildPositionExFrame(videosize1,videosize2,videoresult1,videoresult2,audioparam));
    }

    /**
     * 3.推流配置
     */
    public void sendStreamConfig() {
        // A 480 setting sends 640 and 480. Every other value, including 0 and 720, sends 1280 and
        // 720. channels, streamindex and serverport are the same in all branches.
        short videosize1;
        short videosize2;
        byte channels;
        byte streamindex;
        short serverport;
        int videoValue=PreferenceStore.getInstance().getInt(Constants.cameraResolution);
        switch (videoValue) {
            case 0:
            case 720:
                videosize1 = 1280;
                videosize2 = 720;
                channels = 30;
                streamindex = 0;
                serverport = 2000;
                break;
            case 480:
                videosize1 = 640;
                videosize2 = 480;
                channels = 30;
                streamindex = 0;
                serverport = 2000;
                break;
            default:
                videosize1 = 1280;
                videosize2 = 720;
                channels = 30;
                streamindex = 0;
                serverport = 2000;
                break;
        }
        sendCommand(new CommandFactory().buildPositionExFrame(videosize1,videosize2,channels,streamindex,serverport));
    }
    @Override
    public void onDataResult(int commandSet, int commandId, SdkMessage message) {
        // Every reply handled here is in command set groupOneCmd2 and is split by commandId. Each
        // branch casts the message to the type that reply carries.
        if (commandSet == X9Command.groupOneCmd2) {
            //相机状态应答包
            if (commandId == X9Command.groupFourCmdB) {
                CameraState cameraState=(CameraState) message;
                final int isInit = cameraState.getStatus();
                // sendStreamConfig is posted to the UI thread, but initFinish is reported right
                // away from the callback thread. The stage can therefore change before the stream
                // config is sent.
                if (isInit == X9Command.groupFourCmdQ) {
                    //初始化完成
                    UiThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendStreamConfig();

                        }
                    });
                    mainView.onPlayStageChanged(X9MainActivity.PlayStage.initFinish);
                } else {
                    //未初始化

                    mainView.onPlayStageChanged(X9MainActivity.PlayStage.unInit);
                }
            }
            //相机预览状态应答包
            if (commandId == X9Command.groupFourCmdF) {
                CameraPreviewParams cameraTakePhoto =(CameraPreviewParams) message;
                int isPreview = cameraTakePhoto.getStatus();
                if (isPreview ==X9Command.groupFourCmdQ) {
                    try {
                        // Blocks the callback thread for 200 ms before posting. One runnable then
                        // sends the video size first and the video config second.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    UiThread.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendVideoSize();
                            sendVideoConfig();

                        }
                    });

                    mainView.onPreviewResult(true);
                } else {
                    mainView.onPreviewResult(false);
                }
            }
            //拍照应答包
            if (commandId == X9Command.groupFourCmdH) {
                CameraTakePhotoParams cameraTakePhoto=(CameraTakePhotoParams) message;


            }
            //拍照类型应答包
            if (commandId == X9Command.groupFourCmdG) {
                CameraModeStatus cameraTakePhoto=(CameraModeStatus) message;
                int photoType = cameraTakePhoto.getStatus();
                mainView.onCameraStatus(commandSet, commandId, photoType);
            }
            //录像状态应答包
            if (commandId == X9Command.groupFourCmdI) {
                CameraSetVideoParams cameraTakePhoto=(CameraSetVideoParams) message;
                mainView.onCameraStatus(commandSet, commandId, cameraTakePhoto.getStatus());

            }
            //录像配置相关
            if (commandId == X9Command.groupFourCmdD) {
                CameraState cameraState=(CameraState) message;
                mainView.onCameraStatus(commandSet, commandId, cameraState.getStatus());
            }
            //相机输出参数
            if (commandId == X9Command.groupFourCmdE) {
                CameraState cameraState=(CameraState) message;
                mainView.onCameraStatus(commandSet, commandId, cameraState.getStatus());
            }
            //应答主包状态参数
            if (commandId == X9Command.groupFourCmdJ) {
                // Keeps the latest status packet and forwards its recording time. Only this branch
                // checks mainView for null.
                stateInfo = (CameraStatus) message;
                if (mainView != null) {
                    mainView.onRecordingTime( stateInfo.getRecordingTime());

                }

            }

        }

    }

    /**
     * Always reports startPlay. Playback only starts when a video view is set, which is not the
     * case after onBackgroundChanged(true) until setVideoView is called again. Any current
     * playback is stopped first and the view is resized to fill its parent.
     */
    public void startPlayback() {
        mainView.onPlayStageChanged(X9MainActivity.PlayStage.startPlay);
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutParams.addRule(RelativeLayout.END_OF);
        if (videoView!=null){
            videoView.stopPlay();
            videoView.setLayoutParams(mLayoutParams);
            videoView.invalidate();
            // cameraVideoVisible defaults to true. In that case the RTSP path /fpvview on the
            // device host is played, and hintView must already be set by setHintView. Otherwise an
            // empty path is set and start is still called.
            if (PreferenceStore.getInstance().getBoolean(Constants.cameraVideoVisible, true)) {
                hintView.setVisibility(View.VISIBLE);
                videoView.setVideoPath("rtsp://" + KernelConfig.getDeviceHost() + "/fpvview");
            } else {
                videoView.setVideoPath("");
            }
            videoView.start();
        }

    }
    @Override
    public void onBusEvent(int commandSet, int commandId, BusEvent event) {
        super.onBusEvent(commandSet, commandId, event);
        // After the base class handles it, every bus event is passed to the main view as a send
        // timeout, whatever its command set or id.
        mainView.onSendTimeOut(commandSet, commandId, event);
    }

    /**
     * True fully releases the player, clears videoView and ends native profiling. It also purges,
     * cancels and clears the timer, so startTimer builds a new one. False only moves the current
     * view into background mode.
     */
    public void onBackgroundChanged(boolean isFimiBack){
        if (isFimiBack) {
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.stopBackgroundPlay();
                videoView.release(true);
                videoView = null;
                FimiMediaPlayer.getIntance().native_profileEnd();
            }
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
        } else {
            if (videoView != null) {
                videoView.enterBackground();

            }

        }
    }
}
