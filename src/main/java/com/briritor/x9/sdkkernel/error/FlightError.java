/*
 * Holds one flight error built by FlightErrorManager.buildErrors: its message text, a message id,
 * and flags for voice, normal state and flight permission. A new instance defaults to normal,
 * allowed to fly and no voice, so the builder sets only what differs.
 */
package com.briritor.x9.sdkkernel.error;

import java.io.Serializable;

/**
 * 描述     飞行错误实体类
 */
public class FlightError implements Serializable {

    private int errorCode = 0;
    /**
     * buildErrors sets this to the tested bit index, or to -2 or -3 for the two errors not tied to
     * a bit.
     */
    private int msgId;
    private boolean needVoice = false;
    private boolean isNormal = true;
    private String errorMsg;
    private boolean allowFly = true;
    private boolean isForbin = false;

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public boolean isNeedVoice() {
        return needVoice;
    }

    public void setNeedVoice(boolean needVoice) {
        this.needVoice = needVoice;
    }

    public boolean isNormal() {
        return isNormal;
    }

    public void setNormal(boolean normal) {
        isNormal = normal;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public boolean isAllowFly() {
        return allowFly;
    }

    public void setAllowFly(boolean allowFly) {
        this.allowFly = allowFly;
    }

    public boolean isForbidden() {
        return isForbin;
    }

    @Override
    public String toString() {
        return "X9ErrorEntity{" +
                "errorCode=" + errorCode +
                ", msgId=" + msgId +
                ", needVoice=" + needVoice +
                ", isNormal=" + isNormal +
                ", errorMsg='" + errorMsg + '\'' +
                ", allowFly=" + allowFly +
                ", isForbin=" + isForbin +
                '}';
    }
}
