/*
 * Plain holder for a user account record: balances and prices as ints, flags as booleans, and
 * timestamps and device data as Strings, each behind a getter and setter with no logic. Unset ints
 * read 0 and unset booleans read false, so a missing value cannot be told apart from a real zero
 * or false.
 */
package com.dev.puer.guestsvk.Models;

public class UserRobolikerModel {
    private int all_guest_cost;
    private int balans;
    private int castom_price_1;
    /**
     * Timestamps are kept as the raw strings received; nothing here parses or compares them.
     */
    private String created_at;
    private String device_id;
    /**
     * id, liker_user_id and user_id are three separate ints with no link enforced between them, so
     * use the one the endpoint expects.
     */
    private int id;
    private boolean is_user_v2;
    private int liker_user_id;
    private int logout_cost;
    private boolean open_all_guest;
    /**
     * Held as a boolean here, while setPreview sends preview_used as a String, so a caller must
     * convert it before sending it back.
     */
    private boolean preview_used;
    private int promo_coins_count;
    private int promocod;
    private String registerid_gcm;
    private String updated_at;
    private boolean used_promo;
    private int user_id;
    /**
     * vk_id is an int here but a String in I_User, JSONGeneral and the endpoint parameters, so it
     * must be converted when passed between them.
     */
    private int vk_id;

    public int getAll_guest_cost() {
        return all_guest_cost;
    }

    public void setAll_guest_cost(int all_guest_cost) {
        this.all_guest_cost = all_guest_cost;
    }

    public int getBalans() {
        return balans;
    }

    public void setBalans(int balans) {
        this.balans = balans;
    }

    public int getCastom_price_1() {
        return castom_price_1;
    }

    public void setCastom_price_1(int castom_price_1) {
        this.castom_price_1 = castom_price_1;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Named after the field with no get or is prefix, unlike the accessors of the other boolean
     * fields.
     */
    public boolean is_user_v2() {
        return is_user_v2;
    }

    public void setIs_user_v2(boolean is_user_v2) {
        this.is_user_v2 = is_user_v2;
    }

    public int getLiker_user_id() {
        return liker_user_id;
    }

    public void setLiker_user_id(int liker_user_id) {
        this.liker_user_id = liker_user_id;
    }

    public int getLogout_cost() {
        return logout_cost;
    }

    public void setLogout_cost(int logout_cost) {
        this.logout_cost = logout_cost;
    }

    public boolean isOpen_all_guest() {
        return open_all_guest;
    }

    public void setOpen_all_guest(boolean open_all_guest) {
        this.open_all_guest = open_all_guest;
    }

    public boolean isPreview_used() {
        return preview_used;
    }

    public void setPreview_used(boolean preview_used) {
        this.preview_used = preview_used;
    }

    public int getPromo_coins_count() {
        return promo_coins_count;
    }

    public void setPromo_coins_count(int promo_coins_count) {
        this.promo_coins_count = promo_coins_count;
    }

    public int getPromocod() {
        return promocod;
    }

    public void setPromocod(int promocod) {
        this.promocod = promocod;
    }

    public String getRegisterid_gcm() {
        return registerid_gcm;
    }

    public void setRegisterid_gcm(String registerid_gcm) {
        this.registerid_gcm = registerid_gcm;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public boolean isUsed_promo() {
        return used_promo;
    }

    public void setUsed_promo(boolean used_promo) {
        this.used_promo = used_promo;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getVk_id() {
        return vk_id;
    }

    public void setVk_id(int vk_id) {
        this.vk_id = vk_id;
    }
}
