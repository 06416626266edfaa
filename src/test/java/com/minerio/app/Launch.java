/*
 * Prints the loaded URL, the registered plugin names and which of two JavaScript interfaces the
 * WebView exposes, and asserts nothing, so it serves as a quick look at a booted app.
 */
package com.minerio.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric and prints what it shows: `mvn -q test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        AppRule app = new AppRule();
        System.out.println("WebView loaded: " + app.webView().getLastLoadedUrl());
        System.out.println("Bridge plugins: " + app.activity.bridge.plugins.keySet());
        // Prints "none" for an interface that is not registered.
        for (String name : new String[] {"androidBridge", "MineRioNative"}) {
            Object bridge = app.webView().getJavascriptInterface(name);
            System.out.println("JavaScript interface " + name + ": " + (bridge == null ? "none" : bridge.getClass().getName()));
        }
    }
}
