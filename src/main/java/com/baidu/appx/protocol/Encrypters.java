/*
 * Defines the contract for encoding outgoing request bodies, a type code plus a transform, and
 * supplies a pass-through encoder that reports type 0.
 */
package com.baidu.appx.protocol;

public class Encrypters {

    public interface Encrypter {
        public int getType();

        public byte[] encrypt(byte[] payload);
    }

    public static Encrypter plainEncrypter() {
        return new Encrypter() {

            @Override
            public byte[] encrypt(byte[] payload) {
                return payload;
            }

            @Override
            public int getType() {
                return 0;
            }
        };
    }
}
