/*
 * Hosts the web app in one activity. onCreate registers the app's own plugin classes and stashes
 * launch extras, then setupBridge inflates the layout, gathers plugin classes, builds the Cordova
 * shim and the Bridge, and restores any plugin call pending when state was last saved. After that,
 * each lifecycle callback goes to every plugin handle the bridge holds and, in several cases, to
 * the Cordova web view. Each callback is guarded by a null check on bridge, because setup can stop
 * early. Activity and permission results are routed by request code, first to a Capacitor plugin
 * and otherwise to Cordova plugins.
 */
package com.minerio.app;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.WindowManager;
import android.webkit.WebView;

import com.getcapacitor.App;
import com.getcapacitor.Bridge;
import com.getcapacitor.CapacitorWebView;
import com.getcapacitor.JSObject;
import com.getcapacitor.Logger;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.PluginLoadException;
import com.getcapacitor.PluginManager;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;
import com.capacitorjs.plugins.app.AppPlugin;
import com.capacitorjs.plugins.app.AppStatusChangeListener;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;

public class MainActivity extends AppCompatActivity {

    /**
     * Stays null until setupBridge finishes, and for good if the bridge layout fails to inflate;
     * every callback below checks it before use.
     */
    public Bridge bridge;

    // Count of started activity instances; the app is reported inactive only
    // once the last one stops.
    public int startedCount = 0;

    // Plugins added on top of the ones discovered from the assets.
    public final ArrayList<Class<? extends Plugin>> pluginClasses = new ArrayList<>();
    /**
     * Built around this activity; setupBridge stores the saved-state bundle in its instanceState
     * field and appends plugin classes to its plugins list before handing both to the Bridge.
     */
    public final Bridge.Builder bridgeConfig = new Bridge.Builder(this);

    /**
     * Runs from onCreate and calls super.onCreate itself, so onCreate must not call it too. Order
     * matters here: theme before setContentView, every plugin class collected before the Bridge is
     * built, and the intent replayed only once this.bridge is set.
     */
    public final void setupBridge(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridgeConfig.instanceState = savedInstanceState;
        ArrayList<Class<? extends Plugin>> initialPlugins = bridgeConfig.plugins;

        // Both themes are applied before the content view inflates, since a theme set afterwards
        // would not reach views that already exist.
        getApplication().setTheme(R.style.AppTheme_NoActionBar);
        setTheme(R.style.AppTheme_NoActionBar);

        try {
            setContentView(R.layout.capacitor_bridge_layout_main);
        } catch (Exception ex) {
            // If the bridge layout throws, the fallback layout is shown and setup returns with
            // bridge still null, which turns every later callback into a no-op.
            setContentView(R.layout.no_webview);
            return;
        }

        PluginManager pluginList = new PluginManager(getAssets());
        try {
            // If discovery throws PluginLoadException, none of its classes are added, but startup
            // carries on with the classes already in the list.
            ArrayList<Class<? extends Plugin>> discovered = pluginList.loadPluginClasses();
            for (Class<? extends Plugin> cls : discovered) {
                initialPlugins.add(cls);
            }
        } catch (PluginLoadException e) {
            Logger.error("Error loading plugins.", e);
        }

        Logger.debug("Starting BridgeActivity");

        // Appended after the discovered classes, so the Bridge receives them in that order.
        for (Class<? extends Plugin> cls : this.pluginClasses) {
            initialPlugins.add(cls);
        }

        ConfigXmlParser configParser = new ConfigXmlParser();
        MainActivity activity = bridgeConfig.activity;
        configParser.parse(activity.getApplicationContext());
        CordovaPreferences preferences = configParser.getPreferences();
        MockCordovaInterfaceImpl mockCordova = new MockCordovaInterfaceImpl(activity);
        Bundle bundle = bridgeConfig.instanceState;
        // A non-null bundle means the activity is being recreated, so the Cordova interface gets
        // its earlier state back before the web view is initialised with it.
        if (bundle != null) {
            mockCordova.restoreInstanceState(bundle);
        }
        WebView webView = activity.findViewById(R.id.webview);
        MockCordovaWebViewImpl webViewImpl = new MockCordovaWebViewImpl(activity.getApplicationContext());
        webViewImpl.init(mockCordova, configParser.getPluginEntries(), preferences, webView);
        org.apache.cordova.PluginManager pluginManager = webViewImpl.getPluginManager();
        mockCordova.onCordovaInit(pluginManager);
        Bridge bridge = new Bridge(
            bridgeConfig.activity,
            webView,
            initialPlugins,
            bridgeConfig.config,
            mockCordova,
            pluginManager,
            preferences
        );
        // Only a CapacitorWebView is given a reference to its bridge; any other WebView in the
        // layout is used without that link.
        if (webView instanceof CapacitorWebView) {
            ((CapacitorWebView) webView).setBridge(bridge);
        }

        bridge.cordovaWebView = webViewImpl;
        bridge.webViewListeners = bridgeConfig.webViewListeners;
        // Reads back the four keys onSaveInstanceState writes. The keys are written together, so
        // an id present here normally comes with its method, options and plugin bundle.
        if (bridgeConfig.instanceState != null) {
            String lastPluginId = bridgeConfig.instanceState.getString("capacitorLastActivityPluginId");
            if (lastPluginId != null) {
                String lastMethod = bridgeConfig.instanceState.getString("capacitorLastActivityPluginMethod");
                String lastCallOptionsString = bridgeConfig.instanceState.getString("capacitorLastPluginCallOptions");
                if (lastCallOptionsString != null) {
                    try {
                        JSObject lastCallOptions = new JSObject(lastCallOptionsString);
                        // The rebuilt call is kept on the bridge so onActivityResult can hand it
                        // to the plugin when the result arrives after recreation.
                        bridge.pluginCallForLastActivity = new PluginCall(bridge.msgHandler, lastPluginId, "-1", lastMethod, lastCallOptions);
                    } catch (org.json.JSONException ex) {
                        // A parse failure leaves no rebuilt call, but the plugin's own state
                        // bundle is still restored below.
                        Logger.error("Unable to restore plugin call, unable to parse persisted JSON object", ex);
                    }
                }
                Bundle pluginState = bridgeConfig.instanceState.getBundle("capacitorLastPluginCallBundle");
                PluginHandle entry = bridge.plugins.get(lastPluginId);
                // Restoring needs both the saved bundle and a plugin still registered under that
                // id; missing either one skips the restore.
                if (pluginState != null && entry != null) {
                    entry.instance.restoreState(pluginState);
                } else {
                    Logger.error("Unable to restore last plugin call");
                }
            }
        }

        // From here on the lifecycle callbacks start forwarding; before this assignment they all
        // see null.
        this.bridge = bridge;
        bridge.webView.addJavascriptInterface(new MineRioJsBridge(this), "MineRioNative");

        // Replays the launch intent so plugins see it now that the bridge exists; this also
        // repeats the stash calls onCreate already made, with the same intent.
        this.onNewIntent(this.getIntent());
    }

