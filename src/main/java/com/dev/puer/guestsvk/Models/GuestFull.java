/*
 * Adds a visit date and five per-type counters to Guest, so one object carries both the profile
 * and the tallies for a guest row.
 */
package com.dev.puer.guestsvk.Models;

/**
 * A row of the guest table: the guest plus its visit date (Unix seconds) and counters.
 */
public class GuestFull extends Guest {
    /**
     * Unix seconds, so it must be multiplied by 1000 for java.util.Date or other millisecond APIs;
     * a long keeps that product from overflowing.
     */
    private long date;
    private int likes;
    private int coments;
    private int mentions;
    private int wall;
    private int other;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComents() {
        return coments;
    }

    public void setComents(int coments) {
        this.coments = coments;
    }

    public int getMentions() {
        return mentions;
    }

    public void setMentions(int mentions) {
        this.mentions = mentions;
    }

    public int getWall() {
        return wall;
    }

    public void setWall(int wall) {
        this.wall = wall;
    }

    public int getOther() {
        return other;
    }

    public void setOther(int other) {
        this.other = other;
    }
}
