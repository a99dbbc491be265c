/*
 * Holds one side's handshake key material and the session cipher, all produced by the native
 * encrypt object. initData generates an RSA key pair and signs the public key. It packs key and
 * signature into a 1028-byte blob and splits it with ToastUtil.splitBytes at size 128; p_index
 * walks those chunks for HandProcess. rsaVerify checks the peer's signed key, and rsaDecrypt
 * stores the session key in static fields that the static aesEncrypt and aesDecrypt use. Every
 * native result parsed here starts with a 4-byte header whose bytes 2 and 3 give the payload
 * length, high byte first, with the payload from offset 4.
 */
package com.briritor.x9.sdkkernel.hand;

import com.briritor.kernel.utils.ToastUtil;
import com.briritor.x9.encrypt;

import java.nio.ByteBuffer;

public class RsaEncrypt {

    /**
     * Static, so each new RsaEncrypt replaces the native object used by all instances and by the
     * static AES methods.
     */
    private static encrypt encrypt;
    private byte[] mRsaPubKey;
    private byte[] mRsaPriKey;
    private byte[] mRsaSignKey;
    /**
     * Public-key length as two bytes, low byte first, written unchanged into the send blob.
     */
    private byte[] mPub_len = new byte[2];

    /**
     * The session key from rsaDecrypt: its first 16 bytes are the AES key and the next 16 the IV.
     */
    public static int uavAesKey_len_v;
    public static byte[] uavAesKey_v;
    private byte[] aesKey;//pc app aes key
    private int aesKey_len;
    private byte[] mSign_len = new byte[2];
    /**
     * The same fixed string goes to both rsaSignature and rsaVerify.
     */
    private final String signKey = "SIGN_KEY_PLACEHOLDER";
    private int mRsaPriKey_len;//pc app rsa private key
    /**
     * Chunks of keyData; p_index selects the one getSendData returns.
     */
    private Object[] dataArray;
    byte[] keyData;

    public static final byte pubType = 0x01;//上传pc 公钥
    public static final byte aesType = 0x02;//下载aes key
    /**
     * Sent with 128 zero bytes once the session key is in place.
     */
    public static final byte finishType = 0x03;
    /**
     * Chunk cursor, moved by HandProcess through incPosition and resetPosition.
     */
    byte p_index = 0;
    public RsaEncrypt(){
        encrypt = new encrypt();
    }


    /**
     * Order matters: the signature needs the key pair, and the blob needs both.
     */
    public void initData(){
        getRsaKey();//rsa 公钥 密钥对
        getRsaSignKey();
        //秘钥数据每128byte一包发送
        keyData = getSendKey();
        dataArray = ToastUtil.splitBytes(keyData,128);
    }

    public boolean hasKeyData(){
        return keyData!=null;
    }


    private void  getRsaKey() {
        byte[] rsaKey = encrypt.genRsaKey();
        // Private-key length sits in bytes 2-3 with byte 2 high; reversed for getShort, {0x04,
        // 0xA8} reads as 0x04A8 = 1192.
        byte[] prilen = new byte[]{rsaKey[3], rsaKey[2]};
        short i = getShort(prilen);
        mRsaPriKey_len = i;
        mRsaPriKey = new byte[mRsaPriKey_len];
        System.arraycopy(rsaKey, 4, mRsaPriKey, 0, mRsaPriKey_len);
        // The public-key length follows the private key, high byte first; storing it reversed
        // gives the low-byte-first pair the send blob carries.
        int tmp = 4 + mRsaPriKey_len;
        mPub_len = new byte[]{rsaKey[tmp + 1], rsaKey[tmp]};
        short mRsaPubKey_len = getShort(mPub_len);
        mRsaPubKey = new byte[mRsaPubKey_len];
        System.arraycopy(rsaKey, tmp + 2, mRsaPubKey, 0, mRsaPubKey_len);
    }

    /**
     * Layout: public key zero-padded to 512 bytes, its 2-byte length, signature zero-padded to
     * 512, its 2-byte length, 1028 bytes in all, matching what HandProcess parses from the peer. A
     * key or signature longer than 512 bytes makes arraycopy throw.
     */
    private byte[] getSendKey(){
        //rsa 公钥数据
        ByteBuffer rsBuffer = ByteBuffer.allocate(514);
        byte[] key = new byte[512];
        System.arraycopy(mRsaPubKey,0,key,0,mRsaPubKey.length);
        rsBuffer.put(key);
        rsBuffer.put(mPub_len);
        //rsa 签名数据
        ByteBuffer rsaBuffer = ByteBuffer.allocate(514);
        byte[] sign = new byte[512];
        System.arraycopy(mRsaSignKey,0,sign,0,mRsaSignKey.length);
        rsaBuffer.put(sign);
        rsaBuffer.put(mSign_len);
        byte[] rs = rsBuffer.array();
        byte[] rsa = rsaBuffer.array();
        ByteBuffer sendBuffer = ByteBuffer.allocate(1028);
        sendBuffer.put(rs);
        sendBuffer.put(rsa);
        return sendBuffer.array();
    }
    private void getAESKey() {
        byte[] keys = encrypt.getUavAesKey();
        byte[] aeslen = new byte[]{keys[3], keys[2]};
        aesKey_len = getShort(aeslen);
        aesKey = new byte[aesKey_len];
        System.arraycopy(keys, 4, aesKey, 0, aesKey_len);
    }

