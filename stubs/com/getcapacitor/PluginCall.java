// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

import org.json.JSONObject;

public class PluginCall {
    public final MessageHandler msgHandler;
    public final String pluginId;
    public final String callbackId;
    public final String methodName;
    public final JSObject data;

    public PluginCall(MessageHandler messageHandler, String pluginId, String callbackId, String methodName, JSObject options) {
        this.msgHandler = messageHandler;
        this.pluginId = pluginId;
        this.callbackId = callbackId;
        this.methodName = methodName;
        this.data = options != null ? options : new JSObject();
    }

    public String getString(String key, String defaultValue) {
        Object value = data.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        // A non-string value is turned into its string form here, where Capacitor's getString
        // returns the default.
        return value instanceof String ? (String) value : String.valueOf(value);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = data.opt(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public JSObject getData() {
        return data;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        if (msgHandler != null) {
            msgHandler.sendResponse(this, data, null);
        }
    }

    // Rejects the call with the given message and optional code.
    public void reject(String message, String code, Exception ex) {
        if (msgHandler == null) {
            return;
        }
        JSObject error = new JSObject();
        error.put("message", message);
        if (code != null) {
            error.put("code", code);
        }
        msgHandler.sendResponse(this, null, error);
    }
}