    /**
     * onNewIntent calls this before setIntent, so plugins receive the new intent while getIntent
     * still returns the previous one.
     */
    public final void dispatchNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bridge bridge = this.bridge;
        if (bridge != null) {
            for (PluginHandle entry : bridge.plugins.values()) {
                entry.instance.handleOnNewIntent(intent);
            }

            CordovaWebView cordovaWebView = bridge.cordovaWebView;
            if (cordovaWebView != null) {
                cordovaWebView.onNewIntent(intent);
            }
        }
    }

    /**
     * A request code matched to a Capacitor plugin counts as handled. Otherwise Cordova plugins
     * get a chance, and the superclass sees the result only if they decline it.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bridge bridge = this.bridge;
        if (bridge != null) {
            boolean handled = false;
            PluginHandle entry = bridge.getPluginWithRequestCode(requestCode);
            if (entry != null && entry.instance != null) {
                // If the plugin holds no saved call, as after recreation, the call rebuilt in
                // setupBridge is attached first so handleOnActivityResult has a call to answer.
                if (entry.instance.getSavedCall() == null) {
                    PluginCall savedCall = bridge.pluginCallForLastActivity;
                    if (savedCall != null) {
                        entry.instance.saveCall(savedCall);
                    }
                }
                entry.instance.handleOnActivityResult(requestCode, resultCode, data);
                // Cleared after delivery so a later save or result does not reuse the same call.
                bridge.pluginCallForLastActivity = null;
                handled = true;
            } else {
                Logger.debug("Unable to find a Capacitor plugin to handle requestCode, trying Cordova plugins " + requestCode);
                handled = bridge.cordovaInterface.onActivityResult(requestCode, resultCode, data);
            }

            if (!handled) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Bridge bridge = this.bridge;
        if (bridge != null) {
            for (PluginHandle entry : bridge.plugins.values()) {
                entry.instance.handleOnConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Added before setupBridge reads this list, which puts these five classes ahead of the
        // discovered plugins.
        this.bridgeConfig.plugins.add(SuiteSsoPlugin.class);
        this.bridgeConfig.plugins.add(WidgetBridgePlugin.class);
        this.bridgeConfig.plugins.add(FocusModePlugin.class);
        this.bridgeConfig.plugins.add(AppearancePlugin.class);
        this.bridgeConfig.plugins.add(SaveFilePlugin.class);
        // Capture the view the app was launched with, before setupBridge ->
        // onNewIntent hands the intent on.
        WidgetBridgePlugin.stashLaunchView(this.getIntent());
        // Same capture for the focus action extra, done before setupBridge for the same reason.
        FocusModePlugin.stashFocusAction(this.getIntent());
        this.setupBridge(savedInstanceState);
        tts = new TextToSpeech(this, status -> ttsReady = status == TextToSpeech.SUCCESS);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (tts != null) { tts.stop(); tts.shutdown(); tts = null; }
        ttsReady = false;
        Bridge bridge = this.bridge;
        if (bridge != null) {
            // Plugins get handleOnDestroy before the rest of the bridge and the Cordova web view
            // are torn down.
            for (PluginHandle entry : bridge.plugins.values()) {
                entry.instance.handleOnDestroy();
            }

            bridge.handlerThread.quitSafely();

            CordovaWebView cordovaWebView = bridge.cordovaWebView;
            if (cordovaWebView != null) {
                cordovaWebView.handleDestroy();
            }

            Logger.debug("App destroyed");
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Bridge bridge = this.bridge;
        if (bridge != null) {
            WebView webView = bridge.webView;
            // Child views are removed first; the WebView cannot be used after destroy, so this
            // must be its last use.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        dispatchNewIntent(intent);
        // Makes later getIntent calls return this intent instead of the launch one.
        setIntent(intent);
        // A widget tap on an already-running app can land here rather than
        // in onCreate, so refresh the stashed view.
        WidgetBridgePlugin.stashLaunchView(intent);
        FocusModePlugin.stashFocusAction(intent);
        // A notification or link can carry a page to open; openMineRioUrl ignores it while the
        // bridge is null.
        String url = intent.getStringExtra("url");
        if (url != null && !url.isEmpty()) openMineRioUrl(url);
    }

    @Override
    public final void onPause() {
        super.onPause();
        Bridge bridge = this.bridge;
        if (bridge != null) {
            for (PluginHandle entry : bridge.plugins.values()) {
                entry.instance.handleOnPause();
            }

            if (bridge.cordovaWebView != null) {
                // A Cordova activity-result callback that is still waiting also counts toward
                // keepRunning, even when the KeepRunning check is false.
                boolean keepRunning = bridge.preferences.getBoolean("KeepRunning", true)
                || bridge.cordovaInterface.getActivityResultCallback() != null;
                bridge.cordovaWebView.handlePause(keepRunning);
            }

            Logger.debug("App paused");
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Bridge bridge = this.bridge;
        if (bridge != null) {
            boolean handled = false;
            PluginHandle entry = bridge.getPluginWithRequestCode(requestCode);
            // No Capacitor plugin matches the code, so Cordova plugins try; a JSONException leaves
            // it unhandled and it falls through to the superclass.
            if (entry == null) {
                Logger.debug("Unable to find a Capacitor plugin to handle permission requestCode, trying Cordova plugins " + requestCode);
                try {
                    handled = bridge.cordovaInterface.handlePermissionResult(requestCode, permissions, grantResults);
                } catch (org.json.JSONException ex) {
                    Logger.debug("Error on Cordova plugin permissions request " + ex.getMessage());
                }
            } else if (entry.permissionHandler == null) {
                entry.instance.handleRequestPermissionsResult(requestCode, permissions, grantResults);
                handled = true;
            }
            if (!handled) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        Bridge bridge = this.bridge;
        if (bridge != null) {
            for (PluginHandle entry : bridge.plugins.values()) {
                entry.instance.handleOnRestart();
            }
            Logger.debug("App restarted");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Bridge bridge = this.bridge;
        if (bridge != null) {
            App app = bridge.app;
            // Sets the App object's isActive flag and, when a listener is attached, passes true to
            // AppPlugin.notifyAppStateChange before plugins get handleOnResume; onStop does the same
            // with false.
            app.isActive = true;

            AppStatusChangeListener lifecycleListener = app.statusChangeListener;
            if (lifecycleListener != null) {
                AppPlugin.notifyAppStateChange(lifecycleListener.plugin, true);
            }

            for (PluginHandle entry : bridge.plugins.values()) {
                entry.instance.handleOnResume();
            }

            CordovaWebView cordovaWebView = bridge.cordovaWebView;
            if (cordovaWebView != null) {
                boolean keepRunning = bridge.preferences.getBoolean("KeepRunning", true);
                cordovaWebView.handleResume(keepRunning);
            }

            Logger.debug("App resumed");
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bridge bridge = this.bridge;
        if (bridge != null) {
            Logger.debug("Saving instance state!");
            PluginCall savedCall = bridge.pluginCallForLastActivity;
            // Only a pending call whose plugin returns a non-null bundle is saved, and then all
            // four keys are written together. A call whose plugin id is no longer registered is
            // skipped without a message.
            if (savedCall != null) {
                String pluginId = savedCall.pluginId;
                String methodName = savedCall.methodName;
                PluginHandle entry = bridge.plugins.get(pluginId);
                if (entry != null) {
                    Bundle thisBundle = entry.instance.saveInstanceState();
                    if (thisBundle != null) {
                        outState.putString("capacitorLastActivityPluginId", pluginId);
                        outState.putString("capacitorLastActivityPluginMethod", methodName);
                        outState.putString("capacitorLastPluginCallOptions", savedCall.data.toString());
                        outState.putBundle("capacitorLastPluginCallBundle", thisBundle);
                    } else {
                        Logger.error("Couldn't save last " + pluginId + "'s Plugin " + methodName + " call");
                    }
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.startedCount++;
        Bridge bridge = this.bridge;
        if (bridge != null) {
            for (PluginHandle entry : bridge.plugins.values()) {
                // Plugins hear about the start before the Cordova web view does.
                entry.instance.handleOnStart();
            }

            CordovaWebView cordovaWebView = bridge.cordovaWebView;
            if (cordovaWebView != null) {
                cordovaWebView.handleStart();
            }

            Logger.debug("App started");
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.bridge != null) {
            // Math.max keeps the count from going below zero; for example a drop from 1 to 0 sends
            // the inactive notification, while a drop from 2 to 1 does not.
            this.startedCount = Math.max(0, this.startedCount - 1);
            if (this.startedCount == 0) {
                App app = this.bridge.app;
                app.isActive = false;

                AppStatusChangeListener lifecycleListener = app.statusChangeListener;
                if (lifecycleListener != null) {
                    AppPlugin.notifyAppStateChange(lifecycleListener.plugin, false);
                }
            }

            Bridge currentBridge = this.bridge;
            for (PluginHandle entry : currentBridge.plugins.values()) {
                entry.instance.handleOnStop();
            }

            CordovaWebView cordovaWebView = currentBridge.cordovaWebView;
            if (cordovaWebView != null) {
                cordovaWebView.handleStop();
            }

            Logger.debug("App stopped");
        }
    }

    // ── Native helpers used by MineRioJsBridge ──

    private TextToSpeech tts;
    private volatile boolean ttsReady = false;

    /** Asks for POST_NOTIFICATIONS on API 33+; older releases need no runtime permission. */
    public void requestNotificationPermissionNative() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 4711);
        }
    }

    public boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
            return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            return false;
        }
    }

    public void haptic() {
        try {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v == null || !v.hasVibrator()) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) v.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
            else v.vibrate(30);
        } catch (Exception ignored) {}
    }

    public void share(String title, String text, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text) + (url != null && !url.isEmpty() ? "\n" + url : ""));
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        try { startActivity(Intent.createChooser(send, title)); } catch (ActivityNotFoundException ignored) {}
    }

    /** Loads a MineRio page in the web view; relative urls resolve against the bridge server url. */
    public void openMineRioUrl(String url) {
        if (url == null || url.isEmpty()) return;
        Bridge bridge = this.bridge;
        if (bridge == null) return;
        String resolved = url;
        try {
            String base = bridge.getServerUrl();
            if (base != null) resolved = new java.net.URL(new java.net.URL(base), url).toString();
        } catch (java.net.MalformedURLException ignored) {}
        bridge.webView.loadUrl(resolved);
    }

    public void openExternalUrl(String url) {
        if (url == null || url.isEmpty()) return;
        try {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(view);
        } catch (ActivityNotFoundException ignored) {}
    }

    public boolean ttsAvailable() { return ttsReady; }

    public boolean ttsSpeak(String text, float rate) {
        TextToSpeech t = tts;
        if (!ttsReady || t == null) return false;
        t.setSpeechRate(rate);
        return t.speak(text, TextToSpeech.QUEUE_FLUSH, null, "minerio") == TextToSpeech.SUCCESS;
    }

    public void ttsStop() {
        TextToSpeech t = tts;
        if (t != null) t.stop();
    }

    public void setKeepAwake(boolean on) {
        if (on) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void enterImmersive() {
        systemBars().hide(WindowInsetsCompat.Type.systemBars());
    }

    public void exitImmersive() {
        systemBars().show(WindowInsetsCompat.Type.systemBars());
    }

    /** The window's bar controller; hidden bars come back on a swipe. */
    private WindowInsetsControllerCompat systemBars() {
        WindowInsetsControllerCompat c = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        return c;
    }

    /** Reloads the current url, or the last page tried when the web view has none. */
    public void retryLastPage() {
        Bridge bridge = this.bridge;
        if (bridge == null) return;
        String u = bridge.webView.getUrl();
        if (u != null) bridge.webView.loadUrl(u);
        else bridge.webView.reload();
    }
}
