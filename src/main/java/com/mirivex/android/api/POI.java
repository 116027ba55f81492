/*
 * Holds one point of interest as a mutable bean that the reply parsers fill. Setters store values
 * unchecked, and the dates are plain ints as read by Integer.parseInt. Unset ints and the distance
 * stay 0, unlike POIAttribute, where missing dates are -1.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;
import java.util.List;

/**
 * A point of interest of a POI search or data reply, with its attributes.
 */
public class POI {

    private String id;
    private int lastUpdateDate;
    private int startDate;
    private int endDate;
    /**
     * POIFullDataResponse sets this in MERCATOR_DEGREE coordinates.
     */
    private Position position;
    private float distance;
    /**
     * Stored by reference; POIFullDataResponse keeps adding attributes to this same list after
     * handing it over.
     */
    private List<POIAttribute> attributes;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public int getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(int lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public int getStartDate() {
        return startDate;
    }

    public void setStartDate(int startDate) {
        this.startDate = startDate;
    }

    public int getEndDate() {
        return endDate;
    }

    public void setEndDate(int endDate) {
        this.endDate = endDate;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public List<POIAttribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<POIAttribute> attributes) {
        this.attributes = attributes;
    }
}
