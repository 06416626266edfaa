/*
 * Builds, schedules, cancels and restores the app's local notifications. idFor turns each key into
 * one integer used both as notification id and as PendingIntent request code, so every operation
 * on the same key reaches the same entries. schedule arms an AlarmManager alarm that fires
 * NotificationReceiver, which calls show, and records the job as JSON under "scheduled_jobs" in
 * the "minerio_native" preferences. cancel removes the alarm, the shown notification and the
 * record, and restore re-arms jobs from that record.
 */
package com.minerio.app;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONObject;

public final class NotificationHelper {
    private NotificationHelper() {}

    public static final String CHANNEL_ID = "minerio";
    public static final String CHANNEL_PLANNER = "minerio_planner";
    public static final String CHANNEL_TASKS = "minerio_tasks";
    public static final String CHANNEL_ADMIN = "minerio_admin";
    public static final String CHANNEL_ANN = "minerio_announcements";
    public static final String CHANNEL_FOCUS = "minerio_focus";
    private static final String PREF = "minerio_native";
    private static final String JOBS = "scheduled_jobs";

    /**
     * Maps a key to a notification and PendingIntent request code; null or empty keys all share
     * the id of "minerio". The modulo keeps the value below 2000000000 so adding 1000 cannot
     * overflow, and the result is always at least 1000. Different keys can still collide on the
     * same id.
     */
    public static int idFor(String key) {
        String value = key == null || key.isEmpty() ? "minerio" : key;
        return Math.abs(value.hashCode() % 2000000000) + 1000;
    }

