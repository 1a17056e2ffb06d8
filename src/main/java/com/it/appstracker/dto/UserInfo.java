package com.it.appstracker.dto;

/**
 * The registered user, read by Gson from the "user_info" object of a server reply and kept in
 * AppSession.
 */
public class UserInfo {
    private String device_id;
    private String mobile;
}
