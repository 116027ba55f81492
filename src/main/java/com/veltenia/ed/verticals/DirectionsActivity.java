/*
 * Only inflates the directions layout; the location listener and the dialogs the fragment asks for
 * come from EDActivityHelper and EDActivity, which start and stop location updates along with this
 * screen.
 */
package com.veltenia.ed.verticals;

import android.os.Bundle;

/**
 * The directions form (layout directions: DirectionsFragment), reached through EditRouteIntent. The
 * fragment reads the intent and asks this screen for its location listener and dialogs.
 */
public class DirectionsActivity extends EDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directions);
    }
}
