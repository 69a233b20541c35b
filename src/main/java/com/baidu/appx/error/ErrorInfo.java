/*
 * Pairs a numeric error code with its message; both fields are public and can be changed after
 * construction.
 */
package com.baidu.appx.error;

/**
 * 请求的错误信息, code 2 为会话失效
 */
public class ErrorInfo {

    public int code;

    public String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + ", message=" + message + "}";
    }
}
