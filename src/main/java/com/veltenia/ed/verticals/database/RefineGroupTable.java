/*
 * Stores refinement groups, each with English and native labels, a refinement type string and a
 * default option id, keyed by an autoincrement _id. Groups are inserted one by one, listed all at
 * once, fetched by id or by one or several types, and cleared together by deleteAllRefineGroup.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RefineGroupTable  {

    public static final String ID = "_id";
    public static final String TABLE_NAME = "RefineGroupTable";

    /* Columns in refinement group table. */
    public static final String DEFAULT_OPTION_ID = "default_option_id";
    public static final String ENGLISH_TEXT = "english_text";
    public static final String NATIVE_TEXT = "native_text";
    public static final String REFINEMENT_TYPE = "refinement_type";
    
    /* Refinement types. */
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_MULTICHOICE = "multiselect";
    public static final String TYPE_TEXTFIELD = "textfield";
    public static final String TYPE_SINGLECHOICE = "singleselect";

    public static final int NO_DEFAULT_OPTION_ID = -1;
    
    /**
     * The table name is written literally here, so it has to stay equal to TABLE_NAME, which
     * upgrade drops and every query uses.
     */
    public static final String TABLE_CREATE = "CREATE TABLE RefineGroupTable" + " (" 
    										+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    										+ DEFAULT_OPTION_ID + " INTEGER, " 
    										+ ENGLISH_TEXT + " TEXT, " 
    										+ NATIVE_TEXT + " TEXT, "
    										+ REFINEMENT_TYPE + " TEXT" + ");";

    public static void create(Context context, SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void upgrade(Context context, SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(context, database);
    }

    /**
     * Returns the new _id, or -1 if SQLite rejects the row.
     */
    public static long insert(SQLiteDatabase db, String englishText, String nativeText, String refinementType, int defaultOptionId) {
        ContentValues values = new ContentValues();

        values.put(DEFAULT_OPTION_ID, defaultOptionId);
        values.put(ENGLISH_TEXT, englishText);
        values.put(NATIVE_TEXT, nativeText);
        values.put(REFINEMENT_TYPE, refinementType);
        return db.insert(TABLE_NAME, null, values);
    }

    public static Cursor getAllRefineGroup(SQLiteDatabase db) {
        return db.query(TABLE_NAME, null, null, null, null, null, null);
    }

    public static Cursor getRefineGroupById(SQLiteDatabase db, long refineGroupId) {
        return db.query(TABLE_NAME, null, ID + " = ?", new String[] { String.valueOf(refineGroupId)}, null, null, null);
    }

	/**
	 * Returns null instead of a cursor when type is null or empty, so callers must check before
	 * reading.
	 */
	public static Cursor getRefineGroupByType(SQLiteDatabase database, String type) {
		Cursor cursor = null;
		if (type != null && type.length() > 0) {
			String selection = REFINEMENT_TYPE + "=?";
			cursor = database.query(TABLE_NAME, null, selection,
					new String[] { type }, null, null, null);
		}
		return cursor;
	}
	

	/**
	 * Builds one "refinement_type=?" term per element joined by OR, so {"boolean", "textfield"}
	 * gives "refinement_type=? OR refinement_type=?" with the array itself as the bound arguments;
	 * null or empty input returns null.
	 */
	public static Cursor getRefineGroupsByType(SQLiteDatabase database,
			String[] types) {
		Cursor cursor = null;
		if (types != null && types.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0, len = types.length; i < len; i++) {
				if (sb != null && sb.length() > 0) {
					sb.append(" OR ");
				}
				sb.append(REFINEMENT_TYPE + "=?");
			}
			cursor = database.query(TABLE_NAME, null, sb.toString(), types,
					null, null, null);
		}
		return cursor;
	}

    /**
     * Returns how many rows were deleted; the AUTOINCREMENT sequence keeps counting, so later
     * groups do not reuse old ids.
     */
    public static int deleteAllRefineGroup(SQLiteDatabase db) {
        return db.delete(TABLE_NAME, null, null);
    }
   
}
