/*
 * Holds a share fragment weakly so that stopLoading can tell the fragment's listener the share has
 * closed; once the fragment has been collected, the call does nothing.
 */
package com.briritor.x9.presenter;

import com.briritor.x9.ui.fragment.ShareMediaFragment;

import java.lang.ref.WeakReference;

public class ActivityRefHolder<T extends ShareMediaFragment> {
    private WeakReference<T> activityRef;

    public ActivityRefHolder(T fragment) {
        activityRef = new WeakReference<>(fragment);
    }

    public void stopLoading() {
        // Reads the fragment from the weak reference.
        T fragment = activityRef.get();
        if (fragment != null) {
            fragment.getListener().onShareClosed();
        }
    }


}
