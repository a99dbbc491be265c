/*
 * Reports an upgrade outcome as a success flag and a code, along with the firmware entries and a
 * camera identifier string.
 */
package com.briritor.x9.callback;

import com.briritor.network.entity.UpfirewareDto;

import java.util.List;

/**
 * 结果相关回调
 */
public interface FirmwareCallback {
    void onUpgradeProgress(boolean success, int code,List<UpfirewareDto> mUpfirewareDtos,String strCamearoId);
}
