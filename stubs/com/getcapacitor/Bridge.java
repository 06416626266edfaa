// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.emoji2.text.d_2;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private static final int FIRST_REQUEST_CODE = 10000;

    public final AppCompatActivity activity;
    public final WebView k;
    public final MockCordovaInterfaceImpl l_3;
    public t1.s_2 m;
    public final t1.p_2 n;
    public final App p = new App();
    public final MessageHandler q;
    public final HandlerThread r;
    public final Handler pluginHandler;
    public final LinkedHashMap<String, PluginHandle> v = new LinkedHashMap<>();
    public PluginCall y;
    public List<Object> A;
    public final t1.i0_2 cordovaPluginManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Filled while the constructor registers the plugins and only read afterwards.
    private final Map<Integer, PluginHandle> requestCodes = new HashMap<>();
    private final String serverUrl;

    public Bridge(AppCompatActivity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses, JSONObject config,
            MockCordovaInterfaceImpl cordovaInterface, t1.i0_2 cordovaPluginManager, t1.p_2 preferences) {
        this.activity = activity;
        this.k = webView;
        this.l_3 = cordovaInterface;
        this.cordovaPluginManager = cordovaPluginManager;
        this.n = preferences;
        this.r = new HandlerThread("CapacitorPlugins");
        this.r.start();
        this.pluginHandler = new Handler(r.getLooper());
        this.q = new MessageHandler(this, webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(q, "androidBridge");
        for (Class<? extends Plugin> cls : pluginClasses) {
            registerPlugin(cls);
        }
        serverUrl = readServerUrl(config);
        if (serverUrl != null) {
            webView.loadUrl(serverUrl);
        } else {
            d_2.e("No server.url configured");
        }
    }

    private void registerPlugin(Class<? extends Plugin> cls) {
        CapacitorPlugin annotation = cls.getAnnotation(CapacitorPlugin.class);
        String name = annotation != null && !annotation.name().isEmpty() ? annotation.name() : cls.getSimpleName();
        try {
            Plugin plugin = cls.getDeclaredConstructor().newInstance();
            plugin.setBridge(this);
            plugin.load();
            PluginHandle handle = new PluginHandle(cls, plugin);
            v.put(name, handle);
            // One stable request code per plugin, counting up from 10000 in order of registration, so a recreated bridge
            // gives each plugin the same code.
            plugin.requestCode = FIRST_REQUEST_CODE + requestCodes.size();
            requestCodes.put(plugin.requestCode, handle);
        } catch (Exception ex) {
            d_2.f("Unable to load plugin " + name, ex);
        }
    }

    private String readServerUrl(JSONObject config) {
        JSONObject server = config != null ? config.optJSONObject("server") : null;
        if (server == null || server.optString("url", "").isEmpty()) {
            try (InputStream in = activity.getAssets().open("capacitor.config.json")) {
                server = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("server");
            } catch (Exception ex) {
                d_2.f("Unable to read capacitor.config.json", ex);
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
    public PluginHandle c(int requestCode) {
        return requestCodes.get(requestCode);
    }

    public void eval(String js) {
        mainHandler.post(() -> k.evaluateJavascript(js, null));
    }

    public void triggerEvent(String eventName, JSObject data) {
        String event = JSONObject.quote(eventName);
        String payload = data != null ? data.toString() : "{}";
        eval("window.Capacitor && window.Capacitor.triggerEvent && window.Capacitor.triggerEvent(" + event + ", " + payload + ")");
    }

    public void callPluginMethod(String pluginId, String methodName, PluginCall call) {
        pluginHandler.post(() -> {
            PluginHandle handle = v.get(pluginId);
            if (handle == null) {
                call.g("\"" + pluginId + "\" plugin is not implemented on android", "UNIMPLEMENTED", null);
                return;
            }
            try {
                if (!handle.invoke(methodName, call)) {
                    call.g("No method " + methodName + " on plugin " + pluginId, "UNIMPLEMENTED", null);
                }
            } catch (InvocationTargetException ex) {
                Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
                d_2.f("Plugin method " + pluginId + "." + methodName + " failed", cause);
                call.g(String.valueOf(cause.getMessage()), null, null);
            } catch (Exception ex) {
                call.g(String.valueOf(ex.getMessage()), null, null);
            }
        });
    }
}
