/*
 * Receives the connection, an ErrorInfo and a result object in one call.
 */
package com.baidu.appx.net;

import com.baidu.appx.error.ErrorInfo;

public interface ResponseCallback {

    public void onCallback(Connection connection, ErrorInfo error, Object data);
}
