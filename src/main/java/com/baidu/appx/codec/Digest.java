/*
 * Hashes bytes with MD5 and renders the 16-byte digest as 32 lowercase hex characters.
 */
package com.baidu.appx.codec;

import java.security.MessageDigest;

public class Digest {

    /**
     * md5 of the data as lowercase hex, null on failure
     */
    public static String md5(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(32);
            for (byte b : hash) {
                // The shift sign-extends negative bytes, so the mask keeps one nibble: byte 0xA3
                // is -93, -93 >> 4 is -6, and -6 & 0xf is 10, giving 'a' then '3'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
