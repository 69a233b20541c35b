/*
 * Encodes a value as the two-byte big-endian form used in protocol headers.
 */
package com.baidu.appx.codec;

public class ByteUtil {

    // 取低16位, 大端2字节(协议头的版本和act字段各占2字节)
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
