package com.it.appstracker;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.it.appstracker.dao.AppUsagesDAO;
import com.it.appstracker.dto.AppUsages;
import com.it.appstracker.utils.AppSession;
import com.it.appstracker.utils.Utilities;

/**
 * Looks at the app in front every AppSession.getTrackInterval() seconds while the screen is on,
 * and records each use of an app as one AppUsages row whose duration grows while it stays in front.
 */
public class TrackerService extends Service {
    private static final String TAG = "TrackerService";

    private final Handler timer = new Handler();
    private AppSession appSession;
    private Utilities utilities;
    private AppUsages currentUsage;
    private long lastLook;

    private final Runnable look = new Runnable() {
        @Override
        public void run() {
            track();
            timer.postDelayed(this, appSession.getTrackInterval() * 1000L);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appSession = new AppSession(this);
        utilities = Utilities.getInstance(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(101, utilities.getNotificationChanelForOreo(this,
                    getString(R.string.app_name), getString(R.string.tracking_running)));
        }
        ResolveInfo launcher = getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
        if (launcher != null && launcher.activityInfo != null) {
            appSession.setMyDefaultLauncherApp(launcher.activityInfo.packageName);
        }
        lastLook = System.currentTimeMillis() - appSession.getTrackInterval() * 1000L;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        timer.removeCallbacks(look);
        timer.postDelayed(look, appSession.getTrackInterval() * 1000L);
        return START_STICKY;
    }

    private void track() {
        long now = System.currentTimeMillis();
        long today = utilities.getToday();
        if (appSession.getDataCleaningDate() != today) {
            AppUsagesDAO.getInstance().removeBefore30DaysList();
            appSession.setTodayHighUsagesNotified(false);
            appSession.setDataCleaningDate(today);
        }

        if (((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive()) {
            String previousApp = appSession.getPreviousApp();
            String app = getForegroundApp(lastLook, now, previousApp);
            if (app.isEmpty() || appSession.getExcludeApps().contains(app)
                    || app.equals(appSession.getMyDefaultLauncherApp())) {
                currentUsage = null;
            } else if (currentUsage == null || !app.equals(previousApp)
                    || currentUsage.getCurDate() != today / 1000) {
                currentUsage = new AppUsages(app, now / 1000, 0, today / 1000);
                currentUsage.save();
            } else {
                currentUsage.setDuration(currentUsage.getDuration() + appSession.getTrackInterval());
                currentUsage.save();
            }
            appSession.setPreviousApp(app);
            AppsTracker.log(TAG, "in front: " + app);
        }
        lastLook = now;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            utilities.updateNotificationSummaryFromOreo(this);
        } else {
            utilities.updateNotificationSummary(this, appSession);
        }

        int limit = appSession.getDeviceUsagesTimeLimit();
        if (appSession.isHighUsagesAlertEnable() && !appSession.isTodayHighUsagesNotified()
                && AppUsagesDAO.getInstance().getTodayAppUsagesDuration() >= limit) {
            String duration = utilities.getFormattedDuration(limit * 1000L, false);
            utilities.showNotification(this, getString(R.string.high_use_title),
                    getString(R.string.high_use_summary, duration), duration);
            appSession.setTodayHighUsagesNotified(true);
        }
    }

    /**
     * The package of the last app moved to the front between the two times, or the one given when
     * no app moved to the front.
     */
    private String getForegroundApp(long from, long to, String current) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        UsageEvents events = usageStatsManager.queryEvents(from, to);
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                current = event.getPackageName();
            }
        }
        return current;
    }

    @Override
    public void onDestroy() {
        timer.removeCallbacks(look);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
