// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor.cordova;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import t1.i0_2;

public class MockCordovaInterfaceImpl {
    // The Cordova callback waiting for an activity result, if any.
    private Object activityResultCallback;

    public MockCordovaInterfaceImpl(AppCompatActivity activity) {
    }

    public void restoreInstanceState(Bundle state) {
    }

    public void onCordovaInit(i0_2 pluginManager) {
    }

    public void setActivityResultCallback(Object callback) {
        activityResultCallback = callback;
    }

    public Object getActivityResultCallback() {
        return activityResultCallback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultCallback == null) {
            return false;
        }
        activityResultCallback = null;
        return true;
    }

    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) throws org.json.JSONException {
        return false;
    }
}
