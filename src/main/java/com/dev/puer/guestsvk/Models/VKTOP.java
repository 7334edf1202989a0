package com.dev.puer.guestsvk.Models;

/**
 * One item of users.get as requested for the top (city, photo_100).
 */
public class VKTOP {
    private int id;
    private String first_name;
    private String last_name;
    private City city;
    private String photo_100;

    public int getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public City getCity() {
        return city;
    }

    public String getPhoto_100() {
        return photo_100;
    }
}
