package com.briritor.gh2.sdkkernel.protocol;

import com.briritor.gh2.sdkkernel.message.ScenarioMessage;
import com.briritor.gh2.sdkkernel.protocol.command.AckCommand;
import com.briritor.gh2.sdkkernel.protocol.command.BaseCommand;
import com.briritor.gh2.sdkkernel.protocol.command.ConfigCommand;
import com.briritor.gh2.sdkkernel.protocol.command.LevelCommand;
import com.briritor.gh2.sdkkernel.protocol.command.ModeCommand;
import com.briritor.gh2.sdkkernel.protocol.command.PayloadCommand;
import com.briritor.gh2.sdkkernel.protocol.command.ToggleCommand;
import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.BaseMessage;
import com.briritor.kernel.protocol.packet.CommandPacket;

import java.util.Arrays;

/**
 * Builds every command the app sends to the gimbal; each builder fills this event and returns it.
 * Frames are CommandPackets of group 9 whose payload starts [9, msgId, ...]; the frame header
 * carries a fresh seq (1..0xFFFE), and the reply to a request comes back under the same msgId.
 * <pre>
 * 50 settings    BaseMessage header [9,50,rpt,ver,cmdId,type] + ScenarioMessage data of cmdId;
 *                type 1 = read, 2 = write; cmdId 7/8 joystick V/H speed (1 byte)
 * 51 time-lapse  header [9,51,0,0,slot,mode] + s16 yaw, pitch, roll, time + u8 flag; slot 1-20
 *                keyframe, 0 clear, 100+i delete, 0xFC progress poll, 0xFD start, 0xFE ack, 0xFF stop
 * 52 status      header [9,52,0,0,0,1] query; [9,52,0,0,1,2] + u16 report interval (ms)
 * 53 tracking    header [9,53,0,0,0,2] + s16 dx, dy + u8 status
 * 54 move        header [9,54,0,0,slot,speed] + s16 yaw, pitch, roll, time + u8 mode; slot 0xFE
 *                absolute move, 0xFF stop
 * 55 attitude    header [9,55,0,0,0,1] query
 * 0xC0 serial, 0xC1-0xCC upgrade: BaseCommand header [9,id,seq8] + its encoder's fields; the frame
 *                header's targetId, flag and cmdId carry the item's type, model and firmware type
 * </pre>
 */
public class CalibrationResetCommand extends BusEvent {
    public static final int GROUP = 9;
    private static final byte READ = 1;
    private static final byte WRITE = 2;
    private static int lastSeq;

    private final CommandPacket packet = new CommandPacket();

    private static synchronized int nextSeq() {
        lastSeq = lastSeq % 0xFFFE + 1;
        return lastSeq;
    }

    /** Seals the frame: ids, seq and the bytes to send. */
    private CalibrationResetCommand seal(int msgId, int seq) {
        packet.getHeader().setValue(seq);
        setGroupId((byte) GROUP);
        setCmdId(msgId);
        setCmdValue(seq);
        setRawData(packet.payload.toByteArray());
        setPacket(packet);
        setFrame(packet.getFrame());
        return this;
    }

    /** A command the gimbal answers on no request id: nothing to wait for. */
    private CalibrationResetCommand noReply() {
        setTimeout(0);
        return this;
    }

    private void header(int msgId, int cmdId, int type) {
        BaseMessage header = new BaseMessage();
        header.setGroupId(GROUP);
        header.setMessageId(msgId);
        header.setCmdId((byte) cmdId);
        header.setCommandType((byte) type);
        header.packHeader(packet);
    }

    private CalibrationResetCommand scenario(ScenarioMessage m, int cmdId, byte type) {
        m.setGroupId(GROUP);
        m.setMessageId(50);
        m.setCmdId((byte) cmdId);
        m.setCommandType(type);
        m.pack(packet);
        return seal(50, nextSeq());
    }

    /** Settings message cmdId with no data: type 1 reads it. */
    public CalibrationResetCommand create(byte cmdId, byte type) {
        return scenario(new ScenarioMessage(), cmdId, type);
    }

    public CalibrationResetCommand buildQuery() {
        return create((byte) 0, READ);
    }

    public CalibrationResetCommand stateRequest() {
        return buildQuery();
    }

