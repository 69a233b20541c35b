/*
 * Holds the session id, 3DES key and appKey in static fields shared by the whole process. Every
 * accessor is synchronized on the class, so a value written on one thread is seen by reads on
 * others. set() and clear() change id and key together; the appKey is kept apart and survives
 * clear().
 */
package com.baidu.appx.protocol;

/**
 * 当前会话: 服务器给的session id(32字节)和3DES密钥, 以及appKey
 */
public class Session {

    // 协议版本
    public static final int VERSION = 1;

    private static byte[] sessionId = null;

    private static byte[] sessionKey = null;

    private static String appKey = "";

    // 保存服务器分配的会话
    public static synchronized void set(byte[] id, byte[] key) {
        // The arrays are stored as given, so a caller that changes them later changes the session
        // too.
        sessionId = id;
        sessionKey = key;
    }

    public static synchronized void setAppKey(String key) {
        // A null key is stored as "", so getAppKey() never returns null.
        appKey = key == null ? "" : key;
    }

    public static synchronized byte[] getSessionId() {
        return sessionId;
    }

    public static synchronized byte[] getSessionKey() {
        return sessionKey;
    }

    public static synchronized String getAppKey() {
        return appKey;
    }

    // 丢弃会话
    public static synchronized void clear() {
        sessionId = null;
        sessionKey = null;
    }
}
