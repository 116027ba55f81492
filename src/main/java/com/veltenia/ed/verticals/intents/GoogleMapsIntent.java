/*
 * Builds an ACTION_VIEW intent for a geo: URI, from a Location or from a result's coordinates and
 * name, so the app that handles geo: URIs shows the point.
 */
package com.veltenia.ed.verticals.intents;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.veltenia.ed.verticals.database.ResultDetails;

/**
 * Shows a place in the device's maps app (a geo: URI), for maps that cannot route themselves.
 */
public class GoogleMapsIntent extends Intent {

    public GoogleMapsIntent(Location location) {
        super(ACTION_VIEW, geo(location.getLatitude(), location.getLongitude(), null));
    }

    public GoogleMapsIntent(ResultDetails resultDetails) {
        super(ACTION_VIEW, geo(resultDetails.getLatitude(), resultDetails.getLongitude(), resultDetails.getDisplayName()));
    }

    private static Uri geo(double latitude, double longitude, String label) {
        String point = latitude + "," + longitude;
        // The q value is the point itself, or the point followed by the label in parentheses, and
        // it is encoded: for 52.1, 4.3 and label Cafe it is the encoded form of 52.1,4.3(Cafe).
        return Uri.parse("geo:" + point + "?q=" + Uri.encode(label == null ? point : point + "(" + label + ")"));
    }
}
