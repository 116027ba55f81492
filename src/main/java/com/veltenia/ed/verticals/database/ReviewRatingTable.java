/*
 * Manages the ReviewRating SQLite table: one row of aggregate review data per search result,
 * linked by ResultId. insert and update map a ReviewAndRatingV15 onto columns, parsing the
 * average-rating text to a float and storing -1 when it is empty. delete first looks up the row's
 * _id to remove its child rows in ReviewTable, then removes the ReviewRating rows, so children go
 * before their parent. Every method is static and works on the open database passed in by the
 * caller.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.veltenia.ed.domain.response.v15.ReviewAndRatingV15;

/**
 * Abstract with a private constructor, so it cannot be instantiated; it only groups static table
 * helpers.
 */
public abstract class ReviewRatingTable {

  public static final String ID = BaseColumns._ID;
  public static final String AVERAGE_RATING = "AverageRating";
  public static final String NUMBER_OF_REVIEW = "NumberofReview";
  public static final String WRITE_REVIEW_URL = "ReviewURL";
  public static final String READ_REVIEW_URL = "ReviewMobileURL";
  public static final String RESULT_ID = "ResultId";

  static final String TABLE_NAME = "ReviewRating";

  private static final String TABLE_CREATE =
		  "CREATE TABLE ReviewRating (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "AverageRating REAL,"
					+ "NumberofReview INTEGER,"
					+ "ReviewURL TEXT,"
					+ "ReviewMobileURL TEXT,"
					+ "ResultId INTEGER );";
  private ReviewRatingTable(){}

  static void create( Context context, SQLiteDatabase db) {
    db.execSQL ( TABLE_CREATE );
  }

  /**
   * Drops and recreates the table whatever the version numbers are, so stored ratings are lost on
   * every upgrade.
   */
  static void upgrade (Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL ( "DROP TABLE IF EXISTS " + TABLE_NAME);
    create (context, db);
  }

  /**
   * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. A null or empty
   * average is stored as -1. A non-numeric average makes Float.parseFloat throw
   * NumberFormatException before anything is written.
   */
  static long insert(Context context, SQLiteDatabase db, long parentId, ReviewAndRatingV15 reviewAndRating) {
    ContentValues reviewrating = new ContentValues ();
    if (null != reviewAndRating.getAverageRating () && (reviewAndRating.getAverageRating ().length () > 0))
    reviewrating.put ( AVERAGE_RATING, Float.parseFloat( reviewAndRating.getAverageRating() ));
    else 
    reviewrating.put ( AVERAGE_RATING, -1 );
    reviewrating.put ( NUMBER_OF_REVIEW, reviewAndRating.getNumberOfRatings());
    reviewrating.put ( WRITE_REVIEW_URL, reviewAndRating.getWriteReviewURL());
    reviewrating.put ( READ_REVIEW_URL, reviewAndRating.getReadReviewURL());
    reviewrating.put ( RESULT_ID, parentId);
    return db.insert(TABLE_NAME, null,reviewrating );
  }

  /**
   * When no row matches resultId, reviewRatingId stays -1 and ReviewTable.delete runs against
   * ReviewRatingId -1.
   */
  static void delete(Context context, SQLiteDatabase db, long resultId ) {
    long reviewRatingId = -1;
    Cursor findRating = select(context, db, resultId);
    if ( findRating.moveToFirst()) {
      reviewRatingId = findRating.getLong(findRating.getColumnIndex(ReviewRatingTable.ID));
    }
    // The cursor is closed before either delete runs, so it is not left open on this path.
    findRating.close();
    ReviewTable.delete(context, db, reviewRatingId);
    db.delete ( TABLE_NAME, RESULT_ID + "='"+ resultId +"'", null );
  }

  /**
   * Unlike insert, a null average leaves the stored value unchanged; an empty one is stored as -1.
   * Returns the number of rows updated.
   */
  static long update(Context context, SQLiteDatabase db, long reviewRatingId, ReviewAndRatingV15 reviewAndRating) {
    ContentValues reviewrating = new ContentValues ();
    if (null != reviewAndRating.getAverageRating ()) 
        reviewrating.put ( AVERAGE_RATING, reviewAndRating.getAverageRating ().length () > 0
            ? Float.parseFloat( reviewAndRating.getAverageRating() ) : -1 );
    reviewrating.put ( NUMBER_OF_REVIEW, reviewAndRating.getNumberOfRatings());
    reviewrating.put ( WRITE_REVIEW_URL, reviewAndRating.getWriteReviewURL());
    reviewrating.put ( READ_REVIEW_URL, reviewAndRating.getReadReviewURL());
    return db.update(TABLE_NAME, reviewrating, ID + " = ?", new String[]{String.valueOf(reviewRatingId)});
  }

  /**
   * Returns every column of the rows whose ResultId matches. The caller owns the cursor and must
   * close it, as delete does.
   */
  static Cursor select(Context context, SQLiteDatabase db, long resultId) {
    return db.query ( 
            TABLE_NAME, 
            null, 
            RESULT_ID + " = ?",
            new String[]{String.valueOf(resultId) }, 
            null, 
            null, 
            null);
  }

}
