/*
 * Holds the protocol's group and command id bytes as static fields, a few global kernel flags, and
 * the BusEvent subclass that builds a command packet from a command id and a value. The ids are
 * plain mutable statics. Other code compares them with the group and command numbers of incoming
 * replies, as UpdatePresenter does with groupOneCmd4 and 0x10.
 */
package com.briritor.x9.sdkkernel.command;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.protocol.packet.CommandPacket;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.x9.model.Constants;

public class X9Command extends BusEvent {

	/**
	 * These fields are not final, so any assignment changes the id for every reader. Names in
	 * different groups reuse the same values; for example, groupOneCmd1, groupTwoCmd1 and
	 * groupFourCmdB are all 0x01.
	 */
	public static byte groupOneCmd1 = 0x01;
	public static byte groupOneCmd2 = 0x02;
	public static byte groupOneCmd3 = 0x03;
	public static byte groupOneCmd4 = 0x04;
	public static byte groupOneCmd5 = 0x05;
	public static byte groupOneCmd6 = 0x06;
	public static byte groupOneCmd7 = 0x07;
	public static byte groupOneCmd8 = 0x08;
	public static byte groupOneCmd9 = 0x09;
	public static byte groupOneCmd10 = 0x0A;
	public static byte groupOneCmd11 = 0x0B;

	public static byte groupTwoCmd1 = 0x01;
	public static byte groupTwoCmd2 = 0x02;
	public static byte groupTwoCmd3 = 0x03;
	public static byte groupTwoCmd4 = 0x04;
	public static byte groupTwoCmd5 = 0x05;
	public static byte groupTwoCmd6 = 0x06;
	public static byte groupTwoCmd7 = 0x07;
	public static byte groupTwoCmd8 = 0x08;
	public static byte groupTwoCmd9 = 0x09;

	public static byte groupThreeCmd16 = 0x10;
	public static byte groupThreeCmd17 = 0x11;
	public static byte groupThreeCmd18 = 0x12;
	public static byte groupThreeCmd19 = 0x13;
	public static byte groupThreeCmd20 = 0x14;
	public static byte groupThreeCmd21 = 0x15;
	public static byte groupThreeCmd22 = 0x16;

	/**
	 * Several names in this group share a value (0x01 is B, M, N, R and S; 0x00 is O, P and Q), so
	 * a value here does not identify a single name.
	 */
	public static byte groupFourCmdB = 0x01;
	public static byte groupFourCmdC = 0x02;
	public static byte groupFourCmdD = 0x03;
	public static byte groupFourCmdE = 0x04;
    public static byte groupFourCmdF = 0x0D;
    public static byte groupFourCmdG = 0x05;
	public static byte groupFourCmdH = 0x08;
	public static byte groupFourCmdI = 0x07;
	public static byte groupFourCmdJ = 0x12;
    public static byte groupFourCmdK = 0x11;
	public static byte groupFourCmdL = 0x02;
	public static byte groupFourCmdM = 0x01;
	public static byte groupFourCmdN = 0x01;
    public static byte groupFourCmdO = 0x00;
    public static byte groupFourCmdP = 0x00;
	public static byte groupFourCmdQ = 0x00;
	public static byte groupFourCmdR = 0x01;
	public static byte groupFourCmdS = 0x01;
	public static byte groupFourCmdT = 0x03;
	public static byte groupFourCmdU = 0x02;
	public static byte groupFourCmdV = 0x04;

	/** Camera (group 2) reply ids, as the dispatcher's table reads them. */
	public static byte CmdB = 0x01;
	public static byte CmdC = 0x02;
	public static byte CmdD = 0x03;
	public static byte CmdE = 0x04;
	public static byte CmdF = 0x07;
	public static byte CmdG = 0x08;
	public static byte CmdH = 0x12;
	public static byte CmdI = 0x11;
	public static byte CmdJ = 0x0D;
	public static byte CmdK = 0x05;

	/**
	 * Read from preferences once, when the class is initialized, with 2 used when the preference
	 * is unset. A later change to the preference is not seen here unless the field is reassigned.
	 * The int is narrowed to short.
	 */
	public static short storedValue = (short)PreferenceStore
			.getByName(Constants.shareName).getIntOrDefault(Constants.sensitivity, 2);
	public static short frameLength = 0x19;
	public static byte defaultFlags = 0;
    public static boolean firmwareChecked = false;
    /**
     * Cleared by KernelState.reset along with the handshake state.
     */
    public static boolean handshakeAck = false;
	public static boolean forceUpdate = false;
	public static boolean debugMode = false;
	public CommandPacket packet;
	/**
	 * Every header field except the command id and value is fixed here: frame type 0x07, source
	 * and target 1, flag 0, version 1, length 4 and offset 0.
	 */
	public X9Command(byte cmdId, int value) {
		packet = new CommandPacket();
		packet.getHeader().setFrameType((byte)0x07);
		packet.getHeader().setCmdId(cmdId);
		packet.getHeader().setSourceId((byte)1);
		packet.getHeader().setTargetId((byte)1);
		packet.getHeader().setFlag((byte) 0);
		packet.getHeader().setVersion(1);
		packet.getHeader().setLength(4);
		packet.getHeader().setOffset(0);
		packet.getHeader().setValue(value);
		// The value is also recorded on the BusEvent itself through setCmdValue, alongside the
		// copy in the header.
		setCmdValue(value);

	}

	@Override
	public void setPacket(CommandPacket packet) {
		super.setPacket(packet);
	}

}
