/*
 * Parses an OTA update reply: a flag at offset 3 and a package length read by ToastUtil.getInt
 * from offsets 4 to 7. The base class supplies the result and the error code.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;
import com.briritor.kernel.utils.ToastUtil;

public class OtaUpdate extends ReceivedPacket{

    byte flag;
    int pkgLen;


    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] lbytes = getPacketData();
        if(lbytes != null){
            int index = 3;
            flag = lbytes[index++];
            byte[] p = new byte[4];
            System.arraycopy(lbytes,index,p,0,p.length);
            pkgLen = ToastUtil.getInt(p, 0);
        }
    }

    @Override
    public String toString() {
        return "X9OtaUpdate{" +
                "flag=" + flag +
                ", pkgLen=" + pkgLen +"}"+"err:"+getErrorCode();
    }

    /** The reply's result byte; 0 = success. */
    public int getCfgVal() {
        return getResult();
    }

    public byte getFlag() {
        return flag;
    }

    public int getPkgLen() {
        return pkgLen;
    }
}
