package com.veltenia.ed.verticals.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.tasks.Delay;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks for best location from the GPS and network cell providers so that client apps don't need to.
 * Use this class from the activity, and then get the location later with {@link VerticalApplication#getLocation()}
 */
public class VerticalLocationListener implements LocationListener {

    private static final String LOG_TAG = VerticalLocationListener.class.getSimpleName();

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * Two minutes, used both for staleness at start and the time window in isBetterLocation.
     */
    private static final int MAX_LOCATION_AGE = 1000 * 60 * 2;
    /**
     * Ten seconds to wait for a fresh fix when only a stale one exists.
     */
    private static final int LOCATION_TIMEOUT = 1000 * 10;

    private final VerticalApplication application;
    private final LocationManager locationManager;
    private Handler handler = new Handler();

    private long lastUpdate;
    private long updateTime;
    private boolean active;
    private boolean started;
    private Delay timeout;
    private List<LocationChangedListener> locationChangedListeners;

    public VerticalLocationListener(VerticalApplication application, final long updateTime) {
        Log.i(LOG_TAG, "creating location listener");
        this.application = application;
        this.locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        start(updateTime);
    }

    public final void start(final long updateTime) {
        // Repeated calls are ignored until stop() resets started; this keeps updates from being
        // requested twice.
        if (!started) {
            Log.i(LOG_TAG, "starting location listener");
            started = true;
            lastUpdate = 0;
            this.updateTime = updateTime;
            active = false;
            Location bestLocation = null;
            if (locationManager != null) {
                for (String provider : locationManager.getAllProviders()) {
                    Log.i(LOG_TAG, "found provider " + provider);
                    if (locationManager.isProviderEnabled(provider)) {
                        for (String p : PROVIDERS) {
                            if (p.equals(provider)) {
                                Log.i(LOG_TAG, "using provider " + provider);
                                active = true;
                                locationManager.requestLocationUpdates(provider, updateTime, 0, this);
                                break;
                            }
                        }
                    }
                    // The last known location is read for every provider, enabled or not, so an
                    // old passive or disabled fix can still seed bestLocation.
                    final Location location = locationManager.getLastKnownLocation(provider);
                    Log.i(LOG_TAG, "provider " + provider + "'s last location is " + location);
                    /**
                     * If the provider is enabled then it is possible the lastKnownLocation is null
                     * This could be the case if no-one uses the device for quite some time
                     */
                    if (isBetterLocation(location, bestLocation)) {
                        Log.i(LOG_TAG, "and that's a better location, so we're going to remember it");
                        bestLocation = location;
                    }
                }
            }
            // When neither GPS nor network is enabled, a zero-length timeout reports a timed-out
            // location right away.
            if (!active) {
                doTimeOut(null);
            } else {
                final Location location = bestLocation;
                // A fix older than two minutes is not posted at once; it only arrives after the
                // ten-second wait unless a fresher update replaces it.
                if (location == null || location.getTime() < System.currentTimeMillis() - MAX_LOCATION_AGE) {
                    doTimeOut(location);
                } else {
                    // Posting rather than calling directly delivers the first fix after the
                    // constructor or caller has returned, so listeners added meanwhile still see
                    // it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLocationChanged(location);
                        }
                    });
                }
            }
        }

    }

    private void doTimeOut(final Location location) {
        if (timeout != null) {
            timeout.cancel(true);
            timeout = null;
        }
        // With no fix at all the timeout fires at once; with a stale fix it waits ten seconds for
        // a fresh one, then delivers the stale one.
        long timeoutMillis = (location == null) ? 0 : LOCATION_TIMEOUT;
        timeout = new Delay(timeoutMillis) {
            @Override
            public void onSuccess(Void result) {
                // A null location here makes onLocationChanged report a timeout to listeners and
                // clear the application's location.
                VerticalLocationListener.this.onLocationChanged(location);
            }
        };
        timeout.execute();
    }

    public void stop() {
        if (started) {
            Log.i(LOG_TAG, "stopping location listener");
            started = false;
            active = false;
            if (timeout != null) {
                timeout.cancel(true);
                timeout = null;
            }
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(LOG_TAG, "provider enabled " + provider);
        // Updates are requested for any provider that becomes enabled, not only GPS and network.
        locationManager.requestLocationUpdates(provider, updateTime, 0, this);
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(LOG_TAG, "provider disabled " + provider);
        // Restarting reselects providers and may report a timeout if none is left enabled.
        stop();
        start(updateTime);
    }

    @Override
    public synchronized final void onLocationChanged(Location location) {
        Log.i(LOG_TAG, "got new location");
        // Any real update cancels the pending timeout so a stale or null fix cannot overwrite it
        // later.
        if (timeout != null) {
            timeout.cancel(true);
            timeout = null;
        }

        long time = System.currentTimeMillis();
        if (location == null) {
            application.setLocation(null);
            onLocationUpdated(null);
            if (locationChangedListeners != null) {
                for (LocationChangedListener locationChangedListener : locationChangedListeners) {
                    locationChangedListener.onLocationTimedOut(this);
                }
            }
            lastUpdate = 0;
        } else if ((time - lastUpdate > updateTime) && isBetterLocation(location, application.getLocation())) {
            application.setLocation(location);
            onLocationUpdated(location);
            if (locationChangedListeners != null) {
                for (LocationChangedListener locationChangedListener : locationChangedListeners) {
                    locationChangedListener.onLocationChanged(this, location);
                }
            }
            lastUpdate = time;
        }
    }

    public void addLocationChangedListener(LocationChangedListener locationChangedListener) {
        if (locationChangedListener != null) {
            if (locationChangedListeners == null) {
                locationChangedListeners = new ArrayList<LocationChangedListener>();
            }
            if (!locationChangedListeners.contains(locationChangedListener)) {
                locationChangedListeners.add(locationChangedListener);
                // Restarting makes the new listener get an immediate fix or timeout instead of
                // waiting for the next provider update.
                stop();
                start(getUpdateTime());
            }
        }
    }

    public void removeLocationChangedListener(LocationChangedListener locationChangedListener) {
        if ((locationChangedListener != null) && (locationChangedListeners != null)) {
            if (locationChangedListeners.contains(locationChangedListener)) {
                locationChangedListeners.remove(locationChangedListener);
            }
        }
    }

    /**
     * Call back for implementing subclasses that is called when a better location is found.
     *
     * @param location The best {@link Location} found so far
     */
    public void onLocationUpdated(Location location) {

    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null) {
            // No location is never better
            return false;
        }

        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        // Two minutes either way decides outright; e.g. a fix 3 minutes newer wins regardless of
        // accuracy.
        boolean isSignificantlyNewer = timeDelta > MAX_LOCATION_AGE;
        boolean isSignificantlyOlder = timeDelta < -MAX_LOCATION_AGE;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isAsAccurate = accuracyDelta == 0;
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate || isAsAccurate) {
            return true;
        } else if (isNewer && (!isLessAccurate || isAsAccurate)) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether two providers are the same
     */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    public long getUpdateTime() {
        return updateTime;
    }

}
