// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package androidx.emoji2.text;

import android.util.Log;

// Capacitor log helper.
public class d_2 {
    private static final String TAG = "Capacitor";

    public static void c(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void f(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
