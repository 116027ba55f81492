/*
 * Collects the address fields of one geocode call as a mutable bean. Setters store their arguments
 * unchecked and getters return them as they are. Every field starts null except maxresponses,
 * which starts at 0. No field depends on another, so they can be set in any order, and one request
 * can be reused after changing some of them.
 */
package com.mirivex.android.api;

import java.util.List;

/**
 * Address fields of a geocode request; fields left null are not sent, nor a maximum of 0.
 */
public class GeocodeRequest {

    private String country;
    private String free;
    private String state;
    private String city;
    private String street;
    /**
     * Kept as a String, so a house number such as "12b" is stored exactly as typed.
     */
    private String streetnumber;
    private String streetTypePrefix;
    private String streetTypeSuffix;
    private String streetDirPrefix;
    private String streetDirSuffix;
    private String postcode;
    private String language;
    /**
     * No range check: negative values are stored as given, and 0 is also the value when the setter
     * is never called.
     */
    private int maxresponses;
    /**
     * Held by reference: changes the caller makes to the list after setFilters also change this
     * request.
     */
    private List<GeocodeFilter> filters;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetnumber() {
        return streetnumber;
    }

    public void setStreetnumber(String streetnumber) {
        this.streetnumber = streetnumber;
    }

    public String getStreetTypePrefix() {
        return streetTypePrefix;
    }

    public void setStreetTypePrefix(String streetTypePrefix) {
        this.streetTypePrefix = streetTypePrefix;
    }

    public String getStreetTypeSuffix() {
        return streetTypeSuffix;
    }

    public void setStreetTypeSuffix(String streetTypeSuffix) {
        this.streetTypeSuffix = streetTypeSuffix;
    }

    public String getStreetDirPrefix() {
        return streetDirPrefix;
    }

    public void setStreetDirPrefix(String streetDirPrefix) {
        this.streetDirPrefix = streetDirPrefix;
    }

    public String getStreetDirSuffix() {
        return streetDirSuffix;
    }

    public void setStreetDirSuffix(String streetDirSuffix) {
        this.streetDirSuffix = streetDirSuffix;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getMaxresponses() {
        return maxresponses;
    }

    public void setMaxresponses(int maxresponses) {
        this.maxresponses = maxresponses;
    }

    public List<GeocodeFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<GeocodeFilter> filters) {
        this.filters = filters;
    }
}
