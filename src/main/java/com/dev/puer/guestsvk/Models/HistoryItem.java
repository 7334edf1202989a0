/*
 * Fixed once built: all six values come through the constructor, and there are no setters.
 */
package com.dev.puer.guestsvk.Models;

/**
 * One order of the history list as the liker server returns it.
 */
public class HistoryItem {
    private String url_type;
    private String created_at;
    private int like_count;
    private int like_ready;
    private boolean is_ready;
    private int id;

    /**
     * Arguments go in field order, so a call passes url_type, created_at, like_count, like_ready,
     * is_ready and id in that sequence.
     */
    public HistoryItem(String url_type, String created_at, int like_count, int like_ready, boolean is_ready, int id) {
        this.url_type = url_type;
        this.created_at = created_at;
        this.like_count = like_count;
        this.like_ready = like_ready;
        this.is_ready = is_ready;
        this.id = id;
    }

    public String getUrl_type() {
        return url_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getLike_count() {
        return like_count;
    }

    public int getLike_ready() {
        return like_ready;
    }

    /**
     * The getter keeps the field's name is_ready rather than a JavaBean isReady form.
     */
    public boolean is_ready() {
        return is_ready;
    }

    public int getId() {
        return id;
    }
}
