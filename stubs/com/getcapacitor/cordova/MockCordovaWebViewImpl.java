// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor.cordova;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;

import t1.i0_2;
import t1.p_2;
import t1.s_2;

// Forwards the lifecycle to the Cordova plugin manager that init creates; the bridge holds this web view only after init.
public class MockCordovaWebViewImpl implements s_2 {
    private i0_2 pluginManager;

    public MockCordovaWebViewImpl(Context context) {
    }

    @Override
    public void init(MockCordovaInterfaceImpl cordova, ArrayList<Object> pluginEntries, p_2 preferences, WebView webView) {
        this.pluginManager = new i0_2(pluginEntries);
    }

    @Override
    public i0_2 getPluginManager() {
        return pluginManager;
    }

    @Override
    public void handleStart() {
        pluginManager.onStart();
    }

    @Override
    public void handleResume(boolean keepRunning) {
        pluginManager.onResume(keepRunning);
    }

    @Override
    public void handlePause(boolean keepRunning) {
        pluginManager.onPause(keepRunning);
    }

    @Override
    public void handleStop() {
        pluginManager.onStop();
    }

    @Override
    public void handleDestroy() {
        pluginManager.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        pluginManager.onNewIntent(intent);
    }
}
