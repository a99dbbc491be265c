/*
 * Collects flight warnings in an in-memory list. addWarning turns a numeric type into a
 * FlightError with a message and flags, getWarnings exposes that list itself, and clearWarnings
 * empties it.
 */
package com.briritor.x9.warning;

import android.content.Context;

import com.briritor.x9.R;
import com.briritor.x9.sdkkernel.error.FlightError;

import java.util.ArrayList;
import java.util.List;

/**
 * 飞行警告管理类
 */
public class WarningManager {

    private List<FlightError> warnings = new ArrayList<>();

    /**
     * 添加警告
     *
     * @param type 警告类型
     */
    public void addWarning(Context context, int type) {
        // Types 0 to 4 set a message and flags, and any other type still adds a FlightError with
        // only its defaults. Type 4 uses a fixed literal message instead of a string resource.
        FlightError fe = new FlightError();
        switch (type) {
            case 0:
                fe.setErrorMsg(context.getString(R.string.flymodlSwitch2Atti));
                fe.setNeedVoice(true);
                fe.setMsgId(-2);
                break;
            case 1:
                fe.setErrorMsg(context.getString(R.string.planeTemp_hight_I_inSky));
                fe.setNeedVoice(true);
                fe.setNormal(false);
                break;
            case 2:
                fe.setErrorMsg(context.getString(R.string.imu_temp_hight));
                break;
            case 3:
                fe.setErrorMsg(context.getString(R.string.battery_weak_error));
                fe.setAllowFly(false);
                fe.setNormal(false);
                fe.setNeedVoice(true);
                fe.setMsgId(10);
                break;
            case 4:
                fe.setErrorMsg("电量低");
                fe.setAllowFly(false);
                break;
        }
        warnings.add(fe);
    }

    public List<FlightError> getWarnings() {
        // Returns the live list, so callers see later additions and clears.
        return warnings;
    }

    /**
     * 清除警告
     */
    public void clearWarnings() {
        warnings.clear();
    }
}
