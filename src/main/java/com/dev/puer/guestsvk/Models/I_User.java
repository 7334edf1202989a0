/*
 * Nested user part of a RobolikerModel, carrying a balance and a VK id as a String; its fields are
 * public as well as having accessors.
 */
package com.dev.puer.guestsvk.Models;

public class I_User {
    public int balance;
    public String vk_id;

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getVk_id() {
        return vk_id;
    }

    public void setVk_id(String vk_id) {
        this.vk_id = vk_id;
    }
}
