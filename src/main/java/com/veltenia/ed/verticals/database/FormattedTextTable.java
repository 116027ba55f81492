/*
 * Holds formatted text blocks attached to translation rows via TranslationId. It counts them per
 * result and language by joining TranslationTable. Insert, select and delete all address rows by
 * translation id.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FormattedTextTable {
	private FormattedTextTable() {
	}

	static final String ID = "_id";
	static final String TRANSLATION_ID = "TranslationId";
	static final String FORMATTED_TEXT = "Text";

	static final String TABLE_NAME = "FormattedText";
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TRANSLATION_ID + " INTEGER, " + FORMATTED_TEXT + " TEXT"
			+ " );";

	/**
	 * Counts over FormattedText JOIN TranslationTable ON
	 * FormattedText.TranslationId=TranslationTable._id, with ResultId and LanguageId as bound
	 * parameters. Neither column exists in FormattedText, so both resolve in TranslationTable.
	 */
	private static final String sqlCount = String.format(
			"SELECT COUNT(*) FROM %s JOIN %s ON %s.%s=%s.%s WHERE %s=? AND %s=?",
			TABLE_NAME, "TranslationTable", TABLE_NAME,
			TRANSLATION_ID, "TranslationTable", "_id",
			"ResultId", "LanguageId");

	private static final String JOIN_TABLE = String.format(
			"%s JOIN %s ON %s.%s=%s.%s",
			TABLE_NAME, "TranslationTable",
			TABLE_NAME, TRANSLATION_ID,
			"TranslationTable", "_id");

	static void create(Context context, SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	static void upgrade(Context context, SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(context, db);
	}

	static long insert(SQLiteDatabase db, long translationId,
			String formattedText) {
		ContentValues cv = new ContentValues();
		cv.put(TRANSLATION_ID, translationId);
		cv.put(FORMATTED_TEXT, formattedText);

		return db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * Deletes every formatted text of the translation, not just one row.
	 */
	static void delete(SQLiteDatabase db, long translationId) {
		db.delete(TABLE_NAME, TRANSLATION_ID + " = ?", new String[] { String
				.valueOf(translationId) });
	}

	static Cursor select(SQLiteDatabase db, long translationId) {
		return db.query(TABLE_NAME, null, TRANSLATION_ID + " = ?",
				new String[] { String.valueOf(translationId) }, null, null,
				null);
	}

	/**
	 * Running sqlCount with resultId 5 and languageId 2 counts the texts whose translation belongs
	 * to result 5 in language 2. COUNT(*) returns a row even when nothing matches, giving 0. The
	 * moveToFirst guard still leaves 0 if the cursor is empty.
	 */
	static long count(SQLiteDatabase db, long resultId, long languageId) {
		long count = 0;

		Cursor c = db.rawQuery(sqlCount, new String[] {
				String.valueOf(resultId), String.valueOf(languageId) });
		if (c.moveToFirst()) {
			count = c.getLong(0);
		}
		c.close();

		return count;
	}
}
