/*
 * Drives the focus feature through the shared "minerio_focus_tile" preferences under Robolectric.
 * A tile click only records a FocusFgService start intent, which click then runs through a real
 * service before checking the stored state and what the tile shows. The web app's setTileState is
 * sent through AppRule as the page would send it, and a focus_action extra on an intent must reach
 * getPendingAction once. The tile service is built fresh for each test and recomputed by calling
 * onStartListening after each change.
 */
package com.minerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.quicksettings.Tile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FocusTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("minerio_focus_tile", Context.MODE_PRIVATE);
    /**
     * Built with create() only; assertTile makes it reread the preferences.
     */
    private final FocusTileService tile = Robolectric.buildService(FocusTileService.class).create().get();

    /** Refreshes the tile as Quick Settings does and checks its state and subtitle. */
    private void assertTile(int state, String subtitle) {
        tile.onStartListening();
        Tile t = tile.getQsTile();
        assertEquals(state, t.getState());
        // String.valueOf turns a null subtitle into "null", so a missing subtitle fails as a plain
        // string mismatch.
        assertEquals(subtitle, String.valueOf(t.getSubtitle()));
    }

    /** Clicks the tile and delivers the service start it asked for. */
    private void click(String expectedState) {
        tile.onClick();
        // The click only asks for a service start; Robolectric records it and this test runs that
        // exact intent itself.
        Intent start = shadowOf(ctx).getNextStartedService();
        assertEquals(FocusFgService.class.getName(), start.getComponent().getClassName());
        // startCommand runs onStartCommand synchronously, and its commit() makes the new state
        // readable at once.
        Robolectric.buildService(FocusFgService.class, start).create().startCommand(0, 1);
        assertEquals(expectedState, prefs.getString("state", null));
    }

    @Test
    public void tileClicksStepThroughTheFocusStates() {
        // Written with commit() so the tile sees them before the first assertion; minutes 20 makes
        // a start set endsAt 20 minutes ahead.
        prefs.edit().putString("idleText", "Start focus").putString("pausedText", "Paused")
                .putString("leftText", "{n} min left").putInt("minutes", 20).commit();
        assertTile(Tile.STATE_INACTIVE, "Start focus");
        click("running");
        assertTile(Tile.STATE_ACTIVE, "20 min left");
        click("paused");
        assertTile(Tile.STATE_ACTIVE, "Paused");
        click("running");
        // Resume restores the frozen remaining time, so the subtitle reads 20 minutes again.
        assertTile(Tile.STATE_ACTIVE, "20 min left");
    }

    @Test
    public void stateFromTheWebAppShowsOnTheTile() {
        AppRule app = new AppRule();
        long endsAt = System.currentTimeMillis() + 10 * 60_000L;
        String answer = app.call("FocusMode", "setTileState", "{\"state\":\"running\",\"endsAt\":" + endsAt
                + ",\"leftText\":\"{n} min to go\"}");
        assertTrue(answer, answer.contains("\"success\":true"));
        assertTile(Tile.STATE_ACTIVE, "10 min to go");
        // Only state and idleText are sent; endsAt is written as 0 by optLong's default, and
        // leftText keeps its stored value.
        app.call("FocusMode", "setTileState", "{\"state\":\"idle\",\"idleText\":\"Focus\"}");
        assertTile(Tile.STATE_INACTIVE, "Focus");
    }

    @Test
    public void focusActionOnAnIntentReachesTheWebAppOnce() {
        // The extra rides on the launch intent, so it has to be stashed while the activity is set
        // up.
        AppRule app = new AppRule(new Intent(ctx, MainActivity.class).putExtra("focus_action", "pause"));
        String first = app.call("FocusMode", "getPendingAction", "{}");
        String second = app.call("FocusMode", "getPendingAction", "{}");
        assertTrue(first, first.contains("\"action\":\"pause\""));
        // The second read gets no action because getPendingAction clears the stash.
        assertFalse(second, second.contains("pause"));
        // A later intent delivered to the running activity must be stashed in the same way.
        app.controller.newIntent(new Intent(ctx, MainActivity.class).putExtra("focus_action", "resume"));
        app.idle();
        assertTrue(app.call("FocusMode", "getPendingAction", "{}").contains("\"action\":\"resume\""));
        assertFalse(app.call("FocusMode", "getPendingAction", "{}").contains("resume"));
    }
}
