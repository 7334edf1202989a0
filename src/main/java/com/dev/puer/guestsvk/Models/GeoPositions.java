/*
 * Plain model with one public boolean allow flag, reachable directly or through its getter and
 * setter.
 */
package com.dev.puer.guestsvk.Models;

public class GeoPositions {

    public boolean allow;

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }
}
