// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor.cordova;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;

import java.util.List;
import java.util.Map;

// The Cordova web view over Capacitor's WebView: forwards the lifecycle to the Cordova plugin manager that init
// creates; the bridge holds this web view only after init. Navigation, history and engine calls are left to the
// bridge, so those members do nothing here.
public class MockCordovaWebViewImpl implements CordovaWebView {
    private final Context context;
    private CordovaPreferences preferences;
    private PluginManager pluginManager;
    private WebView webView;

    public MockCordovaWebViewImpl(Context context) {
        this.context = context;
    }

    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        this.preferences = preferences;
        this.pluginManager = new PluginManager(this, cordova, pluginEntries);
        pluginManager.init();
    }

    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences, WebView webView) {
        this.webView = webView;
        init(cordova, pluginEntries, preferences);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CordovaPreferences getPreferences() {
        return preferences;
    }

    @Override
    public boolean isInitialized() {
        return pluginManager != null;
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void loadUrlIntoView(String url, boolean recreatePlugins) {
        webView.loadUrl(url);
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

    @Override
    public Object postMessage(String id, Object data) {
        return pluginManager.postMessage(id, data);
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
    }

    @Override
    public void clearHistory() {
    }

    @Override
    public boolean backHistory() {
        return false;
    }

    /**
     * The statement is ignored here, whereas Capacitor's class queues it for the web view to run.
     */
    @Override
    public void sendJavascript(String statement) {
    }

    @Override
    public void showWebPage(String url, boolean openExternal, boolean clearHistory, Map<String, Object> params) {
    }

    @Override
    public boolean isCustomViewShowing() {
        return false;
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    }

    @Override
    public void hideCustomView() {
    }

    /**
     * Always null in this stub, while Capacitor's class builds a CordovaResourceApi in init and
     * returns it.
     */
    @Override
    public CordovaResourceApi getResourceApi() {
        return null;
    }

    @Override
    public void setButtonPlumbedToJs(int keyCode, boolean override) {
    }

    @Override
    public boolean isButtonPlumbedToJs(int keyCode) {
        return false;
    }

    /**
     * The result is dropped in this stub; Capacitor's class queues it for delivery to JavaScript.
     */
    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
    }

    @Override
    public CordovaWebViewEngine getEngine() {
        return null;
    }

    /**
     * Null here, unlike Capacitor's class, which returns the cookie manager it makes in init.
     */
    @Override
    public ICordovaCookieManager getCookieManager() {
        return null;
    }
}
