/*
 * Holds one picture reference with its rating; the picture stays null and the rating 0 until their
 * setters run.
 */
package com.dev.puer.guestsvk.Models;

public class Album {
    private String picture;
    private int raiting;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getRaiting() {
        return raiting;
    }

    public void setRaiting(int raiting) {
        this.raiting = raiting;
    }
}
