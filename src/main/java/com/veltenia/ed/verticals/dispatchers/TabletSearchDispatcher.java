/*
 * On tablets every dispatched batch opens the search results view, even one that carries a route
 * id.
 */
package com.veltenia.ed.verticals.dispatchers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;

public class TabletSearchDispatcher extends SearchDispatcher {

    public TabletSearchDispatcher(VerticalApplication application) {
        super(application);
    }
    
    @Override
    public void onDispatch(SearchBatch searchBatch, int verticalHeaderId, String searchType, String display, Context context) {
        Intent intent;
        intent = new ShowSearchIntent(context, searchBatch.getId(), verticalHeaderId, searchType, display);
        // A context that is not an Activity, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
