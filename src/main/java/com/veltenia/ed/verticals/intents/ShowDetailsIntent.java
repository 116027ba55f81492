/*
 * Extends the search URI with a listingId segment under the showDetails path, and can carry a log
 * context as an extra. The first constructor copies the four search values out of an existing
 * intent's URI, so the new URI repeats that intent's batch, header, type and display.
 */
package com.veltenia.ed.verticals.intents;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class ShowDetailsIntent extends ShowSearchIntent {
	private final static String BASEPATH = "showDetails";
	private final static String LISTINGID = "listingId";
	private final static String EXTRA_LOGCONTEXT = "extraLogContext";

	private long listingId;
	
	public ShowDetailsIntent(Context context, Intent intent, long listingId) {
		super(context, getSearchBatchId(intent), getVerticalHeaderId(intent), getSearchType(intent), getDisplay(intent));
		
		// The super constructor already built a URI, but getArgs ran at that point with listingId
		// still 0, so the URI is rebuilt once the field is set.
		this.listingId = listingId;
		
		setData(getDataUri());
	}

	public ShowDetailsIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display, long listingId) {
		super(context, searchBatchId, verticalHeaderId, searchType, display);
		
		this.listingId = listingId;
		
		setData(getDataUri());
	}

	public void setLogContext(String logContext) {
		putExtra(EXTRA_LOGCONTEXT, logContext);
	}

	@Override
	String getBasePath() {
		return BASEPATH;
	}

	@Override
	Map<String, String> getArgs() {
		Map<String,String> args = super.getArgs();
		
		args.put(LISTINGID, String.valueOf(listingId));
		
		return args;
	}

	@Override
	String[] getArgNames() {
		String[] argNames = super.getArgNames();
		
		// For example, the four search names plus listingId give five names, which are appended in
		// this order after the base path.
		String[] newArgNames = new String[argNames.length + 1];
		System.arraycopy(argNames, 0, newArgNames, 0, argNames.length);
		
		newArgNames[argNames.length] = LISTINGID;
		
		return newArgNames;
	}
	
	/**
	 * Throws NumberFormatException when the listingId segment is missing or not a number, unlike
	 * the search getters, which fall back to -1.
	 */
	public static long getListingId(Intent intent) {
		return Long.parseLong(VerticalIntent.getArg(LISTINGID, intent.getData()));
	}	

	public static String getLogContext(Intent intent) {
		// Returns null when the intent has no extras or no log context.
		return (intent.getExtras() != null ? intent.getExtras().getString(EXTRA_LOGCONTEXT) : null);
	}	
}
