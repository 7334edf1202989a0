/*
 * Plain holder of a user's id, names, sex and online codes as ints, and a photo_100 URL; GuestFull
 * extends it with a date and counters. The names match the JSON keys, so renaming one breaks
 * name-based mapping.
 */
package com.dev.puer.guestsvk.Models;

/**
 * One item of users.get as requested for guests (sex, photo_100, online).
 */
public class Guest {
    private int id;
    private String first_name;
    private String last_name;
    /**
     * sex and online keep the API's int codes rather than an enum or a boolean.
     */
    private int sex;
    private int online;
    private String photo_100;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getPhoto_100() {
        return photo_100;
    }

    public void setPhoto_100(String photo_100) {
        this.photo_100 = photo_100;
    }
}
