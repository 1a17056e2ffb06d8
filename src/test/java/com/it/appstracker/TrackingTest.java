/*
 * Robolectric tests of TrackerService, started with the intent that launching HomeActivity asks
 * for. front adds a MOVE_TO_FOREGROUND event to the shadow UsageStatsManager, then idles the main
 * looper for whole track intervals, each one look by the service. rows() lists every saved
 * AppUsages row as appId=duration to show what the looks recorded. The tests cover excluded apps,
 * the launcher, accuracy changes, the screen being off, daily cleaning, the summary notification
 * and the high-usage alert with its dialog.
 */
package com.it.appstracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import com.it.appstracker.activity.SettingsActivity;
import com.it.appstracker.dto.AppUsages;
import com.it.appstracker.utils.AppSession;
import com.it.appstracker.utils.NotificationDialog;
import com.it.appstracker.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashSet;
import java.util.List;

import static com.it.appstracker.Fixtures.app;
import static com.it.appstracker.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private static final String LAUNCHER = "com.example.launcher";

    private AppSession session;
    private ShadowNotificationManager notifications;
    private ServiceController<TrackerService> service;

    @Before
    public void setUp() {
        session = new AppSession(app());
        notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = LAUNCHER;
        home.activityInfo.name = LAUNCHER + ".Home";
        // Registering a HOME activity makes this package the device's launcher, which the service
        // skips and stores in AppSession.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    /** Starts the service that Home starts on launch, as the system would. */
    private void startTracking() {
        Fixtures.startApp();
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(TrackerService.class.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, as the system does
        // for a first start.
        service = Robolectric.buildService(TrackerService.class, intent).create().startCommand(0, 1);
    }

    /** The app comes to the front, then the given number of looks pass. */
    private void front(String packageName, int looks) throws InterruptedException {
        UsageStatsManager usageStats = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStats).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Sleeping 2 ms puts each event's timestamp after the previous one, so the newest
        // foreground event is never ambiguous.
        Thread.sleep(2);
        // Each look takes one interval of looper time; the counts below imply a default interval
        // of 3 s.
        idle(looks * (long) session.getTrackInterval());
    }

    private static String rows() {
        StringBuilder rows = new StringBuilder();
        for (AppUsages usage : AppUsages.listAll(AppUsages.class)) {
            rows.append(usage.getAppId()).append('=').append(usage.getDuration()).append(' ');
        }
        return rows.toString().trim();
    }

    @Test
    public void recordsOneRowPerUseAndSkipsExcludedAppsAndTheLauncher() throws Exception {
        session.setExcludeApps(new HashSet<>(java.util.Collections.singleton("com.excluded")));
        startTracking();
        // The service runs in the foreground with a notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        front("com.a", 3);
        front("com.b", 2);
        front("com.excluded", 2);
        front("com.a", 1);
        front(LAUNCHER, 2);
        front("com.b", 2);

        // A use's first look saves a row with 0 and each later look adds the interval: com.a's 3
        // looks give 0+3+3=6, com.b's 2 give 3, and com.a's single look gives 0. com.excluded and
        // the launcher get no rows and do not extend com.b's row.
        assertEquals("com.a=6 com.b=3 com.a=0 com.b=3", rows());
        AppUsages first = AppUsages.findById(AppUsages.class, 1L);
        long today = Utilities.getInstance().getToday() / 1000;
        // curDate is the start of today in seconds, and startTime falls within that day.
        assertEquals(today, first.getCurDate());
        assertTrue(first.getStartTime() >= today && first.getStartTime() < today + 86400);
        assertEquals(LAUNCHER, session.getMyDefaultLauncherApp());

        // The accuracy mode chosen in Settings sets the next interval.
        session.setAccuracyMode(0);
        // The look already scheduled 3 s ahead adds the new 5 s interval, taking com.b from 3 to
        // 8; the next look comes 5 s later, so after 4 s nothing changes and after 1 more it
        // reaches 13.
        idle(3);
        assertEquals("com.a=6 com.b=3 com.a=0 com.b=8", rows());
        idle(4);
        assertEquals("com.a=6 com.b=3 com.a=0 com.b=8", rows());
        idle(1);
        assertEquals("com.a=6 com.b=3 com.a=0 com.b=13", rows());

        // While the screen is off, nothing grows.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // With the screen off, looks add nothing.
        idle(10);
        assertEquals("com.a=6 com.b=3 com.a=0 com.b=13", rows());

        // After destroy nothing grows even with the screen back on, so the looks end with the
        // service.
        service.destroy();
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        idle(10);
        assertEquals("com.a=6 com.b=3 com.a=0 com.b=13", rows());
    }

    @Test
    public void cleansOnceADayAndShowsTodaysSummary() throws Exception {
        // Rows 31 and 30 days back sit either side of the cleaning cutoff; only the older one is
        // dropped.
        Fixtures.use("com.old", 31, 0, 50);
        Fixtures.use("com.kept", 30, 0, 40);
        Fixtures.use("com.a", 1, 0, 30);
        session.setTodayHighUsagesNotified(true);
        session.setHighUsagesAlertEnable(false);
        startTracking();

        front("com.a", 3);
        // Cleaning drops the 31-day-old row and keeps the 30-day-old one, and com.a's new use adds
        // a row of 6.
        assertEquals("com.kept=40 com.a=30 com.a=6", rows());
        // Cleaning also clears the notified flag left from before and stores Utilities' today
        // value as the cleaning date.
        assertFalse(session.isTodayHighUsagesNotified());
        assertEquals(Utilities.getInstance().getToday(), (long) session.getDataCleaningDate());

        // Summary notification 101 counts only today's rows: com.a's 6 s in one use, leaving out
        // yesterday's 30 s.
        Notification summary = notifications.getNotification(101);
        assertEquals("06s  (Today Used)", summary.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1 times (Today Accessed)", summary.extras.getString(Notification.EXTRA_TEXT));

        // Below Android O the summary follows the Settings switch.
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        session.setNotificationSummaryEnable(false);
        Utilities.getInstance().updateNotificationSummary(app(), session);
        assertNull(notifications.getNotification(101));
    }

    @Test
    public void alertsOnceADayWhenTheLimitIsReachedAndTheDialogActs() throws Exception {
        // With a 6 s limit, com.a reaches 3 after 2 looks and 6 on the next look, when the alert
        // fires.
        session.setDeviceUsagesTimeLimit(6);
        startTracking();

        front("com.a", 2);
        assertNull(notifications.getNotification(1));
        idle(session.getTrackInterval());
        Notification alert = notifications.getNotification(1);
        assertEquals("High usage alert", alert.extras.getString(Notification.EXTRA_TITLE));
        // The alert is posted on a registered notification channel.
        assertNotNull(((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(alert.getChannelId()));
        assertTrue(session.isTodayHighUsagesNotified());
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Three more intervals past the limit post no second alert, since today's notified flag is
        // set.
        idle(3L * session.getTrackInterval());
        assertNull(notifications.getNotification(1));

        // The alert's content intent opens NotificationDialog with the alert's title and message.
        Intent opened = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(NotificationDialog.class.getName(), opened.getComponent().getClassName());
        NotificationDialog dialog = Robolectric.buildActivity(NotificationDialog.class, opened).setup().get();
        assertEquals("High usage alert", Fixtures.text(dialog.getWindow().getDecorView(), R.id.tv_title));
        assertTrue(Fixtures.text(dialog.getWindow().getDecorView(), R.id.tv_message).contains("06s"));
        // Back does not close the dialog; only its buttons do.
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.tv_gotit).performClick();
        assertTrue(dialog.isFinishing());

        dialog = Robolectric.buildActivity(NotificationDialog.class, opened).setup().get();
        // Reschedule opens Settings and closes the dialog.
        dialog.findViewById(R.id.tv_reschedule).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        dialog = Robolectric.buildActivity(NotificationDialog.class, opened).setup().get();
        // The tv_anymore button turns the alert off in AppSession and closes the dialog.
        dialog.findViewById(R.id.tv_anymore).performClick();
        assertFalse(session.isHighUsagesAlertEnable());
        assertTrue(dialog.isFinishing());

        // A later alert, while the first is still untapped, opens with its own duration.
        session.setHighUsagesAlertEnable(true);
        session.setTodayHighUsagesNotified(false);
        // Re-enabling the alert, clearing the flag and raising the limit to 9 s let the next look
        // fire a second alert.
        session.setDeviceUsagesTimeLimit(9);
        idle(session.getTrackInterval());
        Intent later = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
        assertTrue(later.getStringExtra("message").contains("09s"));
    }
}
