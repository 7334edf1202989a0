package com.dev.puer.guestsvk.Models;

import java.util.ArrayList;

/**
 * The response of messages.get: its items.
 */
public class MessagesModel {
    private ArrayList<MesModel> items;

    public ArrayList<MesModel> getItems() {
        return items;
    }
}
