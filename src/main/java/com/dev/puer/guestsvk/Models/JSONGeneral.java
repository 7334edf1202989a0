/*
 * Body for getGuest and getRefer, carrying only the id_vk value.
 */
package com.dev.puer.guestsvk.Models;

public class JSONGeneral {
    private String id_vk;

    public String getId_vk() {
        return id_vk;
    }

    public void setId_vk(String id_vk) {
        this.id_vk = id_vk;
    }
}
