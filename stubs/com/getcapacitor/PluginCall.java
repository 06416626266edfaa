// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

import org.json.JSONObject;

public class PluginCall {
    public final MessageHandler a;
    public final String b;
    public final String c;
    public final String d;
    public final JSObject e;

    public PluginCall(MessageHandler messageHandler, String pluginId, String callbackId, String methodName, JSObject options) {
        a = messageHandler;
        b = pluginId;
        c = callbackId;
        d = methodName;
        e = options != null ? options : new JSObject();
    }

    public String getString(String key, String defaultValue) {
        Object value = e.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        return value instanceof String ? (String) value : String.valueOf(value);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = e.opt(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public JSObject getData() {
        return e;
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        if (a != null) {
            a.sendResponse(this, data, null);
        }
    }

    // Rejects the call with the given message and optional code.
    public void g(String message, String code, Exception ex) {
        if (a == null) {
            return;
        }
        JSObject error = new JSObject();
        error.put("message", message);
        if (code != null) {
            error.put("code", code);
        }
        a.sendResponse(this, null, error);
    }
}
