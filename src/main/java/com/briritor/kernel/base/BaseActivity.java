package com.briritor.kernel.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.briritor.kernel.utils.StatusBarUtils;

/**
 * Base screen: sets the layout of getContentViewLayoutID, then setStatusBarColor, initData and
 * doTrans (listeners), in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected int statusBarHeight;
    /** Extra top margin below the status bar; none by default. */
    protected int marginStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        setContentView(getContentViewLayoutID());
        setStatusBarColor();
        initData();
        doTrans();
    }

    protected abstract int getContentViewLayoutID();

    public abstract void initData();

    public abstract void doTrans();

    protected void setStatusBarColor() {
    }

    /** Hooks for screens that follow the device link; empty here. */
    public void onConnect() {
    }

    public void onDisconnect(String machine) {
    }

    protected void readyGo(Class<?> target) {
        startActivity(new Intent(this, target));
    }

    protected void readyGo(Class<?> target, String key, boolean value) {
        startActivity(new Intent(this, target).putExtra(key, value));
    }

    protected void readyGoThenKill(Class<?> target) {
        readyGo(target);
        finish();
    }
}
