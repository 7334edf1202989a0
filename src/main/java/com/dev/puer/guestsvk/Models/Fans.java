/*
 * Pairs a count with a list of Fan items; items stays null until it is set or filled, so callers
 * must check it before iterating.
 */
package com.dev.puer.guestsvk.Models;

import java.util.ArrayList;

/**
 * The response of friends.get or friends.getSuggestions: count and items.
 */
public class Fans {
    private int count;
    private ArrayList<Fan> items;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<Fan> getItems() {
        return items;
    }

    public void setItems(ArrayList<Fan> items) {
        this.items = items;
    }
}
