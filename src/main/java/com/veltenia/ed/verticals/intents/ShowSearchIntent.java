/*
 * Base of the search family. It stores the search batch id, vertical header id, search type and
 * display, and lays them out as path segments through VerticalIntent.getDataUri. Subclasses extend
 * getArgs and getArgNames to append their own pair. They rebuild the URI after setting their
 * field, because the constructor here builds it before subclass fields hold their values. The
 * static getters read the values back from any intent's URI, with fallbacks.
 */
package com.veltenia.ed.verticals.intents;

import android.content.Context;
import android.content.Intent;

import com.veltenia.ed.verticals.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ShowSearchIntent extends VerticalIntent {
	protected final static String SEARCHBATCHID = "searchBatchId";
	protected final static String VERTICALHEADERID = "verticalHeaderId";
	protected final static String SEARCHTYPE = "searchType";
	protected final static String DISPLAY = "display";
	public final static String DISPLAY_LIST = "list";
	public final static String DISPLAY_MAP = "map";

	private final static String DEFAULT_SEARCH_PATH = "showSearch";
	/**
	 * The order of this array is the order of the pairs in the URI.
	 */
	private final static String[] ARGNAMES = new String[] { SEARCHBATCHID, VERTICALHEADERID, SEARCHTYPE, DISPLAY };

	private long searchBatchId;
	private int verticalHeaderId;
	private String searchType;
	private String display;
	private String basePath;

	/**
	 * Parameters:
	 *
	 * context - Context object
	 * searchBatchId - id of the searchbatch to be displayed
	 * verticalHeaderId - id of the vertical header to display in search bar
	 */
	public ShowSearchIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display) {
		super(context);

		this.searchBatchId = searchBatchId;
		this.verticalHeaderId = verticalHeaderId;
		this.searchType = searchType;
		this.display = display;

		// getBasePath, getArgs and getArgNames dispatch to the subclass here, while the subclass's
		// own fields still hold their defaults.
		setData(getDataUri());
	}

	@Override
	String getBasePath() {
		String result = DEFAULT_SEARCH_PATH;

		if (StringUtil.isNotEmptyString(basePath)) {
			result = basePath;
		}

		return result;
	}

	@Override
	Map<String, String> getArgs() {
		Map<String,String> args = new HashMap<String, String>();

		args.put(SEARCHBATCHID, String.valueOf(searchBatchId));
		args.put(VERTICALHEADERID, String.valueOf(verticalHeaderId));
		args.put(SEARCHTYPE, searchType);
		args.put(DISPLAY, display);

		return args;
	}

	@Override
	String[] getArgNames() {
		return ARGNAMES;
	}

	/**
	 * Returns -1 when the segment is missing, since parseLong of null also throws
	 * NumberFormatException, or when the segment is not numeric.
	 */
	public static final long getSearchBatchId(Intent intent) {
		long result = -1;

		try {
			result = Long.parseLong(VerticalIntent.getArg(SEARCHBATCHID, intent.getData()));
		} catch (NumberFormatException nfe) {
			// ignore and return -1
		}

		return result;
	}

	public static final int getVerticalHeaderId(Intent intent) {
		int result = -1;

		try {
			result = Integer.parseInt(VerticalIntent.getArg(VERTICALHEADERID, intent.getData()));
		} catch (NumberFormatException nfe) {
			// ignore and return -1
		}

		return result;
	}

	/**
	 * Returns null when no searchType segment exists.
	 */
	public static final String getSearchType(Intent intent) {
		return VerticalIntent.getArg(SEARCHTYPE, intent.getData());
	}

	/**
	 * A missing display falls back to DISPLAY_LIST, so the result is never null.
	 */
	public static final String getDisplay(Intent intent) {
		String display = VerticalIntent.getArg(DISPLAY, intent.getData());

		if (display == null) {
			display = DISPLAY_LIST;
		}

		return display;
	}
}
