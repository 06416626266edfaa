// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

import com.capacitorjs.plugins.app.AppStatusChangeListener;

public class App {
    // Whether the app is in the foreground.
    public boolean isActive;
    public AppStatusChangeListener statusChangeListener;
}
