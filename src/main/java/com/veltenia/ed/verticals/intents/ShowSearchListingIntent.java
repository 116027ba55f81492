/*
 * Keeps the showSearch base path and appends a listingId pair, so its URI is a plain search URI
 * with one extra pair at the end. getListingId returns -1 when that pair is absent, which is how
 * the two kinds of URI are told apart.
 */
package com.veltenia.ed.verticals.intents;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class ShowSearchListingIntent extends ShowSearchIntent {
	private final static String LISTINGID = "listingId";

	private long listingId;
	
	public ShowSearchListingIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display, long listingId) {
		super(context, searchBatchId, verticalHeaderId, searchType, display);
		this.listingId = listingId;
		// The super constructor's URI was built with listingId 0, so it is rebuilt here with the
		// real value.
		setData(getDataUri());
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
		
		String[] newArgNames = new String[argNames.length + 1];
		System.arraycopy(argNames, 0, newArgNames, 0, argNames.length);
		
		newArgNames[argNames.length] = LISTINGID;
		
		return newArgNames;
	}
	
	/**
	 * For example, a URI ending in /display/list/listingId/42 gives 42, and a plain search URI
	 * gives -1.
	 */
	public final static long getListingId(Intent intent) {
		long result = -1;
		
		try {
			result = Long.parseLong(VerticalIntent.getArg(LISTINGID, intent.getData()));
		}
		catch (NumberFormatException nfe) {
			// ignore and return -1
		}
		
		return result;
	}
}
