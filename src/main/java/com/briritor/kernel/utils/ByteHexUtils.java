package com.briritor.kernel.utils;

import com.briritor.kernel.protocol.packet.PacketHexFormatter;

/**
 * The hex dumps of PacketHexFormatter, under the name some callers use.
 */
public class ByteHexUtils extends PacketHexFormatter {
}
