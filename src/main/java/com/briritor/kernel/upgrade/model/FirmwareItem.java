/*
 * Plain data holder with no logic of its own. Several getters read the same field under another
 * name, so setting one field changes both: getModuleType and getType, getDeviceType and getModel,
 * getName and getSysName, isSuccess and isUpgraded. The server's version is written by
 * setNewVersion and read only by getVersionCode.
 */
package com.briritor.kernel.upgrade.model;

/**
 * One pending firmware upgrade: the module (type, model), its place in the upgrade order, the
 * device's current firmware, the downloaded file and the server's details, and the outcome.
 */
public class FirmwareItem {
    private byte type;
    private byte model;
    /**
     * Position in the upgrade order; this class neither sorts nor checks it.
     */
    private int index;
    private LocalFirmwareInfo localFirmware;
    private String filePath;
    private long fileSize;
    private long newVersion;
    private String sysName;
    private String updateContent;
    private boolean resetRequired;
    private boolean forceUpgrade;
    private boolean upgraded;
    private String errorMessage;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    /** The module type (the same as getType). */
    public int getModuleType() {
        // Widening the byte keeps its sign, so a type of (byte) 0x81 comes back as -127 here and
        // from getType.
        return type;
    }

    public byte getModel() {
        return model;
    }

    public void setModel(byte model) {
        this.model = model;
    }

    /** The device within the module: 1 gimbal, 2 handle (the same as getModel). */
    public int getDeviceType() {
        // Widens the byte the same way as getModuleType, so the gimbal and handle values 1 and 2
        // come back unchanged.
        return model;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public LocalFirmwareInfo getLocalFirmware() {
        return localFirmware;
    }

    public void setLocalFirmware(LocalFirmwareInfo localFirmware) {
        this.localFirmware = localFirmware;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns the value as the caller set it; nothing here compares it with the file at filePath.
     */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setNewVersion(long newVersion) {
        this.newVersion = newVersion;
    }

    /** The server's version of this firmware. */
    public long getVersionCode() {
        // Returns the value set by setNewVersion, or 0 until then.
        return newVersion;
    }

    public String getSysName() {
        return sysName;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public String getName() {
        return sysName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public void setResetRequired(boolean resetRequired) {
        this.resetRequired = resetRequired;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public boolean isUpgraded() {
        return upgraded;
    }

    public void setUpgraded(boolean upgraded) {
        this.upgraded = upgraded;
    }

    public boolean isSuccess() {
        // Reads the same flag as isUpgraded, which stays false until setUpgraded(true).
        return upgraded;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
