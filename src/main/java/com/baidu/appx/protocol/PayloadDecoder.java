/*
 * Turns a received payload slice into plain bytes, choosing the decoding by an integer type from 0
 * to 3: copy, gunzip, decrypt, or decrypt then gunzip. The gzip and decrypting decoders report
 * failure by returning null rather than throwing, so callers must check the result. Decryption
 * uses the key currently held by Session, so a session must already be set up.
 */
package com.baidu.appx.protocol;

import com.baidu.appx.codec.DesCipher;
import com.baidu.appx.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class PayloadDecoder {

    public interface Decoder {
        public byte[] decode(byte[] payload, int offset, int len);
    }

    public static Decoder getDecoder(int type) {

        // Out-of-range types give null, not an exception, so callers must check before decoding.
        if (!isValidType(type)) {
            return null;
        }

        // Array position is the type code: 0 plain, 1 gzip, 2 decrypt, 3 decrypt then gzip; type 0
        // matches the type reported by the plain encrypter.
        Decoder[] decoders = {
                plainDecoder(),
                gzipDecoder(),
                desDecoder(),
                desGzipDecoder()
        };

        return decoders[type];
    }

    public static boolean isValidType(int type) {
        // Accepts exactly 0 through 3, the indices of the decoder array in getDecoder.
        if (type > 3 || type < 0) {
            return false;
        }
        else {
            return true;
        }
    }

    public static Decoder plainDecoder() {
        return new Decoder() {

            @Override
            public byte[] decode(byte[] payload, int offset, int len) {
                // Copies the slice so the caller gets an array of exactly len bytes, separate from
                // the input buffer.
                byte[] res = new byte[len];
                System.arraycopy(payload, offset, res, 0, len);
                return res;
            }
        };
    }

    public static Decoder gzipDecoder() {
        return new Decoder() {

            @Override
            public byte[] decode(byte[] payload, int offset, int len) {
                return gunzip(payload, offset, len);
            }
        };
    }

    // gunzip
    private static byte[] gunzip(byte[] data, int offset, int len) {

        byte[] res = null;

        GZIPInputStream gzipIn = null;
        try {

            // Capacity len is only a sizing hint; the buffer grows as the decompressed output
            // exceeds it.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream(len);
            gzipIn = new GZIPInputStream(
                    new ByteArrayInputStream(data, offset, len));

            byte[] buffer = new byte[1024];
            int count;
            while ((count = gzipIn.read(buffer)) != -1) {
                outStream.write(buffer, 0, count);
            }
            res = outStream.toByteArray();
            outStream.close();
        } catch (Exception e) {
            // Any failure, such as input that is not gzip data, yields null rather than a partial
            // result, since res is set only after the whole stream is read.
            res = null;
        } finally {
            if (gzipIn != null) {
                try {
                    gzipIn.close();
                } catch (IOException e) {
                }
            }
        }

        return res;
    }

    public static Decoder desDecoder() {
        return new Decoder() {

            @Override
            public byte[] decode(byte[] payload, int offset, int len) {
                return desDecrypt(payload, offset, len);
            }
        };
    }

    private static byte[] desDecrypt(byte[] data, int offset, int len) {

        byte[] res = null;

        try {
            byte[] des3Key = Session.getSessionKey();
            // Without a session key nothing can be decrypted; the thrown exception is caught
            // below, logged, and turned into a null result.
            if (des3Key == null) {
                throw new IllegalArgumentException("Invalid Session");
            }

            byte[] payload = new byte[len];
            System.arraycopy(data, offset, payload, 0, len);

            DesCipher cipher = new DesCipher(des3Key);
            res = cipher.decrypt(payload);
        } catch (Exception e) {
            Logger.logException(e);
            res = null;
        }

        return res;
    }

    public static Decoder desGzipDecoder() {
        return new Decoder() {

            @Override
            public byte[] decode(byte[] payload, int offset, int len) {
                // Decryption runs first; a null from it skips gunzip and is returned as is.
                byte[] res = desDecrypt(payload, offset, len);
                if (res != null) {
                    res = gunzip(res, 0, res.length);
                }
                return res;
            }
        };
    }

}
