/*
 * Holds one usage record as nine string properties for DataStatisticsManager, which turns a list
 * of them into JSON with fastjson. fastjson reads the public getters, so each property name, such
 * as productModel or flyTime, becomes a JSON key, and renaming a getter renames the key the server
 * gets. Every value, times and versions included, is a String, so the caller formats numbers
 * before setting them. An unset field stays null, and fastjson leaves null fields out by default.
 */
package com.briritor.network.entity;

/**
 * One usage record sent to the statistics server (times in seconds, createTime
 * "yyyy-MM-dd HH:mm:ss", userId "0" when unknown).
 */
public class DataStatistics {
    private String productModel;
    private String flyTime;
    private String useTime;
    private String createTime;
    private String mcuVersion;
    private String sysVersion;
    private String userId;
    private String gimbalVersion;
    private String handleVersion;

    public String getProductModel() { return productModel; }
    public void setProductModel(String productModel) { this.productModel = productModel; }
    public String getFlyTime() { return flyTime; }
    public void setFlyTime(String flyTime) { this.flyTime = flyTime; }
    public String getUseTime() { return useTime; }
    public void setUseTime(String useTime) { this.useTime = useTime; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getMcuVersion() { return mcuVersion; }
    public void setMcuVersion(String mcuVersion) { this.mcuVersion = mcuVersion; }
    public String getSysVersion() { return sysVersion; }
    public void setSysVersion(String sysVersion) { this.sysVersion = sysVersion; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getGimbalVersion() { return gimbalVersion; }
    public void setGimbalVersion(String gimbalVersion) { this.gimbalVersion = gimbalVersion; }
    public String getHandleVersion() { return handleVersion; }
    public void setHandleVersion(String handleVersion) { this.handleVersion = handleVersion; }
}
