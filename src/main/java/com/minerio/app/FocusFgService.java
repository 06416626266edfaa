/*
 * Applies start / pause / resume to the focus state in the private "minerio_focus_tile"
 * preferences (keys state, endsAt, leftMs, minutes), shows an ongoing notification while a session
 * is running or paused, and asks the Quick Settings tile to refresh.
 */
package com.minerio.app;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.service.quicksettings.TileService;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Each onStartCommand reads the stored state, applies at most one transition, then either keeps
 * the notification up or removes it and stops itself; the service keeps no fields of its own
 * between commands.
 */
public class FocusFgService extends Service {
    /**
     * Notification id used by startForeground, notify and cancel, so each update replaces the same
     * notification; TimerNotificationService uses 4243, so the two do not overwrite each other.
     */
    private static final int ID = 4242;

    /**
     * Builds the start intent with the action in the "action" extra that onStartCommand reads.
     */
    public static Intent actionIntent(Context context, String action) {
        return new Intent(context, FocusFgService.class).putExtra("action", action);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no transition, so the stored state is
        // only shown again or torn down.
        String action = intent != null ? intent.getStringExtra("action") : null;
        SharedPreferences sp = getSharedPreferences("minerio_focus_tile", MODE_PRIVATE);
        String state = sp.getString("state", "idle");
        long now = System.currentTimeMillis();

        if ("start".equals(action)) {
            // Start is accepted in any state and always begins a full session of the stored
            // length; with no "minutes" stored the default 25 gives endsAt = now + 1,500,000 ms.
            long endsAt = now + sp.getInt("minutes", 25) * 60_000L;
            // commit() writes synchronously, so the tile refresh at the end reads the new values;
            // leftMs is removed because only a paused session keeps it.
            sp.edit().putString("state", "running").putLong("endsAt", endsAt).remove("leftMs").commit();
            state = "running";
        } else if ("pause".equals(action) && "running".equals(state)) {
            // Pause is applied only while running and freezes the time left, clamped at zero for
            // an expired session; endsAt 300,000 ms after now stores leftMs 300,000.
            long left = Math.max(0L, sp.getLong("endsAt", 0) - now);
            sp.edit().putLong("leftMs", left).putString("state", "paused").commit();
            state = "paused";
        } else if ("resume".equals(action) && "paused".equals(state)) {
            // Resume rebuilds endsAt from the frozen leftMs, so time spent paused is not counted;
            // leftMs itself stays stored.
            sp.edit().putString("state", "running").putLong("endsAt", now + sp.getLong("leftMs", 0)).commit();
            state = "running";
        }

        boolean running = "running".equals(state);
        // A pause or resume sent in the wrong state changes nothing, so the notification follows
        // the stored state rather than the requested action.
        if (running || "paused".equals(state)) {
            NotificationHelper.ensureChannel(this);
            Intent open = new Intent(this, MainActivity.class);
            // The action that led here goes to MainActivity under "focus_action", the extra
            // FocusModePlugin.stashFocusAction reads; it can be null.
            open.putExtra("focus_action", action);
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 2 with FLAG_UPDATE_CURRENT keeps one PendingIntent whose extras are
            // replaced on each update.
            PendingIntent pi = PendingIntent.getActivity(this, 2, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            android.app.Notification n = new NotificationCompat.Builder(this, NotificationHelper.CHANNEL_FOCUS)
                .setSmallIcon(R.drawable.ic_stat_minerio)
                .setContentTitle("Focus")
                .setContentText(running ? "Running" : "Paused")
                .setOngoing(true)
                .setContentIntent(pi)
                .build();
            try {
                startForeground(ID, n);
            } catch (Exception e) {
                // Foreground start can be refused (e.g. from the background); a plain notification
                // still shows the session.
                try { NotificationManagerCompat.from(this).notify(ID, n); } catch (Exception ignored) {}
            }
        } else {
            // Any state other than running or paused drops foreground status, cancels the
            // notification (covering the case where only the plain notify succeeded) and stops the
            // service.
            stopForeground(STOP_FOREGROUND_REMOVE);
            NotificationManagerCompat.from(this).cancel(ID);
            stopSelf();
        }

        // Runs after every command, teardown included, so the tile follows the preferences just
        // written.
        refreshTile(this);
        // Not sticky: the system does not restart the service after killing it; the session state
        // stays in the preferences.
        return START_NOT_STICKY;
    }

    /** Asks the system to rebind the Quick Settings tile so it reads the stored state again. */
    static void refreshTile(Context context) {
        try {
            // Any exception from the system call is swallowed, so a tile refresh never fails its
            // caller.
            TileService.requestListeningState(context, new ComponentName(context, FocusTileService.class));
        } catch (Exception ignored) {}
    }

    /**
     * Started only; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
