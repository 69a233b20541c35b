/*
 * Adapts a raw connection response into a JSON result: it checks the error code first, casts the
 * payload to a JSONObject, logs both, and hands them to the subclass through onJsonResult.
 */
package com.baidu.appx.protocol;

import com.baidu.appx.error.ErrorInfo;
import com.baidu.appx.net.Connection;
import com.baidu.appx.net.ResponseCallback;
import com.baidu.appx.util.Logger;

import org.json.JSONObject;

/**
 * Utility class to get the json body of a server connection's result
 */
public abstract class JsonCallback implements ResponseCallback {

    public abstract void onJsonResult(Connection connection, ErrorInfo error, JSONObject json);

    @Override
    public void onCallback(Connection connection, ErrorInfo error, Object data) {

        // error code 2 resets the session
        if (error.code == 2) {
            // Runs before the payload is read, so the session is already cleared by the time
            // onJsonResult sees this error.
            Session.clear();
        }
        JSONObject result = null;
        if (data != null) {
            try {
                // A payload that is not a JSONObject makes the cast throw; the exception is logged
                // and onJsonResult still runs with null.
                result = (JSONObject) data;
                Logger.log("ProtocolJsonCallback", "connection callback: error " + error.toString() + " data " + result.toString());
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            Logger.log("ProtocolJsonCallback", "Connection callback: error " + error.toString() + "data null");
        }
        onJsonResult(connection, error, result);
    }

}
