/*
 * Holds video setting fields (sensor, resolution, profile, encoder, bitrate, stabilisation) for
 * toString. Unpack only runs the base unpack, so the fields are never assigned here and print as
 * zero.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

public class CameraSetVideoParams extends ReceivedPacket{

    private byte sensorId;
    private byte resolution;

    private byte profile;
    private byte encoder ;
    private byte bitrate ;
    private byte eisOn;    // 电子防抖


    @Override
    public void unpack() throws Exception {
        super.unpack();
    }

    @Override
    public String toString() {
        return "X9CameraSetVideoParamter{" +
                "sensorId=" + sensorId +
                ", resolution=" + resolution +
                ", profile=" + profile +
                ", encoder=" + encoder +
                ", bitrate=" + bitrate +
                ", eisOn=" + eisOn +
                '}';
    }
}
