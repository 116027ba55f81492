/*
 * Shows one listing's details, loaded by DetailsLoader, and lets the user step through the list
 * the listing was opened from. The listingId field is the state everything shares: onCreate takes
 * it from the saved state or the intent, onCreateLoader hands it to the loader, and showListing
 * and onClick change the listing or its stored language and then restart the loader. Each result
 * reaches the fragment in onLoadFinished, which also rebuilds the options menu. The direction
 * field carries the side a new page slides in from across that asynchronous load.
 */
package com.veltenia.ed.verticals;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.veltenia.ed.verticals.adapter.LanguageAdapter;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.fragments.DetailsFragment;
import com.veltenia.ed.verticals.fragments.SingleOptionDialogFragment;
import com.veltenia.ed.verticals.intents.ShowDetailsIntent;
import com.veltenia.ed.verticals.loader.DetailsLoader;
import com.veltenia.ed.verticals.util.IContactManager;

/**
 * Details of a listing (ShowDetailsIntent): what DetailsLoader delivers is shown by DetailsFragment.
 * The menu shares the listing, saves it to the contacts, picks the language of its text and steps
 * to the previous or next listing of the list it was opened from.
 */
public class DetailsActivity extends EDActivity implements LoaderManager.LoaderCallbacks<ResultDetails>,
        DialogInterface.OnClickListener {

    /**
     * Bundle key for the listing being shown, which can differ from the intent's after a step to a
     * neighbour.
     */
    private static final String STATE_LISTINGID = "listingId";

    /**
     * Tag of the language dialog; onClick looks the dialog up by this tag to read the row that was
     * picked.
     */
    private static final String TRANSLATION_DIALOG = "translationDialog";

    /**
     * Passed to the share dialog and to the contact-save log so both events are attributed to this
     * screen.
     */
    private static final String LOG_CONTEXT = "resultDetails";

    private DetailsFragment detailsFragment;

    private long listingId;

    /**
     * Meant only for the next load: showListing sets it before restartLoader and onLoadFinished
     * clears it, so loads after recreation or a language change appear without sliding.
     */
    private int direction = DetailsFragment.DIRECTION_NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details);

        // The fragment is declared in the layout, so it exists once setContentView returns; its
        // translate button opens the same dialog as the menu item.
        detailsFragment = (DetailsFragment) getSupportFragmentManager().findFragmentById(R.id.detailsfragment);
        detailsFragment.setTranslateClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTranslationDialog();
            }
        });

        // The intent names the first listing; after a step to another one, that one is kept.
        if (savedInstanceState != null) {
            listingId = savedInstanceState.getLong(STATE_LISTINGID);
        } else {
            listingId = ShowDetailsIntent.getListingId(getIntent());
        }
        // initLoader reuses a loader that survived a configuration change instead of fetching
        // again; onCreateLoader reads listingId, which is why listingId is set first.
        getSupportLoaderManager().initLoader(DetailsLoader.ID, null, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_LISTINGID, listingId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.onPause();
    }

    public Loader<ResultDetails> onCreateLoader(int id, Bundle args) {
        Intent intent = getIntent();
        // Batch, vertical, search type and log context always come from the launching intent and
        // only the listing id varies, so stepping stays inside the same result list.
        return new DetailsLoader(this, ShowDetailsIntent.getSearchBatchId(intent),
                ShowDetailsIntent.getVerticalHeaderId(intent), ShowDetailsIntent.getSearchType(intent), listingId,
                ShowDetailsIntent.getLogContext(intent));
    }

    public void onLoadFinished(Loader<ResultDetails> loader, ResultDetails details) {
        detailsFragment.displayDetails(details, direction);
        // Cleared after use so a later reload of this listing does not slide again.
        direction = DetailsFragment.DIRECTION_NONE;
        // previous and next follow the listing shown
        supportInvalidateOptionsMenu();
    }

    public void onLoaderReset(Loader<ResultDetails> loader) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detailsmenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Details are null until the first load finishes; the conditions below short-circuit, so
        // details.getListingId() and the database lookups run only when shown is true.
        ResultDetails details = detailsFragment.getResultDetails();
        Database database = application.getDatabase();
        boolean shown = details != null;

        menu.findItem(R.id.menushare).setEnabled(shown);
        menu.findItem(R.id.menuaddcontact).setEnabled(shown);
        // Like the translation button of the page: only outside the native language, for a listing
        // that has translations.
        menu.findItem(R.id.menutranslation).setVisible(shown && !application.isNative()
                && database.countTranslation(details.getListingId()) > 0);
        // Previous and next are enabled only when the database holds a neighbour of the current
        // listing in its result list.
        menu.findItem(R.id.menuprev).setEnabled(shown && database.hasPrevSearchResult(details));
        menu.findItem(R.id.menunext).setEnabled(shown && database.hasNextSearchResult(details));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ResultDetails details = detailsFragment.getResultDetails();
        int id = item.getItemId();

        // Before anything has loaded, every item falls through to the base class, so no branch
        // below ever receives null details.
        if (details == null) {
            return super.onOptionsItemSelected(item);
        } else if (id == R.id.menushare) {
            showShareFragmentDialog(details, LOG_CONTEXT);
        } else if (id == R.id.menuaddcontact) {
            // The save is logged first and then handed to the contact manager with the application
            // and this activity.
            application.getLog().saveToContact(details, LOG_CONTEXT);
            IContactManager.Factory.getInstance().saveContact(application, this, details);
        } else if (id == R.id.menutranslation) {
            showTranslationDialog();
        } else if (id == R.id.menuprev) {
            // Previous slides in from the right and next from the left; when there is no neighbour
            // the query gives null and showListing leaves the page as it is.
            showListing(application.getDatabase().selectPrevSearchResult(details), DetailsFragment.DIRECTION_RIGHT);
        } else if (id == R.id.menunext) {
            showListing(application.getDatabase().selectNextSearchResult(details), DetailsFragment.DIRECTION_LEFT);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Loads the given neighbour of the listing shown; the page slides in from the given side. */
    private void showListing(ResultDetails listing, int direction) {
        // Null means there is no neighbour in that direction; neither the id nor the direction
        // changes then.
        if (listing != null) {
            listingId = listing.getListingId();
            this.direction = direction;
            // restartLoader drops the loader holding the old id, so onCreateLoader builds a new
            // one with the updated listingId.
            getSupportLoaderManager().restartLoader(DetailsLoader.ID, null, this);
        }
    }

    /** The languages the listing's text is offered in; one picked is handled by onClick. */
    private void showTranslationDialog() {
        // Lists the languages of the current listingId, which after a step may no longer be the
        // intent's listing.
        LanguageAdapter languages = new LanguageAdapter(this, application.getDatabase().getLanguages(listingId));
        new SingleOptionDialogFragment(languages, R.string.translate, this).show(getSupportFragmentManager(),
                TRANSLATION_DIALOG);
    }

    /**
     * A language picked in the translation dialog becomes the listing's language, and the listing is
     * loaded again: DetailsLoader fetches the text in that language when it is not stored yet.
     */
    public void onClick(DialogInterface dialog, int which) {
        SingleOptionDialogFragment languages = (SingleOptionDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(TRANSLATION_DIALOG);
        // The adapter item at position which is read as a cursor row, and its LanguageId column
        // becomes the stored language of the current listing.
        Cursor language = (Cursor) languages.getAdapter().getItem(which);
        application.getDatabase().updateDetailLanguage(listingId,
                language.getLong(language.getColumnIndex("LanguageId")));
        languages.dismiss();
        // Restarted with direction still cleared, so the page reloads in the new language without
        // sliding.
        getSupportLoaderManager().restartLoader(DetailsLoader.ID, null, this);
    }
}
