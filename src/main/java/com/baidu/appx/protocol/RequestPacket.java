/*
 * Serialises a command into a binary request: a fixed 74-byte header followed by the encoded JSON
 * body. The header holds, at fixed offsets, the session id, protocol version, encoder type,
 * command id, a 4-character slice of the body's md5 with its random start offset, and up to 32
 * bytes of the app key. build fills the header, encodes the body, then stamps the digest fields.
 */
package com.baidu.appx.protocol;

import com.baidu.appx.codec.ByteUtil;
import com.baidu.appx.codec.Digest;
import com.baidu.appx.protocol.Encrypters.Encrypter;
import com.baidu.appx.util.Logger;

import java.util.Arrays;
import java.util.Random;

import org.json.JSONObject;

/**
 * 请求消息包
 */
public class RequestPacket {

    // 命令ID
    private int actId = 0;

    // 加密方法
    private Encrypter encrypter = null;

    // json请求内容
    private JSONObject content = null;

    public RequestPacket(int actId, Encrypter encrypter, JSONObject content) {
        this.actId = actId;
        this.encrypter = encrypter;
        this.content = content;
    }

    // 生成请求包
    public byte[] build() {

        // 协议头
        byte[] head = buildHead();
        // body内容(json)
        byte[] body = bodyBytes();

        // 加密后的body
        byte[] encryptedBody = encrypter.encrypt(body);

        // 生成报文
        int bodyLen = 0;
        // A null encoded body, for instance no content with the plain encrypter, leaves bytes 37
        // to 41 zero and makes the packet header-only.
        if (encryptedBody != null) {
            int offset = randomOffset();
            // The digest is taken over the plain JSON bytes, not the encoded ones. Example: offset
            // 5 stores characters 5 to 8 of the md5 string.
            byte[] slice = md5Slice(offset, body);
            // 第37个字节保存range(0-28)
            head[37] = (byte) offset;
            // 第38-41个字节保存body的md5的随机4个字节
            System.arraycopy(slice, 0, head, 38, 4);

            bodyLen = encryptedBody.length;
        }

        byte[] packet = new byte[head.length + bodyLen];

        // 第0-73个字节为head
        System.arraycopy(head, 0, packet, 0, head.length);
        // 第74个字节开始为body
        if (encryptedBody != null) {
            System.arraycopy(encryptedBody, 0, packet, head.length, bodyLen);
        }

        return packet;
    }

    // 生成协议头
    private byte[] buildHead() {

        byte[] head = new byte[74];
        Arrays.fill(head, (byte) 0);

        // session
        byte[] session = Session.getSessionId();
        if (session != null) {
            // Session存在
            // 第0-31个字节
            System.arraycopy(session, 0, head, 0, 32);
        }

        // 协议版本
        // 第32-33个字节
        byte[] protoVersion = ByteUtil.toBytes(Session.VERSION);
        System.arraycopy(protoVersion, 0, head, 32, 2);

        // 加密方式
        // 第34个字节
        head[34] = (byte) encrypter.getType();

        // act
        // 第35-36个字节
        byte[] actIdBytes = ByteUtil.toBytes(actId);
        // Only the first two bytes of ByteUtil.toBytes' output are kept, so the wire layout
        // follows that helper's byte order.
        System.arraycopy(actIdBytes, 0, head, 35, 2);

        // The app key is copied from byte 42 and cut at 32 bytes; a shorter key leaves the rest of
        // the header zero.
        byte[] appKeyBytes = null;
        try {
            String appKey = Session.getAppKey();
            appKeyBytes = appKey.getBytes("utf-8");
        } catch (Exception e) {
            Logger.logException(e);
        }
        // appKey
        // 第42-73个字节
        System.arraycopy(appKeyBytes,
                0,
                head,
                42,
                appKeyBytes.length <= 32 ? appKeyBytes.length
                        : 32);

        return head;
    }

    private byte[] bodyBytes() {
        byte[] result = null;
        if (content != null) {
            try {
                String contentStr = content.toString();
                result = contentStr.getBytes("utf-8");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return result;
    }

    // 生成随机偏移量
    private int randomOffset() {
        // nextInt(29) yields 0 to 28, so offset + 4 is at most 32.
        return new Random().nextInt(29);
    }

    // 计算body的md5并返回随机4个字节
    private byte[] md5Slice(int offset, byte[] body) {

        byte[] result = null;

        String md5 = Digest.md5(body);
        if (md5 != null) {

            try {
                // An md5 string shorter than offset + 4 characters leaves the result null.
                if (md5.length() >= offset + 4) {
                    String sub = md5.substring(offset, offset + 4);
                    result = sub.getBytes("utf-8");
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return result;
    }

}
