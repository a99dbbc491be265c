package com.briritor.gh2.base;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.briritor.gh2.ui.main.MainMenuActivity;
import com.briritor.kernel.base.BaseActivityManager;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.callback.SessionListener;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.utils.ActivityUtils;

/**
 * Base fragment activity class for the GH2 platform.
 * <p>
 * Registers the activity with the message dispatcher, the session manager and
 * the activity manager, hides the system UI and builds the layout returned by
 * {@link #getLayoutId()}.
 */

public abstract class BaseGHTwoFragmentActivity extends FragmentActivity implements SessionListener, ResultListener {
    /**
     * Holds the onCreate bundle, which is null on a fresh start.
     */
    Bundle savedState;
    protected abstract int getLayoutId();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This listener is removed from MessageDispatcher in onDestroy.
        MessageDispatcher.getInstance().addListener(this);
        SessionManager.getInstance().addSessionListener(this);
        savedState = savedInstanceState;

        BaseActivityManager.getInstance().addActivity(this);

        // Unlike BaseGHTwoActivity, initData runs before hideSystemUi and initListener runs before
        // initWidget. This class also keeps no ActivityStack entry and no orientation listener.
        initData();
        hideSystemUi();
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            readExtras(extras); //do whatever we need to do with the extras determined in the child classes
        }
        // A layout id of 0 throws IllegalArgumentException before setContentView.
        if(getLayoutId() == 0){
            throw new IllegalArgumentException("You must return a right contentView layout resource Id");
        }else{
            setContentView(getLayoutId());
        }
        initView();
        initListener();
        initWidget();
    }
    protected abstract void initData();
    protected abstract void initListener();
    /**
     * Method which allows derived classes to handle the intent's extras in any way needed.
     * Called from onCreate only when the intent carries extras.
     *
     * @param extras The extras Bundle from the intent which called the Activity.
     */
    protected void readExtras(Bundle extras) {
    }
    public abstract void initView();
    public abstract void initWidget();
    /**
     * Same version split as BaseGHTwoActivity: API 12 to 18 take the first branch, and API 11 and
     * lower change nothing.
     */
    protected void hideSystemUi(){
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    @Override
    public void finish() {
        super.finish();
        // Deregistration from BaseActivityManager happens here and again in onDestroy.
        BaseActivityManager.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only MainMenuActivity on top is forced to landscape; unlike BaseGHTwoActivity, there is
        // no portrait case.
        if(getRequestedOrientation()!=SCREEN_ORIENTATION_LANDSCAPE&& ActivityUtils.isTopActivity(MainMenuActivity.class.getName(),this)){
            setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
        }
        MessageDispatcher.getInstance().removeListener(this);
        SessionManager.getInstance().cancelPacket(this);
        BaseActivityManager.getInstance().removeActivity(this);
    }



    @Override
    public void onSessionStart(String preFrom) {
    }

    @Override
    public void onSessionRemove(String preFrom) {

    }

    @Override
    public void onSessionError(String preFrom) {

    }

    @Override
    public void onSessionReady() {

    }

    @Override
    public void onSessionClosed() {

    }

    @Override
    public void onDataResult(int msgType, final int flag, SdkMessage object) {

    }

    @Override
    public void onDataResult(int msgType, int flag, BusEvent event) {

    }


}
