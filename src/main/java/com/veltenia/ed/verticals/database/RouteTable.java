/*
 * Persists Route objects in RouteTable. insert writes a new row, update and setStatus rewrite an
 * existing row matched on route.getId(), and select rebuilds a Route from its row. The status enum
 * is stored as its name() and read back with Route.Status.valueOf, so renaming a Status constant
 * makes rows stored under the old name fail to load with IllegalArgumentException.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.veltenia.android.maps.route.Route;

public abstract class RouteTable {

  public static final String ID = BaseColumns._ID;
  public static final String TRANSPORTATION = "transportation";
  public static final String DISTANCE = "distance";
  public static final String DURATION = "duration";
  public static final String STATUS = "status";

  private static final String TABLE_NAME = "RouteTable";

  private static final String TABLE_CREATE =
          "CREATE TABLE " + TABLE_NAME + " (" + 
            ID          + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            TRANSPORTATION    + " NUMERIC, " +
            DISTANCE    + " REAL, " +
            DURATION    + " NUMERIC, " +
            STATUS    + " TEXT " +
          " );";

  private RouteTable(){}

  static void create(Context context, SQLiteDatabase db) {
    db.execSQL(TABLE_CREATE);
  }

  static void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL( "DROP TABLE IF EXISTS " + TABLE_NAME);
    create(context, db);
  }

  /**
   * Does not set the id on route. The returned row id, or -1 on failure, must be stored on the
   * Route for update and setStatus to find this row later.
   */
  static long insert(SQLiteDatabase db, Route route ) {
  	
      ContentValues route_data = new ContentValues ();
      route_data.put ( TRANSPORTATION, route.getTransportationMode() );
      route_data.put ( DISTANCE, route.getDistance() );
      route_data.put ( DURATION, route.getDuration() );
      // getStatus() must not be null here; name() is called on it, and a null status throws
      // NullPointerException before anything is inserted.
      route_data.put ( STATUS, route.getStatus().name() );
      
      return db.insert(TABLE_NAME, null,route_data);
  }

  /**
   * Writes only the status column, so the other columns keep their stored values. An id with no
   * matching row updates nothing, and the update count is discarded.
   */
  static void setStatus(SQLiteDatabase db, Route route) {
    ContentValues status = new ContentValues ();
    status.put ( STATUS, route.getStatus().name() );
    long key = route.getId();
    db.update(TABLE_NAME, status, ID + " = ?", new String[]{String.valueOf(key)});
  }

  /**
   * Rewrites all four data columns for the row keyed by route.getId(). The affected-row count is
   * discarded, so a missing row goes unnoticed.
   */
  static void update(SQLiteDatabase db, Route route) {
    ContentValues route_data = new ContentValues ();
    route_data.put ( TRANSPORTATION, route.getTransportationMode() );
    route_data.put ( DISTANCE, route.getDistance() );
    route_data.put ( DURATION, route.getDuration());
    route_data.put ( STATUS, route.getStatus().name() );
    long key = route.getId();
    db.update(TABLE_NAME, route_data, ID + " = ?", new String[]{String.valueOf(key)});
  }

  /**
   * Returns null when no row has this id, and the cursor is closed on both paths.
   */
  static Route select(SQLiteDatabase db, long id) {
    Route route = null;
    Cursor search = db.query ( TABLE_NAME, 
            null, 
            ID + " = ?", 
            new String[]{String.valueOf(id)},
            null, 
            null, 
            null );

    if (search.moveToFirst()) {
      route = new Route ();
      route.setId ( id );
      route.setTransportationMode ( search.getInt ( search.getColumnIndex (TRANSPORTATION) ) );
      route.setDistance ( search.getInt ( search.getColumnIndex (DISTANCE ) ) );
      route.setDuration(search.getLong ( search.getColumnIndex (DURATION ) ) );
      // valueOf throws IllegalArgumentException if the stored text does not match a current Status
      // constant name.
      route.setStatus ( Route.Status.valueOf( search.getString ( search.getColumnIndex (STATUS) ) ) );
    }

    search.close();
    return route;
  }

  /**
   * Deleting an id that has no row is a no-op.
   */
  static void delete(SQLiteDatabase db, long id) {
    db.delete ( TABLE_NAME,  ID + " = ?" , new String[]{String.valueOf(id)}  );
  }
}
