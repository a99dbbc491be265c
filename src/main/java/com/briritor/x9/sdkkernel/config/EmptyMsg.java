/*
 * Reply with no fields of its own; unpack does only the base unpacking.
 */
package com.briritor.x9.sdkkernel.config;

import com.briritor.kernel.packet.ReceivedPacket;

public class EmptyMsg extends ReceivedPacket {
    @Override
    public void unpack() throws Exception {
        super.unpack();
    }
}
