package com.briritor.gh2.ui;

/**
 * Receives the range of record lengths the motion time-lapse's path allows.
 */
public interface DelayRangeListener {
    void onRangeChanged(double max, double min);
}
