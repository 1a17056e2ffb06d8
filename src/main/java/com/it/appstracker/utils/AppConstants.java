package com.it.appstracker.utils;

public interface AppConstants {

    /*Debugging Mode*/
    boolean ENABLE_DEBUGGER = false;

    /*API Base URL*/
    String BASE_URL = "http://192.168.1.31:8000/api/";

    /*Request Parameters*/
    String RP_DEVICE_ID = "device_id";
    String RP_MOBILE = "mobile";

    /*App Default Constants*/
    int DEFAULT_ACCURACY_MODE = 1;

    /*Tracking Intervals per Accuracy Mode*/
    int INTERVAL_NORMAL=5, INTERVAL_MEDIUM =3, INTERVAL_HIGH =2;

    /*Use Related Constant*/
    boolean HIGH_USAGES_ALERT_ENABLE = true;
    /**
     * Seconds: 10800 is 3 hours of device usage.
     */
    int HIGH_USAGES_TIME_LIMIT = 10800;
    boolean NOTIFICATION_SUMMARY_ENABLE = true;

    /*Constant Messages*/
    String PARSING_ERROR = "Whoops! Something is happen unexpectedly. Exception in data parsing.";
    String UNEXPECTED_RESPONSE = "Whoops! Something is happen unexpectedly. Response is not in proper format.";
    String USER_REGISTER = "user_register";

    /*App Tracker Related Data*/
    String[] ACCURACY_MODES = {"Normal", "Medium", "High"};
    String[] REMOVE_OPTIONS = {"Today", "Yesterday", "Last 7 Days", "Last 30 Days"};

}
