/*
 * Keeps the app's settings and user state in one private SharedPreferences file, read and written
 * through typed getters and setters. Each setter opens a fresh editor, writes its key and commits
 * synchronously. Each getter returns a fixed default while its key is absent. Accuracy mode and
 * track interval are coupled: only setAccuracyMode writes TrackInterval. The user is kept as Gson
 * JSON, with an empty string meaning no user, and every instance built from any Context sees the
 * same stored values.
 */
package com.it.appstracker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.it.appstracker.AppsTracker;
import com.it.appstracker.activity.HomeActivity;
import com.it.appstracker.dto.UserInfo;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public class AppSession {


    /**
     * Values live in a file under this name, so changing it makes every getter fall back to its
     * default.
     */
    private static final String SESSION_NAME = "com.it.appusagestracker.utils.AppSession";
    private SharedPreferences mSharedPreferences;
    /**
     * Reassigned in every setter, so the editor made in the constructor is never the one that
     * commits.
     */
    private SharedPreferences.Editor prefsEditor;

    public AppSession(Context context) {
        mSharedPreferences = context.getSharedPreferences(SESSION_NAME, Context.MODE_PRIVATE);
        prefsEditor = mSharedPreferences.edit();
    }

    /*Enable/Disable Tracking Property*/
    public void setEnableTracking(boolean isEnabled){
        // commit() writes to disk before returning, so calling setters on the main thread blocks
        // it briefly.
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean("EnableTracking", isEnabled);
        prefsEditor.commit();
    }

    public boolean isEnableTracking() {
        // Tracking counts as on until it is explicitly disabled.
        return mSharedPreferences.getBoolean("EnableTracking", true);
    }

    /*Accuracy Mode*/
    public void setAccuracyMode(int accuracyMode){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putInt("AccuracyMode", accuracyMode);

        // The mode index follows ACCURACY_MODES order: 0 (Normal) stores 5, 1 (Medium) stores 3
        // and 2 (High) stores 2. Any other value is saved as AccuracyMode but leaves TrackInterval
        // at its previous value.
        switch (accuracyMode){
            case 0: prefsEditor.putInt("TrackInterval", AppConstants.INTERVAL_NORMAL); break;
            case 1: prefsEditor.putInt("TrackInterval", AppConstants.INTERVAL_MEDIUM); break;
            case 2: prefsEditor.putInt("TrackInterval", AppConstants.INTERVAL_HIGH); break;
        }

        prefsEditor.commit();
    }

    public int getAccuracyMode(){
        // Default mode 1 matches getTrackInterval's default of INTERVAL_MEDIUM, so both getters
        // agree before anything is set.
        return mSharedPreferences.getInt("AccuracyMode", AppConstants.DEFAULT_ACCURACY_MODE);
    }

    /*Track Interval Property*/
    public int getTrackInterval() {
        return mSharedPreferences.getInt("TrackInterval", AppConstants.INTERVAL_MEDIUM);
    }

    /*Exclude Application List*/
    public void setExcludeApps(Set<String> excludeApps){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putStringSet("ExcludeApps", excludeApps);
        prefsEditor.commit();
        // Runs after the commit, so a null set would reach size() only after the write has already
        // happened.
        AppsTracker.log("fffff", "======setset " + excludeApps.size());

    }

    public Set<String> getExcludeApps(){
        // Callers must copy this set before changing it, because SharedPreferences forbids
        // modifying the set it returns; the default is a new empty HashSet on each call.
        Set<String> excludeApps = mSharedPreferences.getStringSet("ExcludeApps", new HashSet<String>());
        AppsTracker.log("fffff", "======getget " + excludeApps.size());
        return excludeApps;
    }

    /*NonSystem Application List*/
    public void setNonSystemApps(Set<String> excludeApps){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putStringSet("NonSystemApps", excludeApps);
        prefsEditor.commit();
    }

    public Set<String> getNonSystemApps(){
        return mSharedPreferences.getStringSet("NonSystemApps", new HashSet<String>());
    }

    /*High Usage Time Limit (seconds) of Device*/
    public void setDeviceUsagesTimeLimit(int timeInSeconds){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putInt("DeviceUsagesTimeLimit", timeInSeconds);
        prefsEditor.commit();
    }

    public int getDeviceUsagesTimeLimit(){
        // The default of 10800 seconds is 3 hours (10800 / 3600).
        return mSharedPreferences.getInt("DeviceUsagesTimeLimit", AppConstants.HIGH_USAGES_TIME_LIMIT);
    }

    /*Whether High Usage was Notified Today*/
    public void setTodayHighUsagesNotified(boolean todayHighUsagesNotified){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean("TodayHighUsagesNotified", todayHighUsagesNotified);
        prefsEditor.commit();
    }

    public boolean isTodayHighUsagesNotified(){
        // Starts false, so a high-usage alert may be shown until this is set true.
        return mSharedPreferences.getBoolean("TodayHighUsagesNotified", false);
    }

    /*High Usage Alert Enabled*/
    public void setHighUsagesAlertEnable(boolean isEnabled){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean("HighUsagesAlertEnable", isEnabled);
        prefsEditor.commit();
    }

    public boolean isHighUsagesAlertEnable(){
        return mSharedPreferences.getBoolean("HighUsagesAlertEnable", AppConstants.HIGH_USAGES_ALERT_ENABLE);
    }

    /*Notification Summary Enabled*/
    public void setNotificationSummaryEnable(boolean isEnabled){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean("NotificationBarSummary", isEnabled);
        prefsEditor.commit();
    }

    public boolean isNotificationSummaryEnable() {
        return mSharedPreferences.getBoolean("NotificationBarSummary", AppConstants.NOTIFICATION_SUMMARY_ENABLE);
    }

    /*Date of Data Cleaning*/
    public void setDataCleaningDate(long date){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putLong("DataCleaningDate", date);
        prefsEditor.commit();
    }

    public Long getDataCleaningDate() {
        // A result of 0 means no cleaning date has been stored; the value is boxed to Long.
        return mSharedPreferences.getLong("DataCleaningDate", 0);
    }

    /*Device Default Launcher Package*/
    public void setMyDefaultLauncherApp(String defaultApp){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("DefaultLauncherApp", defaultApp);
        prefsEditor.commit();
    }

    public String getMyDefaultLauncherApp(){
        // An empty string means no launcher package has been stored.
        return mSharedPreferences.getString("DefaultLauncherApp", "");
    }

    /*Is HomeActivity View as List*/
    public void setHomeViewWithList(boolean isList){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean("HomeViewWithList", isList);
        prefsEditor.commit();
    }

    public boolean isHomeViewWithList() {
        return mSharedPreferences.getBoolean("HomeViewWithList", true);
    }

    /*HomeActivity Short By Name*/
    public void setShortByName(String shortByName){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("ShortByName", shortByName);
        prefsEditor.commit();
    }

    public String getShortByName(){
        // The default is the string form of HomeActivity.ShortBy.RECENT, so stored values should
        // be produced the same way for comparisons to match.
        return mSharedPreferences.getString("ShortByName", HomeActivity.ShortBy.RECENT.toString());
    }

    /*Should Splash Screen Display on Launch*/
    public void setSplashLaunch(boolean shouldSplashLaunch){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean("SplashLaunch", shouldSplashLaunch);
        prefsEditor.commit();
    }

    public boolean shouldSplashLaunch() {
        return mSharedPreferences.getBoolean("SplashLaunch", true);
    }

    /*Is First Launch of App*/
    public void setAppFirstLaunch(boolean appFirstLaunch){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putBoolean("AppFirstLaunch", appFirstLaunch);
        prefsEditor.commit();
    }

    public boolean isAppFirstLaunch(){
        return mSharedPreferences.getBoolean("AppFirstLaunch", true);
    }

    /*More Apps JSON*/
    public String getMoreAppJson() {
        // Returns null when unset, unlike the other string getters here, which return an empty
        // string.
        return mSharedPreferences.getString("MoreAppJson", null);
    }

    public void setMoreAppJson(String moreAppJson){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("MoreAppJson", moreAppJson);
        prefsEditor.commit();
    }

    /*Previously Used App Package*/
    public void setPreviousApp(String packageName){
        prefsEditor = mSharedPreferences.edit();
        prefsEditor.putString("PreviousApp", packageName);
        prefsEditor.commit();
    }

    public String getPreviousApp(){
        return mSharedPreferences.getString("PreviousApp", "");
    }

    /*User*/
    public UserInfo getUser() {
        String userJson = mSharedPreferences.getString("getUser", "");
        // A missing key and a cleared user both read as the empty string, and both yield null.
        if (userJson.equals("")) {
            return null;
        } else {
            // The anonymous TypeToken subclass captures UserInfo as the target type for Gson.
            Type userType = new TypeToken<UserInfo>() {
            }.getType();
            return new Gson().fromJson(userJson, userType);
        }
    }

    public void setUser(UserInfo userInfo) {
        prefsEditor = mSharedPreferences.edit();
        if (userInfo == null) {
            // A null user is stored as an empty string rather than by removing the key; getUser
            // then returns null.
            prefsEditor.putString("getUser", "");
        } else {
            Gson gson = new Gson();
            String user = gson.toJson(userInfo);
            prefsEditor.putString("getUser", user);
        }
        prefsEditor.commit();
    }
    
}
