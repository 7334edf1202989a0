package com.dev.puer.guestsvk.Models;

/**
 * The rating server's answer with the place in the top and the number of users, or error.
 */
public class RequestCountRating {
    private String error;
    private int rating;
    private int all;

    public String getError() {
        return error;
    }

    public int getRating() {
        return rating;
    }

    public int getAll() {
        return all;
    }
}
