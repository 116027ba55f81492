/*
 * Opens a web address under the web path. The URI string and a listing id go in extras, and the
 * search pairs go in the data URI. The shorter constructor supplies DEFAULT_LISTING_ID, which
 * getListingId also returns when the extra is absent.
 */
package com.veltenia.ed.verticals.intents;

import android.content.Context;
import android.content.Intent;

public class WebIntent extends ShowSearchIntent {
	public static final long DEFAULT_LISTING_ID = -1;

	private static final String BASE = "web";

	private static final String EXTRA_URI = "uri";

	private static final String LISTING_ID = "listingId";

	public WebIntent(Context context, long searchId, int headerId, String type, String logContext, String uri) {
		this(context, searchId, headerId, DEFAULT_LISTING_ID, type, logContext, uri);
	}

	public WebIntent(Context context, long searchId, int headerId, long listingId, String type, String logContext, String uri) {
		super(context, searchId, headerId, type, logContext);
		putExtra(EXTRA_URI, uri);
		setData(getDataUri());
		putExtra(LISTING_ID, listingId);
	}

	@Override
	String getBasePath() {
		return BASE;
	}

	public static String getUri(Intent intent) {
		// Returns null when no uri extra is present.
		return intent.getStringExtra(EXTRA_URI);
	}

	public static long getListingId(Intent intent) {
		return intent.getLongExtra(LISTING_ID, DEFAULT_LISTING_ID);
	}
}
