package com.veltenia.ed.verticals.intents;

import android.content.Context;

/**
 * Reuses the search arguments under the showSettings path.
 */
public class ShowSettingsIntent extends ShowSearchIntent {
	private final static String BASEPATH = "showSettings";
	
	public ShowSettingsIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display) {
		super(context, searchBatchId, verticalHeaderId, searchType, display);
		
		setData(getDataUri());
	}

	@Override
	String getBasePath() {
		return BASEPATH;
	}
}
