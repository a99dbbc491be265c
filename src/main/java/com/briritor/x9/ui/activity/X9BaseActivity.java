/*
 * Base for the X9 screens: onCreate keeps the screen on and registers the activity with the shared
 * SessionManager, and onDestroy removes it, so subclasses that override either must call super.
 * Every session, Wi-Fi and status callback has an empty body here, so subclasses override only the
 * ones they use.
 */
package com.briritor.x9.ui.activity;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.callback.SessionListener;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.x9.broadcast.WifiListener;
import com.briritor.x9.callback.StatusCallback;

import java.util.List;

/**
 * 新的Activity BaseActivity
 */
public abstract class X9BaseActivity extends BaseActivity implements SessionListener, WifiListener, StatusCallback {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager.getInstance().removeSessionListener(this);
    }

    /**
     * Does nothing unless a subclass overrides it; X9BeginnerGuideActivity's super call lands
     * here.
     */
    @Override
    protected void setStatusBarColor() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加屏幕常亮flag
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Paired with removeSessionListener in onDestroy; adding and removing the same instance
        // keeps registrations balanced.
        SessionManager.getInstance().addSessionListener(this);
    }

    @Override
    public void onSessionStart(String s) {
    }

    @Override
    public void onSessionRemove(String s) {
    }

    @Override
    public void onSessionError(String s) {

    }

    @Override
    public void onSessionReady() {
    }

    @Override
    public void onSessionClosed() {
    }

    @Override
    public void onScanResults(List<ScanResult> scanResults) {
    }

    @Override
    public void onSupplicantError() {
    }

    @Override
    public void onConnected(WifiInfo info) {
    }

    @Override
    public void onDisconnected() {
    }


    @Override
    public void onWifiConfig(String version, String versionInfo) {

    }

    @Override
    public void onVersionReceived(String firmwareVersion) {

    }

    @Override
    public void onWifiSetResult(boolean isSuccess) {

    }

    @Override
    public void onHandModelChanged(int arg1) {

    }

    @Override
    public void onFlightCounts(int arg1, int arg2, int arg3) {

    }

    @Override
    public void onResetResult(boolean isEnable) {

    }

    /**
     * Empty hooks that subclasses may override.
     */
    public void onSettingChanged() {
    }

    public void onFrequencyChanged(String frequency) {
    }


}
