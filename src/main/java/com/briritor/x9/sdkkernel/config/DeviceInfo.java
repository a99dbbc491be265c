/*
 * Parses a device information reply with fixed offsets: status byte at 2, flag at 3, a 40-byte
 * block at 4 and a 20-byte block at 44, both turned into strings by ToastUtil.getString.
 * getVersion returns the 40-byte block and getSn the 20-byte block.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;
import com.briritor.kernel.utils.ToastUtil;

public class DeviceInfo extends ReceivedPacket {
    /**
     * Static request sequences shared by every instance, starting at -1; this class itself never
     * reads or writes them.
     */
    public static int infoRequestSeq = -1;
    public static int modifyRequestSeq = -1;

    /**
     * Stays -1 until a non-null packet of at least 64 bytes is unpacked.
     */
    private byte lastStatus = -1;

    private byte flag;
    private String serialNumber;
    private String model;

    public DeviceInfo() {
    }

    /** The request's sequence (the dispatcher stores the reply's seq - 1). */
    public int getAction() {
        return getSeq();
    }

    public byte getLastStatus() {
        return lastStatus;
    }

    public String getSn() {
        return serialNumber;
    }

    public String getVersion() {
        return model;
    }

    public byte getType() {
        return flag;
    }

    @Override
    public void unpack() throws Exception {
        super.unpack();
        // A packet shorter than 64 bytes is rejected before any field is assigned. Parse failures
        // are printed and passed on to the caller.
        try {
            byte[] lbytes = getPacketData();
            if (lbytes != null) {
                if (lbytes.length < 64) {
                    throw new IllegalArgumentException("device info shorter than 64 bytes: " + lbytes.length);
                }
                lastStatus = lbytes[2];
                int index = 3;
                flag = lbytes[index++];

                byte[] bytes = new byte[40];
                System.arraycopy(lbytes, index, bytes, 0, bytes.length);
                // Moves to offset 44, where the 20-byte block starts; that read ends at offset 64,
                // matching the length check above.
                index += bytes.length;

                byte[] bytes1 = new byte[20];
                System.arraycopy(lbytes, index, bytes1, 0, bytes1.length);
                serialNumber = ToastUtil.getString(bytes1);
                model = ToastUtil.getString(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
