package com.briritor.gh2.presenter;

/**
 * Callbacks for orientation changes, each paired with a mode byte, and for stopping.
 */
public interface OrientationListener {
    enum Orientation {
        horizontal,vertical
    }
    void setOrientation(Orientation orientation,byte mode);
    void onStop();

}
