/*
 * Holds the two strings of an autocomplete call as a mutable bean; both start null, and the
 * setters store whatever they are given without checks.
 */
package com.mirivex.android.api;

/**
 * An autocomplete request: the text typed so far (comp) and an optional profile.
 */
public class AutoCompleteRequest {

    private String comp;
    private String profile;

    public String getComp() {
        return comp;
    }

    public void setComp(String comp) {
        this.comp = comp;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
