package com.briritor.x9.presenter;

import com.briritor.x9.ui.fragment.ShareMediaFragment;

import java.lang.ref.WeakReference;

public class ActivityRefHolder<T extends ShareMediaFragment> {
    private WeakReference<T> activityRef;
    private ShareMediaFragment activity;

    public ActivityRefHolder(T fragment) {
        activityRef = new WeakReference<>(fragment);
        activity = activityRef.get();
    }

    public void stopLoading() {
        // Reads the fragment from the strong field, not the weak reference.
        activity.getListener().onShareClosed();
    }


}
