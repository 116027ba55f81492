/*
 * Turns each kind of search request into a SearchBatch, stores it in the application database and
 * hands it to a subclass, which opens the matching screen. Every public dispatchSearch follows the
 * same order: initDispatcher records context, display, search type and selected header in fields,
 * a batch is built new or cloned from an earlier one, request fields such as location and keyword
 * are set, then dispatch finishes it. dispatch sets the status and search types, adds refine
 * settings when supported, inserts the batch and calls onDispatch. The fields hold the state of
 * the current call, so overlapping dispatches on one instance would mix their state.
 */
package com.veltenia.ed.verticals.dispatchers;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Disambiguation;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.veltenia.ed.verticals.util.UserSelectedSuggestion;

public abstract class SearchDispatcher {

    /**
     * Search type written to new batches in classic mode in place of the requested type.
     */
    private static final String ALL = "all";
    private Context mContext;
    private SearchBatch mSearchBatch;
    private String mSearchType;
    private String mDisplay;
    private int mIdSelectedVerticalHeader;
    protected VerticalApplication mApplication;

    public SearchDispatcher(VerticalApplication application) {
        this.mApplication = application;
    }

    public void dispatchSearch(Context context, String path, String display, String searchType, int idSelectedVerticalHeader,
            int[] verticalHeaderIds, String keyword, String locationName, boolean useGPS) {

        initDispatcher(context, display, searchType, idSelectedVerticalHeader);
        createSearchBatch(path, verticalHeaderIds);
        // Only a location name is given; with useGPS true the application's location replaces the
        // null Location, with false the batch gets no search location.
        setSearchLocationInfo(null, locationName, null, useGPS);
        mSearchBatch.setKeyword(keyword);

        dispatch();
    }

    public void dispatchSearch(Context context, String path, String display, String searchType, int idSelectedVerticalHeader,
            int[] verticalHeaderIds, String keyword, Location location, boolean fixedLocation) {

        initDispatcher(context, display, searchType, idSelectedVerticalHeader);
        createSearchBatch(path, verticalHeaderIds);
        // The fixed-location flag becomes the batch's locked state; near-me is not touched because
        // useGPS is passed as null.
        setSearchLocationInfo(location, null, fixedLocation, null);
        mSearchBatch.setKeyword(keyword);

        dispatch();
    }

    /**
     * For routes
     */
    public void dispatchSearch(Context context, String path, String display, String searchType, int idSelectedVerticalHeader, int[] verticalHeaderIds,
            String keyword, Location location, boolean fixedLocation, long routeId) {

        initDispatcher(context, display, searchType, idSelectedVerticalHeader);
        createSearchBatch(path, verticalHeaderIds);
        setSearchLocationInfo(location, null, fixedLocation, null);
        mSearchBatch.setKeyword(keyword);
        mSearchBatch.setRouteId(routeId);
        dispatch();
    }

    /**
     * For yp only
     */
    public void dispatchSearch(Context context, int idSelectedVerticalHeader, int[] verticalHeaderIds) {
        // Fixed display, type and path; the null name becomes the current-location text, and
        // useGPS true marks the batch near-me, so dispatch gives it LOCKING status.
        initDispatcher(context, "list", "yp", idSelectedVerticalHeader);
        createSearchBatch("result", verticalHeaderIds);
        setSearchLocationInfo(null, null, true, true);
        mSearchBatch.setFirstSearch(true);
        dispatch();
    }

    /**
     * For headquaters searches
     */
    public void dispatchSearch(Context context, String searchType, String headquarterId, int idSelectedVerticalHeader, int[] verticalHeaderIds) {

        // No setSearchLocationInfo call here, so location name, locked flag and search location
        // stay as the SearchBatch constructor leaves them.
        initDispatcher(context, "list", searchType, idSelectedVerticalHeader);
        createSearchBatch("result", verticalHeaderIds);
        mSearchBatch.setHeadquatersId(headquarterId);

        dispatch();
    }

    public void dispatchSearch(Context context, String path, String display, String searchType, int idSelectedVerticalHeader,
            int[] verticalHeaderIds, Location location, String keyword, String locationName) {

        initDispatcher(context, display, searchType, idSelectedVerticalHeader);
        createSearchBatch(path, verticalHeaderIds);
        setSearchLocationInfo(location, locationName, null, null);
        mSearchBatch.setKeyword(keyword);

        dispatch();
    }

    public void dispatchSearch(Context context, String path, String display, String searchType, int idSelectedVerticalHeader,
            int[] verticalHeaderIds, Location location, String keyword, String locationName,
            UserSelectedSuggestion userSelectedSuggestion, Disambiguation disambiguation, String categoryKey) {

        initDispatcher(context, display, searchType, idSelectedVerticalHeader);
        createSearchBatch(path, verticalHeaderIds);
        setSearchLocationInfo(location, locationName, null, null);
        mSearchBatch.setKeyword(keyword);
        mSearchBatch.setUserSelectedSuggestion(userSelectedSuggestion);
        // The disambiguation is optional; only its id is kept on the batch.
        if (disambiguation != null) {
            mSearchBatch.setDisambiguationId(disambiguation.getId());
        }
        mSearchBatch.setCategoryKey(categoryKey);
        dispatch();
    }

