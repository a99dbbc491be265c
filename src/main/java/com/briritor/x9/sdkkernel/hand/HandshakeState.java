package com.briritor.x9.sdkkernel.hand;

/**
 * Step of the link handshake HandProcess has reached: none yet, public keys swapped, AES key
 * received, finished.
 */
public enum HandshakeState {
    IDLE, PUBTYPE, AESTYPE, FINISHTYPE
}
