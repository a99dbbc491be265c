/*
 * Runs a three-stage key exchange with the peer over SessionManager, using an RsaEncrypt helper
 * and its chunk cursor. startHandshake sends the local key chunk at the cursor. Each pubType
 * status reply advances the cursor, appends the peer's key part to pubKeyBuffer and sends the next
 * chunk. Once the cursor passes the last chunk, lastPubKeyData verifies the peer's signed public
 * key and requests the AES key. The aesType reply is RSA-decrypted into the session key and a
 * finishType frame goes out. The finishType reply reports state 1, subscribes to type 0x10 and
 * sends a key frame, while KernelState.handshakeState records the latest stage reached.
 */
package com.briritor.x9.sdkkernel.hand;

import android.content.Context;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.kernel.callback.PersonalListener;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.PacketLogger;
import com.briritor.x9.sdkkernel.command.CommandFactory;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.FcStatusMsg;

import java.nio.ByteBuffer;

public class HandProcess implements PersonalListener {
    private RsaEncrypt encryptData;
    /**
     * Collects the peer's public-key parts; 1028 bytes fits the blob parsed in lastPubKeyData: 512
     * key, 2 length, 512 signature, 2 length.
     */
    private ByteBuffer pubKeyBuffer = ByteBuffer.allocate(1028);
    private Context context;
    private boolean handOkay = false;
    private byte[] uavPubKey;
    private int uavKey_len;
    /**
     * Index of the last peer key part accepted; starting at -1 means the first part is never taken
     * for a repeat.
     */
    private byte curKeyIndex = -1;
    public HandProcess( RsaEncrypt me){
        // The handshake state lives in KernelState, so a new instance resets it to IDLE.
        KernelState.handshakeState = HandshakeState.IDLE;
        encryptData = me;
        pubKeyBuffer.clear();
    }

    public boolean isHandOkay() {
        return handOkay;
    }

    public void setHandOkay(boolean handOkay) {
        this.handOkay = handOkay;
    }

    public void startHandshake(){
        // Sends nothing until initData has built the key blob, so the handshake does not start
        // without it.
        if (encryptData.hasKeyData()){
            sendHandshakeCmd(encryptData.getSendData(),encryptData.getPosition(),RsaEncrypt.pubType);
        }
    }

    private void sendHandshakeCmd(byte[] key, int index, int aesType){
        // A new CommandFactory builds each frame; index and type are narrowed to single bytes.
        sendCmd(new CommandFactory(this).buildDataFrame(key,(byte)index,(byte)aesType));
    }

    public void subscribeMsg(byte type){
        sendCmd(new CommandFactory(this).buildStatusFrame(type));
    }


