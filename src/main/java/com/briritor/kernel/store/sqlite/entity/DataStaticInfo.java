/*
 * Plain holder for one row of the x9 table, each field matching the column of the same name, which
 * DataStasicInfoHelper copies to and from the database.
 */
package com.briritor.kernel.store.sqlite.entity;

/**
 * One x9 record: flight time (type 1) or use time (type 0), in seconds, with the versions at the time.
 */
public class DataStaticInfo {
    /**
     * addRecord sets this row id from insert, which gives -1 when the insert fails, and deleteList
     * deletes by it.
     */
    private long id;
    private byte deviceType;
    /**
     * On read, this is filled in from the query's type argument rather than read from the row.
     */
    private byte type;
    /**
     * flyTime and useTime are text columns, so the helper stores whatever string the caller set,
     * null included.
     */
    private String flyTime;
    private String useTime;
    private String currentTime;
    private String mcuVersion;
    private String sysVersion;
    private String userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getFlyTime() {
        return flyTime;
    }

    public void setFlyTime(String flyTime) {
        this.flyTime = flyTime;
    }

    public String getUseTime() {
        return useTime;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getMcuVersion() {
        return mcuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        this.mcuVersion = mcuVersion;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
