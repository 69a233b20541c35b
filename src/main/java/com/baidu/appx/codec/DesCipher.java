/*
 * Decrypts 3DES data with one fixed key, building a new key factory and Cipher on each call so one
 * instance can be shared by callers.
 */
package com.baidu.appx.codec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES(ECB, PKCS5Padding), 24字节密钥
 */
public class DesCipher {

    private byte[] key;

    public DesCipher(byte[] key) {
        this.key = key;
    }

    /**
     * DESedeKeySpec throws InvalidKeyException for keys under 24 bytes; doFinal throws when the
     * padding does not check out, for example under a wrong key.
     */
    public byte[] decrypt(byte[] data) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESedeKeySpec(key)));
        return cipher.doFinal(data);
    }
}
