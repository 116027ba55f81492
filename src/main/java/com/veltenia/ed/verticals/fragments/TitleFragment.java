/*
 * Builds a title bar whose text describes the last stored search batch, joining the search type
 * and location with one of two format strings, and returns the bar hidden. onCreate sets the
 * context, application and database, and onCreateView needs them to read the last batch.
 * updateHeaderTitleText lets this class or subclasses replace the text once the view exists.
 */
package com.veltenia.ed.verticals.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.veltenia.ed.verticals.util.StringUtil;

public class TitleFragment extends Fragment {
    protected Context context;
    protected VerticalApplication application;
    protected Database database;
    protected long searchBatchId = -1;
    protected View titleBar;
    protected int verticalHeaderId = -1;
    protected String searchType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	this.context = getActivity();
        this.application = (VerticalApplication) context.getApplicationContext();
        // The database reference is fetched once and reused by onCreateView.
        this.database = application.getDatabase();
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the title bar
        titleBar = inflater.inflate(ResourceUtil.getLayoutResourceId(context, "title_fragment"), container, false);

        // set the default text
        TextView title = (TextView) titleBar.findViewById(ResourceUtil.getViewResourceId(context, "title"));
        // A null last batch gives an empty title.
        title.setText(getSearchText(context, database.getLastSearchBatch()));

        // The bar starts hidden; nothing in this class makes it visible.
        titleBar.setVisibility(View.GONE);

        return titleBar;
    }

    /**
     * Uses the whatNearWhere format when the batch is near-me, has a search location, or has a
     * location name equal to the current-location text; otherwise it uses locationAndType. A
     * near-me batch gets the current-location text as its location, lower-cased because it then
     * matches ignoring case.
     */
    public String getSearchText(Context context, SearchBatch searchBatch) {
        String result = "";

        if (searchBatch != null) {
            int format = ResourceUtil.getStringResourceId(context, "locationAndType");

            // Get current location's name
            String currentLocation = ResourceUtil.getString(context, "currentLocationText");
            String locationName = searchBatch.getLocationName();

            if (searchBatch.isSearchNearMe() || searchBatch.getSearchLocation() != null
                    || currentLocation.equals(searchBatch.getLocationName())) {
                // location specified
                if (searchBatch.isSearchNearMe()) {
                    locationName = currentLocation;
                }

                format = ResourceUtil.getStringResourceId(context, "whatNearWhere");
            }
            // equalsIgnoreCase returns false for a null locationName, so null passes through
            // unchanged.
            if (currentLocation.equalsIgnoreCase(locationName)) {
                locationName = currentLocation.toLowerCase();
            }
            result = getSearchText(context, searchBatch.getSearchType(), locationName, format);
        }

        return result;
    }

    /**
     * get the search text from the type and/or the location; when both are
     * present they are combined with the given format
     */
    private String getSearchText(Context context, String type, String location, int format) {
        String result = "";

        // Null or empty counts as absent, and the format is used only when both parts are present.
        // A type of " cafes " with no location gives "cafes".
        boolean hasType = type != null && type.length() != 0;
        boolean hasLocation = location != null && location.length() != 0;
        if (hasType && hasLocation) {
            result = String.format(context.getString(format), type.trim(), location.trim());
        } else if (hasType) {
            result = type.trim();
        } else if (hasLocation) {
            result = location.trim();
        }

        return result;
    }
    protected void updateHeaderTitleText(final String newText) {
        // Null or empty text is ignored and the old title stays.
        if (StringUtil.isNotEmptyString(newText)) {
            // Any exception, for example getView returning null before the view exists, is
            // swallowed and the title keeps its text.
            try {
                final int titleTextId = ResourceUtil.getViewResourceId(context, "title");

                TextView titleText = (TextView) getView().findViewById(titleTextId);
                titleText.setText(newText);
            } catch (final Exception e) {
            }
        }
    }
}
