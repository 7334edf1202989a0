/*
 * The three server values user_vk_id, rating and device have getters only, so only
 * reflection-based parsing can set them. The four VK fields have setters and stay null until a
 * later lookup fills them.
 */
package com.dev.puer.guestsvk.Models;

/**
 * One entry of the rating server's top_100; names, city and photo are filled from VK.
 */
public class TopModelPlus {
    private int user_vk_id;
    private int rating;
    private int device;
    private String first_name;
    private String last_name;
    /**
     * Holds a plain title string, not a City object.
     */
    private String city;
    private String photo_100;

    public int getUser_vk_id() {
        return user_vk_id;
    }

    public int getRating() {
        return rating;
    }

    public int getDevice() {
        return device;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhoto_100() {
        return photo_100;
    }

    public void setPhoto_100(String photo_100) {
        this.photo_100 = photo_100;
    }
}
