/*
 * Mutable holder that CatchFragment fills in two passes. The first pass sets id, r_date_add, open
 * and placeholder names from the app server. The second sets names, photo_100, online,
 * common_count and city from VK users.get.
 */
package com.dev.puer.guestsvk.Models;

/**
 * A visitor of a trap link: VK id and profile data, the server's date text and the open flag.
 */
public class JumpModelPlus {
    private int id;
    /**
     * CatchFragment gives every guest of one load the same value.
     */
    private boolean open;
    private String first_name;
    private String last_name;
    /**
     * Stays null when users.get returns no match for this id, because no placeholder is set for
     * it.
     */
    private String photo_100;
    private String city;
    private int common_count;
    private int online;
    /**
     * Kept as the text the server sent, without parsing.
     */
    private String r_date_add;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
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

    public String getPhoto_100() {
        return photo_100;
    }

    public void setPhoto_100(String photo_100) {
        this.photo_100 = photo_100;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCommon_count() {
        return common_count;
    }

    public void setCommon_count(int common_count) {
        this.common_count = common_count;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getR_date_add() {
        return r_date_add;
    }

    public void setR_date_add(String r_date_add) {
        this.r_date_add = r_date_add;
    }
}
