/*
 * Exercises NextUpWidget through Robolectric's AppWidgetManager shadow: createWidget places an
 * instance with the widget_next_up layout, and getViewFor reads back its current views. Items
 * arrive through the WidgetBridge plugin's setNextUp call, made via AppRule as the web app would
 * make it. The tests cover the empty state, the light and dark colours from WidgetAppearance, the
 * tap intent with its one-time launch view, and the alarm that WidgetMidnight arms.
 */
package com.minerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.LocalDate;
import java.time.ZoneId;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final AppWidgetManager awm = AppWidgetManager.getInstance(ctx);

    private View placeWidget() {
        return shadowOf(awm).getViewFor(shadowOf(awm).createWidget(NextUpWidget.class, R.layout.widget_next_up));
    }

    private TextView text(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Places a new widget before the call so that setNextUp has an instance to update, then
     * returns that instance's views; only the appearance varies between callers.
     */
    private View setItem(String appearance) {
        AppRule app = new AppRule();
        int id = shadowOf(awm).createWidget(NextUpWidget.class, R.layout.widget_next_up);
        String answer = app.call("WidgetBridge", "setNextUp", "{\"title\":\"Essay\",\"subtitle\":\"Due 9:00\","
                + "\"urgency\":\"urgent\",\"appearance\":\"" + appearance + "\"}");
        assertTrue(answer, answer.contains("\"success\":true"));
        return shadowOf(awm).getViewFor(id);
    }

    @Test
    public void itemSetByTheWebAppShowsOnThePlacedWidget() {
        View empty = placeWidget();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.next_up_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.next_up_title).getVisibility());

        View root = setItem("light");
        assertEquals("Essay", text(root, R.id.next_up_title).getText().toString());
        assertEquals("Due 9:00", text(root, R.id.next_up_subtitle).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.next_up_dot).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.next_up_empty).getVisibility());
    }

    @Test
    public void darkAppearanceChangesTheColours() {
        int light = text(setItem("light"), R.id.next_up_title).getCurrentTextColor();
        int dark = text(setItem("dark"), R.id.next_up_title).getCurrentTextColor();
        assertEquals(WidgetAppearance.LIGHT.titleColor, light);
        assertEquals(WidgetAppearance.DARK.titleColor, dark);
        assertNotEquals(light, dark);
    }

    @Test
    public void tapOpensTheActionsViewOnce() {
        View root = placeWidget().findViewById(R.id.next_up_root);
        assertTrue(root.performClick());
        // With FLAG_NO_CREATE this returns only an existing PendingIntent for request code 1 and a
        // MainActivity intent, so it finds the one the widget's tap wiring made.
        PendingIntent pi = PendingIntent.getActivity(ctx, 1, new Intent(ctx, MainActivity.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        Intent tap = shadowOf(pi).getSavedIntent();
        assertEquals("actions", tap.getStringExtra("sd_widget_view"));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // filterEquals ignores extras, so the sd_widget_view extra is checked on the saved intent
        // instead.
        assertTrue(String.valueOf(started), started != null && started.filterEquals(tap));

        // An AppRule started from the tap intent acts as the launched activity; getLaunchView
        // reports actions on the first call only, and the second call shows that the value was
        // consumed.
        AppRule app = new AppRule(tap);
        String first = app.call("WidgetBridge", "getLaunchView", "{}");
        String second = app.call("WidgetBridge", "getLaunchView", "{}");
        assertTrue(first, first.contains("\"view\":\"actions\""));
        assertFalse(second, second.contains("actions"));
    }

    @Test
    public void midnightRefreshArmsOneAlarmAtNextLocalMidnight() {
        // Start of tomorrow in the system default zone, in epoch milliseconds: a run at 15:00
        // expects 00:00 of the next day.
        long midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        // Two refreshes still leave one scheduled alarm, so a repeat refresh replaces the pending
        // alarm rather than adding a second.
        WidgetMidnight.refresh(ctx);
        WidgetMidnight.refresh(ctx);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(midnight, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
    }
}
