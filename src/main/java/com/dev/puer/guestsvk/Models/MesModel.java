/*
 * Holds one message item: id, user_id, date, out and read_state as numbers, plus title and body
 * text. The names match the JSON keys, so renaming one breaks name-based mapping.
 */
package com.dev.puer.guestsvk.Models;

/**
 * One item of messages.get.
 */
public class MesModel {
    private int id;
    private int user_id;
    private long date;
    /**
     * out and read_state stay ints as sent, not booleans, so checks compare them against numbers.
     */
    private int out;
    private int read_state;
    private String title;
    private String body;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public int getOut() {
        return out;
    }

    public void setOut(int out) {
        this.out = out;
    }

    public int getRead_state() {
        return read_state;
    }

    public void setRead_state(int read_state) {
        this.read_state = read_state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
