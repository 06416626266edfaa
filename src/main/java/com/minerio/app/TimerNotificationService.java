/*
 * Mirrors the web app's study timer in an ongoing notification. sync posts or updates it (a live
 * chronometer while running, a fixed mm:ss sub text while paused) and keeps this service started
 * alongside; stop cancels both.
 */
package com.minerio.app;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Locale;

/**
 * Starting the service does nothing and it cannot be bound; sync starts it and stop stops it
 * together with the notification.
 */
public class TimerNotificationService extends Service {
    /**
     * Distinct from FocusFgService's 4242, so the timer and focus notifications never replace each
     * other.
     */
    private static final int ID = 4243;

    public static void sync(Context ctx, String phase, boolean running, boolean active, boolean countUp, long elapsedSec, long targetSec, String subject, String mode, int round, int maxRounds) {
        // An inactive timer goes straight to stop, so callers can call sync for every change
        // without checking first.
        if (!active) { stop(ctx); return; }
        NotificationHelper.ensureChannel(ctx);

        Intent open = new Intent(ctx, MainActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(ctx, 3, open,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Phase "Focus" with subject "Math" gives "Focus · Math"; a null phase with an empty
        // subject gives an empty title.
        String title = (phase == null ? "" : phase) + (subject != null && !subject.isEmpty() ? " · " + subject : "");
        // Empty mode with round 3 of 4 gives "round 3/4"; "Pomodoro" gives "Pomodoro · round 3/4".
        String text = (mode != null && !mode.isEmpty() ? mode + " · " : "") + "round " + round + "/" + maxRounds;
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, NotificationHelper.CHANNEL_FOCUS)
            .setSmallIcon(R.drawable.ic_stat_minerio)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(pi);

        long now = System.currentTimeMillis();
        // Clamped at zero so an overrun count-down never shows negative time; targetSec 300 and
        // elapsedSec 100 give 200.
        long remaining = Math.max(0L, targetSec - elapsedSec);
        if (running) {
            b.setUsesChronometer(true).setShowWhen(true);
            if (countUp) {
                // Count-up puts the chronometer base in the past: elapsed 90 s sets when 90,000 ms
                // before now, so the clock shows 1:30 and keeps counting.
                b.setWhen(now - elapsedSec * 1000L);
            } else {
                b.setChronometerCountDown(true);
                // Count-down sets when in the future, 200 s ahead in the example above, and the
                // chronometer counts toward it.
                b.setWhen(now + remaining * 1000L);
            }
        } else {
            // Paused shows a fixed value: 200 s becomes "03:20" (200/60 = 3, 200%60 = 20); minutes
            // are not wrapped into hours.
            long shown = countUp ? elapsedSec : remaining;
            b.setUsesChronometer(false).setShowWhen(false)
                .setSubText(String.format(Locale.US, "%02d:%02d", shown / 60, shown % 60));
        }

        try {
            // If notify throws, the service is not started, and the exception is swallowed.
            NotificationManagerCompat.from(ctx).notify(ID, b.build());
            ctx.startService(new Intent(ctx, TimerNotificationService.class));
        } catch (Exception ignored) {}
    }

    public static void stop(Context ctx) {
        // Called by sync for inactive timers too; it uses the same id and service class that sync
        // posted and started.
        NotificationManagerCompat.from(ctx).cancel(ID);
        ctx.stopService(new Intent(ctx, TimerNotificationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) { return START_NOT_STICKY; }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
