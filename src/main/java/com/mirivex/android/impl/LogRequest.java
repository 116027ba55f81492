package com.mirivex.android.impl;

public class LogRequest {
    /**
     * The mode values are mutable statics shared by every instance, and the static setters below
     * change them for all later reads.
     */
    public static String MODE_INIT = "i";
    public static String MODE_ZOOM_IN = "zi";
    public static String MODE_ZOOM_OUT = "zo";
    public static String MODE_PANE = "p";

    /**
     * Copied from MODE_INIT when the instance is built, so a later setMODE_INIT call leaves the
     * mode of existing requests unchanged.
     */
    private String mode = MODE_INIT;
    /**
     * Any value below 0, including this default, leaves the z parameter out of the request.
     */
    private int zoomLevel = -1;
    private int tileMode = 0;
    private double centerX;
    private double centerY;
    private double stepX;
    private double stepY; 
    private int count;

    public static String getMODE_INIT() {
        return MODE_INIT;
    }

    public static void setMODE_INIT(String mODE_INIT) {
        MODE_INIT = mODE_INIT;
    }

    public static String getMODE_PANE() {
        return MODE_PANE;
    }

    public static void setMODE_PANE(String mODE_PANE) {
        MODE_PANE = mODE_PANE;
    }

    public static String getMODE_ZOOM_IN() {
        return MODE_ZOOM_IN;
    }

    public static void setMODE_ZOOM_IN(String mODE_ZOOM_IN) {
        MODE_ZOOM_IN = mODE_ZOOM_IN;
    }

    public static String getMODE_ZOOM_OUT() {
        return MODE_ZOOM_OUT;
    }

    public static void setMODE_ZOOM_OUT(String mODE_ZOOM_OUT) {
        MODE_ZOOM_OUT = mODE_ZOOM_OUT;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Not checked against the mode constants; any string given here is sent as the s parameter.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public double getCenterX() {
        return centerX;
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public double getStepX() {
        return stepX;
    }

    public void setStepX(double stepX) {
        this.stepX = stepX;
    }

    public double getStepY() {
        return stepY;
    }

    public void setStepY(double stepY) {
        this.stepY = stepY;
    }

    public int getTileMode() {
        return tileMode;
    }

    public void setTileMode(int tileMode) {
        this.tileMode = tileMode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
