package com.veltenia.ed.verticals.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Map;

public abstract class VerticalIntent extends Intent {
	private final static String SCHEME = "edsa";

	private Context context;
	
	VerticalIntent(Context context) {
		// Only the application context is kept; getDataUri reads its package name for the
		// authority.
		this.context = context.getApplicationContext();
	}
	
	protected Uri getDataUri() {
		Uri.Builder builder = new Uri.Builder();
		
		builder.scheme(SCHEME);
		builder.encodedAuthority(context.getPackageName());
		builder.appendEncodedPath(getBasePath());

		Map<String, String> args = getArgs();
		String names[] = getArgNames();
		
		// When args or names are null, the URI has only the base path, as RegistrationIntent
		// relies on.
		if (args != null && names != null && names.length > 0) {
			for (String name : names) {
				// Each name is followed by its value as an already-encoded path segment, in
				// getArgNames order.
				builder.appendEncodedPath(name).appendEncodedPath(args.get(name));
			}
		}

		return builder.build();
	}
	
	abstract Map<String,String> getArgs();
	abstract String getBasePath();
	abstract String[] getArgNames();
	
	static String getArg(String name, Uri data) {
		String result = null;
		
		if (data != null) {
			// For example, with segments [showSearch, searchBatchId, 5, verticalHeaderId, 3] and
			// the name verticalHeaderId, the loop stops at s=3 and returns "3". The bound of size
			// minus 1 keeps s+1 in range, and a missing name returns null.
			List<String> segments = data.getPathSegments();
			
			// segment 0 is the base path; the rest are name/value pairs
			for (int s = 1, ss = segments.size() - 1; s < ss; s++) {
				if (segments.get(s).equals(name)) {
					result = segments.get(s + 1);
					
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns the base path, or null for a null intent, an intent without data, or a URI with no
	 * segments.
	 */
	public static String getName(Intent intent) {
		String result = null;
		
		if (intent != null) {
			Uri data = intent.getData();
			
			if (data != null) {
				List<String> segments = data.getPathSegments();
				
				if (segments.size() > 0) {
					result = segments.get(0);
				}
			}
		}
		
		return result;
	}
}
