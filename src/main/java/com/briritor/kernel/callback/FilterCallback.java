/*
 * Decides whether a received command, given its set, id, sequence number and packet, matches.
 */
package com.briritor.kernel.callback;

import com.briritor.kernel.protocol.packet.CommandPacket;

public interface FilterCallback {
	public boolean matches(int cmdSet, int cmdId, int cmdSeq, CommandPacket res);
}
