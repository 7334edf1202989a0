package com.dev.puer.guestsvk.Models;

/**
 * The city object of a VK user.
 */
public class City {
    private String title;

    public String getTitle() {
        return title;
    }
}
