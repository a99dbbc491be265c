package com.briritor.kernel.protocol.message;

import java.io.Serializable;

/**
 * A decoded message from a device, handed to listeners (in a Bundle, hence Serializable).
 */
public interface SdkMessage extends Serializable {
    /** The message / command id it was decoded from. */
    int getMsgType();
}