    private void getRsaSignKey() {
        byte[] signs = encrypt.rsaSignature(mRsaPriKey, mRsaPriKey.length, mRsaPubKey, mRsaPubKey.length, signKey);////得到签名
        // Reversed like mPub_len, so the blob carries the signature length low byte first.
        mSign_len = new byte[]{signs[3], signs[2]};
        short mRsaSignKey_len = getShort(mSign_len);
        mRsaSignKey = new byte[mRsaSignKey_len];
        System.arraycopy(signs, 4, mRsaSignKey, 0, mRsaSignKey_len);
    }

    public boolean rsaVerify(byte[] uavPubKey, int  mPucKey_len, byte[] uavRsaKey,int  mSignKey_len) {
        int verify = encrypt.rsaVerify(uavPubKey, mPucKey_len, uavRsaKey, mSignKey_len, signKey);////验证resa签名
        // The native call signals a valid signature with 0; any other code counts as failure.
        return verify == 0;
    }

    public byte[] rsaDecrypt(byte[] uav_auth_data, int uav_auth_len) {
        byte[] index = encrypt.rsaDecrypt(mRsaPriKey, mRsaPriKey_len, uav_auth_data, uav_auth_len);
        // Replaces the static session key for all instances; the array returned is that same key.
        uavAesKey_len_v = getShort(new byte[]{index[3], index[2]});
        uavAesKey_v = new byte[uavAesKey_len_v];
        System.arraycopy(index, 4, uavAesKey_v, 0, uavAesKey_v.length);
        return uavAesKey_v;
    }

    public static byte[] aesEncrypt(byte[] send_msg) {
        byte[] enryMsg;
        // Returns null until rsaDecrypt has stored a session key.
        if (uavAesKey_v == null) {
            return null;
        }

        byte[] aesKey = new byte[16];
        System.arraycopy(uavAesKey_v, 0, aesKey, 0, 16);
        byte[] aesv = new byte[16];
        System.arraycopy(uavAesKey_v, 16, aesv, 0, 16);
        byte[] enrByte = encrypt.aesEncrypt(aesKey, 16, aesv, 16, send_msg, send_msg.length);
        if (enrByte != null) {

            byte[] bytes1 = new byte[]{enrByte[1], enrByte[0]};
            int length = getShort(bytes1);
            // Only the length in header bytes 2-3 sizes the output: bytes 0x00, 0x20 copy 32 bytes
            // from offset 4.
            byte[] bytesz = new byte[]{enrByte[3], enrByte[2]};
            int length1 = getShort(bytesz);

            enryMsg = new byte[length1];
            System.arraycopy(enrByte, 4, enryMsg, 0, enryMsg.length);
        } else {
            enryMsg = null;
        }
        return enryMsg;
    }


    public static byte[] aesDecrypt(byte[] uav_auth_data) {
        // Needs the session key from rsaDecrypt, at least 32 bytes long: key, then IV.
        byte[] aesKey = new byte[16];
        System.arraycopy(uavAesKey_v, 0, aesKey, 0, 16);
        byte[] aesv = new byte[16];
        System.arraycopy(uavAesKey_v, 16, aesv, 0, 16);
        byte[] aeksByte = encrypt.aesDecrypt(aesKey, 16, aesv, 16, uav_auth_data, uav_auth_data.length);
        byte[] aesMsg;
        if (aeksByte != null) {
            byte[] bytes1 = new byte[]{aeksByte[1], aeksByte[0]};
            int length = getShort(bytes1);
            // Output length comes from header bytes 2-3, high byte first; a null native result
            // gives null.
            byte[] bytesz = new byte[]{aeksByte[3], aeksByte[2]};
            int length1 = getShort(bytesz);
            aesMsg = new byte[length1];
            System.arraycopy(aeksByte, 4, aesMsg, 0, aesMsg.length);
        } else {
            aesMsg = null;
        }
        return aesMsg;
    }


    /**
     * data[1] is the high byte and data[0] the low one: {0x10, 0x02} gives 0x0210 = 528. Callers
     * pass bytes reversed to read high-byte-first fields, and values above 32767 come out
     * negative.
     */
    private static short getShort(byte[] data) {
        final short value;

        int mask = 0xFF;
        value = (short) (0 | ((data[1] & mask) << 8));
        mask = 0xFF;
        return ((short) (value | (data[0] & mask)));

    }

    public boolean isLastIndexKeyData(){
        // True once the cursor has moved past the last chunk, for example p_index 9 with 9 chunks;
        // getSendData must not be called in that state.
        return p_index == dataArray.length;
    }
    public byte[] getSendData(){
        return (byte[]) dataArray[p_index];
    }
    public int getPosition(){
        return p_index;
    }
    public void incPosition(){
        p_index++;
    }

    public  void resetPosition(){
        p_index = 0;
    }

}
