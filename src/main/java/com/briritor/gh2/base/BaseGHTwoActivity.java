package com.briritor.gh2.base;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;

import com.briritor.gh2.callback.DeviceListener;
import com.briritor.gh2.callback.FlagCallback;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.gh2.teacher.TeacherActivity;
import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.gh2.util.ScreenConfig;
import com.briritor.kernel.base.BaseActivityManager;
import com.briritor.kernel.callback.SessionListener;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.utils.ActivityUtils;
import com.briritor.kernel.utils.ContextWrapperUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Base activity class for the GH2 platform.
 * <p>
 * Registers the activity with the session manager and the activity manager,
 * hides the system UI, builds the layout returned by {@link #getLayoutId()}
 * and reports device orientation changes to the controller and the event bus.
 */

public abstract class BaseGHTwoActivity extends Activity implements SessionListener{
    /**
     * Holds the onCreate bundle, which is null on a fresh start.
     */
    Bundle savedState;
    FlagCallback controller;
    DeviceListener deviceListener;
    private OrientationEventListener orientationEventListener;
    /**
     * This is the last snapped orientation in degrees: 0, 90, 180 or 270. It starts at 90, so the
     * first 0 reading always counts as a change.
     */
    public int orientation =90;

    /**
     * True between a reported 0 and the next 270, which keeps the true and false callbacks
     * alternating.
     */
    public boolean isPortrait = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping before super makes the wrapped context the activity's base context.
        newBase = ContextWrapperUtils.wrap(newBase);
        super.attachBaseContext(newBase);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenConfig.init(this);
        // Entries are keyed by class, so a second instance of the same class replaces the first in
        // ActivityStack.
        ActivityStack.push(this, this.getClass());
        hideSystemUi();
        SessionManager.getInstance().addSessionListener(this);
        savedState = savedInstanceState;

        BaseActivityManager.getInstance().addActivity(this);

        configureWindow();
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            readExtras(extras); //do whatever we need to do with the extras determined in the child classes
        }
        // A layout id of 0 fails fast with IllegalArgumentException before any view work.
        if(getLayoutId() == 0){
            throw new IllegalArgumentException("You must return a right contentView layout resource Id");
        }else{
            if(this instanceof MainMenuActivity){
                // MainMenuActivity is inflated without a parent before being set; other subclasses
                // pass the id directly.
                View view = LayoutInflater.from(BaseGHTwoActivity.this).inflate(getLayoutId(), null);
                setContentView(view);
            }else{
                setContentView(getLayoutId());
            }

        }
        initView();
        initData();

        // The orientation listener starts after initView and before initWidget and initListener.
        onPlayRequest();
        initWidget();
        initListener();
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideSystemUi() {
        // API 12 to 18 take the first branch; API 11 and lower leave the system UI unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    protected abstract void initData();
    protected abstract int getLayoutId();
    public abstract void initView();
    protected abstract void initWidget();
    public abstract void initListener();
    /**
     * Method which allows derived classes to handle the intent's extras in any way needed.
     * Called from onCreate only when the intent carries extras.
     *
     * @param extras The extras Bundle from the intent which called the Activity.
     */
    protected void readExtras(Bundle extras) {
    }
    protected void configureWindow() {
    }

    public void sendCommand(BusEvent command) {
        SessionManager.getInstance().sendCommand(command);
    }

    public void sendTrackCommand(BusEvent command) {
        SessionManager.getInstance().sendPacket(command);
    }

    public void setDeviceListener(DeviceListener listener) {
        deviceListener = listener;
    }

    public void setController(FlagCallback controller){
        this.controller  = controller;
    }
    private void onPlayRequest(){
        orientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                if (rotation == ORIENTATION_UNKNOWN) {
                    return;
                }
                //when the range reaches near rotate 90 degrees or 180 degrees or 270 degrees then set the corresponding orientation
                int newOrientation = ORIENTATION_UNKNOWN;
                // Readings snap only inside narrow open bands, so 355 gives 0 and 85 gives 90.
                // Readings of 10, 45 or 350 fall outside every band and return without changing
                // state.
                if (rotation > 350 || rotation < 10) {
                    newOrientation = 0;
                } else if (rotation > 80 && rotation < 100) {
                    newOrientation = 90;
                } else if (rotation > 170 && rotation < 190) {
                    newOrientation = 180;
                } else if (rotation > 260 && rotation < 280) {
                    newOrientation = 270;
                } else {
                    return;
                }
                if (newOrientation != orientation) {
                    orientation = newOrientation;

                    // Only 270 and 0 produce callbacks, while 90 and 180 just update orientation.
                    // A 270 after a reported 0 sends false; a 0 not yet reported sends the event
                    // and true.
                    if( newOrientation == 270){
                        if( isPortrait) {
                           if(controller!=null) controller.onFlagChanged( false );
                            isPortrait = false;
                        }

                    }else if( newOrientation == 0 && !isPortrait ){
                        // The pair carries screenOrientationKey with value 0, since this branch
                        // runs only for 0.
                        EventBus.getDefault().post(new KeyValuePair<>(AppConfig.screenOrientationKey,orientation));
                        isPortrait = true;
                        if(controller!=null) controller.onFlagChanged( true );
                    }

                }
            }
        };
        orientationEventListener.enable();

    }
    @Override
    public void finish() {
        super.finish();
        // Deregistration from BaseActivityManager happens here, after super.finish(), and again
        // in onDestroy.
        BaseActivityManager.getInstance().removeActivity(this);
    }
    /**
     * Convenience method to open an Activity.
     *
     * @param activityToOpen The class of the activity to open
     */
    public void openActivity(Class<?> activityToOpen) {
        Intent intent = new Intent(this, activityToOpen);
        startActivity(intent);
    }
    /**
     * Convenience method to open an Activity and provide Intent extras.
     *
     * @param clazz  The class of the activity to open
     * @param extras The Bundle of key-value pairs to provide to the started Activity
     */
    protected void openActivityWithExtras(Class<?> clazz, Bundle extras) {
        Intent intent = new Intent(this, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }
    /**
     * Convenience method to open an Activity and finish the current one.
     *
     * @param clazz The class of the activity to open
     */
    protected void openActivityAndFinish(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        // The new activity is started before this one finishes.
        finish();
    }
    /**
     * Convenience method to open an Activity and get the result.
     *
     * @param clazz       The class of the activity to open
     * @param requestCode The request code to be returned when the new activity is finished
     * @param extras      The Bundle of key-value pairs to provide to the started Activity
     */
    protected void openActivityForResult(Class<?> clazz, int requestCode, Bundle extras) {
        Intent intent = new Intent(this, clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If MainMenuActivity is on top, landscape is requested; if TeacherActivity is on top,
        // portrait is requested. Nothing changes if this activity already requested landscape.
        if(getRequestedOrientation()!=SCREEN_ORIENTATION_LANDSCAPE&& ActivityUtils.isTopActivity(MainMenuActivity.class.getName(),this)){
            setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
        }else if(getRequestedOrientation()!=SCREEN_ORIENTATION_LANDSCAPE&& ActivityUtils.isTopActivity(TeacherActivity.class.getName(),this)){
            setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
        }
        // Removal succeeds only if this instance is still the one stored for its class.
        ActivityStack.remove(this);
        SessionManager.getInstance().cancelPacket(this);
        if (orientationEventListener != null) orientationEventListener.disable();
        BaseActivityManager.getInstance().removeActivity(this);
    }



    @Override
    public void onSessionStart(String preFrom) {
        if (deviceListener != null) deviceListener.onConnected();
    }

    @Override
    public void onSessionRemove(String preFrom) {
        if (deviceListener != null) deviceListener.onDisconnected(preFrom);

    }

    @Override
    public void onSessionError(String preFrom) {
        if (deviceListener != null) deviceListener.onConnectError(preFrom);

    }

    @Override
    public void onSessionReady() {
        if (deviceListener != null) deviceListener.onDeviceReady();

    }

    @Override
    public void onSessionClosed() {

    }
    /**
     * Nothing in this class removes handlers automatically, so pair each call with
     * unregisterListener.
     */
    public void registerListener(BusEvent listener) {
        SessionManager.getInstance().addPacketHandler(listener);
    }

    public void unregisterListener(BusEvent listener) {
        SessionManager.getInstance().removePacketHandler(listener);
    }
}
