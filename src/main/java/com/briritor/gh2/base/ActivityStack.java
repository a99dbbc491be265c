/*
 * Tracks open activities in a static map with one activity per class key, so other code can fetch
 * or close them. remove deletes the entry under the activity's own runtime class, and finishAll
 * finishes each entry not already finishing before emptying the map.
 */
package com.briritor.gh2.base;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simple "Activity Stack" keyed by activity class.
 */

public class ActivityStack {
    /**
     * A LinkedHashMap keeps push order, so finishAll walks oldest first; re-pushing a class
     * replaces its activity but keeps its place.
     */
    public static HashMap<Class<?>,Activity> activities = new LinkedHashMap<>();

    public static void push(Activity activity,Class<?> clazz) {
        activities.put(clazz,activity);
    }

    public static <T extends Activity> T get(Class<T> clazz) {
        Activity activity = activities.get(clazz);
        if(activity!=null)
        return (T)activity;
        return null;
    }
    public static void remove(Activity activity){
        if(activities.containsValue(activity)){
            activities.remove(activity.getClass());
        }
    }
    public static void finishAll(){
        if ( activities != null && activities.size() > 0 )
        {
            Iterator iter=activities.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry      entry = (Map.Entry) iter.next();
                if(!((Activity)entry.getValue()).isFinishing())
                ((Activity)entry.getValue()).finish();
            }
        }

        activities.clear();
    }
}
