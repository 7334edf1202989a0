package com.dev.puer.guestsvk.Models;

import java.util.ArrayList;

/**
 * The rating server's answer with the top list, or error when it failed.
 */
public class RequestTopRating {
    private String error;
    private ArrayList<TopModelPlus> top_100;

    public String getError() {
        return error;
    }

    public ArrayList<TopModelPlus> getTop_100() {
        return top_100;
    }
}
