/*
 * Parses a drone status reply into battery, calibration, temperature, boot time, SD card and load
 * fields, read at fixed offsets after the base unpack. readFrom is overridden with an empty body,
 * so only unpack fills fields. Besides toString, only the battery capacity and a load summary are
 * exposed.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;
import com.briritor.kernel.message.packet.PacketReader;

import java.io.Serializable;
import java.util.Arrays;

public class UavStatus extends ReceivedPacket implements Serializable {

    private byte cfgVal;
    private byte battTemp;
    private byte battCapacity;
    private byte magCalibStage;
    private byte flightMode;
    /**
     * These arrays are allocated once and overwritten in place by each unpack.
     */
    private byte[] sysTemp = new byte[17];
    private byte[] timeBoot = new byte[8];
    private byte sdcardSpeed;
    private byte[] sdcardRemainSpace = new byte[2];
    private byte[] rev = new byte[20];
    private byte usr;
    private byte sys;
    private byte nic;
    private byte idle;
    private byte[] encryptData;

    public byte getBatteryCapacity() {
        return battCapacity;
    }

    @Override
    public void readFrom(PacketReader reader) {

    }

    @Override
    public void unpack() throws Exception {
        super.unpack();
        byte[] lbytes = getPacketData();
        if (lbytes != null) {
            // The layout is battTemp 3, capacity 4, calibration stage 5, temperatures 6–22, boot
            // time 23–30, SD speed 31, remaining space 32–33 and 20 bytes at 34–53, so the packet
            // needs at least 54 bytes.
            battTemp = lbytes[3];
            battCapacity = lbytes[4];
            magCalibStage = lbytes[5];
            System.arraycopy(lbytes,6,sysTemp,0,sysTemp.length);
            int index = 6+sysTemp.length;
            System.arraycopy(lbytes,index,timeBoot,0,timeBoot.length);
            index += timeBoot.length;

            sdcardSpeed = lbytes[index];
            index++;
            System.arraycopy(lbytes,index,sdcardRemainSpace,0,sdcardRemainSpace.length);
            index += sdcardRemainSpace.length;
            System.arraycopy(lbytes,index,rev,0,rev.length);
            // The load values are rev bytes 1 to 4, which are packet offsets 35 to 38; rev[0] goes
            // to no field.
            usr = rev[1];
            sys = rev[2];
            nic = rev[3];
            idle = rev[4];




        }
    }

    @Override
    public String toString() {
        return "UAVStatusMsg{" +
                "cfg_val=" + cfgVal +
                ", batt_temp=" + battTemp +
                ", batt_capacity=" + battCapacity +
                ", mag_calib_stage=" + magCalibStage +
                ", flight_mode=" + flightMode +
                ", sys_temp=" + Arrays.toString(sysTemp) +
                ", time_boot=" + Arrays.toString(timeBoot) +
                ", sdcard_speed=" + sdcardSpeed +
                ", sdcard_ramain_space=" + Arrays.toString(sdcardRemainSpace) +
                ", rev=" + Arrays.toString(rev) +
                ", usr=" + usr +
                ", sys=" + sys +
                ", nic=" + nic +
                ", idle=" + idle +
                ", encryptData=" + Arrays.toString(encryptData) +
                '}';
    }

    public String getLoadDescription(){
        return "usr负荷:" +usr+"\n"+
                "sys负荷:" +sys+"\n"+
                "nic值"  +nic+"\n"+
                "idle负荷:" +idle;

    }

}
