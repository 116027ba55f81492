/*
 * Stores search-result listings in a SQLite table and reads them back as ResultDetails objects,
 * either from this table alone or joined with the search and search-result link tables. Writes go
 * through insert, which looks for an existing row with the same details id and listing type and
 * then either updates that row or adds a new one. buildContentValues is the single place that maps
 * a NormalResultV15, plus optional golden or category banner results, onto columns. Read methods
 * either return a Cursor that the caller must close, or convert the first or every matching row
 * with buildResultDetailsFromCursor and close the cursor themselves. Listing type 2, 1 or 0 is
 * kept in the Type column and drives both the lookup and the sort order, so banners are listed
 * before normal listings. create or upgrade must have run before any other method here, because
 * all of them assume the table exists.
 */
package com.veltenia.ed.verticals.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.veltenia.ed.domain.response.v15.CategoryBannerResultV15;
import com.veltenia.ed.domain.response.v15.GoldenBannerResultV15;
import com.veltenia.ed.domain.response.v15.NormalResultV15;
import com.veltenia.ed.domain.response.v15.SearchResultV15List;
import com.veltenia.ed.verticals.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor is private and every member is static, so the class cannot be instantiated and
 * serves only as a holder for column names and static table operations.
 */
public abstract class ResultTable {

    public static final String ADVERT_TYPE = "advertType";

    public static final String TABLE_NAME = "ResultTable";

    /**
     * Uses the platform's standard _id column name. It is the autoincrement primary key that
     * insert returns and that every single-row lookup matches on.
     */
    public static final String ID = BaseColumns._ID;

    /**
     * Holds the result's details id rather than a search string. insert matches on it together
     * with TYPE to decide whether a listing is already stored.
     */
    public static final String QUERY = "Query";

    /**
     * Holds 2, 1 or 0 as set in buildContentValues. Sorting on it in descending order puts golden
     * banners first and normal listings last.
     */
    public static final String TYPE = "Type";

    public static final String DISPLAY_NAME = "DisplayName";

    public static final String SHORT_ADDRESS = "ShortAddress";

    public static final String LONG_ADDRESS = "LongAddress";

    /**
     * Declared REAL but written from strings, and written only as a pair when both latitude and
     * longitude are non-empty.
     */
    public static final String LATITUDE = "Latitude";

    public static final String LONGITUDE = "Longitude";

    public static final String EXTRA_TEXT = "ExtraText";

    public static final String LOG_CONTENT = "LogoContent";

    public static final String BACKGROUND_COLOR_SELECTED = "BackgroundColorSelected";

    /**
     * Milliseconds since the epoch from System.currentTimeMillis. It is set when a result is
     * written without a search list, and by updateLastUpdate.
     */
    public static final String LAST_UPDATE = "LastUpdate";

    public static final String BACKGROUND_COLOR_UNSELECTED = "BackgroundColorUnselected";

    public static final String DISPLAYNAME_COLOR_SELECTED = "DisplayNameColorSelected";

    public static final String DISPLAYNAME_COLOR_UNSELECTED = "DisplayNameColorUnselected";

    public static final String DISPLAYNAME_TYPEFACE = "DisplayNameTypeFace";

    public static final String SHORTADDRESS_COLOR_SELECTED = "ShortAddressColorSelected";

    public static final String SHORTADDRESS_COLOR_UNSELECTED = "ShortAddressColorUnselected";

    public static final String SHORTADDRESS_TYPEFACE = "ShortAddressTypeFace";

    public static final String LONGADDRESS_COLOR_SELECTED = "LongAddressColorSelected";

    public static final String LONGADDRESS_COLOR_UNSELECTED = "LongAddressColorUnselected";

    public static final String LONGADDRESS_TYPEFACE = "LongAddressTypeFace";

    public static final String DISTANCE_COLOR_SELECTED = "DistanceColorSelected";

    public static final String DISTANCE_COLOR_UNSELECTED = "DistanceColorUnselected";

    public static final String DISTANCE_TYPEFACE = "DistanceTypeFace";

    public static final String EXTRATEXT_COLOR_SELECTED = "ExtraTextColorSelected";

    public static final String EXTRATEXT_COLOR_UNSELECTED = "ExtraTextColorUnselected";

    public static final String EXTRATEXT_TYPEFACE = "ExtraTextTypeFace";

    public static final String BORDER_COLOR_SELECTED = "BorderColorSelected";

    public static final String BORDER_COLOR_UNSELECTED = "BorderColorUnselected";

    public static final String IMAGE_URL = "ImageUrl";

    public static final String EXTERNAL_URL = "ExternalUrl";

    public static final String FACEBOOK_URL = "FacebookUrl";

    public static final String LOGO_URL = "LogoUrl";

    public static final String DETAIL_URL = "DetailUrl";

    public static final String VIDEO_URL = "VideoUrl";

    public static final String UID = "uid";

    /**
     * This name is not a column in TABLE_CREATE. Queries that filter on it must use JOINED_TABLES
     * so that the name resolves from one of the joined tables.
     */
    public static final String SEARCH_BATCH_ID = "SearchBatchId";

