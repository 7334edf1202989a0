package com.dev.puer.guestsvk.Models;

/**
 * The last_seen object of a VK user: time in Unix seconds and the platform code.
 */
public class Last_seen {
    private long time;
    private int platform;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
