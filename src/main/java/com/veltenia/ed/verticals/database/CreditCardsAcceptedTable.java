/*
 * Keeps the accepted-card text of a result in a table where insert adds a row only if the result
 * has none yet. When a row exists, insert hands back that row's id, and update then rewrites it by
 * primary key.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class CreditCardsAcceptedTable {
	private CreditCardsAcceptedTable() {
	}

	private static final String ID = "_id";
	private static final String RESULT_ID = "ResultId";
	private static final String CREDIT_CARD = "CardType";
	private static final String TABLE_NAME = "CreditCardsAccepted";
	private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
			+ " (" + ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + RESULT_ID
			+ " INTEGER," + CREDIT_CARD + " TEXT)";



	static void create(Context context, SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	static void upgrade(Context context, SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(context, db);
	}

	/**
	 * If a row for resultId exists, returns its _id without writing, so the accepted value passed
	 * in is dropped. Otherwise it inserts a new row and returns its id, or -1 on failure. The
	 * cursor is closed on both paths.
	 */
	static long insert(SQLiteDatabase db, long resultId, String accepted) {
		long id = -1;
		Cursor c = select(db, resultId);
		if (!c.moveToFirst()) {
			ContentValues cv = new ContentValues();
			cv.put(RESULT_ID, resultId);
			cv.put(CREDIT_CARD, accepted);

			id = db.insert(TABLE_NAME, null, cv);
		} else {
			id = c.getLong(c.getColumnIndex(ID));
		}
		c.close();
		return id;
	}

	
	/**
	 * Replaces both the result id and the card text of the row whose primary key is id.
	 */
	static void update(SQLiteDatabase db, long id, long resultId,
			String acceptedTableInfo) {

		ContentValues cv = new ContentValues();
		cv.put(RESULT_ID, resultId);
		cv.put(CREDIT_CARD, acceptedTableInfo);

		db.update(TABLE_NAME, cv, ID + "=?",
				new String[] { String.valueOf(id) });

	}

	static void delete(SQLiteDatabase db, long id) {
		db.delete(TABLE_NAME, ID + "=?", new String[] { String.valueOf(id) });
	}

	static Cursor select(SQLiteDatabase db, long resultId) {
		return db.query(TABLE_NAME, null, RESULT_ID + "=?",
				new String[] { String.valueOf(resultId) }, null, null, null);
	}

	/**
	 * Appending the long resultId gives a numeric literal, and the statement is closed before the
	 * count is returned.
	 */
	static long count(SQLiteDatabase db, long resultId) {
		String sqlCount = "SELECT COUNT(*) FROM " + TABLE_NAME
				+ " WHERE " + RESULT_ID + "=" + resultId;
		SQLiteStatement st = db.compileStatement(sqlCount);
		long count = st.simpleQueryForLong();
		st.close();

		return count;
	}
}
