package com.veltenia.ed.verticals.log;

import android.database.Cursor;
import android.location.Location;

import java.util.Date;
import java.util.List;

/**
 * One user action to log: an action id from the LOGID constants, its parameters, an optional
 * location and the creation time.
 */
public class LogInfo {
	// Log direction
	public static final String DIRECTION_FROM = "FROM";
	public static final String DIRECTION_TO = "TO";

	// Transport modes for a route
	public static final String TRANSPORT_MODE_WALKING = "Walking";
	public static final String TRANSPORT_MODE_DRIVING = "Driving";

	// Pages
	public static final String PAGE_HOME = "search";
	public static final String PAGE_NEARBY = "near me";
	public static final String PAGE_DETAIL = "resultDetails";
	public static final String PAGE_LIST = "result";
	public static final String PAGE_MAP = "map";
	public static final String PAGE_CALL = "call";
	public static final String PAGE_TERMS = "terms";
	public static final String PAGE_HELP = "help";
	public static final String PAGE_DISAMBIGUOUS_LOCATION = "geoDisamb";
	public static final String PAGE_DISAMBIGUOUS_CATEGORY = "catDisamb";
	public static final String PAGE_WIDGET_TEXT_FIELD = "widgetTextField";
	public static final String PAGE_WIDGET_VERTICAL_BUTTON = "widgetVerticalButton";
	public static final String PAGE_PHONE_GLOBAL_SEARCH = "phoneGlobalSearch";

	// Log status
	public static final String STATUS_SUCCESS = "SUCCESS";

	public static final String STATUS_FAILED = "FAILED";
	public static final String STATUS_COMPANY_LIST = "COMPANY_LIST";
	public static final String STATUS_SUBSCR_LIST = "SUBSCR_LIST";
	// Just logs
	static final int LOGID_APP_LAUNCH = 0; // Key = Order item
	/**
	 * Keys with two parts put a tab between search word and category ID.
	 */
	static final int LOGID_FIRST_YP = 10; // Key=Search word, Category ID [split
											// with \t]
	static final int LOGID_SWITCH_WP_TO_YP = 11; // Key=Search word, Category ID
													// [split with \t] (Result
													// List)
	static final int LOGID_SWITCH_YP_TO_MAP = 12; // Key=Search word, Category ID
													// [split with \t] (Result
													// List)
	static final int LOGID_FIRST_YP_MAP = 15; // Key=Search word, Category ID
												// [split with \t]
	static final int LOGID_SWITCH_MAP_TO_YP = 17; // Key=Search word, Category ID
													// [split with \t] (Result
													// List)
	static final int LOGID_FIRST_WP = 20; // Key=Search word, Category ID=-
	static final int LOGID_SWITCH_YP_TO_WP = 21; // Key=-, Category ID=-
	static final int LOGID_SWITCH_WP_TO_MAP = 22; // Key=Search word, Category
													// ID=-1
	static final int LOGID_FIRST_WP_MAP = 25; // Key=Search word, Category ID=-1
	static final int LOGID_SWITCH_MAP_TO_WP = 27; // Key=Search word, Category ID
													// [split with \t] (Result
													// List)

	// YP Clicking details log
	public static final int LOGID_YP_RESULT_GET_DIRECTION = 160;
	public static final int LOGID_YP_ADD_TO_ROUTE = 161;
	public static final int LOGID_YP_REMOVE_ROUTE = 162;
	static final int LOGID_YPDETAIL_SHOW_ON_MAP = 150;
	static final int LOGID_YP_CALL = 101;
	static final int LOGID_YP_WEBLINK = 102;
	static final int LOGID_YP_EMAIL = 103;
	static final int LOGID_YP_SAVETOCONTACT = 104;
	static final int LOGID_YP_SENDTOFRIEND = 105;
	public static final int LOGID_YP_FOLLOW_ON_FACEBOOK = 106;
	static final int LOGID_YP_DISPLAY_REVIEW_AND_RATING = 107;
	static final int LOGID_YP_WRITE_REVIEW_AND_RATING = 108;
	static final int LOGID_YP_SHAREFACEBOOK = 109;
	static final int LOGID_YP_SHARETWITTER = 110;
	static final int LOGID_YP_CLICK_ON_COUPON = 111;

