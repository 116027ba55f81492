package com.veltenia.ed.verticals.fragments;

import android.database.Cursor;

import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.database.SearchDetails;

/**
 * Represents a fragment that shows the details for a search result.
 */
public interface ResultsFragment {

	/**
	 * Gives the fragment a search batch, its details and a cursor over the rows to show.
	 */
	public void setResult(SearchBatch batch, SearchDetails details,
			Cursor cursor);

}
