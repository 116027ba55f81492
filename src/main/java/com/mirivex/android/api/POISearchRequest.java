/*
 * Holds the parameters of one POI search as a mutable bean. Setters store values without checks,
 * so a caller can return a field to its not-set state by setting the sentinel again. The strings,
 * the attribute list and both points start null.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;
import java.util.List;

/**
 * A POI search request; -1 (and Integer.MAX_VALUE for the radius) means not set.
 */
public class POISearchRequest {

    private String user;
    private String pass;
    private String sessionKey;
    private String country;
    private String free;
    private String language;
    private String searchExpression;
    /**
     * Both bucket bounds start at -1 and are independent of each other, so either one can be set
     * alone.
     */
    private int bucketStart = -1;
    private int bucketEnd = -1;
    /**
     * Held by reference, so later changes to the passed list show through.
     */
    private List<String> attributeNames;
    private Position point1;
    private Position point2;
    /**
     * The radius sentinel is Integer.MAX_VALUE rather than -1, so any radius below that value,
     * including 0, can be set.
     */
    private int radius = Integer.MAX_VALUE;
    /**
     * Dates are plain ints; -1 marks each one as not set, independently of the other.
     */
    private int startDate = -1;
    private int endDate = -1;
    /**
     * -1 means no sort was chosen; any other value is stored unchecked.
     */
    private int sort = -1;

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

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSearchExpression() {
        return searchExpression;
    }

    public void setSearchExpression(String searchExpression) {
        this.searchExpression = searchExpression;
    }

    public int getBucketStart() {
        return bucketStart;
    }

    public void setBucketStart(int bucketStart) {
        this.bucketStart = bucketStart;
    }

    public int getBucketEnd() {
        return bucketEnd;
    }

    public void setBucketEnd(int bucketEnd) {
        this.bucketEnd = bucketEnd;
    }

    public List<String> getAttributeNames() {
        return attributeNames;
    }

    public void setAttributeNames(List<String> attributeNames) {
        this.attributeNames = attributeNames;
    }

    public Position getPoint1() {
        return point1;
    }

    public void setPoint1(Position point1) {
        this.point1 = point1;
    }

    public Position getPoint2() {
        return point2;
    }

    public void setPoint2(Position point2) {
        this.point2 = point2;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
