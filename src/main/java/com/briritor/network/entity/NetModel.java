package com.briritor.network.entity;

/**
 * The server's reply head: errCode "90000" means done, errMsg tells why not.
 */
public class NetModel {
    public static final String SUCCESS = "90000";
    private String errCode;
    private String errMsg;

    public String getErrCode() { return errCode; }
    public void setErrCode(String errCode) { this.errCode = errCode; }
    public String getErrMsg() { return errMsg; }
    public void setErrMsg(String errMsg) { this.errMsg = errMsg; }
}
