/*
 * Carries one firmware list entry, filled by fastjson's toJavaList through the setters, so each
 * JSON key must match a property name. FirmwareDownloadManager reads only sysName and fileEncode;
 * the other properties are kept for whoever reads the list from HostConstants. Being Serializable
 * lets an entry be put in an Intent or a Bundle.
 */
package com.briritor.network.entity;

import java.io.Serializable;

/**
 * One entry of the server's firmware list. forceSign: "0" newer only, "1" any other version,
 * "2" forced; fileEncode is the file's hash; sysName the file name; updateResult "0" ok / "1"
 * failed after an update.
 */
public class UpfirewareDto implements Serializable {
    private int type;
    private int model;
    private long logicVersion;
    private long startVersion;
    private long endVersion;
    private long fileSize;
    private String forceSign;
    private String forceOta;
    /**
     * Compared to PathUtils.getFileHash with letter case ignored; when null, no local file is ever
     * accepted for this entry.
     */
    private String fileEncode;
    /**
     * Used twice: as the argument to PathUtils.getFirmwarePath for the local file, and as the
     * suffix appended to FIRMWARE_FILE for the download URL.
     */
    private String sysName;
    private String updateContent;
    private String updateResult;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getModel() { return model; }
    public void setModel(int model) { this.model = model; }
    public long getLogicVersion() { return logicVersion; }
    public void setLogicVersion(long logicVersion) { this.logicVersion = logicVersion; }
    public long getStartVersion() { return startVersion; }
    public void setStartVersion(long startVersion) { this.startVersion = startVersion; }
    public long getEndVersion() { return endVersion; }
    public void setEndVersion(long endVersion) { this.endVersion = endVersion; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public String getForceSign() { return forceSign; }
    public void setForceSign(String forceSign) { this.forceSign = forceSign; }
    public String getForceOta() { return forceOta; }
    public void setForceOta(String forceOta) { this.forceOta = forceOta; }
    public String getFileEncode() { return fileEncode; }
    public void setFileEncode(String fileEncode) { this.fileEncode = fileEncode; }
    public String getSysName() { return sysName; }
    public void setSysName(String sysName) { this.sysName = sysName; }
    public String getUpdateContent() { return updateContent; }
    public void setUpdateContent(String updateContent) { this.updateContent = updateContent; }
    public String getUpdateResult() { return updateResult; }
    public void setUpdateResult(String updateResult) { this.updateResult = updateResult; }
}