    /**
     * Like SEARCH_BATCH_ID, this name is absent from this table's schema and only works in queries
     * over JOINED_TABLES.
     */
    public static final String VERTICAL_HEADER_ID = "VerticalHeaderId";

    public static final String LANGUAGE_ID = "LanguageId";

    public static final String POWEREDBY = "PoweredBy";

    public static final String ITEM_GROUP = "ItemGroup";

    public static final String COUPON_TITLE = "CouponTitle";

    public static final String COUPON_URL = "CouponUrl";

    public static final String FOLLOW_ON_FACEBOOK_TITLE = "FollowOnFacebookTitle";

    public static final String FOLLOW_ON_FACEBOOK_URL = "FollowOnFacebookUrl";

    public static final String DATA_SOURCE = "DataSoruce";

    public static final String CREDITCARD_ACCEPTED = "CreditCardAccepted";

    public static final String HEADQUATERS_ID = "HeadquatersId";

    /**
     * Expands to "SearchResultTable JOIN SearchTable ON SearchTable.SearchId =
     * SearchResultTable.SearchId JOIN ResultTable ON SearchResultTable.ResultId =
     * ResultTable._id". Each joined row pairs one listing with one search that refers to it, so a
     * listing linked to three searches appears in three rows.
     */
    private static final String JOINED_TABLES = String.format("%s JOIN %s ON %s.%s = %s.%s JOIN %s ON %s.%s = %s.%s",
            "SearchResultTable",
            "SearchTable", "SearchTable", "SearchId",
            "SearchResultTable", "SearchId",
            ResultTable.TABLE_NAME, "SearchResultTable", "ResultId",
            ResultTable.TABLE_NAME, ResultTable.ID);

    private ResultTable() {
    }

    /**
     * Runs TABLE_CREATE. Every other method in this class depends on this having been done first.
     */
    static void create(Context context, SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    /**
     * Drops the table and recreates it for any version change, so every stored listing is
     * discarded whatever the old and new version numbers are.
     */
    static void upgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        create(context, db);
    }