    public void dispatchSearch(Context context, String path, String display, String searchType, int idSelectedVerticalHeader,
            int[] verticalHeaderIds, Location location, String keyword, String locationName, UserSelectedSuggestion userSelectedSuggestion,
            Disambiguation disambiguation, String categoryKey, long routeId) {

        initDispatcher(context, display, searchType, idSelectedVerticalHeader);
        createSearchBatch(path, verticalHeaderIds);
        setSearchLocationInfo(location, locationName, null, null);
        mSearchBatch.setKeyword(keyword);
        mSearchBatch.setUserSelectedSuggestion(userSelectedSuggestion);
        if (disambiguation != null) {
            mSearchBatch.setDisambiguationId(disambiguation.getId());
        }
        mSearchBatch.setCategoryKey(categoryKey);
        mSearchBatch.setRouteId(routeId);
        dispatch();
    }

    public void dispatchSearch(Context context, SearchBatch previousSearchBatch, int idSelectedVerticalHeader, String searchType,
            String display) {

        initDispatcher(context, display, searchType, idSelectedVerticalHeader);
        // The clone keeps the earlier batch's keyword, location and other settings; only display,
        // type and selected header come from this call.
        createSearchBatch(previousSearchBatch);
        dispatch();
    }

    public void dispatchSearch(Context context, SearchBatch previousSearchBatch, int idSelectedVerticalHeader, String searchType,
            String display, Location location, String locationName) {

        initDispatcher(context, display, searchType, idSelectedVerticalHeader);
        createSearchBatch(previousSearchBatch);
        setSearchLocationInfo(location, locationName, null, null);
        dispatch();
    }

    /**
     * A null Boolean leaves that batch setting unchanged, and a null locationName becomes the
     * "currentLocationText" resource string. Example: location null, name "Paris", fixed null,
     * useGPS true gives name "Paris", near-me true and the application's location as search
     * location.
     */
    private void setSearchLocationInfo(Location location, String locationName, Boolean isFixedLocation, Boolean useGPS) {
        String loc = locationName == null ? ResourceUtil.getString(mContext, "currentLocationText") : locationName;
        mSearchBatch.setLocationName(loc);
        if (isFixedLocation != null) {
            mSearchBatch.setLockedLocation(isFixedLocation);
        }
        if (useGPS != null) {
            boolean _useGPS = useGPS.booleanValue();
            mSearchBatch.setSearchNearMe(_useGPS);
            if (_useGPS) {
                // When GPS is used the passed location is discarded, whatever it was.
                location = mApplication.getLocation();
            }
        }
        mSearchBatch.setSearchLocation(location);
    }

    private void initDispatcher(Context context, String display, String searchType, int idSelectedVerticalHeader) {
        this.mContext = context;
        this.mSearchType = searchType;
        this.mDisplay = display;
        this.mIdSelectedVerticalHeader = idSelectedVerticalHeader;
    }

    /**
     * Reads mDisplay and mSearchType, so initDispatcher must run first; locale and search distance
     * come from the application.
     */
    private void createSearchBatch(String path, int[] verticalHeaderIds) {
        this.mSearchBatch = new SearchBatch(mApplication.getLocale(), mApplication.getSearchDistance(), path, mDisplay, mSearchType,
                verticalHeaderIds);
    }

    private void createSearchBatch(SearchBatch another) {

        // Take a copy of the previous search batch
        this.mSearchBatch = another.clone();

        // Reset the status and the id
        this.mSearchBatch.setStatus(SearchBatch.Status.PENDING);
        // An id of -1 marks the copy as a new batch, which dispatch tests when deciding on a
        // classic-mode search of all verticals.
        this.mSearchBatch.setId(-1);
    }

    private void dispatch() {
        
        // Near-me batches start as LOCKING, others as PENDING; this replaces the PENDING set when
        // cloning.
        mSearchBatch.setStatus(mSearchBatch.isSearchNearMe() ? SearchBatch.Status.LOCKING : SearchBatch.Status.PENDING);

        // If we're being asked to perform a new search in classic vertical, we always search all
        // verticals.
        if (mApplication.isVerticalClassic() && mSearchBatch.getId() == -1) {
            // The requested type is kept as the show type while the search itself covers all
            // verticals.
            mSearchBatch.setShowSearchType(mSearchType);
            mSearchBatch.setSearchType(ALL);
        } else {
            // Otherwise set right away the type of search we'll perform.
            mSearchBatch.setSearchType(mSearchType);
            mSearchBatch.setShowSearchType(mSearchType);
        }

        // With refine support the application's refine text is stored; when it is non-empty, the
        // _id of the first "textfield" refinement group is set from a string, and the cursor is
        // closed whether or not a row was found.
        if (mApplication.isRefineSupport()) {
            String refineText = mApplication.getRefineText();
            mSearchBatch.setRefineText(refineText);
            if (refineText != null && refineText.length() > 0) {
                Cursor cursor = mApplication.getDatabase().getRefinementGroupByType("textfield");
                if (cursor.moveToFirst()) {
                    long textFieldId = cursor.getLong(cursor.getColumnIndex("_id"));
                    mSearchBatch.setRefineIdsFromString(String.valueOf(textFieldId));
                }
                cursor.close();
            }

            // Collects ids of refine options of the three listed types whose checked status is
            // true.
            mSearchBatch.setRefineIds(mApplication.getDatabase().getRefineOptionIdsByCheckedStatus(new String[] { "boolean",
                    "multiselect", "singleselect" }, true));
        }

        // The batch is inserted before onDispatch so the subclass receives a stored batch and can
        // pass its id in the intent.
        mApplication.getDatabase().insertSearchBatch(mSearchBatch);
        onDispatch(mSearchBatch, mIdSelectedVerticalHeader, mSearchType, mDisplay, mContext);
    }

    /**
     * Notify the dispatcher that a batch has been created and now the appropriate view should be
     * started.
     */
    public abstract void onDispatch(SearchBatch searchBatch, int verticalHeaderId, String searchType, String display, Context context);
}
