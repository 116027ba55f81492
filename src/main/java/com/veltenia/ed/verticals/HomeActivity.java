/*
 * Start screen: it logs startup on a fresh launch, wires the search field and the help, info and
 * terms buttons to their intents, and starts RegistrationLoader. When the loader yields a
 * non-empty application id, onLoadFinished starts the downloads once for this activity instance:
 * tracking registration when the app had no id at creation, the shared refinement task if it has
 * not yet run, and a two-pass suggestions download in which the seeding pass starts the update
 * pass.
 */
package com.veltenia.ed.verticals;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.intents.ShowInformationIntent;
import com.veltenia.ed.verticals.intents.ShowSearchScreenIntent;
import com.veltenia.ed.verticals.loader.RegistrationLoader;
import com.veltenia.ed.verticals.tasks.LoadSuggestionsTask;
import com.veltenia.ed.verticals.tasks.RefinementTask;
import com.veltenia.ed.verticals.util.FiksuTrackingUtil;

/**
 * The start screen (launcher): registers the app with the directory service, then fetches the
 * refinements and the suggestion lists; its search field leads on to the search screen, its
 * buttons and menu to help, info, terms and calling directory assistance.
 */
public class HomeActivity extends EDActivity implements LoaderManager.LoaderCallbacks<String> {

    /**
     * Records whether the application had no id when this screen was created; read again on every
     * creation.
     */
    private boolean firstRegistration;
    /**
     * Keeps a second onLoadFinished on this instance from starting the downloads again; it is not
     * saved, so a recreated screen starts a fresh suggestions download.
     */
    private boolean downloadsStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);

        if (savedInstanceState == null) {
            // Only on a fresh start, not when the screen is recreated.
            application.getLog().logStartup();
        }
        firstRegistration = application.getApplicationId() == null;

        findViewById(R.id.searchinput).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the search screen with batch -1 and the first enabled vertical header; an
                // empty array of enabled headers makes the index 0 access throw.
                startActivity(new ShowSearchScreenIntent(HomeActivity.this, -1,
                        application.getEnabledVerticalHeaderIds()[0], "yp", "map", "home"));
            }
        });
        setInformationButton(R.id.helpButton, ShowInformationIntent.TYPE_HELP);
        setInformationButton(R.id.infoButton, ShowInformationIntent.TYPE_INFO);
        setInformationButton(R.id.termsButton, ShowInformationIntent.TYPE_TERMS);

        // initLoader reuses a running registration loader after a configuration change instead of
        // registering again.
        getSupportLoaderManager().initLoader(RegistrationLoader.ID, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.onResume();
    }

    /** As on the other screens, leaving this one sends the stored log a little later. */
    @Override
    protected void onPause() {
        super.onPause();
        application.onPause();
    }

    private void setInformationButton(int id, final int informationId) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new ShowInformationIntent(HomeActivity.this, informationId));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.homescreenmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuhelp) {
            startActivity(new ShowInformationIntent(this, ShowInformationIntent.TYPE_HELP));
            return true;
        } else if (item.getItemId() == R.id.menucallda) {
            startActivity(new ShowInformationIntent(this, ShowInformationIntent.TYPE_CALLDA));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new RegistrationLoader(this);
    }

    /**
     * Once the app has its id, the refinements are downloaded, the suggestion lists are seeded
     * from the raw files and then brought up to date from the service.
     */
    @Override
    public void onLoadFinished(Loader<String> loader, String applicationId) {
        // A null or empty id means registration has not completed, so nothing starts until a later
        // delivery brings an id.
        if (applicationId != null && applicationId.length() > 0 && !downloadsStarted) {
            downloadsStarted = true;
            if (firstRegistration) {
                FiksuTrackingUtil.register(this);
            }
            // The application keeps one refinement task; it runs once per process.
            RefinementTask refineTask = application.getRefineTask();
            // An AsyncTask can be executed only once and execute throws on a running or finished
            // task, so only a PENDING one is started.
            if (refineTask.getStatus() == AsyncTask.Status.PENDING) {
                refineTask.execute();
            }
            // Starts the seeding pass; the update pass follows from its onSuccess.
            new SuggestionsDownload(application, true).execute();
        }
    }

    @Override
    public void onLoaderReset(Loader<String> loader) {
    }

    /**
     * Loads the suggestion lists: the seed from the raw files first, then the lists the service
     * has changed since.
     */
    private static class SuggestionsDownload extends LoadSuggestionsTask {
        private final VerticalApplication application;
        private final boolean seed;

        /**
         * The application and the seed flag are kept here as well, so onSuccess can start the next
         * pass.
         */
        SuggestionsDownload(VerticalApplication application, boolean seed) {
            super(application, seed);
            this.application = application;
            this.seed = seed;
        }

        @Override
        public void onSuccess(Void result) {
            // Only a successful seeding pass starts the update pass, whose own success starts
            // nothing, so the chain ends after two passes; a failure in either pass ends it
            // silently.
            if (seed) {
                new SuggestionsDownload(application, false).execute();
            }
        }

        @Override
        public void onFailure(Exception e) {
        }
    }
}
