/*
 * Starts every counter at 0 for the id given to the constructor, and the id has no setter. The int
 * setters overwrite, so mixing them with the counting ones discards earlier counts.
 */
package com.dev.puer.guestsvk.Models;

/**
 * Per-user notification counters; each no-argument setter counts one more.
 */
public class NotifGuest {
    private int id;
    /**
     * Has only an assigning setter; there is no counting form for date.
     */
    private long date;
    private int likes;
    private int mentions;
    private int wall;
    private int coments;
    private int other;

    public NotifGuest(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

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

    /**
     * For new NotifGuest(42), calling setLikes() twice gives getLikes() 2; a later setLikes(5)
     * makes it 5, not 7.
     */
    public void setLikes() {
        this.likes++;
    }

    public int getMentions() {
        return mentions;
    }

    public void setMentions(int mentions) {
        this.mentions = mentions;
    }

    public void setMentions() {
        this.mentions++;
    }

    public int getWall() {
        return wall;
    }

    public void setWall(int wall) {
        this.wall = wall;
    }

    public void setWall() {
        this.wall++;
    }

    public int getComents() {
        return coments;
    }

    public void setComents(int coments) {
        this.coments = coments;
    }

    public void setComents() {
        this.coments++;
    }

    public int getOther() {
        return other;
    }

    public void setOther(int other) {
        this.other = other;
    }

    public void setOther() {
        this.other++;
    }
}
