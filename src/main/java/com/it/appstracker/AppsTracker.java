package com.it.appstracker;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.it.appstracker.utils.AppConstants;
import com.orm.SugarContext;

/**
 * Starts Sugar, so the AppUsages table is ready for AppUsagesDAO, and holds the shared analytics
 * Tracker.
 */
public class AppsTracker extends Application {
    private static final String TRACKING_ID = "UA-00000000-0";

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }

    public static void log(String tag, String message) {
        if (AppConstants.ENABLE_DEBUGGER) {
            Log.d(tag, message);
        }
    }
}
