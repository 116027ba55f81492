package com.veltenia.ed.verticals.util;

import android.location.Location;

public class LocationUtil {

    /**
     * Latitude is limited to plus or minus 84.9 rather than 90.
     */
    private static final double LAT_LIMIT = 84.9;
    private static final double LON_LIMIT = 180.0d;

    private LocationUtil() {
    }

    /**
     * Exactly 0 is rejected as "not provided", so a real location on the equator or prime meridian
     * is refused too.
     */
    public static boolean lonOk(final double lon) {
        // only accept location if lon is not default (0 means not provided)
        return ((lon >= -LON_LIMIT) && (lon <= LON_LIMIT) && (lon != 0));
    }

    public static boolean latOk(final double lat) {
        // only accept location if lat is not default, and also within limits (0 means not provided)
        return ((lat >= -LAT_LIMIT) && (lat <= LAT_LIMIT) && (lat != 0));
    }

    public static boolean locationOk(final Location location) {
        // only accept location if lat is not default and within limits, also checks lon.
        return (latOk(location.getLatitude()) && lonOk(location.getLongitude()));
    }

    /**
     * The accuracy argument is accepted but never set on the location.
     */
    public static Location buildLocation(final double latitude, final double longitude, final float accuracy) {
        final Location location = new Location(LocationUtil.class.getSimpleName());
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        return location;
    }

    public static Location buildLocation(final double latitude, final double longitude) {
        return buildLocation(latitude, longitude, 0.0f);
    }
}
