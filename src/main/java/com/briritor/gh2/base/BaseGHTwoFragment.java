/*
 * Base fragment whose session and message callbacks are empty hooks for subclasses to override.
 * onStart registers this with the SessionManager and MessageDispatcher singletons. onDestroy calls
 * cancelPacket on the SessionManager and removes this from the dispatcher. onAttach stores the
 * host context as the FragmentCallback.
 */
package com.briritor.gh2.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.briritor.gh2.callback.FragmentCallback;
import com.briritor.kernel.callback.ResultListener;
import com.briritor.kernel.callback.SessionListener;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;

/**
 * Base fragment class for the GH2 platform.
 * <p>
 * Registers with the session manager and the message dispatcher when started,
 * unregisters when destroyed, and keeps the hosting activity as its callback.
 */

public class BaseGHTwoFragment extends Fragment implements SessionListener, ResultListener {
    protected MessageDispatcher stickyBusRegistry;
    protected SessionManager busRegistry;
    protected Context context;
    protected FragmentCallback activityCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The singletons are kept in fields so onDestroy can undo only what onStart did; if
        // onStart never ran, both stay null and onDestroy skips them.
        busRegistry = SessionManager.getInstance();
        busRegistry.addSessionListener(this);
        stickyBusRegistry = MessageDispatcher.getInstance();
        stickyBusRegistry.addListener(this);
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
    public void onDataResult(int msgType, int flag, SdkMessage object) {

    }

    @Override
    public void onDataResult(int msgType, int flag, BusEvent event) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(busRegistry!=null){
            busRegistry.cancelPacket(this);
        }
        if(stickyBusRegistry!=null){
            stickyBusRegistry.removeListener(this);
        }
        // Clears the reference to the host activity so the destroyed fragment no longer holds it.
        if(activityCallback!=null) activityCallback =null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the host does not implement FragmentCallback, so
        // every hosting activity must implement it.
        activityCallback = (FragmentCallback) context;
    }
}
