/*
 * Parses a camera status reply into a recording state and a recording time, each built from four
 * bytes by ToastUtil.getInt. The state goes into a static field that every instance and the rest
 * of the program share, while the time stays per instance.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;
import com.briritor.kernel.utils.ToastUtil;

public class CameraStatus extends ReceivedPacket {

    public static int STATE_IDLE = 0;
    public static int STATE_RECORDING = 1;
    public static int STATE_CAPTURING = 2;
    public static int STATE_PLAYBACK = 3;
    public static int STATE_SETTINGS = 4;
    public static int STATE_ERROR = 5;

    /**
     * Static and mutable: each unpack overwrites it for all readers, and it holds STATE_RECORDING,
     * not STATE_IDLE, until the first reply arrives.
     */
    public static int recordingState = STATE_RECORDING; //0x00 空闲 0x01 录像 0x02 拍照 0x03 回放 0x04 设置 0x05 异常
    private int recordingTime = 0;

    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] receivedPkt = getPacketData();
        if(receivedPkt != null){
            int index = 3;
            byte[] recordingtates = new byte[4];
            recordingtates[0] = receivedPkt[index++];
            recordingtates[1] = receivedPkt[index++];
            recordingtates[2] = receivedPkt[index++];
            recordingtates[3] = receivedPkt[index++];

            recordingState = ToastUtil.getInt(recordingtates, 0);

            // Jumps from offset 7 to 51, skipping bytes 7 to 50; the packet must hold at least 55
            // bytes or the read throws.
            index = 51;
            byte[] recordingTimes = new byte[4];
            recordingTimes[0] = receivedPkt[index++];
            recordingTimes[1] = receivedPkt[index++];
            recordingTimes[2] = receivedPkt[index++];
            recordingTimes[3] = receivedPkt[index++];

            recordingTime = ToastUtil.getInt(recordingTimes, 0);
        }
    }

    public int getRecordingTime() {
        return recordingTime;
    }

    @Override
    public String toString() {
        return "X9CameraStatus{" +
                ", recodingTime=" + recordingTime +
                '}';
    }
}
