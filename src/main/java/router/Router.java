package router;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Route table of the app: each product registers its screens and services under a route string
 * ("activity://…" or "service://…"); open() starts the class registered for a route.
 */
public class Router {
    private static final Map<String, Class<?>> routes = new HashMap<>();

    public static void register(String route, Class<?> target) {
        routes.put(route, target);
    }

    public static Class<?> get(String route) {
        return routes.get(route);
    }

    /**
     * Starts the activity or service registered for the route. Returns false when nothing is
     * registered for it.
     */
    public static boolean open(Context context, String route) {
        Class<?> target = routes.get(route);
        if (target == null) {
            return false;
        }
        Intent intent = new Intent(context, target);
        if (Service.class.isAssignableFrom(target)) {
            context.startService(intent);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }
}
