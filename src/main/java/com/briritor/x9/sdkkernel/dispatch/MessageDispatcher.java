/*
 * Turns raw bytes from the connection into typed reply objects and routes them to listeners.
 * handleBytes feeds every byte to one long-lived FrameParser, decrypts payloads whose header
 * encrypt flag is 1, and unpacks each frame into a ReceivedPacket carrying a group and a command
 * id. Ids listed in the three id tables go through dispatchMessage. That method acts only once
 * setCallback and setInterceptor have both supplied non-null objects, and only when the frame
 * matches a pending request. Any other id goes to handleGroupFour without that check. Each handler
 * decodes the payload into a model class chosen by command id and passes it to sendMessage, which
 * delivers it to the packet's own listener or, if there is none, to the kernel-wide result
 * broadcast.
 */
package com.briritor.x9.sdkkernel.dispatch;

import com.briritor.kernel.connect.PacketDispatcher;
import com.briritor.kernel.callback.FilterCallback;
import com.briritor.kernel.callback.MatchCallback;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.packet.ReceivedPacket;
import com.briritor.kernel.protocol.packet.CommandPacket;
import com.briritor.kernel.protocol.frame.FrameParser;
import com.briritor.kernel.utils.LogUtils;
import com.briritor.x9.firmware.FirmwareUtils;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.PacketLogger;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.CameraModeStatus;
import com.briritor.x9.sdkkernel.config.CameraPreviewParams;
import com.briritor.x9.sdkkernel.config.CameraSetVideoParams;
import com.briritor.x9.sdkkernel.config.CameraState;
import com.briritor.x9.sdkkernel.config.CameraStatus;
import com.briritor.x9.sdkkernel.config.CameraTakePhotoParams;
import com.briritor.x9.sdkkernel.config.DeviceInfo;
import com.briritor.x9.sdkkernel.config.EmptyMsg;
import com.briritor.x9.sdkkernel.config.FcFlagMsg;
import com.briritor.x9.sdkkernel.config.FcFlightStatus;
import com.briritor.x9.sdkkernel.config.FcStatusMsg;
import com.briritor.x9.sdkkernel.config.FcUpdateMcu;
import com.briritor.x9.sdkkernel.config.FcVersion;
import com.briritor.x9.sdkkernel.config.FlagByteStatus;
import com.briritor.x9.sdkkernel.config.FlagStatus;
import com.briritor.x9.sdkkernel.config.FlightInfo;
import com.briritor.x9.sdkkernel.config.McuVersion;
import com.briritor.x9.sdkkernel.config.OtaUpdate;
import com.briritor.x9.sdkkernel.config.PowerStatus;
import com.briritor.x9.sdkkernel.config.SafetyStatus;
import com.briritor.x9.sdkkernel.config.SysVersion;
import com.briritor.x9.sdkkernel.config.UavStatus;
import com.briritor.x9.sdkkernel.error.FlightErrorManager;
import com.briritor.x9.sdkkernel.hand.RsaEncrypt;

/**
 * 描述     消息派发 | 协议分发
 */
public class MessageDispatcher implements PacketDispatcher {

    /**
     * Asked first, through matches2, whether a reply belongs to a tracked request; dispatchMessage
     * does nothing while this is null.
     */
    private MatchCallback callback; // 监听1
    /**
     * Fallback matcher, consulted only when the callback did not match; it must also be non-null
     * for dispatchMessage to run.
     */
    private FilterCallback interceptor; // 监听2
    /**
     * True only for the duration of the stopConnection call in dispatchMessage, so a dispatch
     * reached while that call is running does not call stopConnection again.
     */
    private boolean flag = false;

    /**
     * Held as bytes and compared unsigned by containsId; these decode to 11, 8, 7, 9, 18, 12, 6,
     * 19 and 21, the same ids handleGroupOne has cases for.
     */
    private byte[] groupOneCmd1Ids = {(byte) 0x0B, (byte) 0x08, (byte) 0x07, (byte) 0x09, (byte) 0x12, (byte) 0x0C, (byte) 0x06, (byte) 0x13, (byte) 0x15};
    /**
     * Decode to 8, 19, 17, 16, 12, 20 and 22, matching the cases of handleGroupTwo; ids 2 and 15
     * of this group are absent, so they fall through to handleGroupFour.
     */
    private byte[] groupOneCmd4Ids = {(byte) 0x08, (byte) 0x13, (byte) 0x11, (byte) 0x10, (byte) 0x0C, (byte) 0x14, (byte) 0x16};
    /**
     * Ids checked by handleGroupThree; a command id missing from this table never reaches that
     * method, even if the method has a branch for it.
     */
    private byte[] groupOneCmd2Ids = {X9Command.CmdB, X9Command.CmdC, X9Command.CmdD, X9Command.CmdE, X9Command.CmdF,
            X9Command.CmdH, X9Command.CmdG, X9Command.CmdI, X9Command.CmdJ, X9Command.CmdK};

