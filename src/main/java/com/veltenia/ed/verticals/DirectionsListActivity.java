/*
 * Inflates the route list layout and passes the launching intent's route id and step index to the
 * list fragment it contains.
 */
package com.veltenia.ed.verticals;

import android.content.Intent;
import android.os.Bundle;

import com.veltenia.ed.verticals.fragments.DirectionsList;
import com.veltenia.ed.verticals.intents.ViewRouteIntent;

/**
 * The instructions of a route (layout directionslist: DirectionsListFragment), reached through
 * ViewRouteIntent with display=list; the intent's index is the step to show first.
 */
public class DirectionsListActivity extends EDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directionslist);

        Intent intent = getIntent();
        DirectionsList list = (DirectionsList) getSupportFragmentManager().findFragmentById(R.id.directionslistfragment);
        // Runs on every onCreate, recreation included, and always takes the route and index from
        // the launching intent.
        list.setRoute(ViewRouteIntent.getRouteId(intent), ViewRouteIntent.getIndex(intent));
    }
}
