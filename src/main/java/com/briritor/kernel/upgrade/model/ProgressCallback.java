package com.briritor.kernel.upgrade.model;

import java.util.List;

/**
 * Steps of the firmware exchange, reported by the upgrader.
 */
public interface ProgressCallback {

    void onStepDone(int index);

    /** status: 0 none upgraded, 1 some, 2 all. */
    void onStepList(int status, List<FirmwareItem> items);

    void onProgress(long totalSize, long sentSize);

    void onFailed(String cause);

    void onResult(String message, List<FirmwareItem> items);
}
