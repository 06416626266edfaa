/*
 * Exposes native Android features to the page's JavaScript through WebView @JavascriptInterface
 * methods, each handing off to MainActivity, NotificationHelper or TimerNotificationService.
 * WebView calls these on a background thread, so methods that touch the UI post their work with
 * runOnUiThread and return nothing. Query methods and the text-to-speech calls answer directly on
 * the calling thread. The push token is shared with MineRioFirebaseMessagingService through the
 * "fcm_token" preference.
 */
package com.minerio.app;

import android.Manifest;
import android.os.Build;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import com.google.firebase.messaging.FirebaseMessaging;

public class MineRioJsBridge {
    private final MainActivity activity;

    /**
     * Starts a token request when the bridge is built; the token is stored only once the listener
     * fires, so getPushToken can return "" until then. Any exception while starting the request is
     * swallowed.
     */
    MineRioJsBridge(MainActivity activity) {
        this.activity = activity;
        try {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token ->
                    activity.getSharedPreferences("minerio_native", MainActivity.MODE_PRIVATE)
                            .edit().putString("fcm_token", token).apply());
        } catch (Exception ignored) {}
    }

    @JavascriptInterface public boolean isNativeApp() { return true; }
    @JavascriptInterface public String platform() { return "android"; }
    @JavascriptInterface public String notificationPermission() {
        // Below Android 13 no runtime permission governs posting notifications, so "granted" is
        // reported; from 13 on the answer is "granted" or "prompt", never "denied".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return "granted";
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED ? "granted" : "prompt";
    }
    @JavascriptInterface public void requestNotificationPermission() { activity.runOnUiThread(activity::requestNotificationPermissionNative); }
    @JavascriptInterface public void notifyNow(String title, String body, String key, String route, String url, String type) {
        activity.runOnUiThread(() -> NotificationHelper.show(activity, title, body, key, route, url, type));
    }
    @JavascriptInterface public void schedule(String title, String body, double at, String key, String route, String url, String type) {
        // JavaScript numbers arrive as doubles, and the cast drops any fractional milliseconds;
        // these are one-off jobs, hence daily false and an empty daily time.
        activity.runOnUiThread(() -> NotificationHelper.schedule(activity, title, body, (long) at, key, route, url, type, false, ""));
    }
    @JavascriptInterface public void cancel(String key) { activity.runOnUiThread(() -> NotificationHelper.cancel(activity, key)); }
    @JavascriptInterface public void scheduleDailyComeback(String hhmm, boolean enabled) {
        activity.runOnUiThread(() -> {
            String key = "daily-comeback";
            // Cancelling first means enabled false clears the alarm, any shown comeback
            // notification and the saved job, while enabled true replaces the earlier schedule
            // with the new hhmm.
            NotificationHelper.cancel(activity, key);
            if (enabled) NotificationHelper.schedule(activity, "MineRio is waiting 📚", "Come back for one focused session today. Small consistency beats a perfect plan.", NotificationHelper.nextDaily(hhmm), key, "dashboard", "dashboard.php", "daily-comeback", true, hhmm);
        });
    }
    @JavascriptInterface public String getPushToken() {
        return activity.getSharedPreferences("minerio_native", MainActivity.MODE_PRIVATE).getString("fcm_token", "");
    }
    @JavascriptInterface public String appVersion() {
        // A failed lookup yields "" instead of an exception reaching JavaScript.
        try { return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName; } catch (Exception e) { return ""; }
    }

    // ── Native UX helpers ──
    @JavascriptInterface public boolean isOnline() { return activity.isOnline(); }
    @JavascriptInterface public void haptic() { activity.runOnUiThread(activity::haptic); }
    @JavascriptInterface public void share(String title, String text, String url) {
        activity.runOnUiThread(() -> activity.share(title, text, url));
    }
    @JavascriptInterface public void open(String url) {
        activity.runOnUiThread(() -> activity.openMineRioUrl(url));
    }
    @JavascriptInterface public void openExternal(String url) {
        activity.runOnUiThread(() -> activity.openExternalUrl(url));
    }

    // ── TTS ──
    @JavascriptInterface public boolean ttsAvailable() { return activity.ttsAvailable(); }
    /**
     * Runs on the bridge thread so the boolean result can go back to the caller; the rate is
     * narrowed to float.
     */
    @JavascriptInterface public boolean ttsSpeak(String text, double rate) { return activity.ttsSpeak(text, (float) rate); }
    @JavascriptInterface public void ttsStop() { activity.ttsStop(); }
    @JavascriptInterface public void setKeepAwake(boolean on) { activity.runOnUiThread(() -> activity.setKeepAwake(on)); }

    @JavascriptInterface public void enterImmersive() { activity.runOnUiThread(activity::enterImmersive); }
    @JavascriptInterface public void exitImmersive() { activity.runOnUiThread(activity::exitImmersive); }

    @JavascriptInterface
    public void timerSync(String phase, boolean running, boolean active, boolean countUp, double elapsedSec, double targetSec, String subject, String mode, int round, int maxRounds) {
        activity.runOnUiThread(() -> {
            // A missing notification permission on Android 13+ triggers a request, but the sync
            // below runs either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != android.content.pm.PackageManager.PERMISSION_GRANTED) activity.requestNotificationPermissionNative();
            // Negative seconds are clamped to zero and fractions truncated, so -3.7 becomes 0 and
            // 90.9 becomes 90.
            TimerNotificationService.sync(activity, phase, running, active, countUp, (long) Math.max(0, elapsedSec), (long) Math.max(0, targetSec), subject, mode, round, maxRounds);
        });
    }

    @JavascriptInterface
    public void timerStop() { activity.runOnUiThread(() -> TimerNotificationService.stop(activity)); }

    /** Re-attempts loading the last page. */
    @JavascriptInterface public void retry() { activity.runOnUiThread(activity::retryLastPage); }
}
