/*
 * Persists contact options per result id and offers static helpers that look up options in an
 * in-memory list of CommunicationOption. Rows are added with insert and rewritten by primary key
 * with update. They are removed or read per result, and reads can be narrowed to a group such as
 * MAIN_COMM or ADDTIONAL_COMM. The type constants are the CommType values that the lookup helpers
 * compare against.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.veltenia.ed.domain.response.v15.CommunicationOption;
import com.veltenia.ed.verticals.util.StringUtil;

import java.util.Iterator;
import java.util.List;

public class CommunicationTable {
	private CommunicationTable() {
	}

	static final String ID = "_id";
	static final String RESULT_ID = "ResultId";
	static final String DISPLAY_TEXT = "DisplayText";
	static final String USE_VALUE = "UseValue";
	static final String TYPE = "CommType";
	static final String GROUP = "CommGroup";
	private static final String TABLE_NAME = "CommunicationTable";
	/**
	 * HEAD_LINE is a compile-time constant, so using it before its declaration still inlines
	 * "headLine". The info and infoAdd column names are literals that match INFO and INFO_ADD.
	 */
	private static final String TABLE_CREATE = "CREATE TABLE "
			+ TABLE_NAME
			+ " ("
			+ ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ RESULT_ID
			+ " INTEGER,"
			+ DISPLAY_TEXT
			+ " TEXT, "
			+ USE_VALUE
			+ " TEXT,"
			+ TYPE
			+ " TEXT,"
			+ "info TEXT,"
			+ "infoAdd TEXT,"
			+ CommunicationTable.HEAD_LINE
			+ " TEXT"
			+ ","
			+ GROUP
			+ " TEXT"
			+ " )";

	public static final String MAIN_PHONE = "mainPhone";
	public static final String MOBILE_PHONE = "mobilePhone";
	public static final String EMAIL = "email";
	public static final String URL = "url";
	public static final String FAX = "fax";
	public static final String SKYPE = "skype";
	public static final String ICQ = "icq";
	public static final String AOL = "aol";
	public static final String MSN = "msn";
	public static final String YAHOO_MSG = "yahooMsg";
	public static final String XING = "xing";
	public static final String STUDI_VZ = "studiVZ";
	public static final String MY_SPACE = "myspace";
	public static final String SKYPE_NO = "skypeNo";

	public static final String MAIN_COMM = "main";
	public static final String ADDTIONAL_COMM = "additional";
	public static final String INFO = "info";
	public static final String INFO_ADD = "infoAdd";
	public static final String HEAD_LINE = "headLine";

	static void create(Context context, SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE);
	}

	static void upgrade(Context context, SQLiteDatabase db, int oldVersion,
			int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		create(context, db);
	}

	/**
	 * The three optional fields are put only when StringUtil.isNotEmptyString accepts them, and
	 * otherwise their columns stay NULL. The result is the new row id, or -1 on failure.
	 */
	static long insert(SQLiteDatabase db, long resultId, String displayText,
			String useValue, String commType, String commGroup, String info,
			String infoAdd, String headLine) {
		ContentValues cv = new ContentValues();
		cv.put(RESULT_ID, resultId);
		cv.put(DISPLAY_TEXT, displayText);
		cv.put(USE_VALUE, useValue);
		cv.put(TYPE, commType);
		cv.put(GROUP, commGroup);
		if (StringUtil.isNotEmptyString(info)) {
			cv.put("info", info);
		}
		if (StringUtil.isNotEmptyString(infoAdd)) {
			cv.put("infoAdd", infoAdd);
		}
		if (StringUtil.isNotEmptyString(headLine)) {
			cv.put("headLine", headLine);
		}

		return db.insert(TABLE_NAME, null, cv);
	}

	/**
	 * Rewrites the core fields of the row with this primary key. The info, infoAdd and headLine
	 * columns are not in the values, so they keep their stored contents.
	 */
	static void update(SQLiteDatabase db, long id, long resultId,
			String displayText, String useValue, String commType,
			String commGroup) {
		ContentValues cv = new ContentValues();
		cv.put(RESULT_ID, resultId);
		cv.put(DISPLAY_TEXT, displayText);
		cv.put(USE_VALUE, useValue);
		cv.put(TYPE, commType);
		cv.put(GROUP, commGroup);

		db.update(TABLE_NAME, cv, ID + "=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Removes every option stored for the result, not a single row.
	 */
	static void delete(SQLiteDatabase db, long resultId) {
		db.delete(TABLE_NAME, RESULT_ID + "=?",
				new String[] { String.valueOf(resultId) });
	}

	static Cursor select(SQLiteDatabase db, long resultId) {
		return db.query(TABLE_NAME, null, RESULT_ID + "=?",
				new String[] { String.valueOf(resultId) }, null, null, null);
	}

	static Cursor select(SQLiteDatabase db, long resultId, String group) {
		return db.query(TABLE_NAME, null, RESULT_ID + "=? AND " + GROUP + "=?",
				new String[] { String.valueOf(resultId), group }, null, null,
				null);
	}

	/**
	 * Appending the long resultId directly yields a numeric literal, and the statement is closed
	 * before returning.
	 */
	static long count(SQLiteDatabase db, long resultId) {
		String sqlCount = "SELECT COUNT(*) FROM " + TABLE_NAME
				+ " WHERE " + RESULT_ID + "=" + resultId;
		SQLiteStatement st = db.compileStatement(sqlCount);
		long count = st.simpleQueryForLong();
		st.close();

		return count;
	}

	/**
	 * Returns the use value of the first option whose type equals key, even when that value is
	 * null or empty. Only when nothing matches does the MAIN_PHONE fallback run. For options
	 * [mobilePhone → "0171"] and key mainPhone, the loop finds nothing, result stays "", and the
	 * recursive call with MOBILE_PHONE returns "0171". Any other unmatched key yields "".
	 */
	public static String getContactOptionValue(
			List<CommunicationOption> commOptions, String key) {
		String result = "";
		Iterator<CommunicationOption> iterator = commOptions.iterator();
		while (iterator.hasNext()) {
			CommunicationOption commOpt = iterator.next();
			if (commOpt.getType().equals(key)) {
				result = commOpt.getUseValue();
				return result;
			}
		}

		if (MAIN_PHONE.equals(key)) {
			if (result == null || result.length() == 0) {
				result = getContactOptionValue(commOptions, MOBILE_PHONE);
			}
		}

		return result;
	}

	/**
	 * The loop does not stop on a match, so the last option with the given type wins. A missing
	 * MAIN_PHONE falls back to the mobile phone option, and the recursion ends there because
	 * MOBILE_PHONE has no fallback.
	 */
	public static CommunicationOption getContactOption(
			List<CommunicationOption> commOptions, String key) {
		CommunicationOption result = null;
		Iterator<CommunicationOption> iterator = commOptions.iterator();
		while (iterator.hasNext()) {
			CommunicationOption commOpt = iterator.next();
			if (commOpt.getType().compareTo(key) == 0) {
				result = commOpt;
			}
		}

		if (MAIN_PHONE.equals(key) && result == null) {
			result = getContactOption(commOptions, MOBILE_PHONE);
		}

		return result;
	}

	/**
	 * Only the messenger and network keys get labels; any other key, phone and email included,
	 * gives an empty string.
	 */
	public static String getAdditionalCommLabel(String nameKey) {
		return nameKey.equals(SKYPE) ? "Skype:" : nameKey.equals(ICQ) ? "ICQ:"
				: nameKey.equals(AOL) ? "Aol:" : nameKey.equals(MSN) ? "MSN:"
						: nameKey.equals(SKYPE_NO) ? "SkypeNo:"
								: nameKey.equals(YAHOO_MSG) ? "YahooMsg:"
										: nameKey.equals(XING) ? "Xing:"
												: nameKey.equals(STUDI_VZ) ? "studiVZ:"
														: nameKey
																.equals(MY_SPACE) ? "Myspace:"
																: "";
	}
}
