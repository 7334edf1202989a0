/*
 * Wraps two lists, response of Guest items and fans of NotifGuest items. Either list is null until
 * it is set, so readers must check before iterating.
 */
package com.dev.puer.guestsvk.Models;

import java.util.ArrayList;

public class Guests {

    private ArrayList<Guest> response;

    public ArrayList<Guest> getResponse() {
        return response;
    }

    public void setResponse(ArrayList<Guest> response) {
        this.response = response;
    }

    public ArrayList<NotifGuest> getFans() {
        return fans;
    }

    public void setFans(ArrayList<NotifGuest> fans) {
        this.fans = fans;
    }

    private ArrayList<NotifGuest> fans;


}
