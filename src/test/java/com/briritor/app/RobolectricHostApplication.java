package com.briritor.app;

/**
 * HostApplication as Robolectric runs it: a phone gives every app a native library folder (Fresco
 * looks there), Robolectric gives none.
 */
public class RobolectricHostApplication extends HostApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}
