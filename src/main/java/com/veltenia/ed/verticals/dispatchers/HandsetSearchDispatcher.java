/*
 * Opens the screen for a stored search batch on a handset: route detail when the batch has a route
 * id, otherwise the search results view.
 */
package com.veltenia.ed.verticals.dispatchers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.intents.ViewRouteIntent;

public class HandsetSearchDispatcher extends SearchDispatcher {

    public HandsetSearchDispatcher(VerticalApplication application) {
        super(application);
    }

    @Override
    public void onDispatch(SearchBatch searchBatch, int verticalHeaderId, String searchType, String display, Context context) {

        Intent intent;
        // A route id of -1 or less means no route; 0 and above open the route detail.
        if (searchBatch.getRouteId() > -1) {
            // intent to open route detail
            intent = new ViewRouteIntent(context, searchBatch.getId(), verticalHeaderId, searchType, display, searchBatch.getRouteId());
        } else {
            // default intent, show search
            intent = new ShowSearchIntent(context, searchBatch.getId(), verticalHeaderId, searchType, display);
        }

        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
