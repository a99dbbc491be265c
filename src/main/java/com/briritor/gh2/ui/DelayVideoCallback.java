/*
 * Callback a presenter uses to add, update, remove and clear a view's attitude points and to flag
 * a cloud error.
 */
package com.briritor.gh2.ui;

import com.briritor.gh2.presenter.AttitudeState;

public interface DelayVideoCallback {
    void clearPoints();

    void updatePoint(int position, byte isLocking);

    void addPoint(AttitudeState attitude);

    void setCloudError(boolean isError);

    void removePoint(AttitudeState point);
}
