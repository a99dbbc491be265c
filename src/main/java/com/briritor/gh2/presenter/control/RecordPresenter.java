package com.briritor.gh2.presenter.control;

import android.content.Context;

import com.briritor.gh2.R;
import com.briritor.gh2.callback.ToggleCallback;
import com.briritor.gh2.camera.CameraContainer;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.permission.PermissionManager;
import com.briritor.kernel.store.preference.PreferenceStore;

/**
 * Starts a recording after the permission checks and reports through the toggle callback;
 * recording tracks the state flipped by togglePause.
 */
public class RecordPresenter {
    Context context;
    ToggleCallback recorder;
    CameraPresenter permissionHelper;
    private boolean recording = false;

    public RecordPresenter(Context context, ToggleCallback recorder,CameraPresenter permissionHelper) {
        this.context = context;
        this.recorder = recorder;
        this.permissionHelper = permissionHelper;

    }

    public void startRecord(double startTime, long delay, CameraContainer cameraContainer,boolean isAudio,boolean isChanged) {

        // When isChanged is set nothing is recorded and the callback is not invoked.
        if (isChanged)
            return;

        // A true result ends the call before the camera is touched; audio is checked first, so a
        // storage hint only appears once audio passes.
        if (permissionHelper.requestPermissionIfNeeded(PermissionManager.PERMISSIONS_RECORD_AUDIO, R.string.gh2_open_record_permission_hint))
            return;

        if (permissionHelper.requestPermissionIfNeeded(PermissionManager.PERMISSIONS_EXTERNAL_STORAGE, R.string.gh2_open_read_write_permission_hint))
            return;


        // resolution mode passed to the camera: 6 by default, 5 for the second resolution, 8 when the flag is set
        int resolutionMode = 6;
        // First match wins: the flag is read only when the saved resolution equals neither string.
        if (context.getString(R.string.video_resolution_one).equals(PreferenceStore.getInstance().getString("video_resolution_key"))){
            resolutionMode = 6;
        }else if (context.getString(R.string.video_resolution_two).equals(PreferenceStore.getInstance().getString("video_resolution_key"))){
            resolutionMode = 5;
        }else if (PreferenceStore.getInstance().getString(KernelConstants.KEY_RESOLUTION_FLAG,"").equals("true")) {
            resolutionMode = 8;
        }

        boolean start = cameraContainer.startRecording(resolutionMode, startTime, delay, isAudio);

        // A failed start reports nothing; the callback gets true only when both startTime and
        // delay are non-zero.
        if (start) {
            if (0.0 != startTime && 0 != delay) {
                recorder.onToggle(true);
            } else {
                recorder.onToggle(false);
            }
        }
    }

    public void setPaused(boolean recording) {
        this.recording = recording;
    }

    /**
     * The local flag is flipped before it is sent, so setPaused must keep it in step with the
     * camera.
     */
    public void togglePause(CameraContainer cameraContainer, CameraContainer.BitmapCallback callback) {
        recording = !recording;
        cameraContainer.resumeRecording(callback,recording);
    }
}
