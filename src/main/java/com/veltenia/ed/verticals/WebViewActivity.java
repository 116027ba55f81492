/*
 * Shows a web page in a WebViewFragment, loading the URI carried by the launching intent. When the
 * intent names a listing, it also restarts a DetailsLoader for that listing. The back key is
 * handed to the fragment, and pause and resume are forwarded to the shared application object.
 */
package com.veltenia.ed.verticals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;

import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.fragments.WebViewFragment;
import com.veltenia.ed.verticals.intents.WebIntent;
import com.veltenia.ed.verticals.loader.DetailsLoader;

public class WebViewActivity extends EDActivity {

    /**
     * Loader id for the details loader, so restarting it under the same id replaces any earlier
     * one.
     */
    private final static int ID_DETAIL_SEARCH_LOADER = 1024;

    private WebViewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);

        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webviewfragment);

        // Only on a fresh start; after a recreation neither the URL load nor the loader restart
        // runs here.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            long listingId = WebIntent.getListingId(intent);
            // A listing id of -1 skips the details loader, while the URL below still loads.
            if (listingId != -1) {
                long searchId = WebIntent.getSearchBatchId(intent);
                int headerId = WebIntent.getVerticalHeaderId(intent);
                String type = WebIntent.getSearchType(intent);
                registerCategoryBanner(searchId, headerId, listingId, type);
            }

            webViewFragment.loadUrl(WebIntent.getUri(intent));
        }
    }

    private void registerCategoryBanner(final long searchId, final int headerId, final long listingId, final String type) {
        // restartLoader discards any loader already under this id, so onCreateLoader builds a new
        // DetailsLoader from the current listing, search batch, header and type.
        getSupportLoaderManager().restartLoader(ID_DETAIL_SEARCH_LOADER, null, new LoaderManager.LoaderCallbacks<ResultDetails>() {

            @Override
            public Loader<ResultDetails> onCreateLoader(int id, Bundle args) {

                Loader<ResultDetails> loader = null;

                loader = new DetailsLoader(WebViewActivity.this, searchId, headerId, type, listingId, "result");

                return loader;
            }

            @Override
            public void onLoadFinished(Loader<ResultDetails> loader, ResultDetails details) {
            }

            @Override
            public void onLoaderReset(Loader<ResultDetails> loader) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key calls the fragment's back() and returns true, so the superclass
        // key handling is skipped for this key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            webViewFragment.back();
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.onResume();
    }
}
