/*
 * Hides a view while any of three flags (busy, paused or pending) is set, and shows it only when
 * all three are clear. Each setter stores its flag and reapplies this rule under the object's
 * lock.
 */
package com.briritor.x9.presenter;

import android.view.View;

public class VisibilityController {

    private View target;
    private boolean busy;
    private boolean paused;
    private boolean pending;

    public VisibilityController(View target) {
        this.target = target;
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
        updateVisibility();
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        updateVisibility();
    }

    public synchronized void setPending(boolean pending) {
        this.pending = pending;
        updateVisibility();
    }

    /**
     * setVisibility touches the view directly, so the setters must be called on the UI thread.
     */
    private void updateVisibility() {
        if (busy || paused || pending) {
            target.setVisibility(View.GONE);
        } else {
            target.setVisibility(View.VISIBLE);
        }
    }
}
