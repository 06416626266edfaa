/*
 * Connects the home-screen widget and the web app: keeps the view a widget tap asked for until the
 * web app reads it once, and stores the "next up" item the web app pushes, then refreshes widgets.
 */
package com.minerio.app;

import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "WidgetBridge")
public class WidgetBridgePlugin extends Plugin {

    private static String launchView;

    /** Keeps the "sd_widget_view" extra when present; other intents leave the stash alone. */
    public static void stashLaunchView(Intent intent) {
        if (intent == null) return;
        String view = intent.getStringExtra("sd_widget_view");
        if (view != null) launchView = view;
    }

    /** Returns the stashed view (or null) and clears it, so it is delivered once. */
    @PluginMethod()
    public void getLaunchView(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("view", launchView != null ? launchView : JSObject.NULL);
        launchView = null;
        call.resolve(ret);
    }

    @PluginMethod()
    public void setNextUp(PluginCall call) {
        NextUpData.save(getContext(), call.getString("title", null), call.getString("subtitle", null),
            call.getString("urgency", null), call.getString("appearance", "light"));
        NextUpWidget.refreshWidgets(getContext());
        call.resolve();
    }
}
