package com.briritor.gh2.sdkkernel.message;

import com.briritor.kernel.protocol.packet.CommandPacket;

/**
 * Scenario message whose payload layout depends on the command id.
 */
public class ScenarioMessage extends com.briritor.kernel.protocol.BaseMessage {

    /**
     * The Data x.
     */
    private byte dataX;
    /**
     * The Data y.
     */
    private byte dataY;
    /**
     * The Calibration process.
     */
    private int calibrationProcess;
    /**
     * The Calibration.
     */
    private float calibration;
    /**
     * The Data 0.
     */
    private byte data0;
    /**
     * The Command data 3.
     */
    private int commandData3;
    /**
     * getCmdId, getRpt, getVersion and getCommandType are overridden to use these fields. pack and
     * unpack therefore switch on this class's own cmdId, not the base class's state.
     */
    private byte cmdId;
    private byte scenarios;
    private byte follower;
    private byte courseX1;
    private byte courseX2;
    private byte cabrageY1;
    private byte cabrageY2;
    private byte vRockerVertical;
    private byte vRockerHorizontal;
    private byte rockerSetting;
    private byte followerBit0;
    private byte followerBit1;
    private byte followerBit2;
    private byte rockerSettingBit0;
    private byte rockerSettingBit1;
    private byte rockerSettingBit2;
    private byte rpt;
    private byte version;
    private byte commanType;

    /**
     * Get data x byte.
     *
     * @return the byte
     */
    public byte getDataX() {
        return dataX;
    }

    /**
     * Set data x.
     *
     * @param dataX the data x
     */
    public void setDataX(byte dataX) {
        this.dataX = dataX;
    }

    /**
     * Get data y byte.
     *
     * @return the byte
     */
    public byte getDataY() {
        return dataY;
    }

    /**
     * Set data y.
     *
     * @param dataY the data y
     */
    public void setDataY(byte dataY) {
        this.dataY = dataY;
    }

    /**
     * Gets calibration process.
     *
     * @return the calibration process
     */
    public int getCalibrationProcess() {
        return calibrationProcess;
    }

    /**
     * Sets calibration process.
     *
     * @param calibrationProcess the calibration process
     */
    public void setCalibrationProcess(int calibrationProcess) {
        this.calibrationProcess = calibrationProcess;
    }

    /**
     * Gets calibration.
     *
     * @return the calibration
     */
    public float getCalibration() {
        return calibration;
    }

    /**
     * Sets calibration.
     *
     * @param calibration the calibration
     */
    public void setCalibration(float calibration) {
        this.calibration = calibration;
    }

    /**
     * Set data 0.
     *
     * @param data0 the data 0
     */
    public void setData0(byte data0) {
        this.data0 = data0;
    }

    @Override
    public byte getRpt() {
        return rpt;
    }

    @Override
    public void setRpt(byte rpt) {
        this.rpt = rpt;
    }

    @Override
    public byte getVersion() {
        return version;
    }

    @Override
    public void setVersion(byte version) {
        this.version = version;
    }

    @Override
    public byte getCommandType() {
        return commanType;
    }

    @Override
    public void setCommandType(byte commanType) {
        this.commanType = commanType;
    }

