package com.dev.puer.guestsvk.Models;

import java.util.ArrayList;

/**
 * The response of messages.get: count and items.
 */
public class MessagesModel {
    private int count;
    private ArrayList<MesModel> items;

    public ArrayList<MesModel> getItems() {
        return items;
    }
}
