/*
 * Parses a flight controller version reply: the 81 bytes from offset 3 are turned into a string by
 * ToastUtil.getString and kept as the version, so the packet must hold at least 84 bytes. A null
 * payload keeps the previous version.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;
import com.briritor.kernel.utils.ToastUtil;

public class FcVersion extends ReceivedPacket {

    private String fcVersion;


    public FcVersion() {
    }

    public String getVersion() {
        return fcVersion;
    }

    public void setFcVersion(String fcVersion) {
        this.fcVersion = fcVersion;
    }

    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] lbytes = getPacketData();
        if(lbytes!= null){
            int index = 3;
            byte[] bytes = new byte[81];
            System.arraycopy(lbytes,index,bytes,0,bytes.length);
            setFcVersion(ToastUtil.getString(bytes));
        }


    }

    @Override
    public String toString() {
        return "X9FcVersion{" +
                "fcVersion='" + fcVersion + '\'' +
                '}';
    }
}