    @Override
    public void pack(CommandPacket packet) {
        packHeader(packet);
        // The payload layout depends on cmdId. Id 0 sends nine bytes, id 12 sends a four-byte
        // float, and most other ids send a single byte. An id without a case adds nothing after
        // the header.
        switch (cmdId) {
            case 0:
                // This nine-byte order matches unpack case 0 exactly, so changing one side means
                // changing the other.
                packet.payload.putByte(scenarios);
                packet.payload.putByte(follower);
                packet.payload.putByte(courseX1);
                packet.payload.putByte(courseX2);
                packet.payload.putByte(cabrageY1);
                packet.payload.putByte(cabrageY2);
                packet.payload.putByte(vRockerVertical);
                packet.payload.putByte(vRockerHorizontal);
                packet.payload.putByte(rockerSetting);
                break;
            case 1:
                packet.payload.putByte(scenarios);
                break;
            case 2:
                // This sends the byte rebuilt from the three follower bit fields, not the follower
                // field. Calling setFollower alone does not change what id 2 sends.
                packet.payload.putByte(getFollowerBits());
                break;
            case 3:
                packet.payload.putByte(courseX1);
                break;
            case 4:
                packet.payload.putByte(courseX2);
                break;
            case 5:
                packet.payload.putByte(cabrageY1);
                break;
            case 6:
                packet.payload.putByte(cabrageY2);
                break;
            case 9:
                // Like id 2, this sends the rebuilt bits, not the rockerSetting field itself.
                packet.payload.putByte(getRockerSettingBits());
                break;
            case 10:
                packet.payload.putByte(data0);
                break;
            case 12:
                packet.payload.putFloat(calibration);
                break;
            case 13:
                if (commanType != 1 && commanType == 2) {
                }
                break;
            case 14:
                packet.payload.putByte(data0);
                break;
            case 15:
                packet.payload.putByte(dataY);
                break;
            case 16:
                packet.payload.putByte(dataX);
                break;
        }
    }

    /**
     * Gets follower bits.
     *
     * @return the follower bits
     */
    public byte getFollowerBits() {
        // Each bit field must hold 0 or 1, because larger values spill into the neighbouring bits.
        // For example, bits 1, 0, 1 give 5, but a bit1 of 2 sets bit 2 instead.
        return (byte) ((followerBit0) | (followerBit1 << 1) | (followerBit2 << 2));
    }

    /**
     * Gets rocker setting bits.
     *
     * @return the rocker setting bits
     */
    public byte getRockerSettingBits() {
        // The same 0-or-1 rule applies here. For example, rocker bits 0, 1, 1 give 6.
        return (byte) ((rockerSettingBit0) | (rockerSettingBit1 << 1) | (rockerSettingBit2 << 2));
    }

    /**
     * Gets follower bit 0.
     *
     * @return the follower bit 0
     */
    public byte getFollowerBit0() {
        return followerBit0;
    }

    /**
     * Sets follower bit 0.
     *
     * @param followerBit0 the follower bit 0
     */
    public void setFollowerBit0(byte followerBit0) {
        this.followerBit0 = followerBit0;
    }

    /**
     * Gets follower bit 1.
     *
     * @return the follower bit 1
     */
    public byte getFollowerBit1() {
        return followerBit1;
    }

    /**
     * Sets follower bit 1.
     *
     * @param followerBit1 the follower bit 1
     */
    public void setFollowerBit1(byte followerBit1) {
        this.followerBit1 = followerBit1;
    }

    /**
     * Gets follower bit 2.
     *
     * @return the follower bit 2
     */
    public byte getFollowerBit2() {
        return followerBit2;
    }

    /**
     * Sets follower bit 2.
     *
     * @param followerBit2 the follower bit 2
     */
    public void setFollowerBit2(byte followerBit2) {
        this.followerBit2 = followerBit2;
    }

    /**
     * Gets rocker setting bit 0.
     *
     * @return the rocker setting bit 0
     */
    public byte getRockerSettingBit0() {
        return rockerSettingBit0;
    }

    /**
     * Sets rocker setting bit 0.
     *
     * @param rockerSettingBit0 the rocker setting bit 0
     */
    public void setRockerSettingBit0(byte rockerSettingBit0) {
        this.rockerSettingBit0 = rockerSettingBit0;
    }

    /**
     * Gets rocker setting bit 1.
     *
     * @return the rocker setting bit 1
     */
    public byte getRockerSettingBit1() {
        return rockerSettingBit1;
    }

    /**
     * Sets rocker setting bit 1.
     *
     * @param rockerSettingBit1 the rocker setting bit 1
     */
    public void setRockerSettingBit1(byte rockerSettingBit1) {
        this.rockerSettingBit1 = rockerSettingBit1;
    }

    /**
     * Gets rocker setting bit 2.
     *
     * @return the rocker setting bit 2
     */
    public byte getRockerSettingBit2() {
        return rockerSettingBit2;
    }