    public static void ensureChannel(Context context) {
        // Channels exist only from Android 8.0; before that the builder ignores channel ids.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String[][] channels = {
                {CHANNEL_ID, "MineRio", "General MineRio notifications"},
                {CHANNEL_PLANNER, "Planner reminders", "Upcoming study blocks"},
                {CHANNEL_TASKS, "Tasks", "Todo and deadline reminders"},
                {CHANNEL_ADMIN, "Admin messages", "Messages from MineRio Admin"},
                {CHANNEL_ANN, "Announcements", "MineRio announcements and updates"},
                {CHANNEL_FOCUS, "Focus reminders", "Focus and comeback reminders"}
        };
        // Re-creating a channel whose id already exists keeps the user's settings for it, so this
        // can run before every notification.
        for (String[] ch : channels) {
            NotificationChannel channel = new NotificationChannel(ch[0], ch[1], NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(ch[2]);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Substring rules are tried in a fixed order and the first match wins: "planner_task" goes to
     * the planner channel, while null, empty or unknown types fall back to the general channel.
     */
    private static String channelFor(String type) {
        String t = type == null ? "" : type.toLowerCase();
        if (t.contains("planner")) return CHANNEL_PLANNER;
        if (t.contains("todo") || t.contains("task")) return CHANNEL_TASKS;
        if (t.contains("chat") || t.contains("admin")) return CHANNEL_ADMIN;
        if (t.contains("announcement") || t.contains("critical")) return CHANNEL_ANN;
        if (t.contains("focus") || t.contains("comeback")) return CHANNEL_FOCUS;
        return CHANNEL_ID;
    }

    /**
     * Same order as channelFor, but "critical" has no rule here, so a "critical" type lands in the
     * announcements channel with the "Open MineRio" label.
     */
    private static String actionLabel(String type) {
        String t = type == null ? "" : type.toLowerCase();
        if (t.contains("planner")) return "Open Plan";
        if (t.contains("todo") || t.contains("task")) return "Open Task";
        if (t.contains("chat") || t.contains("admin")) return "Reply";
        if (t.contains("announcement")) return "View";
        if (t.contains("focus") || t.contains("comeback")) return "Start Focus";
        return "Open MineRio";
    }

    public static void show(Context context, String title, String body, String key, String route, String url, String type) {
        ensureChannel(context);
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP lets a running MainActivity take the route and url as a new
        // intent instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("route", route == null ? "" : route);
        intent.putExtra("url", url == null ? "dashboard.php" : url);
        // With a key-based request code and FLAG_UPDATE_CURRENT, showing the same key again reuses
        // this PendingIntent carrying the newest route and url.
        PendingIntent pending = PendingIntent.getActivity(context, idFor(key), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelFor(type))
                .setSmallIcon(R.drawable.ic_stat_minerio)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.minerio_logo))
                .setColor(Color.rgb(25, 167, 255))
                .setContentTitle(title == null || title.isEmpty() ? "MineRio" : title)
                .setContentText(body == null ? "" : body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body == null ? "" : body))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .addAction(0, actionLabel(type), pending)
                .setCategory(NotificationCompat.CATEGORY_REMINDER);
        NotificationManagerCompat.from(context).notify(idFor(key), builder.build());
    }

    public static void schedule(Context context, String title, String body, long at, String key, String route, String url, String type, boolean daily, String dailyTime) {
        // A time that is now or already past is moved 1.5 seconds ahead, so at = 0 fires about
        // 1500 ms after the call.
        if (at <= System.currentTimeMillis()) at = System.currentTimeMillis() + 1500;
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("key", key);
        intent.putExtra("route", route);
        intent.putExtra("url", url);
        intent.putExtra("type", type);
        intent.putExtra("daily", daily);
        intent.putExtra("dailyTime", dailyTime == null ? "" : dailyTime);
        // Extras do not count when PendingIntents are matched, so scheduling an existing key
        // replaces its earlier alarm instead of adding a second one.
        PendingIntent pending = PendingIntent.getBroadcast(context, idFor(key), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // On Android 12+ without exact-alarm permission an inexact alarm is used, which may fire
        // later than at; both variants may fire while the device is idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarm.canScheduleExactAlarms()) {
            alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending);
        } else {
            alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending);
        }
        saveJob(context, title, body, at, key, route, url, type, daily, dailyTime);
    }

    public static void cancel(Context context, String key) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        // This intent has no extras yet still matches the scheduled one; FLAG_NO_CREATE returns
        // null when no alarm exists for the key, so nothing is created just to be cancelled.
        PendingIntent pending = PendingIntent.getBroadcast(context, idFor(key), intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pending != null) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarm.cancel(pending);
            pending.cancel();
        }
        // Runs even when no alarm was found, clearing any shown notification and stored job for
        // the key.
        NotificationManagerCompat.from(context).cancel(idFor(key));
        removeJob(context, key);
    }

    /**
     * A null hhmm or an unparseable hour gives 20:00, and when only the hour parses the minute
     * stays 0, so "9" gives 09:00.
     */
    public static long nextDaily(String hhmm) {
        int hour = 20;
        int minute = 0;
        try {
            String[] parts = hhmm.split(":");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
        } catch (Exception ignored) {}
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(java.util.Calendar.HOUR_OF_DAY, hour);
        cal.set(java.util.Calendar.MINUTE, minute);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        // A time not after now moves to tomorrow: at 21:15, "20:00" yields tomorrow 20:00, while
        // "22:30" yields today 22:30.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) cal.add(java.util.Calendar.DAY_OF_YEAR, 1);
        return cal.getTimeInMillis();
    }

    private static JSONObject jobs(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
            // Missing or unparseable stored JSON yields an empty object, so callers always get a
            // map to read and write.
            return new JSONObject(prefs.getString(JOBS, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void saveJob(Context context, String title, String body, long at, String key, String route, String url, String type, boolean daily, String dailyTime) {
        try {
            JSONObject jobs = jobs(context);
            JSONObject job = new JSONObject();
            job.put("title", title).put("body", body).put("at", at).put("route", route).put("url", url).put("type", type).put("daily", daily).put("dailyTime", dailyTime);
            jobs.put(key, job);
            context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString(JOBS, jobs.toString()).apply();
        } catch (Exception ignored) {}
    }

    private static void removeJob(Context context, String key) {
        try {
            JSONObject jobs = jobs(context);
            jobs.remove(key);
            context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString(JOBS, jobs.toString()).apply();
        } catch (Exception ignored) {}
    }

    /**
     * Called by NotificationReceiver on boot, since AlarmManager alarms do not survive a reboot.
     */
    public static void restore(Context context) {
        try {
            JSONObject jobs = jobs(context);
            java.util.Iterator<String> keys = jobs.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // schedule rewrites the stored JSON during this loop, but saveJob reads its own
                // fresh copy, so the object being iterated is not modified.
                JSONObject job = jobs.getJSONObject(key);
                boolean daily = job.optBoolean("daily", false);
                String dailyTime = job.optString("dailyTime", "");
                // Daily jobs get a fresh next occurrence from their stored time; one-off jobs keep
                // their saved time and are re-armed only while still in the future.
                long at = daily ? nextDaily(dailyTime) : job.optLong("at", 0);
                if (daily || at > System.currentTimeMillis()) {
                    schedule(context, job.optString("title", "MineRio"), job.optString("body", ""), at, key, job.optString("route", "dashboard"), job.optString("url", "dashboard.php"), job.optString("type", "reminder"), daily, dailyTime);
                }
            }
        } catch (Exception ignored) {}
    }
}