	// WP Clicking details log
	public static final int LOGID_WP_RESULT_GET_DIRECTION = 260;
	public static final int LOGID_WP_ADD_TO_ROUTE = 261;
	public static final int LOGID_WP_REMOVE_ROUTE = 262;
	static final int LOGID_WPDETAIL_SHOW_ON_MAP = 250;

	static final int LOGID_WP_CALL = 201;
	static final int LOGID_WP_WEBLINK = 202;
	static final int LOGID_WP_EMAIL = 203;
	static final int LOGID_WP_SAVETOCONTACT = 204;
	static final int LOGID_WP_SENDTOFRIEND = 205;

	// Help
	static final int LOGID_HELP = 9000; // No key

	// Emergency
	static final int LOGID_EMERGENCY_PAGE = 8000; // Key = OK/Cancel
	static final int LOGID_EMERGENCY = 8001; // Key = Number being called

	// Map
	static final int LOGID_LOCATION_SEARCH_ON_MAP = 55; // Key=Search box word
														// \t Category ID
														// (Result List page)
	static final int LOGID_LOCATION_SENDTOFRIEND = 505;
	public static final int LOGID_LOCATION_GET_DIRECTION = 560;
	public static final int LOGID_LOCATION_ADD_TO_ROUTE = 561;
	public static final int LOGID_LOCATION_REMOVE_ROUTE = 562;
	static final int LOGID_LOCK_MY_LOCATION = 1000;

	// Universal Search
	static final int LOGID_PUBLISHING_RESULTS_TO_UNIVERSAL_SEARCH = 7030; // Key
																			// =
																			// -
	static final int LOGID_DISPLAYING_RESULT_FROM_UNIVERSAL_SEARCH = 7031; // Key
																			// :
																			// Search
																			// word
																			// =
	// Category ID=
	// [split with \t] (Result List Page)

	// Registration
	static final int LOGID_REGISTRATION = 8500;

	// Request route
	public static final int LOGID_REQUEST_ROUTE = 6000;

	// Request route use map

	public static final int LOGID_SWITCH_DIRECTION_TO_LIST = 6003;

	public static final int LOGID_SWITCH_DIRECTION_TO_MAP = 6004;

	private final int actionId;
	private final Date date;
	private final List<String> params;
	private final Location location;

	/**
	 * Params and location are kept as passed; later changes to the list show through getParams().
	 */
	public LogInfo(int actionId, List<String> params, Location location) {
		this.actionId = actionId;
		// The timestamp is taken when the entry is built, not when it is sent.
		this.date = new Date();
		this.params = params;
		this.location = location;
	}

	public int getActionId() {
		return actionId;
	}

	public Date getDate() {
		return date;
	}

	public List<String> getParams() {
		return params;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Joins the "Value" column of every row with ", ", e.g. rows "Cafe" and "Bar" give "Cafe,
	 * Bar"; an empty cursor gives "-".
	 */
	public static String getBusinessClassification(Cursor classificationCursor) {
		String res = "-";
		if (classificationCursor.moveToFirst()) {
			StringBuilder classificationBuilder = new StringBuilder();
			int count = classificationCursor.getCount();
			int valueIndex = classificationCursor
					.getColumnIndex("Value");
			do {
				classificationBuilder
						.append(classificationCursor.getString(valueIndex));
				// No separator after the last row, whose position is count - 1.
				if (classificationCursor.getPosition() != count - 1) {
					classificationBuilder.append(", ");
				}
			} while (classificationCursor.moveToNext());

			res = classificationBuilder.toString();
		}
		// The cursor is closed here in both branches, so callers must not use it afterwards.
		classificationCursor.close();
		return res;

	}

}