    /** mode: scenario code 2, 3 or 4. */
    public CalibrationResetCommand buildMode(int mode) {
        ScenarioMessage m = new ScenarioMessage();
        m.setScenarios((byte) mode);
        return scenario(m, 1, WRITE);
    }

    public CalibrationResetCommand buildFollowMode(byte yawBit, byte pitchBit) {
        ScenarioMessage m = new ScenarioMessage();
        m.setFollowerBit0(yawBit);
        m.setFollowerBit1(pitchBit);
        return scenario(m, 2, WRITE);
    }

    /** index 3-6: yaw dead zone, yaw gain, pitch dead zone, pitch gain. */
    public CalibrationResetCommand buildParam(int index, int value) {
        ScenarioMessage m = new ScenarioMessage();
        m.setCourseX1((byte) value);
        m.setCourseX2((byte) value);
        m.setCabrageY1((byte) value);
        m.setCabrageY2((byte) value);
        return scenario(m, index, WRITE);
    }

    /** axis 0 horizontal, 1 vertical: the joystick turn speed of that axis. */
    public CalibrationResetCommand orientation(int axis, byte speed) {
        header(50, axis == 0 ? 8 : 7, WRITE);
        packet.payload.putByte(speed);
        return seal(50, nextSeq());
    }

    public CalibrationResetCommand queryCloudControl() {
        return create((byte) 9, READ);
    }

    public CalibrationResetCommand setCloudControl(byte x, byte y) {
        ScenarioMessage m = new ScenarioMessage();
        m.setRockerSettingBit0(x);
        m.setRockerSettingBit1(y);
        return scenario(m, 9, WRITE);
    }

    /** Resets the gimbal's settings; it answers cmdId 10. */
    public CalibrationResetCommand createResetPacket() {
        ScenarioMessage m = new ScenarioMessage();
        m.setData0((byte) 1);
        return scenario(m, 10, WRITE);
    }

    /** Follows a reset: the gimbal takes its defaults again. */
    public CalibrationResetCommand createInitPacket() {
        ScenarioMessage m = new ScenarioMessage();
        m.setData0((byte) 1);
        return scenario(m, 14, WRITE);
    }

    public CalibrationResetCommand resetCommand() {
        return createResetPacket();
    }

    public CalibrationResetCommand resetConfirmCommand() {
        return createInitPacket();
    }

    /** Reads the horizontal calibration angle (cmdId 12). */
    public CalibrationResetCommand startHorizontalCalibration() {
        return create((byte) 12, READ);
    }

    public CalibrationResetCommand setCalibrationAngle(float angle) {
        ScenarioMessage m = new ScenarioMessage();
        m.setCalibration(angle);
        return scenario(m, 12, WRITE);
    }

    /** Reads the gimbal calibration progress (cmdId 13); a write ends the calibration. */
    public CalibrationResetCommand buildCalibrationQuery() {
        return create((byte) 13, READ);
    }

    public CalibrationResetCommand quitCalibration() {
        return create((byte) 13, WRITE);
    }

    public CalibrationResetCommand queryMkeyCustom() {
        return create((byte) 15, READ);
    }

    public CalibrationResetCommand setMkeyCustom(int value) {
        ScenarioMessage m = new ScenarioMessage();
        m.setDataY((byte) value);
        return scenario(m, 15, WRITE);
    }

    public CalibrationResetCommand queryMkeyDblclick() {
        return create((byte) 16, READ);
    }

    public CalibrationResetCommand setMkeyDblclick(int value) {
        ScenarioMessage m = new ScenarioMessage();
        m.setDataX((byte) value);
        return scenario(m, 16, WRITE);
    }

    private CalibrationResetCommand motion(int msgId, int yaw, int pitch, int roll, int time, byte slot, byte mode, byte flag) {
        header(msgId, slot, mode);
        packet.payload.putShort((short) yaw);
        packet.payload.putShort((short) pitch);
        packet.payload.putShort((short) roll);
        packet.payload.putShort((short) time);
        packet.payload.putByte(flag);
        return seal(msgId, nextSeq());
    }

