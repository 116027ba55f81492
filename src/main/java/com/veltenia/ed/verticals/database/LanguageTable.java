/*
 * Keeps a list of languages, each with a code and a name, and resolves codes to row ids.
 * getLanguages joins TranslationTable to find the languages in which a result has translations.
 * Rows are added only through insert and are looked up by id or by code.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LanguageTable {
	private LanguageTable() {
	}

	public static final String LANGUAGE_CODE = "languageCode";
	public static final String LANGUAGE_NAME = "languageName";
	public static final String ID = "_id";
	/**
	 * Returned by getId for an unknown code. It cannot collide with an AUTOINCREMENT id, because
	 * those start at 1.
	 */
	public static final long DEFAULT_LANGUAGE_ID = -1;
	static final String TABLE_NAME = "LanguageTable";
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + LANGUAGE_CODE
			+ " TEXT, " + LANGUAGE_NAME + " TEXT)";

	/**
	 * Expands to "TranslationTable JOIN LanguageTable ON
	 * TranslationTable.LanguageId=LanguageTable._id".
	 */
	private static final String JOIN_TABLE = String.format(
			"%s JOIN %s ON %s.%s=%s.%s", "TranslationTable",
			LanguageTable.TABLE_NAME, "TranslationTable",
			"LanguageId", LanguageTable.TABLE_NAME,
			LanguageTable.ID);

	static void create(Context context, SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	static void upgrade(Context context, SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(context, db);
	}

	static Cursor select(SQLiteDatabase db, long languageId) {
		return db.query(TABLE_NAME, null, ID + "=?",
				new String[] { String.valueOf(languageId) }, null, null, null);
	}

	static Cursor select(SQLiteDatabase db, String languageKey) {
		return db.query(TABLE_NAME, null, LANGUAGE_CODE + "=?",
				new String[] { languageKey }, null, null, null);
	}

	/**
	 * ResultId resolves in TranslationTable. A language appears once per matching translation row,
	 * so it can repeat.
	 */
	static Cursor getLanguages(SQLiteDatabase db, long resultId) {
		return db.query(JOIN_TABLE, null, "ResultId=?",
				new String[] { String.valueOf(resultId) }, null, null, null);
	}

	/**
	 * Reads only the first row matching the code. An unknown code such as "xx" leaves
	 * DEFAULT_LANGUAGE_ID, -1.
	 */
	static long getId(SQLiteDatabase db, String languageCode) {
		long id = DEFAULT_LANGUAGE_ID;

		Cursor cursor = select(db, languageCode);

		if (cursor.moveToFirst()) {
			id = cursor.getLong(cursor.getColumnIndex(ID));
		}

		cursor.close();
		return id;
	}

	/**
	 * Does not check for an existing row with the same code, so two calls store duplicates. The
	 * insert result is not returned.
	 */
	static void insert(SQLiteDatabase db, String languageCode,
			String languageName) {
		ContentValues values = buildContentValues(languageCode, languageName);

		db.insert(TABLE_NAME, null, values);
	}

	private static ContentValues buildContentValues(String languageCode,
			String languageName) {
		ContentValues values = new ContentValues();
		values.put(LanguageTable.LANGUAGE_CODE, languageCode);
		values.put(LanguageTable.LANGUAGE_NAME, languageName);
		return values;
	}
}
