package com.it.appstracker.dto;

import com.orm.SugarRecord;

/**
 * One use of an app: table app_usages. start_time and duration are in seconds, cur_date is
 * Utilities.getToday() / 1000 of the day it was used.
 */
public class AppUsages extends SugarRecord {
    private String appId;
    private long startTime;
    private long duration;
    private long curDate;

    public AppUsages() {
    }

    public AppUsages(String appId, long startTime, long duration, long curDate) {
        this.appId = appId;
        this.startTime = startTime;
        this.duration = duration;
        this.curDate = curDate;
    }

    public String getAppId() {
        return appId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCurDate() {
        return curDate;
    }
}
