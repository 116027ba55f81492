/*
 * Adds a groupId pair after the search pairs while keeping the inherited showSettings base path.
 * Its URI shares the base path with ShowSettingsIntent and differs only by that final pair.
 * Modified refine options travel as a long array extra under the public MODIFIED_REFINE_OPTIONS
 * key, which this class only reads.
 */
package com.veltenia.ed.verticals.intents;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class ShowSpecificRefineSettingsIntent extends ShowSettingsIntent {

	public static final String GROUP_ID = "groupId";

	public static final String MODIFIED_REFINE_OPTIONS = "modifiedRefineOptions";

	private long groupId;

	public ShowSpecificRefineSettingsIntent(Context context, long searchBatchId, int verticalHeaderId, String searchType, String display, long groupId) {
		super(context, searchBatchId, verticalHeaderId, searchType, display);
		// The URIs built by the super constructors used groupId 0, so the URI is rebuilt once the
		// field is set.
		this.groupId = groupId;

		setData(getDataUri());
	}

	@Override
	Map<String, String> getArgs() {
		Map<String, String> args = super.getArgs();
		args.put(GROUP_ID, String.valueOf(groupId));
		return args;
	}

	@Override
	String[] getArgNames() {
		String[] argNames = super.getArgNames();

		String[] newArgNames = new String[argNames.length + 1];
		System.arraycopy(argNames, 0, newArgNames, 0, argNames.length);

		newArgNames[argNames.length] = GROUP_ID;

		return newArgNames;
	}

	/**
	 * Returns -1 when the groupId segment is missing or not numeric.
	 */
	public final static long getGroupId(Intent intent) {
		long result = -1;
		try {
			result = Long.parseLong(VerticalIntent.getArg(GROUP_ID, intent.getData()));
		} catch (NumberFormatException nfe) {
			// ignore and return -1
		}
		return result;
	}

	public static long[] getModifiedRefineOptions(Intent intent) {
		// Returns null when the intent has no extras or lacks the key.
		return intent.getExtras() != null && intent.getExtras().containsKey(MODIFIED_REFINE_OPTIONS) ?
				intent.getExtras().getLongArray(MODIFIED_REFINE_OPTIONS) : null;
	}
}
