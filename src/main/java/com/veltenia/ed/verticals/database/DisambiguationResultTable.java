/*
 * Stores the disambiguation suggestions of a search, one row per suggestion, tagged with the
 * search id and the result's disambiguation type. Rows are read back by search id, by primary key,
 * or through a join with SearchTable that filters on search batch and vertical header. Rows are
 * deleted per search id.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltenia.ed.domain.response.v15.DisambiguationV15;
import com.veltenia.ed.domain.response.v15.DisambiguationV15Result;

public abstract class DisambiguationResultTable {
	private DisambiguationResultTable() {
	}

	public static final String TYPE_COORDINATE = "coordinate";
	public static final String TYPE_WHERE = "where";
	public static final String TYPE_WHAT = "what";

	public static final String DISAMBIGUATION_TYPE = "DisambiguationType";
	public static final String ID = "_id";
	public static final String SUGGESTION_KEY = "SuggestionKey";
	public static final String DISPLAY_TEXT = "DisplayText";
	public static final String LATITUDE = "Latitude";
	public static final String LONGTITUDE = "Longtitude";
	public static final String REPLACE_KEY = "ReplaceLocationKey";
	public static final String USER_VALUE = "UseValue";
	public static final String SEARCH_ID = "SearchId";

	static final String TABLE_NAME = "DisambiguationListingTable";
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " ("
			+ ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SEARCH_ID
			+ " INTEGER, "
			+ DISAMBIGUATION_TYPE
			+ " TEXT, "
			+ SUGGESTION_KEY
			+ " TEXT,"
			+ DISPLAY_TEXT
			+ " TEXT,"
			+ LATITUDE
			+ " TEXT,"
			+ LONGTITUDE
			+ " TEXT,"
			+ USER_VALUE
			+ " TEXT,"
			+ REPLACE_KEY + " TEXT" + ");";

	/**
	 * Expands to "SearchTable INNER JOIN DisambiguationListingTable ON SearchTable.SearchId =
	 * DisambiguationListingTable.SearchId". Because of the inner join, selectSearch returns only
	 * suggestions whose search has a row in SearchTable.
	 */
	private static final String JOINED_TABLES = String.format(
			"%s INNER JOIN %s ON %s.%s = %s.%s",
			"SearchTable", TABLE_NAME,
			"SearchTable", "SearchId", TABLE_NAME,
			SEARCH_ID);

	static void create(Context context, SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	static void upgrade(Context context, SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(context, db);
	}

	/**
	 * Each row copies the result-level type and replacement location key next to the suggestion's
	 * own key, use value, text and coordinates. As a result, several suggestions of one result
	 * repeat those two values. The return is the new row id, or -1 on failure.
	 */
	static long insert(Context context, SQLiteDatabase db, long searchId,
			DisambiguationV15Result result, DisambiguationV15 suggestion) {
		ContentValues v = new ContentValues();

		v.put(SEARCH_ID, searchId);
		v.put(DISAMBIGUATION_TYPE, result.getDisambiguationType());
		v.put(SUGGESTION_KEY, suggestion.getKey());
		v.put(USER_VALUE, suggestion.getUseValue());
		v.put(DISPLAY_TEXT, suggestion.getDisplayText());
		v.put(LATITUDE, suggestion.getLatitude());
		v.put(LONGTITUDE, suggestion.getLongitude());
		v.put(REPLACE_KEY, result.getReplaceCategoryLocationKey());

		return db.insert(TABLE_NAME, null, v);
	}

	static Cursor select(Context context, SQLiteDatabase db, long searchId) {
		return db.query(TABLE_NAME, null, SEARCH_ID + " = ?",
				new String[] { String.valueOf(searchId) }, null, null, null);
	}

	/**
	 * SearchBatchId and VerticalHeaderId are not columns of this table, so they resolve in
	 * SearchTable. The cursor carries the columns of both tables, including SearchId twice.
	 */
	static Cursor selectSearch(Context context, SQLiteDatabase db,
			long searchBatchId, int verticalHeaderId) {
		return db
				.query(JOINED_TABLES, null, "SearchBatchId = ? AND "
						+ "VerticalHeaderId = ?",
						new String[] { String.valueOf(searchBatchId),
								String.valueOf(verticalHeaderId) }, null, null,
						null);
	}

	/**
	 * Runs the same join without the vertical filter, so it returns suggestions from every
	 * vertical in the batch.
	 */
	static Cursor selectSearch(Context context, SQLiteDatabase db,
			long searchBatchId) {
		return db.query(JOINED_TABLES, null, "SearchBatchId = ?",
				new String[] { String.valueOf(searchBatchId) }, null, null,
				null);
	}

	/**
	 * Runs exactly the same query as select(Context, SQLiteDatabase, long).
	 */
	static Cursor selectDisambiguationSearch(Context context,
			SQLiteDatabase db, long searchId) {
		return db.query(TABLE_NAME, null, SEARCH_ID + " = ?",
				new String[] { String.valueOf(searchId) }, null, null, null);
	}

	static Cursor selectById(Context context, SQLiteDatabase db,
			long disambiguationId) {
		return db.query(TABLE_NAME, null, ID + " = ?",
				new String[] { String.valueOf(disambiguationId) }, null, null,
				null);
	}

	/**
	 * Removes all suggestions stored for the search.
	 */
	static void delete(SQLiteDatabase db, long searchId) {
		db.delete(TABLE_NAME, SEARCH_ID + "=?", new String[] { String.valueOf(searchId) });
	}

}
