/*
 * Adds an imageIndex segment after listingId under the showImage path, giving six name/value pairs
 * in the URI. Each constructor level rebuilds the URI, and only the last rebuild, made here, sees
 * imageIndex set.
 */
package com.veltenia.ed.verticals.intents;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class ShowImageIntent extends ShowDetailsIntent {
	private final static String BASEPATH = "showImage";
	private final static String IMAGEINDEX = "imageIndex";

	private int imageIndex;
	
	public ShowImageIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display, long listingId, int imageIndex) {
		super(context, searchBatchId, verticalHeaderId, searchType, display, listingId);
		
		// Both super constructors built URIs while imageIndex was still 0; this rebuild is the one
		// that holds the real index.
		this.imageIndex = imageIndex;
		
		setData(getDataUri());
	}

	@Override
	String getBasePath() {
		return BASEPATH;
	}

	@Override
	Map<String, String> getArgs() {
		Map<String,String> args = super.getArgs();

		args.put(IMAGEINDEX, String.valueOf(imageIndex));

		return args;
	}

	@Override
	String[] getArgNames() {
		String[] argNames = super.getArgNames();

		String[] newArgNames = new String[argNames.length + 1];
		System.arraycopy(argNames, 0, newArgNames, 0, argNames.length);

		newArgNames[argNames.length] = IMAGEINDEX;

		return newArgNames;
	}
	
	/**
	 * Throws NumberFormatException when the imageIndex segment is missing or not a number.
	 */
	public static int getImageIndex(Intent intent) {
		return Integer.parseInt(VerticalIntent.getArg(IMAGEINDEX, intent.getData()));
	}	
}
