/*
 * Turns a raw byte stream into framed command packets and broadcasts each one as a typed message.
 * handleBytes feeds the bytes one at a time to a FrameParser and drains every packet it completes.
 * isSupportedCmd then sends group 9 ids from supportedCmds to dispatchRequest and every other
 * packet to dispatchResponse. dispatchRequest can first drop a packet as repeated data, but only
 * once both callbacks have been installed through setCallback and setInterceptor. Each handled id
 * builds its own message object, unpacks the payload into it, and passes it through
 * notifyListeners to the shared MessageDispatcher singleton.
 */
package com.briritor.gh2.sdkkernel.connect;

import com.briritor.gh2.sdkkernel.SdkLogger;
import com.briritor.gh2.sdkkernel.message.ControlSettingsMessage;
import com.briritor.gh2.sdkkernel.message.FaultCodeResponse;
import com.briritor.gh2.sdkkernel.message.PackedNibbleMessage;
import com.briritor.gh2.sdkkernel.message.ScenarioMessage;
import com.briritor.gh2.sdkkernel.message.ShortTripleMessage;
import com.briritor.gh2.sdkkernel.message.ThreeByteMessage;
import com.briritor.gh2.sdkkernel.protocol.command.AckCommand;
import com.briritor.gh2.sdkkernel.protocol.command.ConfigCommand;
import com.briritor.gh2.sdkkernel.protocol.command.LevelCommand;
import com.briritor.gh2.sdkkernel.protocol.command.ModeCommand;
import com.briritor.gh2.sdkkernel.protocol.command.PayloadCommand;
import com.briritor.gh2.sdkkernel.protocol.command.ToggleCommand;
import com.briritor.kernel.connect.PacketDispatcher;
import com.briritor.kernel.callback.FilterCallback;
import com.briritor.kernel.callback.MatchCallback;
import com.briritor.kernel.dispatch.MessageDispatcher;
import com.briritor.kernel.protocol.packet.CommandPacket;
import com.briritor.kernel.protocol.frame.FrameParser;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.kernel.protocol.packet.PacketHexFormatter;

/**
 * The type Command dispatcher.
 */
public class CommandDispatcher implements PacketDispatcher {
    /**
     * Keeps the state of a partly received frame between handleBytes calls, so a frame split
     * across two buffers is still completed.
     */
    private FrameParser parser;
    /**
     * Group 9 message ids that take the request path. Each id here has a matching case in
     * dispatchRequest, so an id added here also needs a case there, or its packets are silently
     * dropped.
     */
    private int[] supportedCmds;
    /**
     * Null until setCallback is called. While it or receiver is null, dispatchRequest skips the
     * repeated-data check.
     */
    private MatchCallback sender;
    /**
     * Null until setInterceptor is called. It is consulted only when the sender check has not
     * matched.
     */
    private FilterCallback receiver;

    /**
     * Instantiates a new Command dispatcher.
     */
    public CommandDispatcher() {
        this.parser = new FrameParser();
        this.supportedCmds = new int[]{193, 199, 201, 202, 203, 204, 50, 55, 51};
    }

    /**
     * Any group other than 9 gives false. For example, group 9 id 50 is a request, while group 9
     * id 1 and group 3 id 50 both go to dispatchResponse.
     */
    public boolean isSupportedCmd(int cmdSet, int command) {
        boolean result = false;
        switch (cmdSet) {
            // only group 9 carries commands that are handled as requests
            case 9:
                result = this.contains(this.supportedCmds, command);
                break;
        }
        return result;
    }