    /**
     * Sets rocker setting bit 2.
     *
     * @param rockerSettingBit2 the rocker setting bit 2
     */
    public void setRockerSettingBit2(byte rockerSettingBit2) {
        this.rockerSettingBit2 = rockerSettingBit2;
    }

    @Override
    public byte getCmdId() {
        return cmdId;
    }

    @Override
    public void setCmdId(byte cmdId) {
        this.cmdId = cmdId;
    }

    /**
     * Gets scenarios.
     *
     * @return the scenarios
     */
    public byte getScenarios() {
        return scenarios;
    }

    /**
     * Sets scenarios.
     *
     * @param scenarios the scenarios
     */
    public void setScenarios(byte scenarios) {
        this.scenarios = scenarios;
    }

    /**
     * Gets follower.
     *
     * @return the follower
     */
    public byte getFollower() {
        return follower;
    }

    /**
     * Sets follower.
     *
     * @param follower the follower
     */
    public void setFollower(byte follower) {
        this.follower = follower;
    }

    /**
     * Gets course x 1.
     *
     * @return the course x 1
     */
    public byte getCourseX1() {
        return courseX1;
    }

    /**
     * Sets course x 1.
     *
     * @param course_x_1 the course x 1
     */
    public void setCourseX1(byte course_x_1) {
        this.courseX1 = course_x_1;
    }

    /**
     * Gets course x 2.
     *
     * @return the course x 2
     */
    public byte getCourseX2() {
        return courseX2;
    }

    /**
     * Sets course x 2.
     *
     * @param course_x_2 the course x 2
     */
    public void setCourseX2(byte course_x_2) {
        this.courseX2 = course_x_2;
    }

    /**
     * Gets cabrage y 1.
     *
     * @return the cabrage y 1
     */
    public byte getCabrageY1() {
        return cabrageY1;
    }

    /**
     * Sets cabrage y 1.
     *
     * @param cabrage_y_1 the cabrage y 1
     */
    public void setCabrageY1(byte cabrage_y_1) {
        this.cabrageY1 = cabrage_y_1;
    }

    /**
     * Gets cabrage y 2.
     *
     * @return the cabrage y 2
     */
    public byte getCabrageY2() {
        return cabrageY2;
    }

    /**
     * Sets cabrage y 2.
     *
     * @param cabrageY2 the cabrage y 2
     */
    public void setCabrageY2(byte cabrageY2) {
        this.cabrageY2 = cabrageY2;
    }

    /**
     * Get v rocker vertical byte.
     *
     * @return the byte
     */
    public byte getVRockerVertical() {
        return vRockerVertical;
    }

    /**
     * Sets v rocker vertical.
     *
     * @param vRockerVertical the v rocker vertical
     */
    public void setVRockerVertical(byte vRockerVertical) {
        this.vRockerVertical = vRockerVertical;
    }

    /**
     * Get v rocker horizontal byte.
     *
     * @return the byte
     */
    public byte getVRockerHorizontal() {
        return vRockerHorizontal;
    }

    /**
     * Sets v rocker horizontal.
     *
     * @param vRockerHorizontal the v rocker horizontal
     */
    public void setVRockerHorizontal(byte vRockerHorizontal) {
        this.vRockerHorizontal = vRockerHorizontal;
    }

    /**
     * Gets rocker setting.
     *
     * @return the rocker setting
     */
    public byte getRockerSetting() {
        return rockerSetting;
    }

    /**
     * Sets rocker setting.
     *
     * @param rockerSetting the rocker setting
     */
    public void setRockerSetting(byte rockerSetting) {
        this.rockerSetting = rockerSetting;
    }

