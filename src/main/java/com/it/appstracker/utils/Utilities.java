/*
 * Shared helpers for a usage-tracking app: one lazily created instance that holds the application
 * context, day-boundary timestamps, duration and byte-size formatting, starting and stopping the
 * tracker service, reading the app's own version, network checks and notifications. The live
 * summary notification uses id 101. It is built from today's totals from the DAO, formatted by
 * getFormattedDuration, and posted by a plain builder or, on Android O and later, through a
 * channel. removeLiveNotification cancels that same id. High-usage alerts use id 1 on their own
 * channel, so both can show together. isNetworkAvailable reads the static context set by
 * getInstance(Context).
 */
package com.it.appstracker.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v7.view.ContextThemeWrapper;

import com.it.appstracker.R;
import com.it.appstracker.TrackerService;
import com.it.appstracker.activity.HomeActivity;
import com.it.appstracker.dao.AppUsagesDAO;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utilities {

    /**
     * The one shared instance, created by whichever getInstance overload runs first.
     */
    private static Utilities mUtilities;
    /**
     * The application context, rather than the caller's, so an activity passed in is not kept
     * alive by this static field.
     */
    private static Context context;
    /**
     * Reassigned on every isNetworkAvailable call rather than reused.
     */
    private ConnectivityManager cm;

    /**
     * Replaces the stored context on every call, even when the instance already exists. The
     * instance itself is built only when none exists yet.
     */
    public static Utilities getInstance(Context ctx) {
        context = ctx.getApplicationContext();
        if (mUtilities == null) {
            synchronized (Utilities.class) {
                mUtilities = new Utilities();
            }
        }

        return mUtilities;
    }

    /**
     * Leaves the static context as an earlier call set it, or null if none did. After this call
     * alone, isNetworkAvailable's lookup throws, the exception is caught, and it returns false.
     */
    public static Utilities getInstance() {
        if (mUtilities == null) {
            synchronized (Utilities.class) {
                mUtilities = new Utilities();
            }
        }

        return mUtilities;
    }

    public String getFormattedDateTime(long milis, String format) {
        // A new formatter on each call, since the pattern varies by caller. It uses the default
        // locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(new Date(milis));
    }

    /**
     * Example: 3,725,000 ms gives sec 5, min 2 and hour 1, so showSeconds=false yields "01h 02m "
     * because seconds are dropped once hours are non-zero. Zero units are skipped, a zero duration
     * returns "", output keeps a trailing space, and hours wrap at 24.
     */
    public String getFormattedDuration(long milis, boolean showSeconds) {
        String formattedTime = "";
        // The cast binds before the modulo, so the whole seconds are cast to int and then reduced
        // to 0–59.
        int sec = (int) (milis / 1000) % 60;
        int min = (int) ((milis / 1000 / 60) % 60);
        int hour = (int) ((milis / 1000 / 3600) % 24);
        if (hour != 0) formattedTime += String.format(Locale.getDefault(), "%02dh ", hour);
        if (min != 0) formattedTime += String.format(Locale.getDefault(), "%02dm ", min);
        if (showSeconds) {
            if (sec != 0) formattedTime += String.format(Locale.getDefault(), "%02ds ", sec);
        } else {
            if (sec != 0 && hour == 0)
                formattedTime += String.format(Locale.getDefault(), "%02ds ", sec);
        }
        return formattedTime;
    }

    /**
     * Midnight at the start of the current day, in the default time zone.
     */
    public long getToday() {
        Calendar calendar = Calendar.getInstance();
        calendar = clearTimes(calendar);
        return calendar.getTimeInMillis();
    }

    public long getYesterday() {
        Calendar calendar = Calendar.getInstance();
        // Steps back a calendar day before clearing the time, so the result is the start of the
        // previous day.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        calendar = clearTimes(calendar);
        return calendar.getTimeInMillis();
    }

    public long getLast7Day() {
        Calendar calendar = Calendar.getInstance();
        // Seven days back, then truncated to that day's midnight. The window from there to now
        // covers part of an eighth calendar day.
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        calendar = clearTimes(calendar);
        return calendar.getTimeInMillis();
    }

    public long getLast30Day() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        calendar = clearTimes(calendar);
        return calendar.getTimeInMillis();
    }

    public boolean isSystemPackage(PackageInfo packageInfo) {
        // True when the package carries the system-image flag bit.
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Mutates the passed calendar in place and returns the same object for chaining.
     */
    private Calendar clearTimes(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public void startTracking(Context ctx) {
        Intent trackerIntent = new Intent(ctx, TrackerService.class);
        // From O, a background app has to start the service as a foreground service. The service
        // is then expected to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(trackerIntent);
        } else {
            ctx.startService(trackerIntent);
        }
    }

    public void stopTracking(Context ctx) {
        Intent trackerIntent = new Intent(ctx, TrackerService.class);
        ctx.stopService(trackerIntent);
    }

    public String getFileSize(long size) {
        // Zero and negative sizes return a bare "0" with no unit.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Integer log base 1024 chooses the unit. Example: 1,572,864 bytes gives about 2.06,
        // truncated to 2, so 1,572,864 / 1,048,576 = 1.5 and the result is "1.5 MB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // The name lookup is for the app's own package, so the catch returns "" only if that
            // lookup fails.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public int getAppVersionCode(Context context) {
        // Returns 0 when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /* Show the live notification */
    private void showLiveNotification(Context ctx, String title, String summery) {
        Intent activityIntent = new Intent(ctx, HomeActivity.class);
        // Tapping clears activities above an existing HomeActivity instead of stacking a new one.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent intent = PendingIntent.getActivity(ctx, 0, activityIntent, PendingIntent.FLAG_ONE_SHOT);

        final Notification.Builder builder = new Notification.Builder(ctx);
        builder.setSmallIcon(android.R.drawable.ic_notification_overlay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setColor(ctx.getResources().getColor(R.color.colorPrimary));
        builder.setContentTitle(title);
        builder.setContentText(summery);
        builder.setContentIntent(intent);
        // Ongoing, so the user cannot swipe the summary away. Only removeLiveNotification clears
        // it.
        builder.setOngoing(true);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id as the Oreo path and removeLiveNotification, so each update replaces the
        // previous summary.
        notificationManager.notify(101, builder.build());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void showLiveNotificationFromOreo(Context ctx, String title, String summery) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(101, getNotificationChanelForOreo(ctx, title, summery));
    }

    /**
     * Creates or refreshes the channel, then returns the built notification without posting it.
     * Creating a channel with an existing id does not duplicate it. Low importance keeps the
     * ongoing summary silent.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public Notification getNotificationChanelForOreo(Context ctx, String title, String summery) {
        // The id of the channel.
        String CHANNEL_ID = "com.it.appstracker.chanel";

        Intent activityIntent = new Intent(ctx, HomeActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(ctx, 0, activityIntent, PendingIntent.FLAG_ONE_SHOT);

        CharSequence name = "Chanel name";// The user-visible name of the channel.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            NotificationManager mNotificationManager = (NotificationManager)
                    ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Notification.Builder builder = new Notification.Builder(ctx, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(summery)
                .setSmallIcon(android.R.drawable.ic_notification_overlay)
                .setContentIntent(intent)
                .setOngoing(true);
        return builder.build();
    }

    public void removeLiveNotification(Context ctx) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(101);
    }

    public void showNotification(Context ctx, String title, String summery, String duration) {

        // HTML markup showing the duration in bold red. NotificationDialog receives it as the
        // "message" extra.
        String detailedMessage = "Today you have spent more than  <b>" + "<font color=\"red\">" + duration + "</font></b>" + "  with your phone.";
        Intent activityIntent = new Intent(ctx, NotificationDialog.class);
        activityIntent.putExtra("title", title);
        activityIntent.putExtra("message", detailedMessage);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // An alert not yet tapped keeps its pending intent, so its extras are replaced.
        PendingIntent intent = PendingIntent.getActivity(ctx, 0, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The default notification sound. On O and later, the channel's settings govern sound,
        // vibration and lights rather than these builder calls.
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // From Android O a notification is shown only on a channel.
        String CHANNEL_ID = "com.it.appstracker.alert";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.ic_notification_overlay);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setColor(ctx.getResources().getColor(R.color.colorPrimary));
        builder.setContentTitle(title);
        builder.setContentText(summery);
        builder.setAutoCancel(true);
        builder.setSound(alarmSound);
        // Alternating off and on periods of one second each.
        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        // Red light, three seconds on and three seconds off, where the device supports it.
        builder.setLights(Color.RED, 3000, 3000);
        builder.setContentIntent(intent);

        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify on O and later, or the alert is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "High usage alert", NotificationManager.IMPORTANCE_DEFAULT));
        // Id 1, distinct from the live summary's 101, so a new alert replaces an older one but
        // leaves the summary alone.
        notificationManager.notify(1, builder.build());
    }

    public void updateNotificationSummary(Context ctx, AppSession appSession) {
        // When the setting is off, nothing is posted and any existing summary stays as it was.
        if (appSession.isNotificationSummaryEnable()) {
            int[] todayUseageCount = AppUsagesDAO.getInstance().getTodayAppUsagesDurationCounts();
            // Index 0 holds seconds, multiplied by 1000 to get milliseconds. Index 1 holds the
            // access count.
            showLiveNotification(ctx, getFormattedDuration(todayUseageCount[0] * 1000, false) + " (Today Used)", todayUseageCount[1] + " times (Today Accessed)");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void updateNotificationSummaryFromOreo(Context ctx) {
        int[] todayUseageCount = AppUsagesDAO.getInstance().getTodayAppUsagesDurationCounts();
        showLiveNotificationFromOreo(ctx, getFormattedDuration(todayUseageCount[0] * 1000, false) + " (Today Used)", todayUseageCount[1] + " times (Today Accessed)");
    }

    public boolean isNetworkAvailable() {
        try {
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Reports true only when a network is active and connected.
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void dialogOK(final Context context, final String title, final String msg, final String btnName) {
        // The wrapper applies the app's dialog style to the dialog.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.My_Theme_Dialog));
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        // The empty listener still lets the button dismiss the dialog, which AlertDialog does by
        // default.
        alertDialog.setPositiveButton(btnName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}
