/*
 * Focus timer plugin. Keeps the "focus_action" extra of the last intent until the web app reads it
 * once, and writes the tile state the web app sends into the private "minerio_focus_tile"
 * preferences that FocusTileService and FocusFgService read.
 */
package com.minerio.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "FocusMode")
public class FocusModePlugin extends Plugin {

    private static String pendingAction;

    /** Keeps the "focus_action" extra when present; other intents leave the stash alone. */
    public static void stashFocusAction(Intent intent) {
        if (intent == null) return;
        String action = intent.getStringExtra("focus_action");
        if (action != null) pendingAction = action;
    }

    /** Returns the stashed action (or null) and clears it, so it is delivered once. */
    @PluginMethod()
    public void getPendingAction(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("action", pendingAction != null ? pendingAction : JSObject.NULL);
        pendingAction = null;
        call.resolve(ret);
    }

    @PluginMethod()
    public void setTileState(PluginCall call) {
        JSObject data = call.getData();
        SharedPreferences.Editor ed = getContext().getSharedPreferences("minerio_focus_tile", Context.MODE_PRIVATE).edit();
        ed.putLong("endsAt", data.optLong("endsAt", 0));
        // Only the string keys the call carries are written; the others keep their stored values.
        for (String key : new String[]{"state", "leftText", "runningText", "pausedText", "idleText"}) {
            if (data.has(key) && !data.isNull(key)) ed.putString(key, data.optString(key));
        }
        if (data.has("minutes") && !data.isNull("minutes")) ed.putInt("minutes", data.optInt("minutes", 25));
        ed.apply();
        FocusFgService.refreshTile(getContext());
        call.resolve();
    }
}
