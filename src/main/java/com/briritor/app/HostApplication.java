package com.briritor.app;

import android.app.Application;

import com.briritor.kernel.base.AppContextHolder;

/**
 * The app's Application: registers the route tables of both products.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
    }
}
