/*
 * Body of createUser: an access hash plus a nested I_User, both public and null until set, sent
 * together as one object.
 */
package com.dev.puer.guestsvk.Models;

public class RobolikerModel {
    public String hesh_access;
    public I_User i_user;

    public String getHesh_access() {
        return hesh_access;
    }

    public void setHesh_access(String hesh_access) {
        this.hesh_access = hesh_access;
    }

    public I_User getI_user() {
        return i_user;
    }

    public void setI_user(I_User i_user) {
        this.i_user = i_user;
    }
}
