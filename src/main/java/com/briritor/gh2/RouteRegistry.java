/*
 * Maps two activity route strings and one service route string to their classes in Router, so
 * callers can reach them by string key once registerRoutes has been called.
 */
package com.briritor.gh2;

import router.Router;
import com.briritor.gh2.service.GH2RecordUploadService;
import com.briritor.gh2.teacher.TeacherActivity;
import com.briritor.gh2.ui.main.MainMenuActivity;

public class RouteRegistry {
    public static void registerRoutes() {
        Router.register("activity://gh2.main", MainMenuActivity.class);
        Router.register("activity://gh2.teacher", TeacherActivity.class);
        Router.register("service://gh2.recordupload", GH2RecordUploadService.class);
    }
}
