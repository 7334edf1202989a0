package com.dev.puer.guestsvk.Models;

/**
 * The rating server's answer with the user's rating, or error when it failed.
 */
public class RequestShowRating {
    private String error;
    private int rating;

    public String getError() {
        return error;
    }

    public int getRating() {
        return rating;
    }
}
