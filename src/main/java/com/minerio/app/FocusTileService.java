/*
 * Drives a focus timer from a Quick Settings tile, using the private "minerio_focus_tile"
 * preferences as shared state that this class only reads. On listening, the stored state, end time
 * and caption texts set the tile's active flag and subtitle; on click, the same state picks a
 * pause, resume or start action sent to FocusFgService.
 */
package com.minerio.app;

import android.content.SharedPreferences;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.core.content.ContextCompat;

/**
 * Quick Settings tile for the focus timer.
 *
 * Click = start / pause / resume.
 */
public class FocusTileService extends TileService {

    @Override
    public final void onStartListening() {
        super.onStartListening();
        Tile tile = getQsTile();
        if (tile == null) return;

        SharedPreferences sp = getSharedPreferences("minerio_focus_tile", MODE_PRIVATE);
        // Any state other than "running" or "paused", including a missing one, is treated as idle.
        String state = sp.getString("state", "idle");
        long endsAt = sp.getLong("endsAt", 0);
        String subtitle;

        if ("running".equals(state)) {
            tile.setState(Tile.STATE_ACTIVE);
            if (endsAt > 0) {
                // Minutes left until the stored deadline, rounded up.
                long left = Math.max(0L, (endsAt - System.currentTimeMillis() + 59_999L) / 60_000L);
                String tmpl = sp.getString("leftText", "{n} min");
                subtitle = tmpl.replace("{n}", String.valueOf(left));
            } else {
                // No end time stored: show the plain running caption.
                subtitle = sp.getString("runningText", "");
            }
        } else if ("paused".equals(state)) {
            tile.setState(Tile.STATE_ACTIVE);
            subtitle = sp.getString("pausedText", "");
        } else {
            tile.setState(Tile.STATE_INACTIVE);
            subtitle = sp.getString("idleText", "");
        }

        // Subtitles exist only from API 29, so older releases get the text as the content
        // description instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tile.setSubtitle(subtitle);
        } else {
            tile.setContentDescription(subtitle);
        }
        tile.updateTile();
    }

    @Override
    public final void onClick() {
        super.onClick();

        SharedPreferences sp = getSharedPreferences("minerio_focus_tile", MODE_PRIVATE);
        String state = sp.getString("state", "idle");
        String action;
        if ("running".equals(state)) action = "pause";
        else if ("paused".equals(state)) action = "resume";
        else action = "start";

        Runnable send = () -> {
            // FocusFgService goes to the foreground for every tile action, so it is started as a
            // foreground service, which background start limits allow; any other refusal is dropped.
            try { ContextCompat.startForegroundService(this, FocusFgService.actionIntent(this, action)); }
            catch (Exception ignored) {}
        };

        // On a locked device the action runs only after the user unlocks.
        if (isLocked()) {
            unlockAndRun(send);
        } else {
            send.run();
        }
    }
}
