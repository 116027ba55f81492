package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database table to store settings.
 *
 * The table stores values per key.
 */
abstract class SettingsTable {

    /** Make it not possible to construct an instance of this, enforcing making it a static interface. */
    private SettingsTable() {}

    /**
     * Key has no unique constraint, so the same key can be inserted more than once.
     */
    static final String TABLE_NAME = "SettingsTable";
    static final String KEY = "Key";
    static final String VALUE = "Value";

    public static final String APPLICATION_ID = "applicationId";
    public static final String REGISTRATION_STATUS = "registrationStatus";

    private static final String TABLE_CREATE =
        "CREATE TABLE " + TABLE_NAME + " ("
            + KEY + " TEXT, "
            + VALUE + " TEXT "
            + ");";

    /**
     * Create a new table.
     * @param context The {@link android.content.Context}.
     * @param dbInstance The database.
     */
    static void create(Context context, SQLiteDatabase dbInstance) {
        dbInstance.execSQL(TABLE_CREATE);
    }

    /**
     * Drop the table and create a new one.
     * @param context The {@link android.content.Context}.
     * @param dbInstance The database.
     * @param oldVersion The oldVersion.
     * @param newVersion The newVersion.
     */
    static void upgrade(Context context, SQLiteDatabase dbInstance, int oldVersion, int newVersion) {
        // Upgrading deletes every setting, including any stored under APPLICATION_ID or
        // REGISTRATION_STATUS.
        dbInstance.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        create(context, dbInstance);
    }

    /**
     * Insert a new row in the table.
     * @param context The {@link android.content.Context}.
     * @param dbInstance The database.
     * @param key The key.
     * @param value The value.
     */
    static void insert(Context context, SQLiteDatabase dbInstance, String key, String value) {
        // This always adds a new row. Calling it for a key that already exists creates a duplicate
        // instead of replacing the value.
        ContentValues cv = new ContentValues();
        cv.put(KEY, key);
        cv.put(VALUE, value);

        dbInstance.insert(TABLE_NAME, null, cv);
    }

    /**
     * Update the value of the rows with the given key.
     * @param context The {@link android.content.Context}.
     * @param dbInstance The database.
     * @param key The key.
     * @param value The value.
     */
    static void update(Context context, SQLiteDatabase dbInstance, String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put(VALUE, value);

        // Every row with the key gets the new value. When no row has the key, nothing is written.
        dbInstance.update(TABLE_NAME, cv, KEY + " = ?", new String[] { key } );
    }

    /**
     * Select the rows for the given key, or all rows if the key is null.
     * @param context The {@link android.content.Context}.
     * @param dbInstance The database.
     * @param key The key.
     * @return All rows in the table, or those for the given key.
     */
    static Cursor select(Context context, SQLiteDatabase dbInstance, String key) {
        // A null key cannot be bound as an argument, so null instead means all rows. The caller
        // must close the returned cursor.
        if(key != null) {
            return dbInstance.query(
                SettingsTable.TABLE_NAME, null, SettingsTable.KEY + " = ?", new String[] { key }, null, null, null);
        }
        else {
            return dbInstance.query(
                SettingsTable.TABLE_NAME, null, null, null, null, null, null);
        }
    }
}
