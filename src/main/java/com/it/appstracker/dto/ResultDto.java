package com.it.appstracker.dto;

/**
 * A server reply as UserDAO parses it: its status flag, its message and the object it carries.
 */
public class ResultDto<T> {
    private boolean status;
    private String message;
    private T object;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setObject(T object) {
        this.object = object;
    }
}
