/*
 * Holds one app's display entry: its AppUsages record, name, icon, a frequency count and a total
 * duration, with plain accessors and no logic.
 */
package com.it.appstracker.dto;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private AppUsages appUsages;
    /**
     * These defaults apply only with the no-arg constructor, which leaves an entry with an empty
     * name, a frequency of 1 and a duration of 0 until set; the full constructor overwrites every
     * field.
     */
    private String appName = "";
    private Drawable appIcon;
    private int frequencies = 1;
    private long totalDuration = 0;

    public AppInfo() {
    }

    public AppInfo(AppUsages appUsages, String appName,
                   Drawable appIcon, int frequencies, long totalDuration) {
        this.appUsages = appUsages;
        this.appName = appName;
        this.appIcon = appIcon;
        this.frequencies = frequencies;
        this.totalDuration = totalDuration;

    }

    public AppUsages getAppUsages() {
        return appUsages;
    }

    public void setAppUsages(AppUsages appUsages) {
        this.appUsages = appUsages;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public int getFrequencies() {
        return frequencies;
    }

    public void setFrequencies(int frequencies) {
        this.frequencies = frequencies;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }
}
