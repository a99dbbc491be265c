/*
 * Holds two independent records. One is a list of screens that add and remove themselves
 * explicitly. The other is a weak reference to the front screen, updated by the activity lifecycle
 * callbacks that AppContextHolder registers. The callbacks never touch the list.
 */
package com.briritor.kernel.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that registered themselves, and follows the screen in front (the last one
 * created or resumed) through the Application's lifecycle callbacks.
 */
public class BaseActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final BaseActivityManager instance = new BaseActivityManager();
    /**
     * Strong references: an added screen stays in memory until removeActivity is called for it.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Weak, so remembering the front screen does not keep it alive after it is gone.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    public static BaseActivityManager getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The screen in front, or null when none is open. */
    public Activity getTopActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Created as well as resumed, so a new screen counts as the front before its first resume.
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the current screen clears the reference; destroying a screen behind it leaves the
        // front unchanged.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
