/*
 * Stores individual reviews in the Review table, each row tied to its parent ReviewRating row
 * through ReviewRatingId. select and delete act on all reviews of one parent at once, and upgrade
 * drops and recreates the table, discarding its rows.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.veltenia.ed.domain.response.v15.ReviewV15;

public abstract class ReviewTable {

  public static final String ID = BaseColumns._ID;
  public static final String AUTHOR = "Author";
  public static final String DATE = "Date";
  public static final String RATING = "Rating";
  public static final String COMMENT ="Comment";
  public static final String REVIEWRATING_ID ="ReviewRatingId";

  static final String TABLE_NAME = "Review";

  private static final String TABLE_CREATE =
	        "CREATE TABLE Review (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	          + "ReviewRatingId INTEGER,"
	          + "Author TEXT,"
	          + "Date TEXT,"
	          + "Rating TEXT,"
	          + "Comment TEXT );";

  private ReviewTable(){}

  static void create(Context context, SQLiteDatabase db) {
    db.execSQL ( TABLE_CREATE);
  }

  static void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL( "DROP TABLE IF EXISTS " + TABLE_NAME);
    create(context, db);
  }

  /**
   * parentId should be the _id of the parent ReviewRating row, which is the key
   * ReviewRatingTable.delete uses to remove these rows. The review text goes into the Comment
   * column. Returns the new row id, or -1 on failure.
   */
  static long insert(Context context, SQLiteDatabase db, long parentId, ReviewV15 review) {
    ContentValues revw = new ContentValues ();
    revw.put ( REVIEWRATING_ID, parentId);
    revw.put ( AUTHOR, review.getAuthor() );
    revw.put ( DATE, review.getDate() );
    revw.put ( RATING, review.getRating() );
    revw.put ( COMMENT, review.getText() );
    return db.insert(TABLE_NAME, null,revw );
  }

  /**
   * The caller must close the returned cursor.
   */
  static Cursor select(Context context, SQLiteDatabase db, long reviewratingId) {
    return db.query ( TABLE_NAME, 
              null, 
              REVIEWRATING_ID + " = ?", 
              new String[]{String.valueOf(reviewratingId)},
              null, 
              null, null);
  }

  /**
   * Removes every review of that parent; if none match, nothing is deleted.
   */
  static void delete(Context context, SQLiteDatabase db, long reviewratingId) {
    db.delete ( TABLE_NAME,  REVIEWRATING_ID + " = ?", new String[]{String.valueOf(reviewratingId)});
  }

}
