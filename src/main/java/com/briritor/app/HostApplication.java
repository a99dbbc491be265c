package com.briritor.app;

import android.app.Application;

import com.briritor.kernel.base.AppContextHolder;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;

/**
 * The app's Application: registers the route tables of both products.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        // Binds the kernel's handlers to the main thread before any other thread loads them.
        MessageDispatcher.init();
        SessionManager.warmUp();
    }
}
