/*
 * Stores the points of a route in one SQLite table, one row per point keyed by route id, with a
 * type code that tells which kind of point the row holds. insert writes a via point, an
 * instruction or a geometry location, fills only the columns that kind uses and leaves the rest
 * null. The select methods rebuild objects from the rows whose type codes they ask for. Via points
 * and instructions come back together as Location objects, while geometry rows come back on their
 * own through selectGeometry. create must run before any other call, and delete removes every row
 * of one route.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.veltenia.android.maps.route.GeometryLocation;
import com.veltenia.android.maps.route.Instruction;
import com.veltenia.android.maps.route.ViaPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class RouteWaypointTable {

    /**
     * Autoincrement key; select sorts by it when no other order is given, so points come back in
     * the order they were inserted.
     */
    public static final String ID = "_id";
    public static final String ROUTE_ID = "routeId";
    public static final String TYPE = "type";
    public static final String TEXT = "ready";
    public static final String DISTANCE = "distance";
    public static final String DURATION = "duration";
    public static final String LISTING_ID = "listingId";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ACTION = "action";
    public static final String HEADING = "heading";
    public static final String LEVEL = "level";

    private static final String TABLE_NAME = "RouteWaypointTable";
    /**
     * No index or foreign key ties rows to a route; rows belong together only by sharing the same
     * routeId value.
     */
    private static final String TABLE_CREATE =
        "CREATE TABLE " + TABLE_NAME + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ROUTE_ID + " NUMERIC, " +
            TYPE + " NUMERIC, " +
            LONGITUDE + " REAL, " +
            LATITUDE + " REAL, " +
            LISTING_ID + " NUMERIC, " +
            TEXT + " TEXT, " +
            DISTANCE + " REAL, " +
            DURATION + " NUMERIC, " +
            ACTION + " NUMERIC, " +
            HEADING + " NUMERIC, " +
            LEVEL + " NUMERIC " +
            ");";

    /**
     * Type codes written to the type column by insert and matched by the queries; a row stored
     * without one of them keeps a null type, and no select method returns it.
     */
    private static final int TYPE_VIAPOINT = 2;
    private static final int TYPE_INSTRUCTION = 4;
    private static final int TYPE_GEOMETRY = 8;

    // Private constructor to prevent instantiation.
    private RouteWaypointTable() {
    }

    static void create(final Context context, final SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    /**
     * Drops and recreates the table whatever the two version numbers are, so every stored route
     * point is lost on upgrade.
     */
    static void upgrade(final Context context, final SQLiteDatabase db, final int oldVersion, final int
        newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(context, db);
    }

    /**
     * Writes one point for route id and returns the new row id, or -1 if SQLite rejects the insert
     * (standard SQLiteDatabase.insert behaviour). The first matching instanceof branch decides the
     * type code; a plain Location gets only route id and coordinates and no type.
     */
    static long insert(final SQLiteDatabase db, final long id, final Location point) {

        final ContentValues values = new ContentValues();
        values.put(ROUTE_ID, id);
        values.put(LONGITUDE, point.getLongitude());
        values.put(LATITUDE, point.getLatitude());

        if (point instanceof ViaPoint) {
            final ViaPoint viaPoint = (ViaPoint) point;
            values.put(TYPE, TYPE_VIAPOINT);
            values.put(TEXT, viaPoint.getName());
            values.put(LISTING_ID, viaPoint.getId());
        } else if (point instanceof Instruction) {
            final Instruction instruction = (Instruction) point;
            values.put(TYPE, TYPE_INSTRUCTION);
            values.put(TEXT, instruction.getText());
            values.put(DISTANCE, instruction.getDistance());
            values.put(DURATION, instruction.getDuration());
            values.put(ACTION, instruction.getAction());
            values.put(HEADING, instruction.getHeading());
        } else if (point instanceof GeometryLocation) {
            final GeometryLocation geometryLocation = (GeometryLocation) point;
            values.put(TYPE, TYPE_GEOMETRY);
            values.put(LEVEL, geometryLocation.getLevel());
        }
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * Passes a null sort order, so rows come back in _id order.
     */
    static List<Location> selectForList(final SQLiteDatabase db, final long id) {
        return select(db, id, null);
    }

    /**
     * Same query and order as selectForList; both return via points and instructions together.
     */
    static List<Location> selectForMap(final SQLiteDatabase db, final long id) {
        return select(db, id, null);
    }

    /**
     * Returns the via points and instructions of route id, ordered by sortOrder or by _id when it
     * is null; an unknown route id gives an empty list.
     */
    private static List<Location> select(final SQLiteDatabase db,
                                         final long id,
                                         final String sortOrder) {

        final List<Location> points = new ArrayList<>();

        // The arguments are bound as strings; because the compared columns have NUMERIC affinity,
        // SQLite converts them to numbers before comparing, so "42" matches a stored 42.
        final Cursor crs = db.query(TABLE_NAME, null,
            ROUTE_ID + " = ? AND (" + TYPE + " = ? OR " + TYPE + " = ?)",
            new String[]{String.valueOf(id), String.valueOf(TYPE_INSTRUCTION), String.valueOf(TYPE_VIAPOINT)},
            null, null, sortOrder == null ? ID : sortOrder);

        if (crs.moveToFirst()) {
            final int typeColumn = crs.getColumnIndex(TYPE);
            final int latitudeColumn = crs.getColumnIndex(LATITUDE);
            final int longitudeColumn = crs.getColumnIndex(LONGITUDE);
            final int textColumn = crs.getColumnIndex(TEXT);
            final int idColumn = crs.getColumnIndex(LISTING_ID);
            final int distanceColumn = crs.getColumnIndex(DISTANCE);
            final int durationColumn = crs.getColumnIndex(DURATION);
            final int actionColumn = crs.getColumnIndex(ACTION);
            final int headingColumn = crs.getColumnIndex(HEADING);

            do {
                final int type = crs.getInt(typeColumn);
                // Each row gets a fresh Location whose provider is the class name, and it is
                // handed to the ViaPoint or Instruction constructor as the source of the
                // coordinates.
                final Location point = new Location(RouteWaypointTable.class.getSimpleName());
                point.setLongitude(crs.getDouble(longitudeColumn));
                point.setLatitude(crs.getDouble(latitudeColumn));


                if (type == TYPE_VIAPOINT) {
                    points.add(new ViaPoint(point, crs.getString(textColumn), crs.getLong(idColumn)));
                } else if (type == TYPE_INSTRUCTION) {
                    // The constructor takes duration before distance, the reverse of the order
                    // insert reads them from the instruction.
                    points.add(new Instruction(point, crs.getString(textColumn),
                        crs.getLong(durationColumn), crs.getDouble(distanceColumn),
                        crs.getInt(actionColumn), crs.getInt(headingColumn)));
                }
            } while (crs.moveToNext());
        }
        crs.close();
        return points;
    }

    /**
     * Returns only the geometry rows of route id; the query has no ORDER BY, so the row order is
     * whatever SQLite returns.
     */
    static List<GeometryLocation> selectGeometry(final SQLiteDatabase db, final long id) {

        final List<GeometryLocation> points = new ArrayList<>();

        final Cursor crs = db.query(TABLE_NAME, null,
            ROUTE_ID + " = ? AND " + TYPE + " = ?",
            new String[]{String.valueOf(id), String.valueOf(TYPE_GEOMETRY)},
            null, null, null);

        if (crs.moveToFirst()) {
            final int typeColumn = crs.getColumnIndex(TYPE);
            final int latitudeColumn = crs.getColumnIndex(LATITUDE);
            final int longitudeColumn = crs.getColumnIndex(LONGITUDE);
            final int levelColumn = crs.getColumnIndex(LEVEL);

            do {
                // The query already limits rows to TYPE_GEOMETRY, so this check lets through every
                // row it returns.
                final int type = crs.getInt(typeColumn);

                if (type == TYPE_GEOMETRY) {
                    final GeometryLocation point = new GeometryLocation();
                    point.setLongitude(crs.getDouble(longitudeColumn));
                    point.setLatitude(crs.getDouble(latitudeColumn));
                    point.setLevel(crs.getInt(levelColumn));
                    points.add(point);
                }
            } while (crs.moveToNext());
        }
        crs.close();
        return points;
    }

    /**
     * Removes every point of the route whatever its type; an id with no rows changes nothing.
     */
    static void delete(final SQLiteDatabase db, final long id) {
        db.delete(TABLE_NAME, ROUTE_ID + " = ?", new String[]{String.valueOf(id)});
    }
}
