// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package com.getcapacitor;

public class App {
    // Whether the app is in the foreground.
    public boolean a;
    // App state listener (a y0.a_2), or null.
    public Object b;
}
