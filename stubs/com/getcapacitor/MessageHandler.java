// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class MessageHandler {
    private final Bridge bridge;
    private final WebView webView;

    public MessageHandler(Bridge bridge, WebView webView) {
        this.bridge = bridge;
        this.webView = webView;
    }

    // Called from JS as window.androidBridge.postMessage(JSON.stringify({pluginId, methodName, callbackId, options})).
    @JavascriptInterface
    public void postMessage(String json) {
        try {
            JSONObject msg = new JSONObject(json);
            // Every message is treated as a plugin call here, whereas Capacitor first reads its
            // type field and routes cordova messages to the Cordova plugin manager.
            String pluginId = msg.optString("pluginId", null);
            String methodName = msg.optString("methodName", null);
            String callbackId = msg.optString("callbackId", "-1");
            JSONObject opts = msg.optJSONObject("options");
            JSObject options = new JSObject(opts != null ? opts.toString() : "{}");
            bridge.callPluginMethod(pluginId, methodName, new PluginCall(this, pluginId, callbackId, methodName, options));
        } catch (Exception ex) {
            Logger.error("Invalid message from JS", ex);
        }
    }

    public void sendResponse(PluginCall call, JSObject data, JSObject error) {
        JSObject result = new JSObject();
        result.put("callbackId", call.callbackId);
        result.put("pluginId", call.pluginId);
        result.put("methodName", call.methodName);
        result.put("success", error == null);
        if (error != null) {
            result.put("error", error);
        } else {
            result.put("data", data != null ? data : new JSObject());
        }
        bridge.eval("window.Capacitor && window.Capacitor.fromNative && window.Capacitor.fromNative(" + result + ")");
    }
}
