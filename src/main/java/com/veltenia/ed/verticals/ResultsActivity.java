/*
 * Loads the batch the intent names with SearchBatchLoader, which is also registered with the
 * location listener. onLoadFinished maps the batch status to a common dialog id or, on success,
 * hands the stored results to the list fragment. The dialog change is posted through a Handler,
 * and the menu offers only the map of the same batch.
 */
package com.veltenia.ed.verticals;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;

import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.fragments.ResultsListFragment;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.loader.SearchBatchLoader;

/**
 * The results list (showSearch intents with display list): runs the batch the intent names and
 * hands its stored results, or its "did you mean" choices, to ResultsListFragment.
 */
public class ResultsActivity extends EDActivity implements LoaderManager.LoaderCallbacks<SearchBatch> {

    /**
     * Unique only within this activity's LoaderManager.
     */
    private static final int SEARCH_BATCH_LOADER_ID = 0;

    /**
     * Created on the main thread along with the activity, so posted runnables run on that thread
     * after the current callback returns.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results);
        getSupportLoaderManager().initLoader(SEARCH_BATCH_LOADER_ID, null, this);
    }

    @Override
    public Loader<SearchBatch> onCreateLoader(int id, Bundle args) {
        SearchBatchLoader loader = new SearchBatchLoader(this, application, ShowSearchIntent.getSearchBatchId(getIntent()));
        // a near-me batch waits for the next fix
        getLocationListener().addLocationChangedListener(loader);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<SearchBatch> loader, SearchBatch searchBatch) {
        // A null batch changes neither the list nor the dialogs.
        if (searchBatch == null) {
            return;
        }
        // dialogs are shown after the loader callback, as on the map
        final int dialog;
        // LOCKING, NOGPSFOUND (dialog 1, location off), NOLOCATIONFOUND and FAILURE each choose a
        // common dialog; any other status returns and leaves the open dialog as it is.
        switch (searchBatch.getStatus()) {
        case LOCKING:
            dialog = 4;
            break;
        case NOGPSFOUND:
            dialog = 1;
            break;
        case NOLOCATIONFOUND:
            dialog = 2;
            break;
        case FAILURE:
            dialog = 11;
            break;
        case SUCCESS:
            dialog = -1;
            showResult(searchBatch);
            break;
        default:
            return;
        }
        handler.post(new Runnable() {
            public void run() {
                // -1 marks success: the open dialog, for example the one shown for LOCKING, is
                // closed.
                if (dialog < 0) {
                    closeFragmentDialog();
                } else {
                    showFragmentDialog(dialog);
                }
            }
        });
    }

    private void showResult(SearchBatch searchBatch) {
        Intent intent = getIntent();
        int verticalHeaderId = ShowSearchIntent.getVerticalHeaderId(intent);
        // anything other than white pages is shown as yellow pages, as on the map
        String searchType = "wp".equals(ShowSearchIntent.getSearchType(intent)) ? "wp" : "yp";
        // The normalised type is stored on the batch and used for both queries below, so a list
        // opened with any type other than "wp" reads the "yp" rows.
        searchBatch.setSearchType(searchType);
        Database database = application.getDatabase();
        Cursor results = database.selectSearchDisambiguationResults(database.getSearchId(searchBatch.getId(), verticalHeaderId));
        // Disambiguation rows take precedence; only when there are none is that cursor closed and
        // the normal results of the search type read instead.
        if (results.getCount() == 0) {
            results.close();
            results = database.selectSearchResults(searchType, searchBatch.getId(), verticalHeaderId);
        }
        ((ResultsListFragment) getSupportFragmentManager().findFragmentById(R.id.resultlist_fragment)).setResult(
                searchBatch, database.selectSearch(searchBatch.getId(), verticalHeaderId, searchType), results);
    }

    @Override
    public void onLoaderReset(Loader<SearchBatch> loader) {
    }

    /**
     * The list offers the map of the same results (the map offers the list).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        // Every item of the shared menu is hidden except the map entry.
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(menu.getItem(i).getItemId() == R.id.menumap);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menumap) {
            Intent intent = getIntent();
            // Opens the same batch, vertical and search type with display "map".
            startActivity(new ShowSearchIntent(this, ShowSearchIntent.getSearchBatchId(intent),
                    ShowSearchIntent.getVerticalHeaderId(intent), ShowSearchIntent.getSearchType(intent), "map"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
