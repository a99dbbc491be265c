package com.briritor.x9;

import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The link crypto RsaEncrypt calls: RSA-1024 keys (public X.509, private PKCS#8), SHA256withRSA
 * signatures over the public key followed by the sign key's UTF-8 bytes, RSA/PKCS#1 decryption and
 * AES-128/CBC/PKCS#5. Every result is [status 2 B][length u16 big-endian][data]; status 0 is OK.
 * The array lengths passed beside each array count its used bytes.
 */
public class encrypt {
    private byte[] uavAesKey;

    /** [status][priLen][private key][pubLen][public key], lengths big-endian. */
    public byte[] genRsaKey() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            byte[] pri = pair.getPrivate().getEncoded();
            byte[] pub = pair.getPublic().getEncoded();
            return ByteBuffer.allocate(6 + pri.length + pub.length).putShort((short) 0)
                    .putShort((short) pri.length).put(pri).putShort((short) pub.length).put(pub).array();
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] rsaSignature(byte[] pri, int priLen, byte[] pub, int pubLen, String signKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Arrays.copyOf(pri, priLen))));
            signature.update(Arrays.copyOf(pub, pubLen));
            signature.update(signKey.getBytes("UTF-8"));
            return result(signature.sign());
        } catch (Exception e) {
            return null;
        }
    }

    /** 0 when sig is the signature of pub made with pub's own private key, else -1. */
    public int rsaVerify(byte[] pub, int pubLen, byte[] sig, int sigLen, String signKey) {
        try {
            byte[] key = Arrays.copyOf(pub, pubLen);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            signature.update(key);
            signature.update(signKey.getBytes("UTF-8"));
            return signature.verify(Arrays.copyOf(sig, sigLen)) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Decrypts the drone's session secret with the app's private key and keeps it. */
    public byte[] rsaDecrypt(byte[] pri, int priLen, byte[] data, int dataLen) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Arrays.copyOf(pri, priLen))));
            uavAesKey = result(cipher.doFinal(data, 0, dataLen));
            return uavAesKey;
        } catch (Exception e) {
            return null;
        }
    }

    /** The secret of the last rsaDecrypt, in the same layout. */
    public byte[] getUavAesKey() {
        return uavAesKey;
    }

    public byte[] aesEncrypt(byte[] key, int keyLen, byte[] iv, int ivLen, byte[] msg, int msgLen) {
        return aes(Cipher.ENCRYPT_MODE, key, keyLen, iv, ivLen, msg, msgLen);
    }

    public byte[] aesDecrypt(byte[] key, int keyLen, byte[] iv, int ivLen, byte[] msg, int msgLen) {
        return aes(Cipher.DECRYPT_MODE, key, keyLen, iv, ivLen, msg, msgLen);
    }

    private byte[] aes(int mode, byte[] key, int keyLen, byte[] iv, int ivLen, byte[] msg, int msgLen) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, 0, keyLen, "AES"), new IvParameterSpec(iv, 0, ivLen));
            return result(cipher.doFinal(msg, 0, msgLen));
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] result(byte[] data) {
        return ByteBuffer.allocate(4 + data.length).putShort((short) 0).putShort((short) data.length)
                .put(data).array();
    }
}
