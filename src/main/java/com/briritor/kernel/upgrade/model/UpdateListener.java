package com.briritor.kernel.upgrade.model;

import java.util.List;

/**
 * Progress and outcome of a whole upgrade run, for the screen that shows it.
 */
public interface UpdateListener {

    void onProgressChanged(int percent, int sentCount);

    /** status: 0 none upgraded, 1 some, 2 all. */
    void onUpgradeFinished(int status, List<FirmwareItem> items);

    void onUpgradeInterrupted(List<FirmwareItem> items);
}