    /**
     * Upserts a listing and returns its row id. It finds a row with the same details id and
     * listing type and updates it in place; if there is none, it inserts a new row. When the
     * details id is null or empty, select returns null, so the result is always inserted as a new
     * row. If SQLiteDatabase.insert fails, it returns -1.
     */
    static long insert(Context context, SQLiteDatabase db, SearchResultV15List searchResultList,
            NormalResultV15 normalResult, GoldenBannerResultV15 goldenBannerResult, CategoryBannerResultV15 categoryBannerResult) {
        long id = -1;
        // Only the first matching row is read, and its id alone decides between the insert and
        // update branches; the cursor is closed before any write.
        Cursor cursor = select(context, db, normalResult, goldenBannerResult, categoryBannerResult);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex(ID));
            }
            cursor.close();
        }

        // -1 stands for "no language" and is stored as is when the result has no translate locale.
        long languageId = -1;

        if (normalResult.getCurrentTranslateLocale() != null) {
            languageId = LanguageTable.getId(db, normalResult.getCurrentTranslateLocale().getCode());
        }

        // The language id computed above is used only on the insert branch; update looks the id up
        // again for itself.
        if (id == -1) {
            id = db.insert(TABLE_NAME, null, buildContentValues(searchResultList, normalResult, goldenBannerResult,
                    categoryBannerResult, true, languageId));
        } else {
            update(context, db, id, searchResultList, normalResult, goldenBannerResult, categoryBannerResult);
        }

        return id;
    }

    /**
     * Removes one listing row by id. Rows in other tables that point at this id are not changed
     * here.
     */
    static void delete(Context context, SQLiteDatabase db, long id) {
        db.delete(TABLE_NAME, ID + "='" + id + "'", null);
    }

    /**
     * Rewrites every mapped column of an existing row, with colours enabled. The listing type is
     * rewritten only when searchResultList is non-null; otherwise LAST_UPDATE is stamped instead.
     */
    static void update(Context context, SQLiteDatabase db, long id, SearchResultV15List searchResultList,
            NormalResultV15 normalResult, GoldenBannerResultV15 goldenBannerResult, CategoryBannerResultV15 categoryBannerResult) {

        long languageId = -1;

        if (normalResult.getCurrentTranslateLocale() != null) {
            languageId = LanguageTable.getId(db, normalResult.getCurrentTranslateLocale().getCode());
        }

        db.update(TABLE_NAME,
                buildContentValues(searchResultList, normalResult, goldenBannerResult, categoryBannerResult, true, languageId),
                ID + " = ?", new String[] {
                    String.valueOf(id)
                });
    }

    /**
     * Refreshes a row from detail data alone. With no search list, no banners and doColours false,
     * it leaves TYPE, the background colours and the banner URLs as they are, still rewrites the
     * format colours, and sets LAST_UPDATE to the current time.
     */
    static void update(Context context, SQLiteDatabase db, long id, NormalResultV15 normalResult) {
        long languageId = -1;

        if (normalResult.getCurrentTranslateLocale() != null) {
            languageId = LanguageTable.getId(db, normalResult.getCurrentTranslateLocale().getCode());
        }
        db.update(TABLE_NAME, buildContentValues(null, normalResult, null, null, false, languageId), ID + " = ?", new String[] {
            String.valueOf(id)
        });
    }

    /**
     * Changes only the language column of one row and leaves every other column as it is.
     */
    static void updateLanguage(SQLiteDatabase db, long id, long languageId) {
        ContentValues values = new ContentValues();
        values.put(LANGUAGE_ID, languageId);
        db.update(TABLE_NAME, values, ID + "=?", new String[] { String.valueOf(id) });
    }

    /**
     * Builds the column map for insert and both update overloads. A later put for the same key
     * replaces the earlier one, so the order of the blocks below decides which source wins.
     * doColours false keeps the stored background colours unless a golden banner supplies new
     * ones.
     */
    private static ContentValues buildContentValues(SearchResultV15List searchResultList, NormalResultV15 normalResult,
            GoldenBannerResultV15 goldenBannerResult, CategoryBannerResultV15 categoryBannerResult, boolean doColours, long languageId) {
        ContentValues cv = new ContentValues();

        // The details id goes into QUERY, which is the key insert and the select methods match on.
        cv.put(QUERY, normalResult.getDetailsId());
        cv.put(DISPLAY_NAME, normalResult.getDisplayName());
        cv.put(SHORT_ADDRESS, normalResult.getDisplayShortAddress());
        cv.put(LONG_ADDRESS, normalResult.getDisplayLongAddress());
        cv.put(FACEBOOK_URL, normalResult.getShareOnFacebookURL());
        cv.put(LOGO_URL, normalResult.getLogo());
        cv.put(EXTRA_TEXT, normalResult.getExtraText());
        cv.put(DETAIL_URL, normalResult.getDetailURL());
        cv.put(LOG_CONTENT, normalResult.getContentBitmask());
        cv.put(UID, normalResult.getuId());
        cv.put(LANGUAGE_ID, languageId);
        cv.put(POWEREDBY, normalResult.getTranslatedBy());

        // A null advert type is skipped instead of stored, so an update keeps the advert type
        // already in the row.
        if (normalResult.getAdvertType() != null) {
            cv.put(ADVERT_TYPE, normalResult.getAdvertType());
        }

        String lat = normalResult.getLatitude();
        String lon = normalResult.getLongitude();
        // Both coordinates must be present. If either is empty, neither is written, so an update
        // keeps the old pair instead of mixing an old value with a new one.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
            cv.put(LATITUDE, lat);
            cv.put(LONGITUDE, lon);
        }

        // When doColours is true, background colours come from the normal result. The golden
        // banner block below can still replace them.
        if (doColours) {
            cv.put(BACKGROUND_COLOR_SELECTED, normalResult.getSelectedBgColor());
            cv.put(BACKGROUND_COLOR_UNSELECTED, normalResult.getUnselectedBgColor());
        }

        // A format's colours and typeface are written only when the format exists and its text is
        // non-empty. An empty display name therefore leaves these columns unchanged on update and
        // null on insert. Short address, long address and extra text follow the same rule.
        if (normalResult.getDisplayNameFormat() != null && StringUtil.isNotEmptyString(normalResult.getDisplayName())) {
            cv.put(DISPLAYNAME_COLOR_SELECTED, normalResult.getDisplayNameFormat().getSelectedColor());
            cv.put(DISPLAYNAME_COLOR_UNSELECTED, normalResult.getDisplayNameFormat().getUnselectedColor());
            cv.put(DISPLAYNAME_TYPEFACE, normalResult.getDisplayNameFormat().getTypeface());
        }

        if (normalResult.getDisplayShortAddressFormat() != null && StringUtil.isNotEmptyString(normalResult.getDisplayShortAddress())) {
            cv.put(SHORTADDRESS_COLOR_SELECTED, normalResult.getDisplayShortAddressFormat().getSelectedColor());
            cv.put(SHORTADDRESS_COLOR_UNSELECTED, normalResult.getDisplayShortAddressFormat().getUnselectedColor());
            cv.put(SHORTADDRESS_TYPEFACE, normalResult.getDisplayShortAddressFormat().getTypeface());
        }

        if (normalResult.getDisplayLongAddressFormat() != null && StringUtil.isNotEmptyString(normalResult.getDisplayLongAddress())) {
            cv.put(LONGADDRESS_COLOR_SELECTED, normalResult.getDisplayLongAddressFormat().getSelectedColor());
            cv.put(LONGADDRESS_COLOR_UNSELECTED, normalResult.getDisplayLongAddressFormat().getUnselectedColor());
            cv.put(LONGADDRESS_TYPEFACE, normalResult.getDisplayLongAddressFormat().getTypeface());
        }

        // Distance has no text field of its own here, so its format only needs to be present.
        if (normalResult.getDistanceFormat() != null) {
            cv.put(DISTANCE_COLOR_SELECTED, normalResult.getDistanceFormat().getSelectedColor());
            cv.put(DISTANCE_COLOR_UNSELECTED, normalResult.getDistanceFormat().getUnselectedColor());
            cv.put(DISTANCE_TYPEFACE, normalResult.getDistanceFormat().getTypeface());
        }

        if (normalResult.getExtraTextFormat() != null && StringUtil.isNotEmptyString(normalResult.getExtraText())) {
            cv.put(EXTRATEXT_COLOR_SELECTED, normalResult.getExtraTextFormat().getSelectedColor());
            cv.put(EXTRATEXT_COLOR_UNSELECTED, normalResult.getExtraTextFormat().getUnselectedColor());
            cv.put(EXTRATEXT_TYPEFACE, normalResult.getExtraTextFormat().getTypeface());
        }

        // Listing type: 2 = golden banner, 1 = category banner, 0 = normal listing
        if (searchResultList != null) {
            // Type is written only for results that came with a search list; a golden banner takes
            // precedence over a category banner. The same result passed with a null list keeps its
            // stored type and receives a timestamp instead.
            if (goldenBannerResult != null) {
                cv.put(TYPE, 2);
            } else if (categoryBannerResult != null) {
                cv.put(TYPE, 1);
            } else {
                cv.put(TYPE, 0);
            }
        } else {
            cv.put(LAST_UPDATE, System.currentTimeMillis());
        }

        // Golden banner colours override the format colours set above, and -1 means unset. For
        // example, a selected background of -1 with an unselected background of 5 replaces only
        // the unselected column with 5.
        if (goldenBannerResult != null) {
            if (goldenBannerResult.getSelectedBackground() != -1) {
                cv.put(BACKGROUND_COLOR_SELECTED, goldenBannerResult.getSelectedBackground());
            }
            if (goldenBannerResult.getUnselectedBackground() != -1) {
                cv.put(BACKGROUND_COLOR_UNSELECTED, goldenBannerResult.getUnselectedBackground());
            }
            // The foreground test also gates the border and extra-text colours, which take the
            // border value. With a foreground of -1, the border is not written even when it has a
            // value.
            if (goldenBannerResult.getSelectedForeground() != -1) {
                cv.put(DISPLAYNAME_COLOR_SELECTED, goldenBannerResult.getSelectedForeground());
                cv.put(SHORTADDRESS_COLOR_SELECTED, goldenBannerResult.getSelectedForeground());
                cv.put(BORDER_COLOR_SELECTED, goldenBannerResult.getSelectedBorder());
                cv.put(EXTRATEXT_COLOR_SELECTED, goldenBannerResult.getSelectedBorder());
            }
            if (goldenBannerResult.getUnselectedForeground() != -1) {
                cv.put(DISPLAYNAME_COLOR_UNSELECTED, goldenBannerResult.getUnselectedForeground());
                cv.put(SHORTADDRESS_COLOR_UNSELECTED, goldenBannerResult.getUnselectedForeground());
                cv.put(BORDER_COLOR_UNSELECTED, goldenBannerResult.getUnselectedBorder());
                cv.put(EXTRATEXT_COLOR_UNSELECTED, goldenBannerResult.getUnselectedBorder());
            }
        }

        // Category banner links. A row with a non-empty external URL is left out of
        // selectForDetail.
        if (categoryBannerResult != null) {
            cv.put(IMAGE_URL, categoryBannerResult.getBannerImangeURL());
            cv.put(EXTERNAL_URL, categoryBannerResult.getExternalURL());
        }
        
        
        // These columns are always written, so a null from a getter clears the stored value on
        // update.
        cv.put(ITEM_GROUP, normalResult.getItemGroup());
        cv.put(DATA_SOURCE, normalResult.getDataSource());
        cv.put(COUPON_TITLE, normalResult.getCouponTitle());
        cv.put(COUPON_URL, normalResult.getCouponURL());
        cv.put(FOLLOW_ON_FACEBOOK_TITLE, normalResult.getFollowOnFacebookTitle());
        cv.put(FOLLOW_ON_FACEBOOK_URL, normalResult.getFollowOnFacebookURL());
        cv.put(HEADQUATERS_ID, normalResult.getHeadQuarterId());
        
        return cv;
    }

    /**
     * Loads one listing of a search batch by id. The query is narrowed to a vertical header unless
     * verticalHeaderId is -1. It reads only the first joined row and returns null when no row
     * matches.
     */
    static ResultDetails select(Context context, SQLiteDatabase database, long searchBatchId, int vertivalHeaderId, long id) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(JOINED_TABLES);
        Cursor c = null;
        if (vertivalHeaderId == -1)
            c = query.query(database, null, SEARCH_BATCH_ID + " = ? AND "
                    + ID + " = ?", new String[] {
                            String.valueOf(searchBatchId), String.valueOf(id)
                    }, null, null, null);
        else
            c = query.query(database, null, SEARCH_BATCH_ID + " = ? AND "
                    + VERTICAL_HEADER_ID + " = ? AND " + ID + " = ?", new String[] {
                            String.valueOf(searchBatchId), String.valueOf(vertivalHeaderId), String.valueOf(id)
                    }, null, null, null);

        ResultDetails details = null;

        if (c != null) {
            if (c.moveToFirst()) {
                details = buildResultDetailsFromCursor(c);
                // These fields are overwritten from the arguments. When the header argument is -1,
                // the returned object carries -1 rather than the header of the matched row.
                details.setSearchBatchId(searchBatchId);
                details.setVerticalHeaderId(vertivalHeaderId);
                details.setListingId(id);
            }

            c.close();
        }

        return details;
    }    
    
    /**
     * Returns the listings for one batch, header and search type that have no external URL.
     * Banners come first, then rows are ordered by ranking. The caller must close the cursor.
     */
    static Cursor selectForDetail(Context context, SQLiteDatabase database, long searchBatchId, int verticalHeaderId, String searchType) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(JOINED_TABLES);
        
        // Empty and null external URLs are treated alike, so category banners without a link stay
        // in the list.
        Cursor cursor = query.query(database, null, SEARCH_BATCH_ID + " = ? AND "
                + VERTICAL_HEADER_ID + " = ? AND ("+ EXTERNAL_URL +" = '' OR "+ EXTERNAL_URL +" IS NULL) AND SearchType=?", 
                new String[] {
                            String.valueOf(searchBatchId), String.valueOf(verticalHeaderId), searchType
                    }, null, null, TYPE + " DESC, RankingPosition ASC");
        return cursor;
    }
    
    /**
     * Runs the same query as selectForDetail but keeps rows that have an external URL, so banners
     * that link out are included.
     */
    static Cursor selectDetailForLog(Context context, SQLiteDatabase database, long searchBatchId, int verticalHeaderId, String searchType) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(JOINED_TABLES);
        
        Cursor cursor = query.query(database, null, SEARCH_BATCH_ID + " = ? AND "
                + VERTICAL_HEADER_ID + " = ? AND SearchType=?", 
                new String[] {
                            String.valueOf(searchBatchId), String.valueOf(verticalHeaderId), searchType
                    }, null, null, TYPE + " DESC, RankingPosition ASC");
        return cursor;
    }
    
    /**
     * Like the header-scoped selectForDetail, but covers every vertical header in the batch.
     */
    static Cursor selectForDetail(Context context, SQLiteDatabase database, long searchBatchId, String searchType) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();

        query.setTables(JOINED_TABLES);
        Cursor cursor = query.query(database, null, SEARCH_BATCH_ID + " = ? AND ("+ EXTERNAL_URL +" = '' OR "+ EXTERNAL_URL +" IS NULL) AND SearchType=?", 
                new String[] {
                            String.valueOf(searchBatchId), searchType
                    }, null, null, TYPE + " DESC, RankingPosition ASC");
        return cursor;
    }

    /**
     * Returns the vertical header id of a listing within a batch. Only the first joined row is
     * read, and -1 is returned when no row matches.
     */
    static int selectVerticalId(Context context, SQLiteDatabase database, long searchBatchId, long id) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(JOINED_TABLES);
        Cursor c = query.query(database, null, SEARCH_BATCH_ID + " = ? AND "
                + ID + " = ?", new String[] {
                        String.valueOf(searchBatchId), String.valueOf(id)
                }, null, null, null);

        int verticalHeaderId = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                verticalHeaderId = c.getInt(c.getColumnIndex(VERTICAL_HEADER_ID));
            }

            c.close();
        }
        return verticalHeaderId;
    }

    /**
     * A joined lookup by batch and id, without the header filter and without the overrides that
     * the header-aware select applies. Returns null when no row matches.
     */
    static ResultDetails select(Context context, SQLiteDatabase database, long searchbatchId, long id) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(JOINED_TABLES);
        Cursor c = query.query(database, null, SEARCH_BATCH_ID + " = ? AND "
                + ID + " = ?", new String[] {
                        String.valueOf(searchbatchId), String.valueOf(id)
                }, null, null, null);

        ResultDetails details = null;

        if (c != null) {
            if (c.moveToFirst()) {
                details = buildResultDetailsFromCursor(c);
            }

            c.close();
        }

        return details;
    }

    /**
     * Reads this table alone, so search type, ranking and distance columns are absent.
     * buildResultDetailsFromCursor skips those columns when they are missing.
     */
    static ResultDetails select(Context context, SQLiteDatabase database, long id) {

        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(TABLE_NAME);
        Cursor c = query.query(database, null, ID + " = ?", new String[] {
            String.valueOf(id)
        }, null, null, null);

        ResultDetails details = null;

        if (c != null) {
            if (c.moveToFirst()) {
                details = buildResultDetailsFromCursor(c);
            }

            c.close();
        }

        return details;
    }
    
    /**
     * Returns a joined cursor for one listing across every search it belongs to. The cursor may
     * hold several rows, and the caller closes it.
     */
    static Cursor getCursor(Context context, SQLiteDatabase database, long id) {
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(JOINED_TABLES);
        Cursor c = query.query(database, null, ID + " = ?", new String[] {
                        String.valueOf(id)
                }, null, null, null);

        return c;
    }

    /**
     * Returns the first row whose QUERY equals the given details id, whatever its listing type, or
     * null when no row matches.
     */
    static ResultDetails select(Context context, SQLiteDatabase database, String query) {
        Cursor c = database.query(TABLE_NAME, null, QUERY + " = ?", new String[] {
            query
        }, null, null, null);

        ResultDetails details = null;

        if (c != null) {
            if (c.moveToFirst()) {
                details = buildResultDetailsFromCursor(c);
            }

            c.close();
        }

        return details;
    }

    /**
     * Converts every row with the given details id. A null query skips the database and returns an
     * empty list, never null.
     */
    static List<ResultDetails> selectAll(Context context, SQLiteDatabase database, String query) {
        List<ResultDetails> detailsList = new ArrayList<ResultDetails>();

        ResultDetails details;

        if (query != null) {
            Cursor c = database.query(TABLE_NAME, null, QUERY + " = ?", new String[] {
                    query
                }, null, null, null);

            if (c != null) {
                // moveToFirst returns false on an empty cursor, so the do-while loop never reads
                // from an empty result.
                if (c.moveToFirst()) {
                    do {
                        details = buildResultDetailsFromCursor(c);
                        detailsList.add(details);
                    } while (c.moveToNext());
                }

                c.close();
            }
        }

        return detailsList;
    }

    /**
     * Lists a batch's results of one search type, optionally for one vertical header, where -1
     * means all headers. The caller closes the returned cursor. An orderBy of "Latitude" sorts by
     * RankingPosition descending. Any other value, including null, sorts by type, then rank, then
     * id; for example, "Distance" gives "Type DESC, RankingPosition ASC, _id ASC".
     */
    static Cursor selectSearch(Context context, SQLiteDatabase database, String searchType, long searchBatchId, int verticalHeaderId, String orderBy) {

        String s = "";

        if ("Latitude".equals(orderBy)) {
            s = "RankingPosition DESC";
        } else {
            s = TYPE + " DESC, RankingPosition ASC, " + ID + " ASC";
        }

        SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(JOINED_TABLES);
        Cursor cursor = null;

        if (verticalHeaderId == -1) {
            cursor = query.query(database, null, "SearchType = ? AND " + SEARCH_BATCH_ID + " = ?",
                    new String[] {
                            searchType, String.valueOf(searchBatchId)
                    }, null, null, s);
        }else {
            cursor = query.query(database, null, "SearchType = ? AND " + SEARCH_BATCH_ID + " = ? AND " + VERTICAL_HEADER_ID + " = ?",
                            new String[]{ searchType, String.valueOf(searchBatchId), String.valueOf(verticalHeaderId)}, null, null, s);
        }

        return cursor;
    }

    /**
     * Joins only the link table and this table, so it filters by SearchId rather than by batch.
     * Because only one type is selected, the order comes down to ranking and then id. The caller
     * closes the cursor.
     */
    static Cursor select(Context context, SQLiteDatabase database, long searchId, int listingType) {

        String tableName = "SearchResultTable JOIN " + ResultTable.TABLE_NAME + " ON ResultId = " + ID;

        Cursor cursor = database.query(tableName, null, "SearchId = ? AND " + TYPE + " = ?", new String[] {
                String.valueOf(searchId), String.valueOf(listingType)
        }, null, null, TYPE + " DESC, RankingPosition ASC, " + ID + " ASC");

        return cursor;
    }

    /**
     * Same query as the overload above, further narrowed to one search type.
     */
    static Cursor select(Context context, SQLiteDatabase database, String searchType, long searchId, int listingType) {

        String tableName = "SearchResultTable JOIN " + ResultTable.TABLE_NAME + " ON ResultId = " + ID;

        Cursor cursor = database.query(tableName, null, "SearchType = ? AND SearchId = ? AND " + TYPE + " = ?", new String[] {searchType,
                String.valueOf(searchId), String.valueOf(listingType)
        }, null, null, TYPE + " DESC, RankingPosition ASC, " + ID + " ASC");

        return cursor;
    }

    /**
     * Finds rows with the same details id and listing type as the given result, which insert uses
     * to choose between update and insert. It returns null rather than an empty cursor when the
     * details id is null or empty. Otherwise the caller must close the cursor.
     */
    static Cursor select(Context context, SQLiteDatabase db, NormalResultV15 normalResult, GoldenBannerResultV15 goldenBannerResult,
            CategoryBannerResultV15 categoryBannerResult) {

        Cursor c = null;

        String detailsID = normalResult.getDetailsId();

        if (detailsID != null && detailsID.length() != 0) {

            String selection = QUERY + " = ? AND " + TYPE + " = ?";

            String[] selectionArgs;

            // Listing type: 2 = golden banner, 1 = category banner, 0 = normal listing
            if (goldenBannerResult != null) {
                selectionArgs = new String[] {
                        detailsID, String.valueOf(2)
                };
            } else if (categoryBannerResult != null) {
                selectionArgs = new String[] {
                        detailsID, String.valueOf(1)
                };
            } else {
                selectionArgs = new String[] {
                        detailsID, String.valueOf(0)
                };
            }

            c = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);

        }

        return c;
    }

    /**
     * Copies the cursor's current row into a new ResultDetails, so the cursor must already be
     * positioned on a row. Every column of this table is looked up without a guard, so the cursor
     * must include all of them. Search type, ranking and distance are read only when present,
     * which lets the same method serve both joined and single-table queries.
     */
    public static ResultDetails buildResultDetailsFromCursor(Cursor c) {
        ResultDetails listing = new ResultDetails();
        listing.setListingId(c.getLong(c.getColumnIndex(ID)));
        listing.setQuery(c.getString(c.getColumnIndex(QUERY)));
        listing.setType(c.getShort(c.getColumnIndex(TYPE)));
        listing.setDisplayName(c.getString(c.getColumnIndex(DISPLAY_NAME)));
        listing.setShortAddress(c.getString(c.getColumnIndex(SHORT_ADDRESS)));
        listing.setLongAddress(c.getString(c.getColumnIndex(LONG_ADDRESS)));
        listing.setLatitude(c.getDouble(c.getColumnIndex(ResultTable.LATITUDE)));
        listing.setLongitude(c.getDouble(c.getColumnIndex(ResultTable.LONGITUDE)));
        listing.setExtraText(c.getString(c.getColumnIndex(EXTRA_TEXT)));
        listing.setLogContent(c.getString(c.getColumnIndex(LOG_CONTENT)));

        if (c.getColumnIndex("SearchType") != -1)
            listing.setListingBusinessType(c.getString(c.getColumnIndex("SearchType")));

        // Each colour pair is read twice: true stores the selected value and false stores the
        // unselected value.
        listing.setBackgroundColor(c.getInt(c.getColumnIndex(BACKGROUND_COLOR_SELECTED)), true);
        listing.setBackgroundColor(c.getInt(c.getColumnIndex(BACKGROUND_COLOR_UNSELECTED)), false);

        listing.setDisplayNameColor(c.getInt(c.getColumnIndex(DISPLAYNAME_COLOR_SELECTED)), true);
        listing.setDisplayNameColor(c.getInt(c.getColumnIndex(DISPLAYNAME_COLOR_UNSELECTED)), false);

        listing.setShortAddressColor(c.getInt(c.getColumnIndex(SHORTADDRESS_COLOR_SELECTED)), true);
        listing.setShortAddressColor(c.getInt(c.getColumnIndex(SHORTADDRESS_COLOR_UNSELECTED)), false);

        listing.setLongAddressColor(c.getInt(c.getColumnIndex(LONGADDRESS_COLOR_SELECTED)), true);
        listing.setLongAddressColor(c.getInt(c.getColumnIndex(LONGADDRESS_COLOR_UNSELECTED)), false);

        listing.setDistanceColor(c.getInt(c.getColumnIndex(DISTANCE_COLOR_SELECTED)), true);
        listing.setDistanceColor(c.getInt(c.getColumnIndex(DISTANCE_COLOR_UNSELECTED)), false);

        listing.setExtraTextColor(c.getInt(c.getColumnIndex(EXTRATEXT_COLOR_SELECTED)), true);
        listing.setExtraTextColor(c.getInt(c.getColumnIndex(EXTRATEXT_COLOR_UNSELECTED)), false);

        listing.setBorderColor(c.getInt(c.getColumnIndex(BORDER_COLOR_SELECTED)), true);
        listing.setBorderColor(c.getInt(c.getColumnIndex(BORDER_COLOR_UNSELECTED)), false);

        listing.setDisplayNameTypeFace(c.getInt(c.getColumnIndex(DISPLAYNAME_TYPEFACE)));

        listing.setShortAddressTypeFace(c.getInt(c.getColumnIndex(SHORTADDRESS_TYPEFACE)));

        listing.setLongAddressTypeFace(c.getInt(c.getColumnIndex(LONGADDRESS_TYPEFACE)));

        listing.setDistanceTypeFace(c.getInt(c.getColumnIndex(DISTANCE_TYPEFACE)));

        listing.setExtraTextTypeFace(c.getInt(c.getColumnIndex(EXTRATEXT_TYPEFACE)));

        listing.setImageUrl(c.getString(c.getColumnIndex(IMAGE_URL)));
        listing.setExternalUrl(c.getString(c.getColumnIndex(EXTERNAL_URL)));
        listing.setFacebookUrl(c.getString(c.getColumnIndex(FACEBOOK_URL)));

        listing.setLastUpdate(c.getLong(c.getColumnIndex(LAST_UPDATE)));

        listing.setImageUrl(c.getString(c.getColumnIndex(LOGO_URL)));
        listing.setDetailUrl(c.getString(c.getColumnIndex(DETAIL_URL)));

        listing.setuId(c.getString(c.getColumnIndex(UID)));

        listing.setLanguageId(c.getLong(c.getColumnIndex(LANGUAGE_ID)));

        listing.setPoweredBy(c.getString(c.getColumnIndex(POWEREDBY)));
        listing.setAdvertType(c.getString(c.getColumnIndex(ADVERT_TYPE)));

        // Columns below only exist when the search result table is joined in
        int columnIndex = c.getColumnIndex("RankingPosition");

        if (columnIndex != -1) {
            listing.setRank(c.getInt(columnIndex));
        }

        columnIndex = c.getColumnIndex("Distance");
        if (columnIndex != -1) {
            listing.setDistance(c.getFloat(columnIndex));
        }

        columnIndex = c.getColumnIndex("DisplayDistance");
        if (columnIndex != -1) {
            listing.setDisplayDistance(c.getString(columnIndex));
        }

        listing.setItemGroup(c.getString(c.getColumnIndex(ITEM_GROUP)));

        listing.setDataSource(c.getString(c.getColumnIndex(DATA_SOURCE)));

        listing.setCouponTitle(c.getString(c.getColumnIndex(COUPON_TITLE)));

        listing.setCouponUrl(c.getString(c.getColumnIndex(COUPON_URL)));

        listing.setFollowOnFacebookTitle(c.getString(c.getColumnIndex(FOLLOW_ON_FACEBOOK_TITLE)));

        listing.setFollowOnFacebookUrl(c.getString(c.getColumnIndex(FOLLOW_ON_FACEBOOK_URL)));

        listing.setHeadquatersId(c.getString(c.getColumnIndex(HEADQUATERS_ID)));

        return listing;
    }

    /**
     * Stamps the row and the given object with the same timestamp, so the in-memory copy matches
     * what is stored.
     */
    static void updateLastUpdate(SQLiteDatabase db, ResultDetails resultDetails, long id) {
        long lastUpdate = System.currentTimeMillis();
        resultDetails.setLastUpdate(lastUpdate);

        ContentValues cv = new ContentValues();
        cv.put(LAST_UPDATE, lastUpdate);

        db.update(TABLE_NAME, cv, ID + "=?", new String[] {
            String.valueOf(id)
        });
    }

    /**
     * _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite does not reuse ids of deleted rows.
     * Type, colours, typefaces, LastUpdate and LanguageId are INTEGER, the coordinates are REAL,
     * and every other column is TEXT.
     */
    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", " + QUERY + " TEXT" + "," + TYPE + " INTEGER" + "," + DISPLAY_NAME + " TEXT" + "," + SHORT_ADDRESS + " TEXT"
            + "," + LONG_ADDRESS + " TEXT" + "," + LATITUDE + " REAL" + "," + LONGITUDE + " REAL" + "," + EXTRA_TEXT + " TEXT"
            + "," + LOG_CONTENT + " TEXT" + "," + BACKGROUND_COLOR_SELECTED + " INTEGER" + "," + LAST_UPDATE + " INTEGER" + "," + BACKGROUND_COLOR_UNSELECTED
            + " INTEGER" + "," + DISPLAYNAME_COLOR_SELECTED + " INTEGER" + "," + DISPLAYNAME_COLOR_UNSELECTED + " INTEGER" + "," + DISPLAYNAME_TYPEFACE
            + " INTEGER" + "," + SHORTADDRESS_COLOR_SELECTED + " INTEGER" + "," + SHORTADDRESS_COLOR_UNSELECTED + " INTEGER" + ","
            + SHORTADDRESS_TYPEFACE + " INTEGER" + "," + LONGADDRESS_COLOR_SELECTED + " INTEGER" + "," + LONGADDRESS_COLOR_UNSELECTED + " INTEGER" + ","
            + LONGADDRESS_TYPEFACE + " INTEGER" + "," + DISTANCE_COLOR_SELECTED + " INTEGER" + "," + DISTANCE_COLOR_UNSELECTED + " INTEGER" + ","
            + DISTANCE_TYPEFACE + " INTEGER" + "," + EXTRATEXT_COLOR_SELECTED + " INTEGER" + "," + ADVERT_TYPE + " TEXT" + "," + EXTRATEXT_COLOR_UNSELECTED
            + " INTEGER" + "," + EXTRATEXT_TYPEFACE + " INTEGER" + "," + BORDER_COLOR_SELECTED + " INTEGER" + "," + BORDER_COLOR_UNSELECTED + " INTEGER"
            + "," + IMAGE_URL + " TEXT" + ", " + EXTERNAL_URL + " TEXT" + "," + FACEBOOK_URL + " TEXT" + ", " + LOGO_URL + " TEXT" + ", "
            + DETAIL_URL + " TEXT" + ", " + UID + " TEXT" + "," + LANGUAGE_ID + " INTEGER" + "," + POWEREDBY + " TEXT" + ", " + ITEM_GROUP + " TEXT" 
            + ", " + COUPON_TITLE + " TEXT" + ", " + COUPON_URL + " TEXT" + ", " + FOLLOW_ON_FACEBOOK_TITLE + " TEXT" 
            + ", " + FOLLOW_ON_FACEBOOK_URL + " TEXT" + ", " + DATA_SOURCE + " TEXT" + ", " + HEADQUATERS_ID + " TEXT" + ");";

}
