/*
 * Builds outgoing X9Command frames for the device protocol. Each builder lays out a small
 * plaintext array that starts with a group byte, a command byte and a zero, encrypts it with the
 * cipher captured at construction, and stores the ciphertext as payload together with the packet,
 * its frame and, in most builders, the plaintext as raw data. Only buildDataFrame skips
 * encryption; every other builder returns null when aesEncrypt returns null, so callers must check
 * for it. Most builders pair the header flag with the group byte: groupTwoCmd1 with groupOneCmd1,
 * groupTwoCmd2 with groupOneCmd4, and groupTwoCmd3 with groupOneCmd2. A factory draws its sequence
 * once, so all its commands share it, while flagLow, flagHigh and the X9Command status flags are
 * static state seen by every instance.
 */
package com.briritor.x9.sdkkernel.command;

import android.text.TextUtils;

import com.briritor.kernel.callback.PersonalListener;
import com.briritor.kernel.protocol.packet.CommandPacket;
import com.briritor.kernel.protocol.packet.PacketHexFormatter;
import com.briritor.kernel.utils.ByteArrayFiller;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.kernel.utils.ToastUtil;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.config.DeviceInfo;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;

import java.nio.ByteBuffer;

public class CommandFactory {
    /**
     * Shared by all instances; each construction takes its current value and increments it, and it
     * wraps to 0 on reaching 20480, so sequences run from 0 to 20479.
     */
    private static int sequenceCounter = 0;
    /**
     * Fixed for the life of the factory; every X9Command built here is created with this same
     * value, so a different sequence needs a new factory.
     */
    private int sequence = 0;

    /**
     * Captured from KernelState.encrypt in init, so a later reassignment of KernelState.encrypt
     * does not reach an existing factory.
     */
    private RsaEncrypt cipher;
    /**
     * Copied from KernelState.deviceId at construction and passed as the source of every command
     * built here.
     */
    private byte sourceId;
    /**
     * Null when the no-argument constructor is used; only some builders attach it to their
     * commands as listener.
     */
    private PersonalListener callback;
    /**
     * Public and static, so setLimitOne or a direct write changes it for every factory;
     * createChannelCmd reads it on each call into the low byte of word 6.
     */
    public static short flagLow = 3;
    /**
     * Read by createChannelCmd on each call and written unchanged as word 7.
     */
    public static short flagHigh = 2;

    public CommandFactory() {
        init();
    }

    public CommandFactory(PersonalListener callback) {
        this.callback = callback;
        init();
    }

    private void init() {
        // Post-increment hands out the old counter value, so the first factory gets 0; a factory
        // taking 20479 leaves the counter at 20480, which the check below turns into 0 for the
        // next one.
        sequence = sequenceCounter++;
        // 序号达到上限后归零
        if (sequenceCounter == 1024 * 20) {
            sequenceCounter = 0;
        }
        sourceId = KernelState.deviceId;
        cipher = KernelState.encrypt;
    }

    /**
     * Builds the only unencrypted frame: a 135-byte payload of three command bytes, a 128-byte
     * data block, isLastPacket, length and a one- or two-byte tail. isLastPacket 3 gives header
     * flag 0 and any other value gives flag 1; only isLastPacket 1 adds the two bytes of 1028.
     */
    public X9Command buildDataFrame(byte[] bytes, byte length, byte isLastPacket) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setType((byte) 0);
        if (isLastPacket == 3) {
            packet.getHeader().setFlag(0);
        } else {
            packet.getHeader().setFlag(1);
        }

        // 135 = 3 command bytes + 128 data + isLastPacket + length + at most 2 tail bytes; with a
        // one-byte tail the last byte stays zero, and the whole backing array becomes the payload.
        ByteBuffer byteBuffer = ByteBuffer.allocate(35 + 100);
        command.setGroupId(X9Command.groupOneCmd1);
        command.setCmdId((byte) 0x0B);
        command.setReserved((byte) 0x00);
        byteBuffer.put(X9Command.groupOneCmd1);
        byteBuffer.put((byte) 0x0B);
        byteBuffer.put((byte) 0);