    /**
     * Dispatches on stateA, the handshake stage, and returns false in every case; results show up
     * only as frames sent and the shared handshake state.
     */
    public boolean onHandDataCallBack(FcStatusMsg msg) {
        switch (msg.getStateA()){
            case RsaEncrypt.pubType:
                KernelState.handshakeState = HandshakeState.PUBTYPE;
                // The cursor advances first, so it now names the chunk to send next, and
                // isLastIndexKeyData below tests the advanced value.
                encryptData.incPosition();
                PacketLogger.getInstance().logApp("handshake aesType"+encryptData.getPosition());
                if (curKeyIndex == msg.getStateB()){
                    //当前有握手，先关闭原来握手过程,
                    SessionManager.getInstance().stopConnection();
                    break;
                }
                curKeyIndex =msg.getStateB();
                if (!encryptData.isLastIndexKeyData()) {
                    byte[] keyPart = msg.getPayload();
                    // A missing part, or one that would overflow the 1028-byte buffer, aborts the
                    // exchange; clearing first means a later attempt starts from an empty buffer.
                    if (keyPart == null || keyPart.length > pubKeyBuffer.remaining()) {
                        pubKeyBuffer.clear();
                        SessionManager.getInstance().stopConnection();
                        break;
                    }
                    pubKeyBuffer.put(keyPart);
                    // Each peer part is answered with our next chunk, so both sides' chunks move
                    // in lockstep.
                    sendHandshakeCmd(encryptData.getSendData(),encryptData.getPosition(),RsaEncrypt.pubType);
                }else {
                    // The buffer is cleared whether or not verification passes.
                    lastPubKeyData(msg);
                    pubKeyBuffer.clear();
                }
                break;
            case RsaEncrypt.aesType:
                KernelState.handshakeState = HandshakeState.AESTYPE;
                PacketLogger.getInstance().logApp("handshake aesType");
                byte[] payload = msg.getPayload();
                short len = msg.getLength();
                // The return value is not kept here; rsaDecrypt stores the key in RsaEncrypt's
                // static fields for aesEncrypt and aesDecrypt.
                encryptData.rsaDecrypt(payload,len);
                setHandOkay(true);
                encryptData.resetPosition();
                // The cursor is reset and 128 zero bytes go out as the finishType payload.
                sendHandshakeCmd(new byte[128],encryptData.getPosition(),RsaEncrypt.finishType);

                break;
            case RsaEncrypt.finishType:
                KernelState.handshakeState = HandshakeState.FINISHTYPE;
                // Order is: report session state 1, subscribe to status type 0x10, then send the
                // key frame.
                SessionManager.getInstance().sendState(1);
                PacketLogger.getInstance().logApp("handshake finishType");
                subscribeMsg((byte)0x10);
                sendCmd(new CommandFactory(this).buildKeyFrame());
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Only the first 4 bytes of the final part are taken: if earlier parts filled 1024 bytes,
     * these complete the 1028-byte blob. Fields are then read from the backing array at fixed
     * offsets: key 0-511, key length 512-513, signature 514-1025, signature length 1026-1027.
     */
    public void lastPubKeyData(FcStatusMsg msg){
            int handLen = 0;

            byte[] lastPart = msg.getPayload();
            // A part shorter than 4 bytes, or no room left for 4, returns without sending any
            // reply.
            if (lastPart == null || lastPart.length < 4 || pubKeyBuffer.remaining() < 4) {
                return;
            }
            pubKeyBuffer.put(lastPart,0,4);
            byte[] hder = pubKeyBuffer.array();
            uavPubKey = new byte[512];
            System.arraycopy(hder, 0, uavPubKey, 0, 512);
            handLen +=512;
            byte[] pubLen = new byte[2];
            System.arraycopy(hder, handLen, pubLen, 0, 2);
            handLen +=2;
            byte[] rsaSign = new byte[512];
            System.arraycopy(hder, handLen, rsaSign, 0, rsaSign.length);
            handLen +=rsaSign.length;
            byte[] rsaLen = new byte[2];
            System.arraycopy(hder, handLen, rsaLen, 0, 2);

        // Lengths are read low byte first: bytes {0x00, 0x02} give 0x0200 = 512.
        int rsa_len = (rsaLen[1] & 0xFF) << 8 | (rsaLen[0] & 0xFF);
        int puk_len = (pubLen[1] & 0xFF) << 8 | (pubLen[0] & 0xFF);

        uavKey_len = puk_len;
        // On a valid signature the cursor resets and 128 zero bytes of type aesType ask the peer
        // for the AES key; a failed check drops the connection.
        if (encryptData.rsaVerify(uavPubKey,puk_len,rsaSign,rsa_len)){
            encryptData.resetPosition();
            sendHandshakeCmd(new byte[128],encryptData.getPosition(),RsaEncrypt.aesType);
        } else {
            SessionManager.getInstance().stopConnection();
        }
    }
    private void sendCmd(BusEvent busEvent){
        SessionManager.getInstance().sendPacket(busEvent);
    }

    @Override
    public void onPersonalDataCallBack(int groupId, int cmdId, SdkMessage sdkMessage) {
        // Other groups are ignored.
        if (X9Command.groupOneCmd1 == groupId) {
            switch (cmdId) {

                // product type subscription
                case 6:

                    KernelState.connected = true;
                    break;
                // status message carrying handshake data
                case 11:
                    // Command 11 is expected to decode as FcStatusMsg; any other type makes this
                    // cast throw ClassCastException.
                    FcStatusMsg msg = (FcStatusMsg) sdkMessage;
                    onHandDataCallBack(msg);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPersonalSendTimeOut(int groupId, int cmdId, BusEvent busEvent) {

    }
}
