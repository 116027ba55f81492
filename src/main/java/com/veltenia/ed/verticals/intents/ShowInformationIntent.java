package com.veltenia.ed.verticals.intents;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ShowInformationIntent extends VerticalIntent {
	public final static int TYPE_HELP = 0;
	public final static int TYPE_INFO = 1;
	public final static int TYPE_TERMS = 2;
	public final static int TYPE_EXRA = 3;
	public final static int TYPE_CALLDA = 4;
	
	private final static String BASEPATH = "showInformation";
	private final static String INFORMATIONID = "informationId";
	private final static String[] ARGNAMES = new String[] { INFORMATIONID };

	private int informationId;

	/**
	 * Parameters:
	 *
	 * context - Context object
	 * informationId - information object id
	 */
	public ShowInformationIntent(Context context, int informationId) {
		super(context);

		this.informationId = informationId;

		// The URI needs informationId, so it is built only after the field is assigned.
		setData(getDataUri());
	}

	@Override
	String getBasePath() {
		return BASEPATH;
	}

	@Override
	Map<String, String> getArgs() {
		Map<String,String> args = new HashMap<String, String>();

		args.put(INFORMATIONID, String.valueOf(informationId));

		return args;
	}

	@Override
	String[] getArgNames() {
		return ARGNAMES;
	}

	/**
	 * Parses the segment with no fallback, so a missing or non-numeric id throws
	 * NumberFormatException rather than returning a default.
	 */
	public static int getInformationId(Intent intent) {
		return Integer.parseInt(VerticalIntent.getArg(INFORMATIONID, intent.getData()));
	}
}
