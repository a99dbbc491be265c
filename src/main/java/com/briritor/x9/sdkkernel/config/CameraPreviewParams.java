/*
 * Holds preview stream fields (sensor, size, frame rate, type, bandwidth) for logging through
 * toString. Unpack only runs the base unpack, so these fields are never assigned here and print as
 * their default zero.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

public class CameraPreviewParams extends ReceivedPacket{

    private byte sensorId;
    private short width;      // 码流宽
    private short height;     // 码流高
    private byte frameRate;   // 码流帧率
    private byte previewType; // 码流类型
    private short bitRate;    // 码流带宽


    @Override
    public void unpack() throws Exception {
        super.unpack();
    }

    @Override
    public String toString() {
        return "X9CameraPreviewParameters{" +
                "sensorId=" + sensorId +
                ", width=" + width +
                ", height=" + height +
                ", frameRate=" + frameRate +
                ", previewType=" + previewType +
                ", bitRate=" + bitRate +
                '}';
    }
}
