/*
 * Holds photo setting fields (sensor, size, quality, file type, ISO) for toString. Unpack only
 * runs the base unpack, so the fields are never assigned here and print as zero.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

public class CameraTakePhotoParams extends ReceivedPacket{

    private byte sensorId;
    private short width;     // 拍照宽
    private short height;    // 拍照高
    private byte quality;    // 拍照质量
    private byte fileType;
    private byte iso;      // 感光度


    @Override
    public void unpack() throws Exception {
        super.unpack();
    }

    @Override
    public String toString() {
        return "X9CameraTakePhotoParamters{" +
                "sensorId=" + sensorId +
                ", width=" + width +
                ", height=" + height +
                ", quality=" + quality +
                ", fileType=" + fileType +
                ", iso=" + iso +
                '}';
    }
}
