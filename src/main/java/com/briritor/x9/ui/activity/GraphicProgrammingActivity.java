package com.briritor.x9.ui.activity;

import android.os.Bundle;

import com.briritor.kernel.callback.SessionListener;
import com.briritor.kernel.dispatch.SessionManager;
import com.google.blockly.android.AbstractBlocklyActivity;

/**
 * 图形化编程activity
 */

public abstract class GraphicProgrammingActivity extends AbstractBlocklyActivity implements SessionListener {

    /**
     * Registers this screen with the shared SessionManager once Blockly setup is done. onDestroy
     * removes the same instance, so the two calls must stay paired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加监听
        SessionManager.getInstance().addSessionListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消监听
        SessionManager.getInstance().removeSessionListener(this);
    }
}
