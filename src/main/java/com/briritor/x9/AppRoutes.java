/*
 * Binds three URI-style route keys, two for activities and one for a service, to their classes
 * through Router, so lookups by those keys resolve to them.
 */
package com.briritor.x9;

import com.briritor.x9.service.X9RecordUploadService;
import com.briritor.x9.ui.activity.X9BeginnerGuideActivity;
import com.briritor.x9.ui.activity.X9MainActivity;

import router.Router;

public class AppRoutes {

    public static void register() {
        Router.register("activity://x9.guide", X9BeginnerGuideActivity.class);
        Router.register("activity://x9.main", X9MainActivity.class);
        Router.register("service://x9.recordupload", X9RecordUploadService.class);
    }
}
