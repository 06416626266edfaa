/*
 * Checks the native notification, alarm, push and timer paths through Robolectric's shadow
 * notification and alarm managers. Direct notifications are checked for channel, action title,
 * texts and the url extra of the tap intent. Scheduling and cancelling are checked against both
 * the armed alarms and the job list kept under "scheduled_jobs" in "minerio_native"; a fired daily
 * job must re-arm, and a boot broadcast must re-arm every stored job. Push messages, a new token
 * and the page's JavaScript bridge (notify, share, keep-awake, open and the study timer) are
 * exercised too. Clock-based times are compared with assertNear, within three seconds.
 */
package com.minerio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Window flag that setKeepAwake is expected to set and clear.
     */
    private static final int KEEP_ON = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf(alarmManager);

    /**
     * Looks a notification up by the id NotificationHelper.idFor derives from its key, so the test
     * does not hard-code ids.
     */
    private Notification shown(String key) { return notifications.getNotification(NotificationHelper.idFor(key)); }

    private static String texts(Notification n) {
        // A missing extra would print as "null", so an expected "MineRio|" means the text was an
        // empty string.
        return n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * Reads the url extra from the intent kept inside the notification's content PendingIntent.
     */
    private static String url(Notification n) { return shadowOf(n.contentIntent).getSavedIntent().getStringExtra("url"); }

    /**
     * 4243 is TimerNotificationService's notification id.
     */
    private Notification timer() { return notifications.getNotification(4243); }

    private String jobs() {
        // The stored jobs as text, "{}" before any job is saved; tests only search it for quoted
        // keys.
        return context.getSharedPreferences("minerio_native", 0).getString("scheduled_jobs", "{}");
    }

    /**
     * Reads the arguments two at a time as key and value, so they must come in pairs.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    private static void assertNear(long expected, long actual) {
        // 3000 ms covers the gap between the code under test reading the clock and the test
        // reading it.
        assertTrue(expected + " vs " + actual, Math.abs(expected - actual) < 3000);
    }

    @Test
    public void showPicksChannelAndActionByTypeAndTapCarriesUrl() {
        // The planner type must get the planner channel and an "Open Plan" action, and the tap
        // intent must carry the url.
        NotificationHelper.show(context, "T", "B", "p", "plan", "planner.php", "planner-block");
        // With null title, body, url and action, the critical type must fall back to the
        // announcement channel, the title "MineRio" and dashboard.php.
        NotificationHelper.show(context, null, null, "c", null, null, "critical");
        Notification planner = shown("p"), critical = shown("c");
        assertEquals(NotificationHelper.CHANNEL_PLANNER, planner.getChannelId());
        assertEquals("Open Plan", planner.actions[0].title.toString());
        assertEquals("planner.php", url(planner));
        assertEquals(NotificationHelper.CHANNEL_ANN, critical.getChannelId());
        assertEquals("Open MineRio", critical.actions[0].title.toString());
        assertEquals("MineRio|", texts(critical));
        assertEquals("dashboard.php", url(critical));
    }

    @Test
    public void scheduleArmsAndStoresCancelClearsPastMovesToSoon() {
        // One hour ahead, so the alarm must be armed at exactly this time.
        long at = System.currentTimeMillis() + 3_600_000;
        NotificationHelper.schedule(context, "T", "B", at, "k", "r", "u.php", "task", false, "");
        assertEquals(at, alarms.getNextScheduledAlarm().getTriggerAtMs());
        assertTrue(jobs(), jobs().contains("\"k\""));
        NotificationHelper.cancel(context, "k");
        // Cancel must remove both the alarm and the stored job.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(jobs(), jobs().contains("\"k\""));

        // 1000 ms after the epoch is long past; the job must be moved to about 1.5 s from now
        // rather than fired at once or dropped.
        NotificationHelper.schedule(context, "T", "B", 1000, "old", "r", "u.php", "task", false, "");
        assertNear(System.currentTimeMillis() + 1500, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void receiverShowsFiredJobRearmsDailyAndRestoresOnBoot() throws Exception {
        // Taking today's current minute as the daily time means the slot has arrived, so after
        // firing the re-armed alarm must be 23 to 24 hours away.
        String hhmm = new SimpleDateFormat("HH:mm", Locale.US).format(new Date()); // passed: next is tomorrow
        NotificationHelper.schedule(context, "Daily", "B", System.currentTimeMillis() + 60_000, "d", "r", "d.php", "focus", true, hhmm);
        // Sending the armed PendingIntent delivers the alarm's broadcast, and idling the main
        // looper runs the receiver.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Daily|B", texts(shown("d")));
        // Exactly one alarm remains, so the fired daily job was replaced rather than added beside.
        assertEquals(1, alarms.getScheduledAlarms().size());
        long next = alarms.getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("re-armed in " + next, next > 23 * 3_600_000L && next <= 24 * 3_600_000L);

        long at = System.currentTimeMillis() + 3_600_000;
        NotificationHelper.schedule(context, "Once", "B", at, "o", "r", "o.php", "task", false, "");
        // Cancelling every alarm leaves only the stored jobs, as after a reboot.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) alarmManager.cancel(alarm.operation); // reboot
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // Both the daily and the one-shot job must be armed again from the stored list, the
        // one-shot at its original time.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(a -> a.getTriggerAtMs() == at));
    }

    @Test
    public void launchWithUrlExtraLoadsThatPage() {
        AppRule app = new AppRule(new Intent().putExtra("url", "x.php"));
        // The url extra is resolved against the local server root.
        assertEquals("http://localhost:8080/x.php", app.webView().getLastLoadedUrl());
    }

    @Test
    public void pushMessagesBecomeNotificationsAndTokenReachesPage() {
        MineRioFirebaseMessagingService service = Robolectric.buildService(MineRioFirebaseMessagingService.class).create().get();
        // The notification-style keys give title and body, the url key gives the tap target, and
        // message_id 1 gives the key "push-1".
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.notification.title", "Hello",
                "gcm.notification.body", "World", "message_id", "1", "url", "chat.php"));
        Notification n = shown("push-1");
        assertEquals("Hello|World", texts(n));
        assertEquals("chat.php", url(n));

        // A message with only plain title and body keys must be shown too, keyed by its
        // message_id.
        service.onMessageReceived(message("title", "Data", "body", "Only", "message_id", "2"));
        assertEquals("Data|Only", texts(shown("push-2")));

        service.onNewToken("tok-1");
        // The token is read through a newly started activity's JavaScript bridge, so it must
        // outlive the service call.
        assertEquals("tok-1", new AppRule().js().getPushToken());
    }

    @Test
    public void pageNotifiesSharesKeepsAwakeAndOpens() {
        AppRule app = new AppRule();
        // The chat type must go to the admin channel.
        app.js().notifyNow("Now", "B", "now", "r", "n.php", "chat");
        app.idle();
        assertEquals(NotificationHelper.CHANNEL_ADMIN, shown("now").getChannelId());

        app.js().share("S", "text", "http://x");
        app.idle();
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        // Text and URL are joined with a newline in the shared text.
        assertEquals("text\nhttp://x", send.getStringExtra(Intent.EXTRA_TEXT));

        app.js().setKeepAwake(true);
        app.idle();
        // Keep-awake is checked through the window flag, first set and then cleared.
        assertTrue((app.activity.getWindow().getAttributes().flags & KEEP_ON) != 0);
        app.js().setKeepAwake(false);
        app.idle();
        assertEquals(0, app.activity.getWindow().getAttributes().flags & KEEP_ON);

        app.js().open("dashboard.php");
        app.idle();
        // open resolves a relative page against the same base as the launch url.
        assertEquals("http://localhost:8080/dashboard.php", app.webView().getLastLoadedUrl());
    }

    @Test
    public void timerSyncShowsChronometerAndStopRemovesIt() {
        AppRule app = new AppRule();
        // Running count-up at 90 s: when must be 90 s in the past and the chronometer must count
        // up.
        app.js().timerSync("Focus", true, true, true, 90, 1500, "Math", "Pomodoro", 2, 4);
        app.idle();
        assertEquals(1, notifications.size());
        Notification n = timer();
        assertNear(System.currentTimeMillis() - 90_000, n.when);
        assertTrue(n.extras.getBoolean("android.showChronometer"));
        assertFalse(n.extras.getBoolean("android.chronometerCountDown"));
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Focus · Math|Pomodoro · round 2/4", texts(n));
        Intent started = shadowOf(app.activity.getApplication()).getNextStartedService();
        assertEquals(TimerNotificationService.class.getName(), started.getComponent().getClassName());

        // Count-down at 100 of 300 s: when must be 200 s ahead, and the empty subject and mode
        // drop their separators.
        app.js().timerSync("Break", true, true, false, 100, 300, "", "", 3, 4);
        app.idle();
        // Still one notification, because the same id replaces the earlier one.
        assertEquals(1, notifications.size());
        n = timer();
        assertNear(System.currentTimeMillis() + 200_000, n.when);
        assertTrue(n.extras.getBoolean("android.chronometerCountDown"));
        assertEquals("Break|round 3/4", texts(n));

        // Paused count-down shows the 200 s left as the fixed sub text "03:20", with no
        // chronometer.
        app.js().timerSync("Focus", false, true, false, 100, 300, "Math", "Pomodoro", 3, 4);
        app.idle();
        n = timer();
        assertFalse(n.extras.getBoolean("android.showChronometer"));
        assertEquals("03:20", n.extras.getString(Notification.EXTRA_SUB_TEXT));

        app.js().timerStop();
        app.idle();
        // timerStop must remove the only notification.
        assertEquals(0, notifications.size());
    }
}
