/*
 * Holds a request's URL and command id, both final and fixed at construction.
 */
package com.baidu.appx.net;

/**
 * 一次服务器请求: 地址和命令ID, 随回调交给ResponseCallback
 */
public class Connection {

    public final String url;

    public final int actId;

    public Connection(String url, int actId) {
        this.url = url;
        this.actId = actId;
    }
}
