/*
 * Plain data holder for the signed-in user's profile: id, first and last name, the largest photo
 * URL and a nested Counters object, read and written only through the getters and setters below.
 */
package com.dev.puer.guestsvk.Models;

/**
 * The signed-in user as users.get returns it with the photo_max and counters fields.
 */
public class User {
    private int id;
    private String first_name;
    private String last_name;
    private String photo_max;
    /**
     * Null until something sets it; callers of getCounters must handle a user with no counters.
     */
    private Counters counters;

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

    public String getPhoto_max() {
        return photo_max;
    }

    public void setPhoto_max(String photo_max) {
        this.photo_max = photo_max;
    }

    public Counters getCounters() {
        return counters;
    }

    public void setCounters(Counters counters) {
        this.counters = counters;
    }
}
