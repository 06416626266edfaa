// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor.cordova;

import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class MockCordovaInterfaceImpl extends CordovaInterfaceImpl {
    public MockCordovaInterfaceImpl(AppCompatActivity activity) {
        super(activity);
    }

    // The Cordova plugin waiting for an activity result, if any.
    public CordovaPlugin getActivityResultCallback() {
        return activityResultCallback;
    }

    // Hands a permission result to the Cordova plugin that asked under this code; false when none did.
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        Pair<CordovaPlugin, Integer> callback = permissionResultCallbacks.getAndRemoveCallback(requestCode);
        if (callback == null) {
            return false;
        }
        callback.first.onRequestPermissionsResult(callback.second, permissions, grantResults);
        return true;
    }
}
