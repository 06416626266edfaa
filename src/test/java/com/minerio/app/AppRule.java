package com.minerio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity as Android does and talks to its WebView the way the page would. */
final class AppRule {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    AppRule(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    AppRule() {
        this(new Intent());
    }

    /** Runs what the plugin thread and the main thread have queued. */
    void idle() {
        shadowOf(activity.bridge.handlerThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowWebView webView() {
        return shadowOf(activity.bridge.webView);
    }

    MineRioJsBridge js() {
        return (MineRioJsBridge) webView().getJavascriptInterface("MineRioNative");
    }

    /** Sends a plugin call as the page's Capacitor runtime does and returns the script that answered it. */
    String call(String plugin, String method, String options) {
        activity.bridge.msgHandler.postMessage("{\"pluginId\":\"" + plugin + "\",\"methodName\":\"" + method
                + "\",\"callbackId\":\"7\",\"options\":" + options + "}");
        idle();
        return webView().getLastEvaluatedJavascript();
    }
}
