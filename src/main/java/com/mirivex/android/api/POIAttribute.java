/*
 * Holds one attribute that is fixed at construction: all five values are set in the constructor
 * and there are no setters, so an instance never changes once built.
 */
package com.mirivex.android.api;

/**
 * One named attribute value of a POI, with its validity dates (-1 when the reply gives none) and
 * its language (null when none).
 */
public class POIAttribute {

    private String name;
    private String value;
    private int startDate;
    private int endDate;
    private String language;

    public POIAttribute(String name, String value, int startDate, int endDate, String language) {
        this.name = name;
        this.value = value;
        this.startDate = startDate;
        this.endDate = endDate;
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
