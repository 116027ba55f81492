/*
 * Callbacks through which VerticalLocationListener tells registered observers about an accepted
 * location or about having no location.
 */
package com.veltenia.ed.verticals.location;

import android.location.Location;

public interface LocationChangedListener {

    public void onLocationChanged(VerticalLocationListener locationListener, Location location);

    /**
     * Called when no enabled provider is in use or no last known fix exists at start.
     */
    public void onLocationTimedOut(VerticalLocationListener locationListener);

}
