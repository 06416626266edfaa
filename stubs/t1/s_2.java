// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package t1;

import android.content.Intent;
import android.webkit.WebView;

import com.getcapacitor.cordova.MockCordovaInterfaceImpl;

import java.util.ArrayList;

// The Cordova web view as the bridge sees it.
public interface s_2 {
    void init(MockCordovaInterfaceImpl cordova, ArrayList<Object> pluginEntries, p_2 preferences, WebView webView);

    i0_2 getPluginManager();

    void handleStart();

    void handleResume(boolean keepRunning);

    void handlePause(boolean keepRunning);

    void handleStop();

    void handleDestroy();

    void onNewIntent(Intent intent);
}
