/*
 * Parses a flight telemetry reply: the 8 bytes at offset 3 go to bytes1, and a block from offset
 * 11 holds 4-byte values at fixed offsets, mostly floats cut to int. Besides its own fields,
 * unpack writes shared state: humidity, temperature, action flag and mode into ControlState, the
 * wait flag into FlightErrorManager, state and mode into the DeviceState singleton, and two flags
 * into X9Command.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;
import com.briritor.kernel.utils.ToastUtil;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.error.FlightErrorManager;
import com.briritor.x9.sdkkernel.state.DeviceState;

public class FlightInfo extends ReceivedPacket {

    private int voltage; //电压
    private int current; //电流
    private int pressure; //气压
    private long timestamp; //
    private int temperature;
    private int humidity;
    private int rawFlags;
    private int flightState;
    /**
     * Receives the 8 bytes at offsets 3 to 10 on each unpack; as a field, it keeps the last copy
     * between calls.
     */
    byte[] bytes1 = new byte[8];

    public int getVoltage() {
        return voltage;
    }

    public int getCurrent() {
        return current;
    }

    public float getPressure() {
        return pressure;
    }

    public long getTimestamp() {
        return timestamp;
    }

     public int getTemperature() {
         return temperature;
     }

     public int getHumidity() {
         return humidity;
     }

    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] lbytes = getPacketData();
        if (lbytes != null) {
            int index = 3;
            System.arraycopy(lbytes, index, bytes1, 0, bytes1.length);
            index = index + bytes1.length;
            // bytes2 holds everything from offset 11 on; the reads below reach its offset 55, so
            // the packet needs at least 67 bytes.
            byte[] bytes2 = new byte[lbytes.length-index];
            System.arraycopy(lbytes, index, bytes2, 0, bytes2.length);

            // Offsets 0 to 3, 20 to 23 and 44 to 51 of bytes2 are not read.
            byte[] p = new byte[4];
            System.arraycopy(bytes2, 4, p, 0, p.length);
            // Pressure is a float cut to int, and getPressure widens that int back to float, so
            // any fraction is already gone.
            pressure = (int) ToastUtil.getFloat(p, 0);


            byte[] bb = new byte[4];

            System.arraycopy(bytes2, 8, bb, 0, bb.length);
            // While KernelConfig.getCurrentMode() is below 1055 the timestamp is a float cut to
            // long; otherwise the same 4 bytes go through ToastUtil.getLong.
            timestamp = KernelConfig.getCurrentMode() < 1055? (long) ToastUtil.getFloat(bb, 0):ToastUtil.getLong(bb, 0);

            byte[] bb1 = new byte[4];
            System.arraycopy(bytes2, 12, bb1, 0, bb1.length);
            rawFlags = (int) ToastUtil.getFloat(bb1, 0);

            byte[] bb2 = new byte[4];
            System.arraycopy(bytes2, 16, bb2, 0, bb2.length);
            FlightErrorManager.initWaitFlag = (int) ToastUtil.getFloat(bb2, 0);

            byte[] bb3 = new byte[4];
            System.arraycopy(bytes2, 24, bb3, 0, bb3.length);
            humidity = (int) ToastUtil.getFloat(bb3, 0);
            ControlState.humidityValue=humidity;
            byte[] bb4 = new byte[4];
            System.arraycopy(bytes2, 28, bb4, 0, bb4.length);
            temperature = (int) ToastUtil.getFloat(bb4, 0);
            ControlState.temperatureValue=temperature;
            byte[] bb5 = new byte[4];
            System.arraycopy(bytes2, 32, bb5, 0, bb5.length);
            voltage = (int) ToastUtil.getFloat(bb5, 0);

            byte[] bb6 = new byte[4];
            System.arraycopy(bytes2, 36, bb6, 0, bb6.length);
            current = (int) ToastUtil.getFloat(bb6, 0);

            byte[] bb7 = new byte[4];
            System.arraycopy(bytes2, 40, bb7, 0, bb7.length);
            flightState = (int) ToastUtil.getFloat(bb7, 0);

            byte[] bb8 = new byte[4];
            System.arraycopy(bytes2, 52, bb8, 0, bb8.length);
            ControlState.actionRunning = (int) ToastUtil.getFloat(bb8, 0);

            // Only the low byte of the state and of the flags reaches DeviceState and
            // ControlState; for example, rawFlags 0x1203 gives mode 3.
            DeviceState.getInstance().setState(flightState & 0xff);
            DeviceState.getInstance().setMode(rawFlags & 0xff);
            ControlState.currentMode = rawFlags & 0xff;
            // 第8~11位与第12~15位分别作为两个标志
            if ((rawFlags >> 8 & 0xf) == 0) {
                X9Command.forceUpdate = false;
            } else {
                X9Command.forceUpdate = true;
            }
            // For rawFlags 0x1203, bits 12 to 15 give 1 and set debugMode, and bits 8 to 11 give 2
            // and set forceUpdate; 0x0003 clears both.
            if ((rawFlags >> 12 & 0xf) == 0) {
                X9Command.debugMode = false;
            } else {
                X9Command.debugMode = true;
            }
        }
    }

}
