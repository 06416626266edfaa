// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private static final int FIRST_REQUEST_CODE = 10000;

    public final AppCompatActivity activity;
    public final WebView webView;
    public final MockCordovaInterfaceImpl cordovaInterface;
    public CordovaWebView cordovaWebView;
    public final CordovaPreferences preferences;
    public final App app = new App();
    public final MessageHandler msgHandler;
    public final HandlerThread handlerThread;
    public final Handler pluginHandler;
    public final LinkedHashMap<String, PluginHandle> plugins = new LinkedHashMap<>();
    public PluginCall pluginCallForLastActivity;
    public List<Object> webViewListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Filled while the constructor registers the plugins and only read afterwards.
    private final Map<Integer, PluginHandle> requestCodes = new HashMap<>();
    private final String serverUrl;

    /**
     * cordovaPluginManager is ignored here, whereas Capacitor hands it to its message handler to
     * run Cordova plugins.
     */
    public Bridge(AppCompatActivity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses, JSONObject config,
            MockCordovaInterfaceImpl cordovaInterface, org.apache.cordova.PluginManager cordovaPluginManager,
            CordovaPreferences preferences) {
        this.activity = activity;
        this.webView = webView;
        this.cordovaInterface = cordovaInterface;
        this.preferences = preferences;
        this.handlerThread = new HandlerThread("CapacitorPlugins");
        this.handlerThread.start();
        this.pluginHandler = new Handler(handlerThread.getLooper());
        this.msgHandler = new MessageHandler(this, webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(msgHandler, "androidBridge");
        for (Class<? extends Plugin> cls : pluginClasses) {
            registerPlugin(cls);
        }
        serverUrl = readServerUrl(config);
        // With no server.url in the config or the asset file, this stub loads no page, whereas
        // Capacitor serves the bundled web assets from its local server.
        if (serverUrl != null) {
            webView.loadUrl(serverUrl);
        } else {
            Logger.error("No server.url configured");
        }
    }

    private void registerPlugin(Class<? extends Plugin> cls) {
        CapacitorPlugin annotation = cls.getAnnotation(CapacitorPlugin.class);
        // A class without @CapacitorPlugin is registered under its simple name here; Capacitor
        // refuses to load such a class unless it carries the legacy plugin annotation.
        String name = annotation != null && !annotation.name().isEmpty() ? annotation.name() : cls.getSimpleName();
        try {
            Plugin plugin = cls.getDeclaredConstructor().newInstance();
            plugin.setBridge(this);
            plugin.load();
            PluginHandle handle = new PluginHandle(cls, plugin);
            plugins.put(name, handle);
            // One stable request code per plugin, counting up from 10000 in order of registration, so a recreated bridge
            // gives each plugin the same code.
            plugin.requestCode = FIRST_REQUEST_CODE + requestCodes.size();
            requestCodes.put(plugin.requestCode, handle);
        } catch (Exception ex) {
            Logger.error("Unable to load plugin " + name, ex);
        }
    }

    private String readServerUrl(JSONObject config) {
        JSONObject server = config != null ? config.optJSONObject("server") : null;
        if (server == null || server.optString("url", "").isEmpty()) {
            try (InputStream in = activity.getAssets().open("capacitor.config.json")) {
                server = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("server");
            } catch (Exception ex) {
                Logger.error("Unable to read capacitor.config.json", ex);
                server = null;
            }
        }
        String url = server != null ? server.optString("url", "") : "";
        return url.isEmpty() ? null : url;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    // Returns the handle of the plugin that owns this request code, or null.
    public PluginHandle getPluginWithRequestCode(int requestCode) {
        // Codes here are the ones handed out from 10000 at registration; Capacitor instead matches
        // the requestCodes listed in each plugin's annotation.
        return requestCodes.get(requestCode);
    }

    public void eval(String js) {
        mainHandler.post(() -> webView.evaluateJavascript(js, null));
    }

    public void triggerEvent(String eventName, JSObject data) {
        String event = JSONObject.quote(eventName);
        String payload = data != null ? data.toString() : "{}";
        eval("window.Capacitor && window.Capacitor.triggerEvent && window.Capacitor.triggerEvent(" + event + ", " + payload + ")");
    }

    public void callPluginMethod(String pluginId, String methodName, PluginCall call) {
        pluginHandler.post(() -> {
            PluginHandle handle = plugins.get(pluginId);
            if (handle == null) {
                call.reject("\"" + pluginId + "\" plugin is not implemented on android", "UNIMPLEMENTED", null);
                return;
            }
            try {
                if (!handle.invoke(methodName, call)) {
                    call.reject("No method " + methodName + " on plugin " + pluginId, "UNIMPLEMENTED", null);
                }
            } catch (InvocationTargetException ex) {
                Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                Logger.error("Plugin method " + pluginId + "." + methodName + " failed", cause);
                call.reject(String.valueOf(cause.getMessage()), null, null);
            } catch (Exception ex) {
                call.reject(String.valueOf(ex.getMessage()), null, null);
            }
        });
    }

    // Bridge settings collected by MainActivity before the Bridge is built.
    public static class Builder {
        public Bundle instanceState;
        public ArrayList<Class<? extends Plugin>> plugins = new ArrayList<>();
        public JSONObject config;
        public com.minerio.app.MainActivity activity;
        public ArrayList<Object> webViewListeners = new ArrayList<>();

        public Builder(com.minerio.app.MainActivity activity) {
            this.activity = activity;
        }
    }
}
