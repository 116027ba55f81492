/*
 * Carries the three strings of a full data request as a mutable bean; each starts null, and the
 * setters store values without checks.
 */
package com.mirivex.android.api;

/**
 * Asks every attribute of the POI with the given ID.
 */
public class POIFullDataRequest {

    private String user;
    private String pass;
    private String id;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }
}
