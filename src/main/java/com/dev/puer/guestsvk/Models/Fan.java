/*
 * Holds one VK user item: names, sex and online codes, a photo_200 URL, a nested Last_seen and a
 * blacklist flag. The field names match the JSON keys, so renaming one breaks any name-based
 * mapping such as Gson's default.
 */
package com.dev.puer.guestsvk.Models;

/**
 * One item of friends.get or friends.getSuggestions; the fields carry the VK API names.
 */
public class Fan {
    private int id;
    private String first_name;
    private String last_name;
    private int sex;
    private int online;
    private String photo_200;
    /**
     * A nested object that stays null until it is set or filled.
     */
    private Last_seen last_seen;
    /**
     * Has a getter only, so it stays 0 unless reflection-based parsing fills it.
     */
    private int blacklisted_by_me;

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

    public String getPhoto_200() {
        return photo_200;
    }

    public void setPhoto_200(String photo_200) {
        this.photo_200 = photo_200;
    }

    public Last_seen getLast_seen() {
        return last_seen;
    }

    public void setLast_seen(Last_seen last_seen) {
        this.last_seen = last_seen;
    }

    public int getBlacklisted_by_me() {
        return blacklisted_by_me;
    }
}