    /**
     * Created once and reused for every buffer; because it is fed one byte at a time, it has to
     * hold any partial frame between handleBytes calls.
     */
    private FrameParser parser;

    public MessageDispatcher() {
        parser = new FrameParser();
    }

    @Override
    public void setCallback(MatchCallback callback) {
        this.callback = callback;
    }


    @Override
    public void setInterceptor(FilterCallback interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Routes a decoded model. With no listener on the packet it goes to the kernel dispatcher's
     * onDataResult; otherwise postResult targets that listener. The model may be null, as for
     * group one commands 6 and 19.
     */
    public void sendMessage(int group, int cmd, ReceivedPacket model, CommandPacket packet) {
        if (packet.getListener() == null) {
            com.briritor.kernel.dispatch.MessageDispatcher.getInstance().onDataResult(group, cmd, model);
        } else {
            com.briritor.kernel.dispatch.MessageDispatcher.getInstance().postResult(group, cmd, model, packet.getListener());
        }
    }

    /** id判断 **/
    public boolean isDispatchable(int group, int cmd) {
        // Picks the id table by group and reports whether cmd is in it; any group other than the
        // three known ones yields false, so handleBytes sends it to handleGroupFour.
        boolean is = false;
        if (group == X9Command.groupOneCmd1) {
            is = containsId(groupOneCmd1Ids, cmd);
        } else if (group == X9Command.groupOneCmd4) {
            is = containsId(groupOneCmd4Ids, cmd);
        } else if (group == X9Command.groupOneCmd2) {
            is = containsId(groupOneCmd2Ids, cmd);
        }
        return is;
    }

    /**
     * Linear search; masking with 0xFF makes a byte such as (byte) 0x8C compare as 140 rather than
     * -116, so table entries above 127 can still match.
     */
    public boolean containsId(byte[] ids, int cmd) {
        boolean is = false;
        for (byte id : ids) {
            if ((id & 0xFF) == cmd) {
                is = true;
                break;
            }
        }
        return is;
    }

    /**
     * Entry point for raw bytes from the connection; null or empty input is ignored.
     */
    @Override
    public void handleBytes(byte[] data) {
        try {
            if (data != null && data.length > 0) {
                int len = data.length;
                for (int i = 0; i < len; i++) {
                    // Bytes are fed one at a time. A non-null result means a frame is complete;
                    // a re-scan may have found more, which pollPending hands on.
                    CommandPacket packet = parser.parseByte(data[i] & 0xFF);
                    for (; packet != null; packet = parser.pollPending()) {
                        try {
                        ReceivedPacket model = new ReceivedPacket();
                        // The header seq is copied before decoding so dispatchMessage can match
                        // the reply to its request.
                        model.setSeq(packet.getHeader().getSeq());
                        byte[] bytes = packet.payload.toByteArray();
                        // Only an encrypt flag of exactly 1 triggers AES decryption; any other
                        // value passes the payload through unchanged.
                        if (packet.getHeader().getEncryptFlag() == 1) {
                            bytes = RsaEncrypt.aesDecrypt(bytes);
                            model.setData(bytes);
                        } else {
                            model.setData(bytes);
                        }
                        // unpack derives group, cmd and the inner payload from the bytes just set,
                        // so it must follow setData.
                        model.unpack();
                        int cmd = model.getCmd();
                        int group = model.getGroup();
                        if (isDispatchable(group, cmd)) {
                            dispatchMessage(group, cmd, model, packet);
                        } else {
                            handleGroupFour(group, cmd, model, packet);
                        }
                        } catch (Exception e) {
                            // A failure while decrypting, unpacking or handling one frame is
                            // printed, and the loop moves on to pollPending for the next frame.
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception from one frame is caught inside the loop, so later frames in this
            // buffer are still parsed.
            e.printStackTrace();
        }
    }

    /**
     * Runs for ids in the three tables. It logs the reply, decides whether it matches a request
     * and, if so, hands it to the handler for its group; an unmatched reply is dropped without
     * delivery.
     */
    public void dispatchMessage(int group, int cmd, ReceivedPacket model, CommandPacket packet) throws Exception {
        if (callback != null && interceptor != null) {
            PacketLogger.getInstance().logReply(model);

            // A group-one command 11 reply with a nonzero result stops the connection; processing
            // of the same reply then continues below.
            if (group == X9Command.groupOneCmd1 && cmd == 11 && model.getResult() != 0 && !flag) {
                flag = true;
                SessionManager.getInstance().stopConnection();
                flag = false;
            }
            boolean isMatch = false;
            // The matchers are asked about the reply seq minus one, so a reply with seq 5 is
            // checked against a request tracked under 4; matches2 is called even for seq 0.
            isMatch = callback.matches2(group, cmd, model.getSeq() - 1, packet);
            // Seq 0 is accepted regardless of what matches2 returned.
            if (model.getSeq() == 0)
                isMatch = true;
            if (!isMatch) {
                // The interceptor is asked only when neither matches2 nor seq 0 produced a match.
                isMatch = interceptor.matches(group, cmd, model.getSeq() - 1, packet);
            }
            // cmd 20 of group four is always delivered
            if (group == X9Command.groupOneCmd4 && cmd == 20) {
                isMatch = true;
            }
            if (isMatch) {
                // handleGroupOne serves groupOneCmd1, handleGroupTwo serves groupOneCmd4 and
                // handleGroupThree serves groupOneCmd2.
                if (group == X9Command.groupOneCmd1) {
                    handleGroupOne(group, cmd, model, packet);
                }
                if (group == X9Command.groupOneCmd4) {
                    handleGroupTwo(group, cmd, model, packet);
                }
                if (group == X9Command.groupOneCmd2) {
                    handleGroupThree(group, cmd, model, packet);
                }
            }
        }
    }

    /**
     * Decodes group one replies. Commands 6 and 19 are delivered with a null model and 21 with an
     * empty EmptyMsg; an id without a case is dropped.
     */
    public void handleGroupOne(int group, int cmd, ReceivedPacket model, CommandPacket packet)
            throws Exception {
        switch (cmd) {
            case 6:
                sendMessage(group, cmd, null, packet);
                break;
            case 7:
                DeviceInfo deviceInfo = new DeviceInfo();
                // DeviceInfo gets the header seq minus one, the same offset dispatchMessage uses
                // when matching.
                deviceInfo.setSeq(packet.getHeader().getSeq() - 1);
                deviceInfo.setPayload(model.getPayload());
                deviceInfo.unpack();
                sendMessage(group, cmd, deviceInfo, packet);
                break;
            case 8:
                UavStatus status = new UavStatus();
                status.setPayload(model.getPayload());
                status.unpack();
                sendMessage(group, cmd, status, packet);
                break;
            case 9:
                OtaUpdate otaUpdate = new OtaUpdate();
                otaUpdate.setPayload(model.getPayload());
                otaUpdate.unpack();
                sendMessage(group, cmd, otaUpdate, packet);
                break;
            case 11:
                FcStatusMsg fcStatusMsg = new FcStatusMsg();
                // Only the encrypted path unpacks. The plain path reads the fields from the
                // packet's payload buffer.
                if (packet.getHeader().getEncryptFlag() == 1) {
                    fcStatusMsg.setPayload(model.getPayload());
                    fcStatusMsg.unpack();
                } else {
                    fcStatusMsg.readFrom(packet.payload);
                }
                sendMessage(group, cmd, fcStatusMsg, packet);
                break;
            case 12:
                SafetyStatus safetyStatus = new SafetyStatus();
                safetyStatus.setPayload(model.getPayload());
                safetyStatus.unpack();
                sendMessage(group, cmd, safetyStatus, packet);
                break;
            case 18: // 查看系统版本
                SysVersion sysVersion = new SysVersion();
                sysVersion.setPayload(model.getPayload());
                sysVersion.unpack();
                // KernelConfig's current mode is updated from the parsed version code before
                // listeners get the SysVersion, so they already see the new value.
                KernelConfig.setCurrentMode(FirmwareUtils
                        .parseVersionCode(sysVersion.getSysVersion()));
                LogUtils.log("x9_trace", sysVersion.toString());
                sendMessage(group, cmd, sysVersion, packet);
                break;
            case 19:
                sendMessage(group, cmd, null, packet);
                break;
            case 21:
                EmptyMsg msg = new EmptyMsg();
                sendMessage(group, cmd, msg, packet);
                break;

            default:
                break;
        }
    }

    /**
     * Decodes groupOneCmd4 replies; commands 8 and 19 both decode as FcVersion, and 12 is
     * delivered with a null model.
     */
    public void handleGroupTwo(int group, int cmd, ReceivedPacket model, CommandPacket packet)
            throws Exception {
        switch (cmd) {
            case 8:
                FcVersion fcVersion = new FcVersion();
                fcVersion.setPayload(model.getPayload());
                fcVersion.unpack();
                sendMessage(group, cmd, fcVersion, packet);
                break;
            case 12:
                sendMessage(group, cmd, null, packet);
                break;
            case 16:
                McuVersion mcuVersion = new McuVersion();
                mcuVersion.setPayload(model.getPayload());
                mcuVersion.unpack();
                sendMessage(group, cmd, mcuVersion, packet);
                break;
            case 17:
                PowerStatus batteryDetailStatus = new PowerStatus();
                batteryDetailStatus.setPayload(model.getPayload());
                batteryDetailStatus.unpack();
                sendMessage(group, cmd, batteryDetailStatus, packet);
                break;
            case 19:
                FcVersion fcVersion19 = new FcVersion();
                fcVersion19.setPayload(model.getPayload());
                fcVersion19.unpack();
                sendMessage(group, cmd, fcVersion19, packet);
                break;
            case 20:
                FcFlightStatus fcFlightStatus = new FcFlightStatus();
                fcFlightStatus.setPayload(model.getPayload());
                fcFlightStatus.unpack();
                sendMessage(group, cmd, fcFlightStatus, packet);
                break;
            case 22:
                FcFlagMsg fcFlagMsg = new FcFlagMsg();
                fcFlagMsg.setPayload(model.getPayload());
                fcFlagMsg.unpack();
                sendMessage(group, cmd, fcFlagMsg, packet);
                break;

            default:
                break;
        }
    }

    public void handleGroupThree(int group, int cmd, ReceivedPacket model, CommandPacket packet)
            throws Exception {
        // Independent if blocks, each comparing cmd with an X9Command constant; the four ids CmdB
        // to CmdE share the CameraState model.
        if (cmd == X9Command.CmdB || cmd == X9Command.CmdC
                || cmd == X9Command.CmdD || cmd == X9Command.CmdE) {
            CameraState cameraStatus = new CameraState();
            cameraStatus.setPayload(model.getPayload());
            cameraStatus.unpack();
            sendMessage(group, cmd, cameraStatus, packet);
        }
        if (cmd == X9Command.CmdF) {
            CameraSetVideoParams videoParams = new CameraSetVideoParams();
            videoParams.setPayload(model.getPayload());
            videoParams.unpack();
            sendMessage(group, cmd, videoParams, packet);
        }
        if (cmd == X9Command.CmdH) {
            CameraStatus cameraType = new CameraStatus();
            cameraType.setPayload(model.getPayload());
            cameraType.unpack();
            sendMessage(group, cmd, cameraType, packet);
        }
        if (cmd == X9Command.CmdG) {
            CameraTakePhotoParams camera = new CameraTakePhotoParams();
            camera.setPayload(model.getPayload());
            camera.unpack();
            sendMessage(group, cmd, camera, packet);
        }
        if (cmd == X9Command.CmdI) {
            FlagStatus flagStatus = new FlagStatus();
            flagStatus.setPayload(model.getPayload());
            flagStatus.unpack();
            sendMessage(group, cmd, flagStatus, packet);
        }
        if (cmd == X9Command.CmdJ) {
            CameraPreviewParams previewParams = new CameraPreviewParams();
            previewParams.setPayload(model.getPayload());
            previewParams.unpack();
            sendMessage(group, cmd, previewParams, packet);
        }
        if (cmd == X9Command.CmdK) {
            CameraModeStatus modeStatus = new CameraModeStatus();
            modeStatus.setPayload(model.getPayload());
            modeStatus.unpack();
            sendMessage(group, cmd, modeStatus, packet);
        }
    }

    /**
     * Receives every frame whose id is not in the tables, from any group, and logs it as a
     * subscription before filtering. Unlike dispatchMessage, it needs no callback or interceptor
     * and does no request matching. Only commands 2 and 15 of groupOneCmd4 are decoded and
     * delivered.
     */
    public void handleGroupFour(int group, int cmd, ReceivedPacket model, CommandPacket packet)
            throws Exception {
        PacketLogger.getInstance().logSubscribe(model);
        if (group == X9Command.groupOneCmd4) {
            switch (cmd) {
                case 2:
                    FlightInfo flightInfo = new FlightInfo();
                    flightInfo.setPayload(model.getPayload());
                    flightInfo.unpack();
                    // The flight info value is stored as the error bit field before delivery, so a
                    // listener that calls buildErrors on receipt reads the new bits.
                    FlightErrorManager.setErrorFlags(flightInfo.getTimestamp());
                    sendMessage(group, cmd, flightInfo, packet);
                    break;
                case 15:
                    FcUpdateMcu updateMcu = new FcUpdateMcu();
                    updateMcu.setPayload(model.getPayload());
                    updateMcu.unpack();
                    sendMessage(group, cmd, updateMcu, packet);
                    break;

                default:
                    break;
            }
        }
    }

}
