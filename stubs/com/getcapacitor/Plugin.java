// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.annotation.ActivityCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Plugin {
    protected Bridge bridge;
    private PluginCall savedCall;
    private String callbackName;
    // Set by the bridge when it registers this plugin.
    int requestCode;

    public AppCompatActivity getActivity() {
        return bridge != null ? bridge.activity : null;
    }

    public Context getContext() {
        return getActivity();
    }

    public Bridge getBridge() {
        return bridge;
    }

    void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public void load() {
    }

    public void handleOnStart() {
    }

    public void handleOnRestart() {
    }

    public void handleOnResume() {
    }

    public void handleOnPause() {
    }

    public void handleOnStop() {
    }

    public void handleOnDestroy() {
    }

    public void handleOnNewIntent(Intent intent) {
    }

    public void handleOnConfigurationChanged(Configuration newConfig) {
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public PluginCall getSavedCall() {
        return savedCall;
    }

    public void saveCall(PluginCall call) {
        savedCall = call;
    }

    public Bundle saveInstanceState() {
        if (callbackName == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("callbackName", callbackName);
        return bundle;
    }

    public void restoreState(Bundle state) {
        if (state != null && state.getString("callbackName") != null) {
            callbackName = state.getString("callbackName");
        }
    }

    // Launches the intent under this plugin's request code; the result goes to the named @ActivityCallback method.
    public void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        saveCall(call);
        bridge.pluginCallForLastActivity = call;
        this.callbackName = callbackName;
        // This stub launches under the plugin's request code and replies through
        // handleOnActivityResult; Capacitor instead launches through the ActivityResultLauncher it
        // registered for the named @ActivityCallback.
        getActivity().startActivityForResult(intent, requestCode);
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        String name = callbackName;
        if (name == null) {
            return;
        }
        PluginCall call = getSavedCall();
        savedCall = null;
        callbackName = null;
        try {
            Method method = getClass().getDeclaredMethod(name, PluginCall.class, ActivityResult.class);
            if (!method.isAnnotationPresent(ActivityCallback.class)) {
                Logger.error("Method " + name + " is not an @ActivityCallback");
                return;
            }
            method.setAccessible(true);
            method.invoke(this, call, new ActivityResult(resultCode, data));
        } catch (InvocationTargetException ex) {
            Logger.error("Activity callback " + name + " failed", ex.getCause());
        } catch (ReflectiveOperationException ex) {
            Logger.error("No activity callback " + name, ex);
        }
    }

    public void notifyListeners(String eventName, JSObject data) {
        if (bridge != null) {
            // Every event goes to window.Capacitor.triggerEvent here, whether or not JS added a
            // listener; Capacitor resolves the calls saved by addListener for that event.
            bridge.triggerEvent(eventName, data);
        }
    }
}