        // 不足128字节时补零
        byte[] temp = new byte[128];
        // Shorter input is copied into the zeroed 128-byte block, so 100 bytes leaves 28 trailing
        // zeros; input of 128 bytes or more is written whole, so it must fit the room left in the
        // buffer or put throws BufferOverflowException.
        if (bytes.length < 128) {
            System.arraycopy(bytes, 0, temp, 0, bytes.length);
        } else {
            temp = bytes;
        }
        byteBuffer.put(temp);
        byteBuffer.put(isLastPacket);
        byteBuffer.put(length);

        if (isLastPacket == 1) {
            // The two bytes from shortToBytes are written in reverse index order, [1] then [0],
            // the same order the position builders use for their shorts.
            byte[] id = ToastUtil.shortToBytes((short) 1028);
            byteBuffer.put(id[1]);
            byteBuffer.put(id[0]);
        } else {
            byteBuffer.put((byte) 0);
        }

        // Payload, packet, frame and listener are set as in the encrypted builders, but no timeout
        // or urgency is set.
        command.setPayload(byteBuffer.array());
        command.setPacket(packet);
        command.setFrame(packet.getFrame());
        command.setListener(callback);
        return command;
    }

    public X9Command createHeartbeat() {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setType((byte) 1);
        // Only the group, command 8 and a zero are set in this 55-byte block; the heartbeat sets
        // no header flag, raw data or listener.
        byte[] data = new byte[55];
        data[0] = X9Command.groupOneCmd1;
        data[1] = 8;
        data[2] = 0;
        //----加密----//
        byte[] dataAES = cipher.aesEncrypt(data);
        // A null ciphertext ends the build and the partly filled command is dropped; every
        // encrypted builder below follows the same rule.
        if (dataAES == null) {
            return null;
        }
        command.setCmdId(8);
        command.setGroupId(data[0]);
        command.setPayload(dataAES);
        command.setPacket(packet);
        command.setUrgent(true);
        command.setFrame(packet.getFrame());
        return command;
    }

    /**
     * The caller's status byte is both data[1] and the command id; data[3] holds -15, which is
     * 0xF1 as an unsigned byte.
     */
    public X9Command buildStatusFrame(byte status) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setType((byte) 1);
        packet.getHeader().setFlag(0);

        byte[] data = new byte[5];
        data[0] = X9Command.groupOneCmd1;
        data[1] = status;
        data[2] = 0;
        data[3] = -15;
        data[4] = 0;
        //----加密----//
        byte[] dataAES = cipher.aesEncrypt(data);
        if (dataAES == null) {
            return null;
        }
        command.setCmdId(status);
        command.setGroupId(data[0]);
        command.setPayload(dataAES);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());
        command.setListener(callback);
        return command;
    }

    /**
     * Sends command 8 in group groupOneCmd4 with mode as byte 3; raw data holds the four plaintext
     * bytes next to the ciphertext payload.
     */
    public X9Command createCommandByType(byte mode) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd2);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[4];
        data[0] = X9Command.groupOneCmd4;
        data[1] = 8;
        data[2] = 0;
        data[3] = mode;

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setPayload(param);
        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        return command;
    }

    /**
     * Same layout as createCommandByType with command 9 and type in byte 3; it also sets index 0.
     */
    public X9Command createGroupFourCmd(byte type) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd2);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[4];
        data[0] = X9Command.groupOneCmd4;
        data[1] = 9;
        data[2] = 0;
        data[3] = type;

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        command.setIndex(0);
        return command;
    }

    /**
     * Packs eight shorts (p1 to p4, flag, a zero, a status word and flagHigh) after the bytes
     * groupOneCmd4, 1, 0, giving a 19-byte plaintext.
     */
    public X9Command createChannelCmd(short p1, short p2, short p3, short p4,
                                         short flag) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd2);
        packet.getHeader().setType((byte) 1);
        // Called after setFlag(groupTwoCmd2), so the value passed last is 0.
        packet.getHeader().setFlag(0);

        short[] mPosition = new short[8];
        mPosition[0] = p1;
        mPosition[1] = p2;
        mPosition[2] = p3;
        mPosition[3] = p4;
        mPosition[4] = flag;
        mPosition[5] = 0;
        // Bit 0 of the status byte mirrors firmwareChecked and bit 1 mirrors handshakeAck; the ack
        // flag is cleared once read, so its bit goes into only the next createChannelCmd call from
        // any factory, even if encryption then fails.
        int checked = X9Command.firmwareChecked ? 1 : 0;
        if (X9Command.handshakeAck) {
            checked = checked | 0x02;
            X9Command.handshakeAck = false;
        }
        // 高8位为状态标志，低8位为 flagLow
        mPosition[6] = (short) ((checked << 8) | flagLow);
        // Example: firmwareChecked true, handshakeAck true and flagLow 3 give (3 << 8) | 3 =
        // 0x0303; flagLow is expected in 0..255, since larger or negative values spill into the
        // status byte.
        mPosition[7] = flagHigh;
        // 3 + 8 * 2 = 19 bytes, filled exactly, so no zero padding remains.
        ByteBuffer bc = ByteBuffer.allocate(3 + 8 * 2);
        bc.put(X9Command.groupOneCmd4);
        bc.put((byte) 1);
        bc.put((byte) 0);
        for (int i = 0; i < mPosition.length; i++) {
            // Each short is written as shortToByteArray's bytes [0] then [1], unlike the position
            // builders, which write shortToBytes output in reverse index order.
            byte[] datao = ToastUtil.shortToByteArray(mPosition[i]);
            bc.put(datao[0]);
            bc.put(datao[1]);
        }
        byte[] param = cipher.aesEncrypt(bc.array());

        if (param == null) {
            return null;
        }
        // Absolute get(0) and get(1) read the group and command back from the buffer without
        // moving its position.
        command.setGroupId(bc.get(0));
        command.setCmdId(bc.get(1));
        command.setPayload(param);
        command.setPacket(packet);
        // Only this builder and createHeartbeat mark their frames urgent.
        command.setUrgent(true);
        command.setFrame(packet.getFrame());
        // Records the build time; no other builder here sets a timestamp.
        command.setTimestamp(System.currentTimeMillis());
        command.setIndex(0);
        return command;
    }

    public X9Command requestB() {
        // Thin wrappers that pass a group-four constant to request as the command byte.
        return request(X9Command.groupFourCmdB);
    }

    public X9Command requestD() {
        return request(X9Command.groupFourCmdD);
    }

    public X9Command requestE() {
        return request(X9Command.groupFourCmdE);
    }

    public X9Command buildInfoFrame() {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd3);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[10];
        // Layout: groupOneCmd2, command groupFourCmdG, groupFourCmdO in byte 2 and groupFourCmdM
        // in byte 4, with every other byte zero.
        data[0] = X9Command.groupOneCmd2;
        data[1] = X9Command.groupFourCmdG;
        data[2] = X9Command.groupFourCmdO;
        data[3] = 0;
        data[4] = X9Command.groupFourCmdM;
        data[5] = 0;
        data[6] = 0;
        data[7] = 0;
        data[8] = 0;
        data[9] = 0;

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        return command;
    }

    /**
     * Overload chosen when direction is passed as a byte; it builds a 12-byte groupFourCmdH frame,
     * while a short direction selects the 13-byte groupFourCmdF variant below.
     */
    public X9Command buildPositionExFrame(short longitude, short latitude, byte isEffective, byte height, byte direction) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd3);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[12];
        data[0] = X9Command.groupOneCmd2;
        data[1] = X9Command.groupFourCmdH;
        data[2] = X9Command.groupFourCmdO;
        data[3] = (byte) 0x00;

        // Longitude and latitude each take two bytes, written as shortToBytes index 1 then index
        // 0; bytes 10 and 11 stay zero.
        byte[] bLongitude = ToastUtil.shortToBytes(longitude);
        data[4] = bLongitude[1];
        data[5] = bLongitude[0];

        byte[] bLatitude = ToastUtil.shortToBytes(latitude);
        data[6] = bLatitude[1];
        data[7] = bLatitude[0];

        data[8] = isEffective;
        data[9] = height;
        data[10] = 0;

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        // Sets a 5000 timeout and attaches the listener, as buildBytesFrame does.
        command.setTimeout(5000);
        command.setListener(callback);
        return command;
    }

    /**
     * Same header and coordinates as the byte overload, plus direction in bytes 10 and 11 in the
     * same reversed order; byte 12 stays zero.
     */
    public X9Command buildPositionExFrame(short longitude, short latitude, byte isEffective, byte height, short direction) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd3);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[13];
        data[0] = X9Command.groupOneCmd2;
        data[1] = X9Command.groupFourCmdF;
        data[2] = X9Command.groupFourCmdO;
        data[3] = (byte) 0x00;

        byte[] bLongitude = ToastUtil.shortToBytes(longitude);
        data[4] = bLongitude[1];
        data[5] = bLongitude[0];

        byte[] bLatitude = ToastUtil.shortToBytes(latitude);
        data[6] = bLatitude[1];
        data[7] = bLatitude[0];

        data[8] = isEffective;
        data[9] = height;

        byte[] dDirection = ToastUtil.shortToBytes(direction);
        data[10] = dDirection[1];
        data[11] = dDirection[0];

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        command.setTimeout(5000);
        command.setListener(callback);
        return command;
    }

    /**
     * Five caller bytes fill positions 4 to 8 behind the groupFourCmdI header; byte 9 stays zero.
     */
    public X9Command buildBytesFrame(byte groupCmd, byte paramCmd, byte flag, byte p1, byte p2) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd3);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[10];
        data[0] = X9Command.groupOneCmd2;
        data[1] = X9Command.groupFourCmdI;
        data[2] = X9Command.groupFourCmdO;
        data[3] = (byte) 0x00;
        data[4] = groupCmd;
        data[5] = paramCmd;
        data[6] = flag;
        data[7] = p1;
        data[8] = p2;

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        command.setListener(callback);
        command.setTimeout(5000);
        return command;
    }

    public X9Command buildLargeFrame() {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd3);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[3];
        data[0] = X9Command.groupOneCmd2;
        data[1] = X9Command.groupFourCmdJ;
        data[2] = X9Command.groupFourCmdO;
        // Only the three header bytes are put into this 75-byte buffer, so 72 zero bytes follow
        // them in both the encrypted payload and the raw data.
        ByteBuffer byteBuffer = ByteBuffer.allocate(75);
        byteBuffer.put(data);

        byte[] param = cipher.aesEncrypt(byteBuffer.array());

        if (param == null) {
            return null;
        }

        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        // array() returns the buffer's backing array, the same array that was passed to
        // aesEncrypt.
        command.setRawData(byteBuffer.array());
        return command;
    }

    /**
     * Shared by requestB, requestD and requestE; value becomes the command byte, bytes 2 and 3
     * stay zero, and each of them gets the 5000 timeout.
     */
    public X9Command request(byte value) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd3);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[4];
        data[0] = X9Command.groupOneCmd2;
        data[1] = value;
        data[2] = 0;
        data[3] = 0;

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);

        command.setTimeout(5000);
        return command;
    }

    /**
     * Command 17 in group groupOneCmd4 with value as byte 3.
     */
    public X9Command createControlCmd(byte value) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd2);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[4];
        data[0] = X9Command.groupOneCmd4;
        data[1] = 17;
        data[2] = 0;
        data[3] = value;

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        return command;
    }

    public X9Command buildDeviceInfoFrame() {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd2);
        packet.getHeader().setType((byte) 1);

        // Only the group, command 19 and a zero are set in 84 bytes; createRequestById also uses
        // command 19, but under groupOneCmd1.
        byte[] data = new byte[84];
        data[0] = X9Command.groupOneCmd4;
        data[1] = 19;
        data[2] = 0;

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        return command;
    }

    // 获取系统版本
    public X9Command buildSysVersionFrame() {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd1);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[84];
        data[0] = X9Command.groupOneCmd1;
        data[1] = 18;
        data[2] = 0;

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }
        // Logged only after encryption succeeds, so a null return leaves no log entry.
        LogUtils.log("jdoe", "getSysVerison");
        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        return command;
    }

    /**
     * Same 84-byte groupOneCmd4, command 16 layout as buildIndexFrame; this one attaches the
     * listener and leaves the index unset.
     */
    public X9Command buildCallbackFrame() {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd2);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[84];
        data[0] = X9Command.groupOneCmd4;
        data[1] = 16;
        data[2] = 0;

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        command.setListener(callback);
        return command;
    }

    /**
     * Differs from buildCallbackFrame only by storing id as the command index and attaching no
     * listener; id does not enter the plaintext.
     */
    public X9Command buildIndexFrame(int id) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd2);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[84];
        data[0] = X9Command.groupOneCmd4;
        data[1] = 16;
        data[2] = 0;

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }
        command.setIndex(id);

        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        return command;
    }

    public X9Command createStatusQuery() {
        final X9Command command = new X9Command(sourceId, sequence);
        command.setListener(callback);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd1);
        packet.getHeader().setType((byte) 1);

        // Byte 3 is fixed at 1; the listener was attached before the payload was built.
        byte[] data = new byte[4];
        data[0] = X9Command.groupOneCmd1;
        data[1] = 21;
        data[2] = 0;
        data[3] = 1;

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        return command;
    }

    /**
     * Passed to createWifiCmd, where it picks the action code in byte 3 and decides whether ssid
     * and psw are packed.
     */
    public enum SettingAction {
        modify, getInfo, SETFREQUENCY, MODIFY2_4
    }

    public X9Command createWifiCmd(SettingAction mAction, String ssid, String psw) {
        final X9Command command = new X9Command(sourceId, sequence);
        command.setListener(callback);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd1);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[4];
        data[0] = X9Command.groupOneCmd1;
        data[1] = ((byte) 0x07);
        data[2] = 0;
        // Action codes are modify 2, MODIFY2_4 1, getInfo 0 and SETFREQUENCY 3. Both modify
        // actions store the packet sequence in DeviceInfo.modifyRequestSeq, getInfo stores it in
        // infoRequestSeq, and SETFREQUENCY stores none. A null action leaves 0 and takes the
        // zero-filled branch without recording a sequence.
        if (mAction == SettingAction.modify) {
            data[3] = ((byte) 0x02);
            DeviceInfo.modifyRequestSeq = packet.getSequence();
        } else if (mAction == SettingAction.getInfo) {
            data[3] = ((byte) 0x00);
            DeviceInfo.infoRequestSeq = packet.getSequence();
        } else if (mAction == SettingAction.SETFREQUENCY) {
            data[3] = ((byte) 0x03);
        } else if (mAction == SettingAction.MODIFY2_4) {
            data[3] = 0x01;
            DeviceInfo.modifyRequestSeq = packet.getSequence();
        }
        ByteBuffer sb = null;
        // getInfo, SETFREQUENCY and null all send 60 zero bytes after the four-byte header, so
        // ssid and psw are never read there and may be null.
        if ((mAction != SettingAction.modify) && (mAction != SettingAction.MODIFY2_4)) {
            sb = ByteBuffer.allocate(64);
            sb.put(data);
            byte[] mCipher = new byte[40];
            sb.put(mCipher);
            byte[] mkey = new byte[20];
            sb.put(mkey);
        } else {
            // ssid fills a 40-byte field and psw a 20-byte field, zero-padded, in the platform
            // default charset; a 10-byte ssid leaves 30 zeros, a longer encoding than its field
            // makes put throw BufferOverflowException, and a null string throws
            // NullPointerException. 4 + 40 + 20 fills the 64-byte sb exactly.
            ByteBuffer bCipher = ByteBuffer.allocate(40);
            bCipher.put(ssid.getBytes());
            ByteBuffer mKey = ByteBuffer.allocate(20);
            byte[] temp = psw.getBytes();
            mKey.put(temp);
            sb = ByteBuffer.allocate(64);
            sb.put(data);
            sb.put(bCipher.array());
            sb.put(mKey.array());
        }

        // The request sequence was already stored in DeviceInfo above, so it stays recorded even
        // when encryption then returns null.
        byte[] param = cipher.aesEncrypt(sb.array());
        if (param == null) {
            return null;
        }
        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());
        command.setRawData(sb.array());
        return command;
    }

    /**
     * Static setter; the new value applies to createChannelCmd in every factory from its next
     * call.
     */
    public static void setLimitOne(short flagLows) {
        CommandFactory.flagLow = flagLows;
    }

    /**
     * Same for flagHigh, which becomes channel word 7.
     */
    public static void setLimitTwo(short flagHighs) {
        CommandFactory.flagHigh = flagHighs;
    }

    /**
     * Lays out 51 bytes: index truncated to its low byte at 3, the intToBytes output of mCusCode
     * from offset 4, and the name's default-charset bytes from offset 8. A name longer than 43
     * bytes makes arraycopy throw IndexOutOfBoundsException, and a null or empty name leaves
     * zeros.
     */
    public X9Command buildNameFrame(int index, int mCusCode, String name) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd1);
        packet.getHeader().setType((byte) 1);
        byte[] data = new byte[51];
        data[0] = X9Command.groupOneCmd1;
        data[1] = 9;
        data[2] = 0;
        data[3] = (byte) index;
        byte[] cus = ToastUtil.intToBytes(mCusCode);
        System.arraycopy(cus, 0, data, 4, cus.length);
        if (!TextUtils.isEmpty(name)) {
            byte[] value = name.getBytes();
            System.arraycopy(value, 0, data, 8, value.length);
        }
        // Logs the plaintext as hex before it is encrypted.
        LogUtils.log("jdoe send==>", PacketHexFormatter.toHexString(data));
        byte[] param = cipher.aesEncrypt(data);
        if (param == null) {
            return null;
        }
        command.setGroupId(data[0]);
        command.setCmdId(data[1]);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());
        command.setRawData(data);
        return command;
    }

    public X9Command buildKeyFrame() {
        // The 44 bytes from ByteArrayFiller follow the group byte, command 6 and a zero, giving 47
        // plaintext bytes; the group and command ids are set from constants rather than read back
        // from data.
        byte[] keyBuffer = new byte[44];
        new ByteArrayFiller().fill(keyBuffer);
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd1);
        packet.getHeader().setType((byte) 1);

        byte[] data = new byte[keyBuffer.length + 3];
        data[0] = X9Command.groupOneCmd1;
        data[1] = 6;
        data[2] = 0;
        System.arraycopy(keyBuffer, 0, data, 3, keyBuffer.length);

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setGroupId(X9Command.groupOneCmd1);
        command.setCmdId(6);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());
        command.setRawData(data);
        command.setListener(callback);
        return command;
    }

    /**
     * Variable length: the string's default-charset bytes plus three header bytes, so "abc" gives
     * 6 bytes; a null string throws NullPointerException at getBytes.
     */
    public X9Command buildStringFrame(String s) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd3);
        packet.getHeader().setType((byte) 1);
        byte[] requestCode = s.getBytes();

        byte[] data = new byte[requestCode.length + 3];
        data[0] = X9Command.groupOneCmd2;
        data[1] = X9Command.groupFourCmdK;
        data[2] = 0;

        System.arraycopy(requestCode, 0, data, 3, requestCode.length);

        byte[] param = cipher.aesEncrypt(data);

        if (param == null) {
            return null;
        }

        command.setGroupId(X9Command.groupOneCmd2);
        command.setCmdId(X9Command.groupFourCmdK);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(data);
        command.setListener(callback);
        return command;
    }

    /**
     * Command 12 under groupOneCmd4 with the low byte of type; buildTimedFrame also uses command
     * 12, but under groupOneCmd1 with header flag groupTwoCmd1.
     */
    public X9Command buildTypeFrame(int type) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd2);
        packet.getHeader().setType((byte) 1);
        byte[] paramCmd = new byte[4];
        paramCmd[0] = X9Command.groupOneCmd4;
        paramCmd[1] = 12;
        paramCmd[2] = 0;
        paramCmd[3] = (byte) type;

        byte[] param = cipher.aesEncrypt(paramCmd);

        if (param == null) {
            return null;
        }

        command.setGroupId(X9Command.groupOneCmd4);
        command.setCmdId(12);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(paramCmd);
        command.setListener(callback);
        return command;
    }

    public X9Command buildTimedFrame() {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd1);
        packet.getHeader().setType((byte) 1);
        byte[] paramCmd = new byte[4];
        paramCmd[0] = X9Command.groupOneCmd1;
        paramCmd[1] = 12;
        paramCmd[2] = 0;
        paramCmd[3] = 1;

        byte[] param = cipher.aesEncrypt(paramCmd);

        if (param == null) {
            return null;
        }
        // Byte 3 is fixed at 1, and 1000 is the shortest timeout any builder here sets.
        command.setTimeout(1000);
        command.setGroupId(X9Command.groupOneCmd1);
        command.setCmdId(12);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(paramCmd);
        command.setListener(callback);
        return command;
    }

    public X9Command createSettingCmd(int value) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd2);
        packet.getHeader().setType((byte) 1);
        byte[] paramCmd = new byte[8];
        paramCmd[0] = X9Command.groupOneCmd4;
        paramCmd[1] = 20;
        paramCmd[2] = 0;
        paramCmd[3] = 0;
        // The low 16 bits of value go little-endian into bytes 4 and 5, so 0x1234 gives 0x34 then
        // 0x12; higher bits are dropped, and bytes 3, 6 and 7 stay zero.
        paramCmd[4] = (byte) (value & 0XFF);
        paramCmd[5] = (byte) ((value >> 8) & 0XFF);
        paramCmd[6] = 0;
        paramCmd[7] = 0;
        byte[] param = cipher.aesEncrypt(paramCmd);

        if (param == null) {
            return null;
        }

        command.setGroupId(X9Command.groupOneCmd4);
        command.setCmdId(20);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(paramCmd);
        command.setListener(callback);
        return command;
    }

    public X9Command createRequestById(int typeFrame, int index) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd1);
        packet.getHeader().setType((byte) 1);
        byte[] paramCmd = new byte[6];
        paramCmd[0] = X9Command.groupOneCmd1;
        paramCmd[1] = 19;
        paramCmd[2] = 0;
        // The low byte of typeFrame goes in byte 3 and index goes little-endian into bytes 4 and
        // 5, so index 300 (0x012C) gives 0x2C then 0x01.
        paramCmd[3] = (byte) typeFrame;
        paramCmd[4] = (byte) (index & 0XFF);
        paramCmd[5] = (byte) ((index >> 8) & 0XFF);
        byte[] param = cipher.aesEncrypt(paramCmd);

        if (param == null) {
            return null;
        }

        command.setGroupId(X9Command.groupOneCmd1);
        command.setCmdId(19);
        command.setPayload(param);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(paramCmd);
        command.setListener(callback);
        return command;
    }

    public X9Command createValueCmd(byte cmdGroup, float value) {
        final X9Command command = new X9Command(sourceId, sequence);
        CommandPacket packet = command.packet;
        packet.getHeader().setFlag(X9Command.groupTwoCmd2);
        packet.getHeader().setType((byte) 1);
        byte[] paramCmd = new byte[9];
        paramCmd[0] = X9Command.groupOneCmd4;
        paramCmd[1] = 22;
        paramCmd[2] = 0;
        // 最高位置1后按小端写入两个字节
        paramCmd[3] = (byte) ((cmdGroup | 0x8000) & 0XFF);
        paramCmd[4] = (byte) (((cmdGroup | 0x8000) >> 8) & 0XFF);
        // The float's IEEE 754 bits go little-endian into bytes 5 to 8, so 1.0f, 0x3F800000, gives
        // 0x00, 0x00, 0x80, 0x3F.
        int accum = Float.floatToIntBits(value);
        paramCmd[5] = (byte) (accum >> 0);
        paramCmd[6] = (byte) (accum >> 8);
        paramCmd[7] = (byte) (accum >> 16);
        paramCmd[8] = (byte) (accum >> 24);

        byte[] param = cipher.aesEncrypt(paramCmd);

        if (param == null) {
            return null;
        }
        // No listener is attached to this command, unlike createSettingCmd and createRequestById.
        command.setPayload(param);
        command.setGroupId(paramCmd[0]);
        command.setCmdId(paramCmd[1]);
        command.setPacket(packet);
        command.setFrame(packet.getFrame());

        command.setRawData(paramCmd);
        return command;
    }
}
