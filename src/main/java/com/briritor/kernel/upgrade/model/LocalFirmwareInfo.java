package com.briritor.kernel.upgrade.model;

/**
 * Firmware a device reports for one module: type, model, version, and the start address, block
 * size and checksum of its update area (4 bytes each, little-endian, as the device sends them).
 */
public class LocalFirmwareInfo {
    private byte type;
    private byte model;
    private int subVersion;
    private int version;
    private byte[] startAddress;
    private byte[] blockSize;
    private byte[] checksum;
    private String sysName;

    public LocalFirmwareInfo(int type, int model, int subVersion, int version, byte[] startAddress, byte[] blockSize,
                             byte[] checksum, String sysName) {
        this.type = (byte) type;
        this.model = (byte) model;
        this.subVersion = subVersion;
        this.version = version;
        this.startAddress = startAddress.clone();
        this.blockSize = blockSize.clone();
        this.checksum = checksum.clone();
        this.sysName = sysName;
    }

    public byte getType() {
        return type;
    }

    public byte getModel() {
        return model;
    }

    public int getVersion() {
        return version;
    }

    public String getSysName() {
        return sysName;
    }

    public int getStartAddress() {
        return toInt(startAddress);
    }

    public int getBlockSize() {
        return toInt(blockSize);
    }

    public int getChecksum() {
        return toInt(checksum);
    }

    private static int toInt(byte[] b) {
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }
}
