/*
 * Holds a fixed pair of pixel coordinates: both values are set once by the constructor and have no
 * setters.
 */
package com.mirivex.android;

/**
 * A screen point in pixels, origin at the view's top-left corner.
 */
public class Point {

    private int x;
    private int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
