/*
 * Plain holder for one row of the gh2 table; GH2DataStasicInfoHelper writes each field to the
 * column of the same name and reads it back.
 */
package com.briritor.kernel.store.sqlite.entity;

/**
 * One gh2 use-time record, in seconds, with the gimbal and handle versions.
 */
public class GH2DataStaticInfo {
    /**
     * addRecord sets this from the row id that insert returns (-1 on failure), and deleteList
     * removes rows by it.
     */
    private long id;
    private String productModel;
    /**
     * Kept in an INTEGER column, so the full long range round-trips, unlike the x9 record's text
     * times.
     */
    private long useTime;
    private int gimbalVersion;
    private int handleVersion;
    private String createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        this.useTime = useTime;
    }

    public int getGimbalVersion() {
        return gimbalVersion;
    }

    public void setGimbalVersion(int gimbalVersion) {
        this.gimbalVersion = gimbalVersion;
    }

    public int getHandleVersion() {
        return handleVersion;
    }

    public void setHandleVersion(int handleVersion) {
        this.handleVersion = handleVersion;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
