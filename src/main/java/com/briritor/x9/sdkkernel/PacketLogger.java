/*
 * Writes packet traffic to named slf4j loggers through one eagerly created instance. Replies and
 * sent events each pass a filter before they are logged to the communication log. One reply type
 * goes only to the subscribe log. logApp writes free text to the communication log without
 * filtering.
 */
package com.briritor.x9.sdkkernel;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.packet.ReceivedPacket;
import com.briritor.kernel.protocol.packet.PacketHexFormatter;
import com.briritor.x9.sdkkernel.command.X9Command;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketLogger {

	private static PacketLogger instance = new PacketLogger();
	Logger handLog = LoggerFactory.getLogger("x9_hand_log");
	Logger commLog = LoggerFactory.getLogger("x9_communication_log");
	Logger subscribeLog = LoggerFactory.getLogger("x9_subscribe_log");
	/**
	 * Rejects null packets, groups 0xF1 to 0xF3, and the pairs group 5/cmd 3 and group 4/cmd 2, so
	 * these never reach the communication log through logReply.
	 */
	private ReplyFilter replyFilter = new ReplyFilter() {
		@Override
		public boolean accept(ReceivedPacket packet) {
			boolean accept = false;
			if (packet != null) {
				int cmdId = packet.getCmdId();
				int cmdGroup = packet.getGroupId();
				if (cmdGroup != 0xF1 && cmdGroup != 0xF2 && cmdGroup != 0xF3
						&& (cmdGroup != 0x05 || cmdId != 0x03) && (cmdGroup != 0x04 || cmdId != 0x02)) {
					accept = true;
				}

			}
			return accept;
		}
	};
	/**
	 * Accepts only group 4/cmd 2, the exact pair the reply filter rejects, so that packet type is
	 * logged through logSubscribe and not through logReply.
	 */
	private ReplyFilter subscribeFilter = new ReplyFilter() {
		@Override
		public boolean accept(ReceivedPacket packet) {
			boolean accept = false;
			if (packet != null) {
				int cmdId = packet.getCmdId();
				int cmdGroup = packet.getGroupId();
				if (cmdGroup == 0x04 && cmdId == 0x02) {
					accept = true;
				}
			}
			return accept;
		}
	};

	private SendFilter sendFilter = new SendFilter() {

		@Override
		public boolean accept(BusEvent event) {
			// Sent events are logged unless they are group groupOneCmd1 with cmd 8, or group
			// groupOneCmd4 with cmd 1.
			return !((event.getGroupId() == X9Command.groupOneCmd1 && event.getCmdId() == 8) ||
            (event.getGroupId() == X9Command.groupOneCmd4 && event.getCmdId() == 1));
		}
	};

	public static PacketLogger getInstance() {
		return instance;
	}

	public void logReply(ReceivedPacket packet) {
		// A null packet fails the filter, so none of its fields are read.
		if (getReplyFilter().accept(packet)) {
            // SeqIndex is logged as one less than the packet's seq value; for example, seq 5
            // prints 4.
            commLog.info("return ==> groupId = " + packet.getGroupId() + ";"
                    + "cmdId = " + packet.getCmdId() + "; SeqIndex = "
                    + (packet.getSeq() - 1) + ";" + "content = "
                    + PacketHexFormatter.toHex(packet.getContent()));
		}
	}

	public void logSend(BusEvent event) {
		if (getSendFilter().accept(event)) {
            commLog.info("        send ==> groupId = " + event.getGroupId() + ";"
                    + "cmdId = " + event.getCmdId() + ";" + "rawCmd = "
                    + PacketHexFormatter.toHex(event.getRawCmd()));
		}
	}

	public void logApp(String log) {
        commLog.info("               App ==> " + log);
	}

	public void logSubscribe(ReceivedPacket packet) {
		if (getSubscribeFilter().accept(packet)) {
            subscribeLog.info("subscribe ==> groupId = " + packet.getGroupId() + ";"
                    + "cmdId = " + packet.getCmdId() + "; SeqIndex = "
                    + (packet.getSeq() - 1) + ";" + "content = "
                    + PacketHexFormatter.toHex(packet.getContent()));
		}
	}

	public ReplyFilter getSubscribeFilter() {
		return subscribeFilter;
	}

	public ReplyFilter getReplyFilter() {
		return replyFilter;
	}

	public SendFilter getSendFilter() {
		return sendFilter;
	}

	public interface ReplyFilter {
		boolean accept(ReceivedPacket packet);
	}

	public interface SendFilter {
		boolean accept(BusEvent event);
	}

}
