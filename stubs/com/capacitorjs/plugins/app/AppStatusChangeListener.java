// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.capacitorjs.plugins.app;

// App state listener kept in App.statusChangeListener.
public class AppStatusChangeListener {
    public final AppPlugin plugin;

    public AppStatusChangeListener(AppPlugin plugin) {
        this.plugin = plugin;
    }
}
