/*
 * Shows a route under the viewRoute path. The URI holds the search pairs plus a routeId pair, and
 * an index can be added as an extra. isValid checks the first segment, so a receiver can confirm
 * the intent targets this path before reading routeId and index.
 */
package com.veltenia.ed.verticals.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Map;

 public class ViewRouteIntent extends ShowSearchIntent
{
	private static final String VIEWROUTE = "viewRoute";
	private static final String ROUTEID = "routeId";
	private static final String EXTRA_INDEX = "index";
	private long routeId = -1;

	/**
	 * Parameters:
	 * context - Context object
	 * searchBatchId - id of the searchbatch
	 * verticalHeaderId - id of the vertical header to display in the search bar
	 * routeId - id of the route to display
	 */
	public ViewRouteIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display, long routeId)
	{
		// The -1 initializer runs only after this super call, so the URI built there carries
		// routeId 0.
		super(context, searchBatchId, verticalHeaderId, searchType, display);
		this.routeId = routeId;

		// Rebuilds the URI now that routeId holds the caller's value.
		setData(getDataUri());
	}

	public ViewRouteIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display, long routeId, int index)
	{
		this(context, searchBatchId, verticalHeaderId, searchType, display, routeId);
		putExtra(EXTRA_INDEX, index);
	}

	public static boolean isValid(Intent intent) {
		boolean valid = false;
		Uri data = intent.getData();
		if(data != null) {
			List<String> segments = data.getPathSegments();
			if(segments != null && segments.size() > 0 && VIEWROUTE.equals(segments.get(0))) {
				valid = true;
			}
		}

		return valid;
	}

	@Override
	String getBasePath()
	{
		return VIEWROUTE;
	}

	@Override
	Map<String, String> getArgs()
	{
		Map<String,String> args = super.getArgs();
		args.put(ROUTEID, String.valueOf(routeId));
		return args;
	}

	@Override
	String[] getArgNames()
	{
		String[] argNames = super.getArgNames();

		String[] newArgNames = new String[argNames.length + 1];
		System.arraycopy(argNames, 0, newArgNames, 0, argNames.length);

		newArgNames[argNames.length] = ROUTEID;

		return newArgNames;
	}

	/**
	 * Returns -1 when the routeId segment is missing or not numeric.
	 */
	public final static long getRouteId(Intent intent)
	{
		long result = -1;

		try
		{
			String arg = VerticalIntent.getArg(ROUTEID, intent.getData());
			result = Long.parseLong(arg);
		}
		catch (NumberFormatException nfe)
		{
			// ignore and return -1
		}

		return result;
	}

	public final static int getIndex(Intent intent)
	{
		// Returns -1 when the index extra is absent, as with the six-argument constructor.
		return intent.getIntExtra(EXTRA_INDEX, -1);
	}
}
