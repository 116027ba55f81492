/*
 * Holds one reverse geocode call as a mutable bean: two positions, a radius, a language and a
 * maximum, all stored by their setters without checks.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;

/**
 * A reverse geocode request: a point with a radius in metres, or a box from position1 to position2.
 */
public class ReverseGeocodeRequest {

    private Position position1;
    private Position position2;
    /**
     * Starts at -1, a value no real radius takes. It is a double, unlike the int radius of
     * POISearchRequest.
     */
    private double radius = -1;
    private String language;
    /**
     * Starts at 0, as in GeocodeRequest.
     */
    private int maxresponses;

    public Position getPosition1() {
        return position1;
    }

    public void setPosition1(Position position1) {
        this.position1 = position1;
    }

    public Position getPosition2() {
        return position2;
    }

    public void setPosition2(Position position2) {
        this.position2 = position2;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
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
}
