// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.capacitorjs.plugins.app;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "App")
public class AppPlugin extends Plugin {
    @Override
    public void load() {
        // Capacitor's own listener forwards each foreground change to JS; this one only holds the
        // plugin.
        bridge.app.statusChangeListener = new AppStatusChangeListener(this);
    }

    public static void notifyAppStateChange(AppPlugin plugin, boolean active) {
        JSObject data = new JSObject();
        data.put("isActive", active);
        plugin.notifyListeners("appStateChange", data);
    }

    @PluginMethod
    public void getState(PluginCall call) {
        JSObject data = new JSObject();
        data.put("isActive", bridge.app.isActive);
        call.resolve(data);
    }
}
