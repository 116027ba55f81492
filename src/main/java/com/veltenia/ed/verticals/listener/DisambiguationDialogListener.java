/*
 * Handles a click on one entry of a disambiguation dialog. It moves the supplied cursor to the
 * clicked row and reads that row as a Disambiguation through the application database. It then
 * copies the row's keys, value or coordinates into the shared SearchBatch according to the row's
 * type, and hands the batch to the application's search dispatcher. The activity that opened the
 * dialog is finished first unless it is a MapActivityFacade.
 */
package com.veltenia.ed.verticals.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Location;

import com.veltenia.android.maps.MapActivityFacade;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Disambiguation;
import com.veltenia.ed.verticals.database.SearchBatch;

public class DisambiguationDialogListener implements DialogInterface.OnClickListener {

	private VerticalApplication mApplication;

	private Activity mActivity;

	private SearchBatch mSearchBatch;

	private Cursor mDisambiguation;

	private int mVerticalHeaderId;

	private String mSearchType;

	private String mDisplay;

	public DisambiguationDialogListener(VerticalApplication application,Activity activity,SearchBatch searchBatch,Cursor disambiguation,int vid,String searchType,String display) {
		super();
		this.mApplication=application;
		this.mActivity = activity;
		this.mSearchBatch = searchBatch;
		this.mVerticalHeaderId = vid;
		this.mSearchType = searchType;
		this.mDisplay = display;
		this.mDisambiguation = disambiguation;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The which index is used directly as the cursor position, so the dialog items must be in
		// the same order as the cursor rows; with a null batch, an empty cursor or a failed move,
		// nothing is changed or dispatched.
		if(mSearchBatch != null && mDisambiguation != null && mDisambiguation.getCount()>0 && mDisambiguation.moveToPosition(which)) {
			Disambiguation disambiguation = mApplication.getDatabase().getDisambiguation(mDisambiguation);
			
			// The literal is on the left so a null type matches no branch; the batch then keeps
			// its earlier values but is still dispatched.
			if("what".equals(disambiguation.getType())) {
				mSearchBatch.setContext("catDisamb");
				// For a category pick the location key is only overwritten when a replace key
				// exists, so an earlier location key otherwise survives.
				if(disambiguation.getReplaceKey()!=null) {
					mSearchBatch.setLocationKey(disambiguation.getReplaceKey());
				}
				if(disambiguation.getKey()!=null) {
					mSearchBatch.setCategoryKey(disambiguation.getKey());
				}
				mSearchBatch.setKeyword(disambiguation.getUseValue());
			} else if("where".equals(disambiguation.getType())) {
				mSearchBatch.setContext("geoDisamb");
				// For a place pick the replace key wins over the row's own key, and one of the two
				// is always written, even if it is null.
				if(disambiguation.getReplaceKey()!=null) {
					mSearchBatch.setLocationKey(disambiguation.getReplaceKey());
				} else {
					mSearchBatch.setLocationKey(disambiguation.getKey());
				}
				mSearchBatch.setLocationName(disambiguation.getUseValue());
			} else if("coordinate".equals(disambiguation.getType())) {
				mSearchBatch.setContext("geoDisamb");
				Location location = new Location((DisambiguationDialogListener.class).getSimpleName());
	            // Coordinates are stored as text; parseDouble throws on null or non-numeric
	            // values, and nothing here catches that.
	            location.setLatitude(Double.parseDouble(disambiguation.getLatitude()));
	            location.setLongitude(Double.parseDouble(disambiguation.getLongitude()));
	            mSearchBatch.setSearchLocation(location);
	            mSearchBatch.setLocationName(disambiguation.getUseValue());
			}
			
			// Map screens stay open while other screens are finished before the search is
			// dispatched.
			if(!(mActivity instanceof MapActivityFacade)) {
				mActivity.finish();
			}
			mApplication.getSearchDispatcher().dispatchSearch(mActivity, mSearchBatch, mVerticalHeaderId, mSearchType, mDisplay);

		}
	}
}