    /**
     * Contains boolean.
     *
     * @param array the array
     * @param v     the v
     * @return the boolean
     */
    public boolean contains(int[] array, int v) {
        // Linear scan that stops at the first match. An empty array gives false.
        boolean result = false;

        for (int i : array) {
            if (i == v) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * On data received.
     *
     * @param buffer the buffer
     */
    @Override
    public void handleBytes(byte[] buffer) {
        for (int i = 0; i < buffer.length; ++i) {
            // Masking turns the signed byte into 0..255 before parsing. A non-null result means a
            // frame is complete, and a re-scan may have found more, so one buffer may dispatch
            // several frames.
            CommandPacket cmd = parser.parseByte(buffer[i] & 0x000000FF);
            // Drains completed packets until pollPending returns null. Frames are dispatched in
            // the order they were found, synchronously on the caller's thread, before the next
            // byte is parsed.
            for (; cmd != null; cmd = parser.pollPending()) {
                boolean isRequest = isSupportedCmd(cmd.getGroupId(), cmd.getMsgId());
                if (isRequest) {
                    dispatchRequest(cmd);
                } else {
                    dispatchResponse(cmd);
                }
            }
        }
    }

    /**
     * Dispatch request.
     *
     * @param request the request
     */
    public void dispatchRequest(CommandPacket request) {
        // Both callbacks receive the sequence number minus one, along with the group, the id and
        // the packet itself.
        if (sender != null && receiver != null) {
            boolean shouldResend = sender.matches2(request.getGroupId(), request.getMsgId(), request.getHeader().getSeq() - 1, request);
            // A packet is dropped only if neither callback matches and its sequence number is not
            // 0. A packet with sequence 0 always goes on to decoding.
            if (!shouldResend && request.getHeader().getSeq() != 0
                    && !receiver.matches(request.getGroupId(), request.getMsgId(), request.getHeader().getSeq() - 1, request)) {
                // Logs the group, the id in hex and the sequence number minus one for the packet
                // that is skipped as repeated data.
                SdkLogger.getInstance().writeLog("--writeCallBackLog--重发多余数据不处理---- "+request.getGroupId()+" cmdId="+Integer.toHexString(request.getMsgId())+" seq=" +(request.getHeader().getSeq() - 1));
                return;
            }
        }

        // Packets from other groups fall through without any notification. This matters only for
        // direct callers, because handleBytes sends only group 9 here.
        if (request.getGroupId() == 9) {
            switch (request.getMsgId()) {
                case 50:
                    ScenarioMessage scenarioReq = new ScenarioMessage();
                    scenarioReq.unpack(request.payload);
                    notifyListeners(request.getGroupId(), request.getMsgId(), scenarioReq);
                    break;
                case 51:
                    ControlSettingsMessage secReq = new ControlSettingsMessage();
                    secReq.unpack(request.payload);
                    notifyListeners(request.getGroupId(), request.getMsgId(), secReq);
                    break;
                case 55:
                    ShortTripleMessage tripleShortReq = new ShortTripleMessage();
                    // Logs the payload buffer's backing array in hex before unpacking, so the raw
                    // bytes of id 55 are visible even if unpacking fails.
                    SdkLogger.getInstance().writeLog("Cmd 0x37 : " + PacketHexFormatter.toHexString(request.payload.byteBuffer.array()));
                    tripleShortReq.unpack(request.payload);
                    notifyListeners(request.getGroupId(), request.getMsgId(), tripleShortReq);
                    break;
                case 193:
                    ConfigCommand config = new ConfigCommand();
                    config.unpack(request.payload);
                    notifyListeners(request.getGroupId(), request.getMsgId(), config);
                    break;
                case 199:
                    ToggleCommand toggle = new ToggleCommand();
                    toggle.unpack(request.payload);
                    notifyListeners(request.getGroupId(), request.getMsgId(), toggle);
                    break;
                case 203:
                    ModeCommand modeCommand = new ModeCommand();
                    modeCommand.unpack(request.payload);
                    notifyListeners(request.getGroupId(), request.getMsgId(), modeCommand);
                    break;
                case 204:
                    LevelCommand levelCommand = new LevelCommand();
                    levelCommand.unpack(request.payload);
                    notifyListeners(request.getGroupId(), request.getMsgId(), levelCommand);
                    break;
                case 201:
                    PayloadCommand payloadCommand = new PayloadCommand();
                    payloadCommand.unpack(request.payload);
                    notifyListeners(request.getGroupId(), request.getMsgId(), payloadCommand);
                    break;
                case 202:
                    AckCommand ack = new AckCommand();
                    ack.unpack(request.payload);
                    notifyListeners(request.getGroupId(), request.getMsgId(), ack);
                    break;
            }
        }
    }

    /**
     * Dispatch response.
     *
     * @param response the response
     */
    public void dispatchResponse(CommandPacket response) {
        // Only group 9 ids 1, 2 and 52 produce a message. Any other unsupported packet is dropped
        // without a log entry; for example, group 9 id 52 becomes a FaultCodeResponse.
        if (response.getGroupId() == 9) {
            switch (response.getMsgId()) {
                case 1:
                    PackedNibbleMessage scenarioResp = new PackedNibbleMessage();
                    scenarioResp.unpack(response.payload);
                    notifyListeners(response.getGroupId(), response.getMsgId(), scenarioResp);
                    break;
                case 2:
                    ThreeByteMessage tripleShortResp = new ThreeByteMessage();
                    tripleShortResp.unpack(response.payload);
                    notifyListeners(response.getGroupId(), response.getMsgId(), tripleShortResp);
                    break;
                case 52:
                    FaultCodeResponse faultResp = new FaultCodeResponse();
                    faultResp.unpack(response.payload);
                    notifyListeners(response.getGroupId(), response.getMsgId(), faultResp);
                    break;
            }
        }
    }

    /**
     * Sets sender.
     *
     * @param sender the sender
     */
    @Override
    public void setCallback(MatchCallback sender) {
        // Replaces any earlier callback. Passing null turns the repeated-data check off again.
        this.sender = sender;
    }

    /**
     * Notify listeners.
     *
     * @param cmdSet    the cmd set
     * @param command   the command
     * @param dataModel the data model
     */
    public void notifyListeners(final int cmdSet, final int command, SdkMessage dataModel) {
        // Every decoded message goes through the one MessageDispatcher instance, keyed by group
        // and id. Delivery to listeners is whatever that dispatcher does.
        MessageDispatcher.getInstance().dispatch(cmdSet, command, dataModel);
    }

    /**
     * Sets receiver.
     *
     * @param receiver the receiver
     */
    @Override
    public void setInterceptor(FilterCallback receiver) {
        // Replaces any earlier interceptor. Passing null turns the repeated-data check off again.
        this.receiver = receiver;
    }

}
