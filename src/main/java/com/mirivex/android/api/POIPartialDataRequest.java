/*
 * Carries a partial data request as a mutable bean of two strings and two lists, all of them null
 * until set.
 */
package com.mirivex.android.api;

import java.util.List;

/**
 * Asks the given attributes of the POIs with the given IDs.
 */
public class POIPartialDataRequest {

    private String user;
    private String pass;
    /**
     * Both lists are held by reference, so changes the caller makes after setting them also change
     * this request.
     */
    private List<String> attributeNames;
    private List<String> ids;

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

    public List<String> getAttributeNames() {
        return attributeNames;
    }

    public void setAttributeNames(List<String> attributeNames) {
        this.attributeNames = attributeNames;
    }

    public List<String> getIDs() {
        return ids;
    }

    public void setIDs(List<String> ids) {
        this.ids = ids;
    }
}
