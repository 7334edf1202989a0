package com.dev.puer.guestsvk.Models;

/**
 * One sender of a VK notification: user id, date in Unix seconds and type 1 to 5.
 */
public class NotifGetModel {
    private int user_id;
    private long date;
    private int type;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