    /** A time-lapse step: keyframe slot 1-20, 0 clear, 100+i delete, 0xFD start (time s), 0xFE ack, 0xFF stop. */
    public CalibrationResetCommand build(int yaw, int pitch, int roll, int time, byte slot, byte mode, boolean flag) {
        return motion(51, yaw, pitch, roll, time, slot, mode, (byte) (flag ? 1 : 0));
    }

    public CalibrationResetCommand createGimbalControl(int yaw, int pitch, int roll, int time, byte slot, byte mode, boolean flag) {
        return build(yaw, pitch, roll, time, slot, mode, flag);
    }

    public CalibrationResetCommand statusPoll() {
        header(55, 0, READ);
        return seal(55, nextSeq());
    }

    public CalibrationResetCommand createStatusQuery() {
        return statusPoll();
    }

    public CalibrationResetCommand progressPoll() {
        return build(0, 0, 0, 0, (byte) 0xFC, (byte) 0, false);
    }

    /** Moves to an absolute attitude (raw units, 32768 = 180 degrees) at speed. */
    public CalibrationResetCommand createGimbalModeControl(int yaw, int pitch, int roll, int time, byte slot, byte speed, byte mode) {
        return motion(54, yaw, pitch, roll, time, slot, speed, mode).noReply();
    }

    public CalibrationResetCommand createStopPanorama() {
        return createGimbalModeControl(0, 0, 0, 0, (byte) 0xFF, (byte) 0, (byte) 0);
    }

    public CalibrationResetCommand trackTarget(int dx, int dy, byte status) {
        header(53, 0, WRITE);
        packet.payload.putShort((short) dx);
        packet.payload.putShort((short) dy);
        packet.payload.putByte(status);
        return seal(53, nextSeq()).noReply();
    }

    /** Fault and status report (52), answered outside the request path. */
    public CalibrationResetCommand queryDeviceState() {
        header(52, 0, READ);
        return seal(52, nextSeq()).noReply();
    }

    public CalibrationResetCommand statusRequest() {
        return queryDeviceState();
    }

    public CalibrationResetCommand setReportInterval(int ms) {
        header(52, 1, WRITE);
        packet.payload.putShort((short) ms);
        return seal(52, nextSeq()).noReply();
    }

    private CalibrationResetCommand upgrade(BaseCommand c, int msgId, int type, int model, int fwType) {
        int seq = nextSeq();
        c.setGroupId(GROUP);
        c.setMessageId(msgId);
        c.setSequence(seq & 0xFF);
        c.encode(packet);
        packet.getHeader().setTargetId(type);
        packet.getHeader().setFlag(model);
        packet.getHeader().setCmdId(fwType);
        return seal(msgId, seq);
    }

    /** Version block of the gimbal (193); the handle's follows unasked. */
    public CalibrationResetCommand queryFirmwareVersion() {
        return upgrade(new ConfigCommand(), 0xC1, 3, 0, 0);
    }

    public CalibrationResetCommand querySerialNumber() {
        return upgrade(new AckCommand(), 0xC0, 3, 0, 0).noReply();
    }

    public CalibrationResetCommand createC1(int type, int model, int fwType) {
        return upgrade(new ConfigCommand(), 0xC1, type, model, fwType);
    }

    public CalibrationResetCommand createC7(int type, int model, int fwType, int enabled, int level) {
        ToggleCommand c = new ToggleCommand();
        c.setEnabled((byte) enabled);
        c.setLevel((byte) level);
        return upgrade(c, 0xC7, type, model, fwType);
    }

    public CalibrationResetCommand createC9(int type, int model, int fwType, int offset, byte[] data, int length) {
        PayloadCommand c = new PayloadCommand();
        c.setCode(offset);
        c.setPayload(Arrays.copyOf(data, length));
        return upgrade(c, 0xC9, type, model, fwType);
    }

    public CalibrationResetCommand createCa(int type, int model, int fwType) {
        return upgrade(new AckCommand(), 0xCA, type, model, fwType);
    }

    public CalibrationResetCommand createCb(int type, int model, int fwType) {
        return upgrade(new ModeCommand(), 0xCB, type, model, fwType);
    }

    public CalibrationResetCommand createCc(int type, int model, int fwType, byte level) {
        LevelCommand c = new LevelCommand();
        c.setLevel(level);
        return upgrade(c, 0xCC, type, model, fwType);
    }
}
