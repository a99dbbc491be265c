package com.briritor.app;

import android.app.Application;

import com.briritor.gh2.RouteRegistry;
import com.briritor.kernel.base.AppContextHolder;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.x9.AppRoutes;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: registers the route tables of both products.
 */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        AppRoutes.register();
        RouteRegistry.registerRoutes();
        // Binds the kernel's handlers to the main thread before any other thread loads them.
        MessageDispatcher.init();
        SessionManager.warmUp();
        // Fresco on its Java paths only: buffer memory, no native code.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .experiment().setNativeCodeDisabled(true).build());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