    @Override
    public void unpack(com.briritor.kernel.message.packet.PacketReader packet) {
        unpackHeader(packet);
        // The switch reads this class's cmdId, so it must hold the right id before the payload is
        // parsed. An id with no case leaves the payload unread.
        switch (cmdId) {
            case 0:
                setScenarios(packet.getByte());
                setFollower(packet.getByte());
                setCourseX1(packet.getByte());
                setCourseX2(packet.getByte());
                setCabrageY1(packet.getByte());
                setCabrageY2(packet.getByte());
                setVRockerVertical(packet.getByte());
                setVRockerHorizontal(packet.getByte());
                setRockerSetting(packet.getByte());

                // The derived bits are refreshed straight after the raw bytes. Without this, a
                // later pack for id 2 or 9 would send stale bits instead of what was received.
                updateFollowerBits();

                updateRockerSettingBits();

                break;
            case 1:
                setScenarios(packet.getByte());
                break;
            case 2:
                setFollower(packet.getByte());
                // Id 2 packs the rebuilt bits, so the split has to follow every setFollower here.
                updateFollowerBits();
                break;
            case 3:
                setCourseX1(packet.getByte());
                break;
            case 4:
                setCourseX2(packet.getByte());
                break;
            case 5:
                setCabrageY1(packet.getByte());
                break;
            case 6:
                setCabrageY2(packet.getByte());
                break;
            case 9:
                setRockerSetting(packet.getByte());
                updateRockerSettingBits();
                break;
            case 10:
                // data0 is used by pack for both id 10 and id 14.
                data0 = packet.getByte();
                break;
            case 12:
                setCalibration(packet.getFloat());
                break;
            case 13:

                //calibration process, then one skipped byte, then a short of which the low byte is kept
                setCalibrationProcess(packet.getByte() & 0xFF);

                packet.getByte();

                // Only the low eight bits survive the mask. For example, a short of 0x0134 gives
                // 52.
                commandData3 = packet.getShort() & 0xFF;

                break;

            case 15:
                setDataY(packet.getByte());
                break;
            case 16:
                setDataX(packet.getByte());
                break;
        }
    }

    /**
     * Update follower bits.
     */
    public void updateFollowerBits() {
        // Only bits 0-2 of follower are kept. For example, a follower of 0x0D gives bits 1, 0, 1,
        // so getFollowerBits returns 5, not 13.
        setFollowerBit0((byte) ((this.follower >> 0) & 1));
        setFollowerBit1((byte) ((this.follower >> 1) & 1));
        setFollowerBit2((byte) ((this.follower >> 2) & 1));
    }

    /**
     * Update rocker setting bits.
     */
    public void updateRockerSettingBits() {
        // Only bits 0-2 of rockerSetting are kept. For example, 0xFF gives three 1 bits, and
        // getRockerSettingBits returns 7.
        setRockerSettingBit0((byte) ((this.rockerSetting >> 0) & 1));
        setRockerSettingBit1((byte) ((this.rockerSetting >> 1) & 1));
        setRockerSettingBit2((byte) ((this.rockerSetting >> 2) & 1));
    }

    /**
     * Gets command data 3.
     *
     * @return the command data 3
     */
    public int getCommandData3() {
        return commandData3;
    }

    @Override
    public String toString() {
        // The fields are printed as signed bytes, so any value above 127 shows as negative. For
        // example, 0xC8 prints as -56.
        return "GhScenceMessage{" +
                "cmdId=" + cmdId +
                ", scenarios=" + scenarios +
                ", follower=" + follower +
                ", course_x_1=" + courseX1 +
                ", course_x_2=" + courseX2 +
                ", cabrage_y_1=" + cabrageY1 +
                ", cabrage_y_2=" + cabrageY2 +
                ", vRockerVertical=" + vRockerVertical +
                ", vRockerHorizontal=" + vRockerHorizontal +
                ", rockerSetting=" + rockerSetting +
                ", followerBit0=" + followerBit0 +
                ", followerBit1=" + followerBit1 +
                ", followerBit2=" + followerBit2 +
                ", rockerSettingBit0=" + rockerSettingBit0 +
                ", rockerSettingBit1=" + rockerSettingBit1 +
                ", rockerSettingBit2=" + rockerSettingBit2 +
                ", rpt=" + rpt +
                ", version=" + version +
                ", commanType=" + commanType +
                ", data0=" + data0 +
                ", calibration=" + calibration +
                ", calibrationProcess=" + calibrationProcess +
                ", commandData3=" + commandData3 +
                '}';
    }
}
