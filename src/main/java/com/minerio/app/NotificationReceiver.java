/*
 * Handles alarms set by NotificationHelper.schedule and the boot-completed broadcast: on boot it
 * re-arms stored jobs, otherwise it shows the notification carried in the intent extras.
 */
package com.minerio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) { NotificationHelper.restore(context); return; }
        String title = intent.getStringExtra("title");
        String body = intent.getStringExtra("body");
        String key = intent.getStringExtra("key");
        String route = intent.getStringExtra("route");
        String url = intent.getStringExtra("url");
        String type = intent.getStringExtra("type");
        NotificationHelper.show(context, title, body, key, route, url, type);
        if (intent.getBooleanExtra("daily", false)) {
            String dailyTime = intent.getStringExtra("dailyTime");
            // Daily reminders chain themselves: once one fires, today's time is no longer later
            // than now, so nextDaily returns tomorrow's, and a 20:00 alarm arms the next 20:00.
            NotificationHelper.schedule(context, title, body, NotificationHelper.nextDaily(dailyTime), key, route, url, type, true, dailyTime);
        }
    }
}
