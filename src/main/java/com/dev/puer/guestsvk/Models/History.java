/*
 * Wraps the list of HistoryItem entries, which stays null until setArray is called.
 */
package com.dev.puer.guestsvk.Models;

import java.util.ArrayList;

public class History {
    ArrayList<HistoryItem> array;

    public ArrayList<HistoryItem> getArray() {
        return array;
    }

    public void setArray(ArrayList<HistoryItem> array) {
        this.array = array;
    }

}
