// Small stand-in for Capacitor's Android runtime (part of stubs/, written for this app).
package t1;

import android.content.Intent;

import java.util.ArrayList;

// Cordova plugin manager; the app ships no Cordova plugins, so every hook is a no-op.
public class i0_2 {
    public i0_2(ArrayList<Object> entries) {
    }

    public void onStart() {
    }

    public void onResume(boolean multitasking) {
    }

    public void onPause(boolean multitasking) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }
}
