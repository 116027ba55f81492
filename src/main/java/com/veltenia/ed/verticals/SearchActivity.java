/*
 * Runs the search screen. onCreate inflates the layout and switches the visible controls for the
 * classic vertical. It then loads the stored search batch named by the intent and passes it,
 * together with the intent's header id, search type, location name and location, to the fragment
 * declared in the layout. After that, the activity only routes keys to the fragment. It also
 * answers the fragment's SearchLocationListener calls: it hands over the activity's location
 * listener and shows a dialog when no GPS fix comes or GPS is off.
 */
package com.veltenia.ed.verticals;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.veltenia.ed.verticals.fragments.SearchFragment;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.intents.ShowSearchScreenIntent;
import com.veltenia.ed.verticals.location.VerticalLocationListener;

/**
 * The search screen (showSearchScreen intents): hosts SearchFragment, which dispatches the search
 * and finishes the screen, and lends it the location listener a "near me" search waits on.
 */
public class SearchActivity extends EDActivity implements SearchLocationListener {

    private SearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        if (application.isVerticalClassic()) {
            // the keyword field and the search button serve the classic vertical only
            findViewById(R.id.typeinput).setVisibility(View.VISIBLE);
            findViewById(R.id.locationsearchbutton).setVisibility(View.VISIBLE);
            // The my-location lock control is hidden in the same case, so the classic vertical
            // shows the keyword field and button in its place.
            findViewById(R.id.lockmylocation).setVisibility(View.GONE);
        }
        // The fragment is declared in the search layout, so it can only be found after
        // setContentView has run; onKeyDown relies on this field being set.
        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        Intent intent = getIntent();
        // savedInstanceState goes on to the fragment so it can rebuild its own state after
        // recreation; on first creation it is null.
        searchFragment.setupView(application.getDatabase().selectSearchBatch(ShowSearchIntent.getSearchBatchId(intent)),
                ShowSearchIntent.getVerticalHeaderId(intent), ShowSearchIntent.getSearchType(intent),
                ShowSearchScreenIntent.getLocationName(intent), ShowSearchScreenIntent.getLocation(intent),
                savedInstanceState);
    }

    /**
     * The search key submits the fields; Back first closes the open place suggestions.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true keeps the search key away from super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            searchFragment.onKeyDown();
            return true;
        }
        // While no suggestion list is showing, Back falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchFragment.isLocationSuggestionVisible()) {
            searchFragment.setLocationSuggestionVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public VerticalLocationListener getSearchLocationListener() {
        // Passes EDActivity's getLocationListener result through unchanged.
        return getLocationListener();
    }

    @Override
    public void onNoGPSLocationFound() {
        showFragmentDialog(2);
    }

    @Override
    public void onGPSDisabled() {
        // Only the GPS-disabled dialog gets the gpsSettingListener for this activity; the no-fix
        // dialog gets no listener.
        showFragmentDialog(1, null, null, gpsSettingListener(this));
    }
}
