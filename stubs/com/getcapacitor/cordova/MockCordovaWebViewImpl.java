// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor.cordova;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;

import t1.i0_2;
import t1.p_2;
import t1.s_2;

public class MockCordovaWebViewImpl implements s_2 {
    private final Context context;
    private i0_2 pluginManager;
    private p_2 preferences;
    private WebView webView;
    private MockCordovaInterfaceImpl cordova;

    public MockCordovaWebViewImpl(Context context) {
        this.context = context;
    }

    @Override
    public void init(MockCordovaInterfaceImpl cordova, ArrayList<Object> pluginEntries, p_2 preferences, WebView webView) {
        this.cordova = cordova;
        this.preferences = preferences;
        this.webView = webView;
        this.pluginManager = new i0_2(pluginEntries);
    }

    @Override
    public i0_2 getPluginManager() {
        return pluginManager;
    }

    @Override
    public void handleStart() {
        if (pluginManager != null) {
            pluginManager.onStart();
        }
    }

    @Override
    public void handleResume(boolean keepRunning) {
        if (pluginManager != null) {
            pluginManager.onResume(keepRunning);
        }
    }

    @Override
    public void handlePause(boolean keepRunning) {
        if (pluginManager != null) {
            pluginManager.onPause(keepRunning);
        }
    }

    @Override
    public void handleStop() {
        if (pluginManager != null) {
            pluginManager.onStop();
        }
    }

    @Override
    public void handleDestroy() {
        if (pluginManager != null) {
            pluginManager.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (pluginManager != null) {
            pluginManager.onNewIntent(intent);
        }
    }
}
