/*
 * Carries one parsed address as a mutable bean that the reply parsers fill field by field and
 * callers read back. Each setter stores its argument unchecked, so fields a parser never sets keep
 * their Java defaults: null for the strings and the position, 0 for the floats, the zero char for
 * type, and -1 for the zoom level. GeocodeResponse fills the most fields; AutoCompleteResponse
 * fills only type, display form, position and country.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;

/**
 * An address of a geocode, reverse geocode, autocomplete or POI search reply; fields the reply leaves out stay null.
 */
public class Address {

    /**
     * The parsers set this in Position.MERCATOR_DEGREE coordinates, x then y, in the order the
     * reply gives them.
     */
    private Position position;
    private String displayForm;
    /**
     * Only the first character of the reply's type field is kept, because the parsers read
     * charAt(0) and drop any further characters.
     */
    private char type;
    private float score;
    private float distance;
    private String country;
    private String state;
    private String county;
    private String city;
    private String citySub;
    private String street;
    private String streetNumber;
    private String postcode;
    /**
     * Starts at -1, so an address parsed without a zoom field, as AutoCompleteResponse builds
     * them, can be told apart from a real level 0.
     */
    private int bestZoomLevel = -1;

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public String getDisplayForm() {
        return displayForm;
    }

    public void setDisplayForm(String displayForm) {
        this.displayForm = displayForm;
    }

    public char getType() {
        return type;
    }

    public void setType(char type) {
        this.type = type;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCitySub() {
        return citySub;
    }

    public void setCitySub(String citySub) {
        this.citySub = citySub;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public int getBestZoomLevel() {
        return bestZoomLevel;
    }

    public void setBestZoomLevel(int bestZoomLevel) {
        this.bestZoomLevel = bestZoomLevel;
    }
}
