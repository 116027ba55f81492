/*
 * Stores and reads the app's search data, settings, logs, routes, suggestions and refinements in
 * one SQLite database, and creates and upgrades all of its tables. Each method gets the helper's
 * writable or readable connection and hands it, usually with the stored Context, to static
 * per-table classes that run the SQL. A search enters as a command and response. A search row is
 * written first. Its result lists then become results, rank links, categories, reviews, photos,
 * videos, cards, communication options, formatted texts and state data. Multi-step writes run in
 * transactions, and several public inserts open their own transactions, which nest inside an outer
 * one when called from a larger write. Many select methods return open Cursors, and the caller
 * must close them.
 */
package com.veltenia.ed.verticals.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.veltenia.android.maps.route.GeometryLocation;
import com.veltenia.android.maps.route.Route;
import com.veltenia.ed.domain.BoundingBox;
import com.veltenia.ed.domain.Category;
import com.veltenia.ed.domain.Locale;
import com.veltenia.ed.domain.PhotoURL;
import com.veltenia.ed.domain.RefineGroups;
import com.veltenia.ed.domain.RefineOption;
import com.veltenia.ed.domain.RefineSuggestionList;
import com.veltenia.ed.domain.Refinement;
import com.veltenia.ed.domain.Suggestion;
import com.veltenia.ed.domain.SuggestionList;
import com.veltenia.ed.domain.command.v15.SearchV15Command;
import com.veltenia.ed.domain.response.v15.CategoryBannerResultV15;
import com.veltenia.ed.domain.response.v15.CommunicationOption;
import com.veltenia.ed.domain.response.v15.DisambiguationV15;
import com.veltenia.ed.domain.response.v15.GoldenBannerResultV15;
import com.veltenia.ed.domain.response.v15.NormalResultV15;
import com.veltenia.ed.domain.response.v15.ReviewAndRatingV15;
import com.veltenia.ed.domain.response.v15.ReviewV15;
import com.veltenia.ed.domain.response.v15.SearchResultV15List;
import com.veltenia.ed.domain.response.v15.SearchV15Response;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.log.LogInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends SQLiteOpenHelper, so the first call to getWritableDatabase or getReadableDatabase opens
 * the file and runs onCreate or onUpgrade as needed. While the database is open, the helper hands
 * back its cached connection, so separate calls inside one method work on the same connection.
 */
public class Database extends SQLiteOpenHelper {

	// Database Info
	public static final String DATABASE_NAME = "EDVerticalsDatabase";
	/**
	 * Set once in the constructor and passed to most table helpers on every call. It lives as long
	 * as this helper.
	 */
	private final Context context;

	// Database Version
	public static final int DATABASE_VERSION = 13;

	public Database(Context context) {
		// A null CursorFactory means default cursors. SQLiteOpenHelper compares the version passed
		// here with the one stored in the file to choose between onCreate and onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Writes one search row for a batch and vertical header in its own transaction and returns the
	 * id from SearchTable.insert. If that call throws, endTransaction rolls the write back and the
	 * exception propagates, so the return line is not reached.
	 */
	public long insertSearch(long searchBatchId, int verticalHeaderId, SearchV15Command command, SearchV15Response response) {
		long id = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			id = SearchTable.insert(context, db, searchBatchId, verticalHeaderId, command, response);
			db.setTransactionSuccessful();
		} finally {
			// Runs on both paths. Without the setTransactionSuccessful call above, the insert is
			// rolled back here.
			db.endTransaction();
		}
		return id;
	}

	/**
	 * Only non-paging requests rewrite the stored search row. Loading later pages of the same
	 * search keeps the row written by the first page untouched.
	 */
	public void updateSearch(long searchId, SearchV15Response response, boolean isPagingRequest) {
		if (!isPagingRequest) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			try {
				SearchTable.update(context, db, searchId, response);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Overload that writes only the switchVertical flag of the search row, in its own transaction.
	 */
	public void updateSearch(long searchId, boolean switchVertical) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			SearchTable.update(context, db, searchId, switchVertical);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<SearchDetails> getLastSearch() {
		// The list comes from the readable connection. Which rows count as the last search is
		// decided by SearchTable.select.
		List<SearchDetails> details = SearchTable.select(context, getReadableDatabase());
		return details;
	}

	/**
	 * Two-step lookup: first the id of the latest stored batch, then the full batch for that id.
	 * Returns null when the first step reports -1.
	 */
	public SearchBatch getLastSearchBatch()
	{ 
		SearchBatch searchBatch = null;
		
		// select the id of the last stored search batch
		long batchId = SearchBatchTable.select(context, getReadableDatabase());
			if (batchId != -1)
				searchBatch = SearchBatchTable.select(context, getReadableDatabase(), batchId);
		
		return searchBatch;
	}

	/**
	 * Merges each result list's bounding box into the row stored for this search and list type.
	 * The first box for a type is inserted as it is. A later box is combined with the stored
	 * corners by taking, per corner, the larger or smaller of the incoming value and a stored
	 * column. Lists without a box are skipped, a null response returns at once, and no transaction
	 * is opened here.
	 */
	public void insertBoundingBox(long searchId, SearchV15Response response) {
		if (response == null) { return; }
		
		SQLiteDatabase db = getWritableDatabase();
		for (SearchResultV15List list : response.getSearchResultLists()) {
			if (list.getBoundingBox() != null) {
				BoundingBox boundingBox = list.getBoundingBox();
				Cursor cursor = getBoundingBox(searchId, list.getSearchType());
				if (cursor.moveToFirst()) {
					
					// Each new corner is the max or min of the incoming value and the stored
					// column named in that call. Example: incoming NW latitude 48.2 and a stored
					// SELatitude of 48.5 give newNwLat 48.5. Incoming NW longitude 16.3 and a
					// stored NWLongitude of 16.1 give newNwLong 16.1.
					double newNwLat = Math.max(boundingBox.getNwLatitude(), cursor.getDouble(cursor.getColumnIndex("SELatitude")));
					double newNwLong = Math.min(boundingBox.getNwLongitude(), cursor.getDouble(cursor.getColumnIndex("NWLongitude")));
					double newSeLat = Math.min(boundingBox.getSeLatitude(), cursor.getDouble(cursor.getColumnIndex("NWLatitude")));
					double newSeLong = Math.max(boundingBox.getSeLongitude(), cursor.getDouble(cursor.getColumnIndex("SELongitude")));

					// The update and the insert below both pass the corners in the order SE
					// latitude, NW longitude, NW latitude, SE longitude. A change to one call must
					// be mirrored in the other.
					BoundingBoxTable.update(db, searchId, list.getSearchType(), newSeLat, newNwLong, newNwLat, newSeLong);
				} else {
					BoundingBoxTable.insert(db, searchId, list.getSearchType(), boundingBox.getSeLatitude(), boundingBox.getNwLongitude(), boundingBox.getNwLatitude(), boundingBox.getSeLongitude());					
				}
				// Closed inside the loop so each list releases its cursor before the next query.
				cursor.close();
			}
		}
	}
	
	/**
	 * Cleans up fancy search results for a search id
	 * 
	 * @param searchId The id of the search
	 */
	public void clearFancyResults(long searchId) {
		SQLiteDatabase db = getWritableDatabase();
		
		db.beginTransaction();
		try {
			// Runs the same removal pass for flag values 1 and 2. Results selected with any other
			// value stay linked to the search.
			for (int isFancyInt : new int[] { 1, 2 }) {
								
				Cursor cursor = ResultTable.select(context, db, searchId, isFancyInt);
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex("_id");
					
					do {
						// Only SearchResultTable rows are removed here, keyed by search id and
						// result id. The result rows themselves are not deleted by this method.
						SearchResultTable.removeResultId(context, db, searchId, cursor.getLong(columnIndex));
					} while (cursor.moveToNext());
				}
				cursor.close();
			
			}
			
			// commit results
			db.setTransactionSuccessful();
		} finally {
			// Both passes commit together or not at all, because setTransactionSuccessful is
			// reached only after the second pass ends.
			db.endTransaction();
		}
	}

	/**
	 * Turns every result list of a response into stored rows inside one outer transaction.
	 * Category and golden banners are linked with rank 0. Normal results get ranks that continue
	 * after the rows already stored for the list, so a second page appends instead of restarting
	 * at 1. The helper calls made for each result open nested transactions on the same connection,
	 * so their writes commit only when this outer transaction does.
	 */
	public void insertSearchResults(long searchId, SearchV15Response response) {
		
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			
			
		// response must not be null, because it is dereferenced here. A null list collection skips
		// the loop, and the empty transaction still commits.
		if (response.getSearchResultLists() != null)
		for (SearchResultV15List searchList : response.getSearchResultLists()) {
			if (searchList.getDisambiguationResult() != null && searchList.getDisambiguationResult().getDisambiguations() != null) {
				// Deletes every disambiguation stored for this search before inserting the current
				// list's entries. If several lists in one response carry disambiguations, only the
				// last such list's entries remain.
				DisambiguationResultTable.delete(db, searchId);
				
				for (DisambiguationV15 disam : searchList.getDisambiguationResult().getDisambiguations()) {
					DisambiguationResultTable.insert(context, db, searchId, searchList.getDisambiguationResult(), disam);
				}
			}

			if (searchList.getCategoryBannerResults() != null) {
				for (CategoryBannerResultV15 categoryBanner : searchList.getCategoryBannerResults()) {
					NormalResultV15 normal = categoryBanner.getNormalResult();
					// A category banner passes itself in the last slot and null for the golden
					// banner. Rank 0 keeps banners apart from normal results, which start at 1 or
					// higher.
					long resultId = ResultTable.insert(context, db, searchList, normal, null, categoryBanner);
					SearchResultTable.insert(context, db, searchId, searchList.getSearchType(), resultId, 0, normal.getDistance(), normal.getDisplayDistance());

					insertCategories(resultId, normal.getCategories());
					if (normal.getReviewAndRating() != null) {
						insertReviewAndRating(resultId, normal.getReviewAndRating());
					}
					if (normal.getPhotoURLs() != null) {
						for (PhotoURL photoURL : normal.getPhotoURLs()) {
							insertPhoto(resultId, photoURL);
						}
					}
					// Videos, cards and communication options are written only when the result has
					// none yet, because each insert helper deletes the result's existing rows
					// first. A result reached again through another list keeps the rows it already
					// has.
					if (countVideoUrls(resultId) == 0)
					insertVideoUrls(resultId, normal.getVideoURLs());
					
					if (countCreditCard(resultId) == 0)
					insertCreditCards(resultId, normal.getCreditCardsAccepted());
					
					if (countCommOptions(resultId) == 0)
					insertCommOptions(resultId, normal.getMainCommOption(), normal.getAdditionalCommOptions());
					
					// -1 is the language id for untranslated texts. A translation row is created
					// with that id, and the formatted texts are stored under that row's id.
					if (countFormattedText(resultId, -1) == 0) {
						long translationId = insertTranslation(resultId, -1);
						insertFormattedTexts(resultId, translationId, normal.getFormattedText());
					}
					
					// Each detail extra parameter becomes its own state-data row. getStateData
					// reads them back as an array.
					if( normal != null && normal.getDetailExtraParams() != null && normal.getDetailExtraParams().size() > 0 ) {
						for( String data : normal.getDetailExtraParams() ) {
							StateDataTable.insert(db, resultId, data);
						}
					}
				}
			}
			if (searchList.getGoldenBannerResults() != null) {
				for (GoldenBannerResultV15 goldenBanner : searchList.getGoldenBannerResults()) {
					NormalResultV15 normal = goldenBanner.getNormalResult();
					// Golden banners follow the category banner path, but pass the banner in the
					// golden-banner slot instead of the last one.
					long resultId = ResultTable.insert(context, db, searchList, normal, goldenBanner, null);
					SearchResultTable.insert(context, db, searchId, searchList.getSearchType(), resultId, 0, normal.getDistance(), normal.getDisplayDistance());

					insertCategories(resultId, normal.getCategories());
					if (normal.getReviewAndRating() != null) {
						insertReviewAndRating(resultId, normal.getReviewAndRating());
					}
					if (normal.getPhotoURLs() != null) {
						for (PhotoURL photoURL : normal.getPhotoURLs()) {
							insertPhoto(resultId, photoURL);
						}
					}
					if (countVideoUrls(resultId) == 0)
					insertVideoUrls(resultId, normal.getVideoURLs());
					
					if (countCreditCard(resultId) == 0)
					insertCreditCards(resultId, normal.getCreditCardsAccepted());
					
					if (countCommOptions(resultId) == 0)
					insertCommOptions(resultId, normal.getMainCommOption(), normal.getAdditionalCommOptions());
					
					if (countFormattedText(resultId, -1) == 0) {
						long translationId = insertTranslation(resultId, -1);
						insertFormattedTexts(resultId, translationId, normal.getFormattedText());
					}
					
					if( normal != null && normal.getDetailExtraParams() != null && normal.getDetailExtraParams().size() > 0 ) {
						for( String data : normal.getDetailExtraParams() ) {
							StateDataTable.insert(db, resultId, data);
						}
					}
				}

			}
			if (searchList.getNormalResults() != null) {

				// The rank is seeded from the number of rows this query returns. With 20 rows, the
				// first new normal result gets rank 21 and the next gets 22.
				Cursor cursor = ResultTable.select(context, db, searchList.getSearchType(), searchId, 0);
				
				int rank = cursor.getCount();
				cursor.close();
				
				for (NormalResultV15 normal : searchList.getNormalResults()) {
					long resultId = ResultTable.insert(context, db, searchList, normal, null, null);
					// The pre-increment makes ranks start one above the seeded count, so they
					// never collide with the banners' rank 0.
					SearchResultTable.insert(context, db, searchId, searchList.getSearchType(), resultId, ++rank, normal.getDistance(), normal.getDisplayDistance());

					insertCategories(resultId, normal.getCategories());
					if (normal.getReviewAndRating() != null) {
						insertReviewAndRating(resultId, normal.getReviewAndRating());
					}
					if (normal.getPhotoURLs() != null) {
						for (PhotoURL photoURL : normal.getPhotoURLs()) {
							insertPhoto(resultId, photoURL);
						}
					}
					
					// Same count-guarded writes as for banners. Normal results store no state data
					// here.
					if (countVideoUrls(resultId) == 0)
					insertVideoUrls(resultId, normal.getVideoURLs());
					
					if (countCreditCard(resultId) == 0)
					insertCreditCards(resultId, normal.getCreditCardsAccepted());
					
					if (countCommOptions(resultId) == 0)
					insertCommOptions(resultId, normal.getMainCommOption(), normal.getAdditionalCommOptions());
					
					if (countFormattedText(resultId, -1) == 0) {
						long translationId = insertTranslation(resultId, -1);
						insertFormattedTexts(resultId, translationId, normal.getFormattedText());
					}
					
				}
			}
		}
		
		db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Applies a fetched detail to every stored result row that shares its details id, so a listing
	 * reached through several searches is updated in each place. For each row it replaces review
	 * data and media lists, replaces photos when given, adds missing category links, and writes
	 * translations and formatted texts. Everything runs in one transaction, and the helper calls
	 * made here nest inside it.
	 */
	public void updateDetailedResult(long id, NormalResultV15 normal) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
		
			// selectAll returns one ResultDetails per stored row with the detail's id. An empty
			// list leaves the transaction to commit with no changes.
			List<ResultDetails> details = ResultTable.selectAll(context, db, normal.getDetailsId());
			for (ResultDetails detail : details) {
				long resultId = detail.getListingId();
			ResultTable.update(context, db, resultId, normal);
			
			ReviewAndRatingV15 reviewRating = normal.getReviewAndRating();
			if (reviewRating != null) {
				long reviewAndRatingId;
				// Reuses an existing review-and-rating row when there is one, so its id stays the
				// same. Otherwise it inserts a new row, and the reviews below hang off whichever
				// id results.
				Cursor cursor = ReviewRatingTable.select(context, db, resultId);
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex("_id");
					reviewAndRatingId = cursor.getLong(columnIndex);
					ReviewRatingTable.update(context, db, reviewAndRatingId, reviewRating);
				} else {
					reviewAndRatingId = ReviewRatingTable.insert(context, db, resultId, reviewRating);
				}
				cursor.close();

				// The reviews are deleted even when the new object has none, so a null or empty
				// review list clears the stored reviews.
				ReviewTable.delete(context, db, reviewAndRatingId);
				if (reviewRating.getReviews() != null) {
					for (ReviewV15 review : reviewRating.getReviews()) {
						ReviewTable.insert(context, db, reviewAndRatingId, review);
					}
				}
			}

			// photourl
			if (normal.getPhotoURLs() != null) {
				// Photos are replaced only when the detail carries a photo list. A null list keeps
				// the stored photos.
				PhotoTable.delete(context, db, resultId);
				for (PhotoURL photoURL : normal.getPhotoURLs()) {
					insertPhoto(resultId, photoURL);
				}
			}

			// category
			if (normal.getCategories() != null) {
				for (Category category : normal.getCategories()) {
					long categoryId;
					// Each category is looked up by key and created the first time it is seen,
					// then linked to the result unless that link already exists. Repeated updates
					// add no duplicate links and never remove old ones.
					Cursor cursor = CategoryTable.select(context, db, category.getKey());
					if (cursor.moveToFirst()) {
						int colid = cursor.getColumnIndex("_id");
						categoryId = cursor.getLong(colid);
					}

					else {
						categoryId = CategoryTable.insert(context, db, category);
					}
					Cursor resultCursor = ResultCategoryTable.select(context, db, resultId, categoryId);
					if (!resultCursor.moveToFirst()) {
						ResultCategoryTable.insert(context, db, resultId, categoryId);
					}
					resultCursor.close();
					cursor.close();
				}
			}

			// Unlike the search-time path, these three lists are rewritten every time. Each helper
			// deletes the result's rows first, so a null list here clears them.
			insertVideoUrls(resultId, normal.getVideoURLs());
			insertCreditCards(resultId, normal.getCreditCardsAccepted());
			insertCommOptions(resultId, normal.getMainCommOption(), normal.getAdditionalCommOptions());
			
			// store the formatted texts for the current translation locale as well
			insertDetailFormattedTexts(resultId, normal);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}		
	}
	
	/**
	 * A single write passed straight to ResultTable, with no transaction of its own.
	 */
	public void updateLastUpdate(ResultDetails details, long id) {
		SQLiteDatabase db = getWritableDatabase();
		ResultTable.updateLastUpdate(db, details, id);
	}
	
	/**
	 * Deletes one result and the rows that hang off it, in one transaction: the result row, its
	 * search links, the categories returned for it, its review-and-rating rows and its photos. The
	 * categories are deleted by id, not only unlinked.
	 */
	public void removeCategoryBannerResults(long resultId) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		try {
			ResultTable.delete(context, db, resultId);
			SearchResultTable.removeResultId(context, db, resultId);
			List<Long> categoryIds = new ArrayList<Long>();
			// The category ids are gathered into a list first, so the whole cursor is read before
			// any category row is deleted.
			Cursor categoryCursor = CategoryTable.select(context, db, resultId);
			if (categoryCursor.moveToFirst()) {
				int columnId = categoryCursor.getColumnIndex("_id");

				do {
					categoryIds.add(categoryCursor.getLong(columnId));
				} while (categoryCursor.moveToNext());

				for (long categoryId : categoryIds) {
					CategoryTable.delete(context, db, categoryId);
				}
			}
			ReviewRatingTable.delete(context, db, resultId);
			PhotoTable.delete(context, db, resultId);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public SearchDetails selectSearch(long searchBatchId, int verticalHeaderId) {
		SearchDetails details = SearchTable.select(context, getReadableDatabase(), searchBatchId, verticalHeaderId);
		return details;
	}
	
	/**
	 * Same lookup as the two-argument overload, narrowed by list name.
	 */
	public SearchDetails selectSearch(long searchBatchId, int verticalHeaderId, String listName) {
		SearchDetails details = SearchTable.select(context, getReadableDatabase(), searchBatchId, verticalHeaderId, listName);
		return details;
	}
	public long getSearchId(long searchBatchId, int verticalHeaderId){
		return SearchTable.getSearchId(context, getReadableDatabase(), searchBatchId, verticalHeaderId);
	}
	public List<SearchDetails> selectSearch(long searchBatchId) {
		return SearchTable.select(context, getReadableDatabase(), searchBatchId);
	}

	/**
	 * Passes RankingPosition as the last argument. That is the only difference from the map
	 * variant below, which passes Latitude.
	 */
	public Cursor selectSearchResults(String listName, long searchBatchId, int verticalHeaderId) {
		Cursor cursor = ResultTable.selectSearch(context, getReadableDatabase(), listName, searchBatchId, verticalHeaderId, "RankingPosition");
		return cursor;
	}

	public Cursor selectSearchResultsForMap(String listName, long searchBatchId, int verticalHeaderId) {
		Cursor cursor = ResultTable.selectSearch(context, getReadableDatabase(), listName, searchBatchId, verticalHeaderId, "Latitude");
		return cursor;
	}

	public Cursor selectSearchDisambiguationResults(long searchId) {
		Cursor cursor = DisambiguationResultTable.selectDisambiguationSearch(context, getReadableDatabase(), searchId);
		return cursor;
	}

	public ResultDetails selectSearchResult(long searchBatchId, int verticalHeaderId, long resultId) {
		ResultDetails resultDetails = ResultTable.select(context, getReadableDatabase(), searchBatchId, verticalHeaderId, resultId);
		return resultDetails;
	}
	
	/**
	 * The query is the same as the three-argument overload and does not use listName. listName is
	 * only set on the returned details, so the adjacent-result methods can later rebuild the same
	 * ordered list from it.
	 */
	public ResultDetails selectSearchResult(long searchBatchId, int verticalHeaderId, String listName, long resultId) {
		ResultDetails resultDetails = ResultTable.select(context, getReadableDatabase(), searchBatchId, verticalHeaderId, resultId);
		resultDetails.setListingBusinessType(listName);
		return resultDetails;
	}
	
	public long selectNextSearchResult(long searchBatchId, String listName, int verticalHeaderId, long resultId) {
		// Step +1 selects the next result, and selectPrevSearchResult below uses -1.
		return selectAdjacentSearchResult(searchBatchId, listName, verticalHeaderId, resultId, 1);
	}
	
	public long selectPrevSearchResult(long searchBatchId, String listName, int verticalHeaderId, long resultId) {
		return selectAdjacentSearchResult(searchBatchId, listName, verticalHeaderId, resultId, -1);
	}
	
	/**
	 * Walks the ordered detail list until it finds resultId, then moves the cursor by position and
	 * returns the id found there. A header id of -1 uses the selectForDetail overload without a
	 * header id. Example: with ids 7, 9, 4, resultId 9 and step 1 give 4, while resultId 4 and
	 * step 1 give -1. An id that is not in the list also gives -1.
	 */
	private long selectAdjacentSearchResult(long searchBatchId, String listName, int verticalHeaderId, long resultId, int position) {
		SQLiteDatabase dbh = this.getReadableDatabase();
		long newResultId = -1;
		
		Cursor cursor = null;
		if (verticalHeaderId == -1)
			cursor = ResultTable.selectForDetail(context, dbh, searchBatchId, listName);
		else
			cursor = ResultTable.selectForDetail(context, dbh, searchBatchId, verticalHeaderId, listName);
		
		int idIndex = cursor.getColumnIndex("ResultId");
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getLong(idIndex) == resultId) {
					// Cursor.move is relative to the current row and returns false when it runs
					// past either end. In that case newResultId stays -1.
					if (cursor.move(position)) 
						newResultId = cursor.getLong(idIndex);

					break;
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return newResultId;
	}
	
	public ResultDetails selectNextSearchResult(ResultDetails result)
	{
		return selectAdjacentSearchResult(result, 1);
	}
	
	public ResultDetails selectPrevSearchResult(ResultDetails result)
	{
		return selectAdjacentSearchResult(result, -1);
	}
	
	/**
	 * Same walk as the id-based version, but it loads the neighbouring result as ResultDetails. It
	 * returns null when the current listing is not in the list or the step runs past an end.
	 */
	private ResultDetails selectAdjacentSearchResult(ResultDetails result, int position)
	{
		SQLiteDatabase dbh = this.getReadableDatabase();
		ResultDetails newResult = null;
		
		long searchBatchId = result.getSearchBatchId();
		int verticalHeaderId = result.getVerticalHeaderId();
		String listName = result.getListingBusinessType();
		
		Cursor cursor = null;
		if (verticalHeaderId == -1)
			cursor = ResultTable.selectForDetail(context, dbh, searchBatchId, listName);
		else
			cursor = ResultTable.selectForDetail(context, dbh, searchBatchId, verticalHeaderId, listName);
			
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex("ResultId");
				do {
					if (cursor.getLong(idIndex) == result.getListingId()) {
						if (cursor.move(position)) { 
							// The neighbour is loaded the same way the cursor was chosen: by batch
							// and id alone for header -1, otherwise narrowed by the header id.
							if (verticalHeaderId == -1)
								newResult = selectSearchResult(searchBatchId, cursor.getLong(idIndex));
							else 
								newResult = selectSearchResult(searchBatchId, verticalHeaderId, cursor.getLong(idIndex));
						}
	
						break;
					}
	
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return newResult;
	}
	
	public boolean hasPrevSearchResult(ResultDetails result)
	{
		return hasAdjacentSearchResult(result, -1);
	}
	
	public boolean hasNextSearchResult(ResultDetails result)
	{
		return hasAdjacentSearchResult(result, 1);
	}
	
	/**
	 * Same walk as selectAdjacentSearchResult, but it only reports whether Cursor.move succeeded,
	 * without loading the neighbour. Example: the first row with step -1 gives false, and the
	 * first of three rows with step 1 gives true.
	 */
	private boolean hasAdjacentSearchResult(ResultDetails result, int position)
	{
		SQLiteDatabase dbh = this.getReadableDatabase();
		boolean hasAdjacent = false;
		
		long searchBatchId = result.getSearchBatchId();
		int verticalHeaderId = result.getVerticalHeaderId();
		
		Cursor cursor = null;
		if (verticalHeaderId == -1)
			cursor = ResultTable.selectForDetail(context, dbh, searchBatchId, result.getListingBusinessType());
		else
			cursor = ResultTable.selectForDetail(context, dbh, searchBatchId, verticalHeaderId, result.getListingBusinessType());
			
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int idIndex = cursor.getColumnIndex("ResultId");

				do {
					long currentId = cursor.getLong(idIndex);
					if (currentId == result.getListingId()) {
						hasAdjacent = cursor.move(position);
						break;
					}	
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return hasAdjacent;
	}
	
	public ResultDetails selectSearchResult(long searchBatchId, long resultId) {
		ResultDetails resultDetails = ResultTable.select(context, getReadableDatabase(), searchBatchId, resultId);
		return resultDetails;
	}
	
	public ResultDetails selectSearchResult(long id) {
		ResultDetails resultDetails = ResultTable.select(context, getReadableDatabase(), id);
		return resultDetails;
	}

	public Cursor getSearchResultCursor(long searchResultId) {
		Cursor cursor = ResultTable.getCursor(context, getReadableDatabase(), searchResultId);
		return cursor;
	}
	
	/**
	 * A null list does nothing. Each category goes through insertCategory, which opens a separate
	 * transaction for every category.
	 */
	public void insertCategories(long resultId, List<Category> categories) {
		if (categories != null) {
			for (Category category : categories) {
				insertCategory(resultId, category);
			}
		}
	}
	
	/**
	 * Looks up the category by key and inserts it when it is absent, then links it to the result
	 * unless that link exists. It returns the category id either way, so a second call with the
	 * same arguments adds no rows.
	 */
	public long insertCategory(long resultId, Category category){
		long categoryId;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = CategoryTable.select(context, db, category.getKey());
			if (cursor.moveToFirst()) {
				categoryId = cursor.getLong(cursor.getColumnIndex("_id"));
			}

			else {
				categoryId = CategoryTable.insert(context, db, category);
			}
			cursor.close();
			Cursor resultCursor = ResultCategoryTable.select(context, db, resultId, categoryId);
			if (!resultCursor.moveToFirst()) {
				ResultCategoryTable.insert(context, db, resultId, categoryId);
			}
			
			resultCursor.close();
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return categoryId;
	}

	public Cursor selectCategories(long resultId) {
		Cursor cursor = CategoryTable.select(context, getReadableDatabase(), resultId);
		return cursor;
	}

	/**
	 * Always inserts a new review-and-rating row and its reviews, without looking for an existing
	 * row. updateDetailedResult is the path that reuses a row.
	 */
	public long insertReviewAndRating(long resultId, ReviewAndRatingV15 review) {
		long reviewAndRatingId;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			reviewAndRatingId = ReviewRatingTable.insert(context, db, resultId, review);
			if (review.getReviews() != null) {
				for (ReviewV15 item : review.getReviews()) {
					ReviewTable.insert(context, db, reviewAndRatingId, item);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return reviewAndRatingId;
	}

	public Cursor selectReviewAndRating(long resultId) {
		Cursor cursor = ReviewRatingTable.select(context, getReadableDatabase(), resultId);
		return cursor;
	}

	public Cursor selectReview(long reviewAndRatingId) {
		Cursor cursor = ReviewTable.select(context, getReadableDatabase(), reviewAndRatingId);
		return cursor;
	}

	/**
	 * Writes one photo row in its own transaction. Called inside an outer transaction, it nests
	 * and commits with it.
	 */
	public long insertPhoto(long resultId, PhotoURL photo) {
		long photoId = -1;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			PhotoTable.insert(context, db, resultId, photo);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return photoId;
	}

	public Cursor selectPhotos(long resultId) {
		Cursor cursor = PhotoTable.select(context, getReadableDatabase(), resultId);
		return cursor;
	}

	public Cursor selectSuggestionList(String suggestionType, String locale, int header) {
		Cursor cursor = SuggestionListTable.select(context, getReadableDatabase(), suggestionType, locale, header);
		return cursor;
	}

	/**
	 * Stores a suggestion list header and replaces its suggestions, in one transaction. The id
	 * returned by SuggestionListTable.insert is used to delete earlier suggestions before the new
	 * ones are written, so a list that maps to the same id keeps only the latest entries.
	 * suggestions must not be null.
	 */
	public void insertSuggestionList(String suggestionType, String locale, int headerId, long version, List<Suggestion> suggestions) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			long suggestionListId = SuggestionListTable.insert(context, db, suggestionType, locale, headerId, version);
			// getWritableDatabase returns the helper's cached connection, so this delete runs
			// inside the transaction opened above.
			SuggestionTable.deleteAll(context, getWritableDatabase(), suggestionListId);
			for (Suggestion suggestion : suggestions) {
				SuggestionTable.insert(context, db, suggestionListId, suggestion);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public void insertSuggestionList (SuggestionList suggestionList, long version){
		// Plain suggestion lists are stored with header id -1.
		insertSuggestionList(suggestionList.getSuggestionType(), suggestionList.getLocale(), -1, version, suggestionList.getSuggestions());
	}
	
	public void insertSuggestionList (RefineSuggestionList suggestionList, long version){
		// Refine suggestion lists use the fixed type "refine" with their own header id, and they
		// are read back with that type and header.
		insertSuggestionList("refine", suggestionList.getLocale(), suggestionList.getHeaderId(), version, suggestionList.getSuggestions());
	}

	public Cursor selectSuggetions(long suggestionListId) {
		Cursor cursor = SuggestionTable.select(context, getReadableDatabase(), suggestionListId);
		return cursor;
	}

	public Cursor selectSuggetions(String suggestionType, String locale, int headerId) {
		Cursor cursor = SuggestionTable.select(context, getReadableDatabase(), suggestionType, locale, headerId);
		return cursor;
	}

	/**
	 * Appends one user-entered suggestion to a known list, without a transaction.
	 */
	public void insertUserSuggestion(long suggestionListId, String suggestion) {
		SuggestionTable.insert(context, getWritableDatabase(), suggestionListId, suggestion);
	}
	
	/**
	 * Finds the list by type, locale and header, then appends the suggestion. When no list
	 * matches, suggestionListId stays -1 and nothing is written.
	 */
	public void insertUserSuggestion(String suggestionType, String locale, int headerId, String suggestion) {
		SQLiteDatabase db = getWritableDatabase();
		long suggestionListId = -1;
		
		Cursor cursor = SuggestionListTable.select(context, db, suggestionType, locale, headerId);
		if (cursor.moveToFirst())
			suggestionListId = cursor.getLong(cursor.getColumnIndex("_id"));
		
		cursor.close();
		
		if (suggestionListId != -1) {
			SuggestionTable.insert(context, db, suggestionListId, suggestion);
		}
	}
	
	public void deleteUserSuggestion(long id) {
		SuggestionTable.delete(context, getWritableDatabase(), id);
	}

	/**
	 * Upsert: updates the key when a row exists and inserts it otherwise. The existence check and
	 * the write commit together in one transaction.
	 */
	public void saveSetting(String key, String value) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = SettingsTable.select(context, db, key);
			if (cursor.moveToFirst()) {
				SettingsTable.update(context, db, key, value);
			} else {
				SettingsTable.insert(context, db, key, value);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The same upsert for every map entry, all in a single transaction. An empty map commits
	 * nothing.
	 */
	public void saveSettings(Map<String, String> settings) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<String, String> setting : settings.entrySet()) {
				Cursor cursor = SettingsTable.select(context, db, setting.getKey());
				if (cursor.moveToFirst()) {
					SettingsTable.update(context, db, setting.getKey(), setting.getValue());
				} else {
					SettingsTable.insert(context, db, setting.getKey(), setting.getValue());
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the stored Value column for the key, or null when the key is absent.
	 */
	public String retreiveSetting(String key) {
		String value = null;
		Cursor cursor = SettingsTable.select(context, getReadableDatabase(), key);
		if (cursor.moveToFirst()) {
			value = cursor.getString(cursor.getColumnIndex("Value"));
		}
		cursor.close();
		return value;
	}

	/**
	 * Queries with a null key and copies every returned row into the map. If two rows share a key,
	 * the row read last wins.
	 */
	public Map<String, String> retreiveSettings() {
		Map<String, String> settings = new HashMap<String, String>();
		Cursor cursor = SettingsTable.select(context, getReadableDatabase(), null);
		if (cursor.moveToFirst()) {
			int keyIndex = cursor.getColumnIndex("Key");
			int valueIndex = cursor.getColumnIndex("Value");
			do {
				settings.put(cursor.getString(keyIndex), cursor.getString(valueIndex));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return settings;
	}

	/**
	 * Stores the flag as its string form under registrationStatus, for example "true". A null
	 * Boolean goes through String.valueOf(Object) and is stored as "null", which
	 * isRegistrationComplete reads back as false.
	 */
	public void saveRegistrationSetting(Boolean b_status) {

		Cursor cursor = SettingsTable.select(context, getReadableDatabase(), "registrationStatus");
		if (cursor.moveToFirst()) {
			SettingsTable.update(context, getReadableDatabase(), "registrationStatus", String.valueOf(b_status));
		} else {
			SettingsTable.insert(context, getReadableDatabase(), "registrationStatus", String.valueOf(b_status));

		}
		cursor.close();

	}

	/**
	 * Returns false when the setting is missing, and also when it holds anything other than "true"
	 * in any letter case, because Boolean.parseBoolean accepts only that.
	 */
	public Boolean isRegistrationComplete() {
		Boolean result = false;
		Cursor cursor = SettingsTable.select(context, getReadableDatabase(), "registrationStatus");
		if (cursor.moveToFirst()) {
			result = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("Value")));
		}
		cursor.close();
		return result;
	}

	/**
	 * SQLiteOpenHelper calls this once, when the database file has no tables yet. Each table
	 * helper creates its own table, in the order listed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		BoundingBoxTable.create(context, db);
		CategoryTable.create(context, db);
		CommunicationTable.create(context, db);
		CreditCardsAcceptedTable.create(context, db);
		DisambiguationResultTable.create(context, db);
		FormattedTextTable.create(context, db);
		LanguageTable.create(context, db);
		LogParamTable.create(context, db);
		LogTable.create(context, db);
		PhotoTable.create(context, db);
		RefineGroupTable.create(context, db);
		RefineOptionTable.create(context, db);
		ResultCategoryTable.create(context, db);
		ResultTable.create(context, db);
		ReviewRatingTable.create(context, db);
		ReviewTable.create(context, db);
		RouteTable.create(context, db);
		RouteWaypointTable.create(context, db);
		SearchBatchTable.create(context, db);
		SearchResultTable.create(context, db);
		SearchTable.create(context, db);
		SettingsTable.create(context, db);
		SuggestionListTable.create(context, db);
		SuggestionTable.create(context, db);
		TranslationTable.create(context, db);
		UserSelectedSuggestionTable.create(context, db);
		VideoTable.create(context, db);
		StateDataTable.create(context, db);
	}

	/**
	 * Called when the stored version is below DATABASE_VERSION. Each table helper receives both
	 * versions and handles its own migration. A new table has to be added both here and in
	 * onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		BoundingBoxTable.upgrade(context, db, oldVersion, newVersion);
		CategoryTable.upgrade(context, db, oldVersion, newVersion);
		CommunicationTable.upgrade(context, db, oldVersion, newVersion);
		CreditCardsAcceptedTable.upgrade(context, db, oldVersion, newVersion);
		DisambiguationResultTable.upgrade(context, db, oldVersion, newVersion);
		FormattedTextTable.upgrade(context, db, oldVersion, newVersion);
		LanguageTable.upgrade(context, db, oldVersion, newVersion);
		LogParamTable.upgrade(context, db, oldVersion, newVersion);
		LogTable.upgrade(context, db, oldVersion, newVersion);
		PhotoTable.upgrade(context, db, oldVersion, newVersion);
		RefineGroupTable.upgrade(context, db, oldVersion, newVersion);
		RefineOptionTable.upgrade(context, db, oldVersion, newVersion);
		ResultCategoryTable.upgrade(context, db, oldVersion, newVersion);
		ResultTable.upgrade(context, db, oldVersion, newVersion);
		ReviewRatingTable.upgrade(context, db, oldVersion, newVersion);
		ReviewTable.upgrade(context, db, oldVersion, newVersion);
		RouteTable.upgrade(context, db, oldVersion, newVersion);
		RouteWaypointTable.upgrade(context, db, oldVersion, newVersion);
		SearchBatchTable.upgrade(context, db, oldVersion, newVersion);
		SearchResultTable.upgrade(context, db, oldVersion, newVersion);
		SearchTable.upgrade(context, db, oldVersion, newVersion);
		SettingsTable.upgrade(context, db, oldVersion, newVersion);
		SuggestionListTable.upgrade(context, db, oldVersion, newVersion);
		SuggestionTable.upgrade(context, db, oldVersion, newVersion);
		TranslationTable.upgrade(context, db, oldVersion, newVersion);
		UserSelectedSuggestionTable.upgrade(context, db, oldVersion, newVersion);
		VideoTable.upgrade(context, db, oldVersion, newVersion);
		StateDataTable.upgrade(context, db, oldVersion, newVersion);
	}

	/**
	 * Returns what SearchBatchTable.resetRoute reports for the batch.
	 */
	public boolean resetRouteId(long searchBatchId) {
		return SearchBatchTable.resetRoute(getWritableDatabase(), searchBatchId);
	}
	
	/**
	 * Writes one log row and its parameters in one transaction. A missing location is stored as
	 * empty latitude and longitude strings. The locale and session id come from the application
	 * object, and the date is stored as milliseconds since the epoch, so logInfo.getDate must not
	 * be null.
	 */
	public void insertLog(VerticalApplication app, LogInfo logInfo) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String lat = "";
			String lng = "";
			if (logInfo.getLocation() != null) {
				lat = String.valueOf(logInfo.getLocation().getLatitude());
				lng = String.valueOf(logInfo.getLocation().getLongitude());
			}

			long logId = LogTable.insert(context, db, lat, lng, app.getLocale(), app.getSessionManager().getSessionId(), logInfo.getActionId(), logInfo.getDate().getTime());
			// A null parameter list and an empty one both skip the parameter inserts.
			if (logInfo.getParams() != null) {
				if (logInfo.getParams().size() > 0) {
					for (String param : logInfo.getParams()) {
						LogParamTable.insert(context, db, logId, param);
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	public Cursor selectAllLogs() {
		return LogTable.select(context, getReadableDatabase());
	}
	
	public Cursor selectLogParams(long logId) {
		return LogParamTable.select(context, getReadableDatabase(), logId);
	}
	
	public void deleteLog(long id) {
		SQLiteDatabase db = getWritableDatabase();
		LogTable.delete(context, db, id);
	}
	
	/**
	 * The count comes from loading the whole matching result set and reading getCount.
	 */
	public int getSearchResultCount(long searchBatchId, String searchType, int headerId) {
		Cursor cursor = SearchResultTable.select(context, getReadableDatabase(), searchBatchId, searchType, headerId);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public Cursor getSearchResults(long searchBatchId, int verticalHeaderId, String listName) {
		Cursor cursor = ResultTable.selectDetailForLog(context, getReadableDatabase(), searchBatchId, verticalHeaderId, listName);
		return cursor;
	}

	public int getSearchResultCount(long searchBatchId, String listName) {
		Cursor cursor = SearchResultTable.select(context, getReadableDatabase(), searchBatchId, listName);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public int getVerticalId(long searchBatchId, long resultId) {
		return ResultTable.selectVerticalId(context, getReadableDatabase(), searchBatchId, resultId);
	}
	
	/**
	 * The id passed here is a batch id, handed to SearchTable.update's String overload.
	 */
	public void updateSearchLocation(long searchBatchId, String location){
		SearchTable.update(context, getWritableDatabase(), searchBatchId, location);
	}
	
	/**
	 * Replaces a result's videos. Existing rows are deleted first, so a null or empty list leaves
	 * the result with none. No transaction is opened here; when called from insertSearchResults or
	 * updateDetailedResult, these writes fall under that method's transaction.
	 */
	public void insertVideoUrls(long resultId, List<String> videos){
		VideoTable.delete(getWritableDatabase(), resultId);
		
		if ( videos != null) {
			for (String url : videos){
				VideoTable.insert(getWritableDatabase(), resultId, url);
			}
		}
	}
	/**
	 * insertSearchResults checks this count against 0 before writing videos for a result.
	 */
	public long countVideoUrls(long resultId){
		return VideoTable.count(getWritableDatabase(), resultId);
	}
	
	/**
	 * Same delete-then-insert pattern as insertVideoUrls, applied to accepted credit cards.
	 */
	public void insertCreditCards(long resultId, List<String> cards) {
		CreditCardsAcceptedTable.delete(getWritableDatabase(), resultId);
		if (cards != null) {
			for (String card : cards) {
				CreditCardsAcceptedTable.insert(getWritableDatabase(), resultId, card);
			}
		}
	}
	
	public long countCreditCard(long resultId){
		return CreditCardsAcceptedTable.count(getWritableDatabase(), resultId);
	}

	/**
	 * Returns the option stored with the role "main" for the listing, or null when there is none.
	 * Only the display text, use value and type are filled in.
	 */
	public CommunicationOption selectCommunication(long listingId){
		Cursor cursor = CommunicationTable.select(getWritableDatabase(), listingId, "main");
		CommunicationOption mainCommOption = null;

		if (cursor.moveToFirst()) {
			mainCommOption = new CommunicationOption();
			mainCommOption.setDisplayText( cursor.getString(cursor.getColumnIndex("DisplayText")) );
			mainCommOption.setUseValue(cursor.getString(cursor.getColumnIndex("UseValue")));
			mainCommOption.setType(cursor.getString(cursor.getColumnIndex("CommType")));
		}
		cursor.close();
		return mainCommOption;
	}
	
	/**
	 * The cursor is rescanned from the top for each requested type, so the order of commTypes is
	 * the priority order. Example: types {"phone", "email"} return the phone option even when an
	 * email row comes first. Returns null when no type matches or commTypes is empty.
	 */
	public CommunicationOption selectCommunication(long listingId, String[] commTypes){
		Cursor cursor = CommunicationTable.select(getWritableDatabase(), listingId);
		
		for (String commType : commTypes) {			
			if (cursor.moveToFirst()) {
				do {
					CommunicationOption commOption = new CommunicationOption();
					commOption.setDisplayText(cursor.getString(cursor.getColumnIndex("DisplayText")));
					commOption.setUseValue(cursor.getString(cursor.getColumnIndex("UseValue")));
					commOption.setType(cursor.getString(cursor.getColumnIndex("CommType")));
					
					if (commOption.getType().equals(commType))
					{
						// Closed before the early return, because the close after the loop is not
						// reached on this path.
						cursor.close();
						return commOption;
					}
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		
		return null;
	}
	

	/**
	 * Despite the name of the list, it returns every option of the listing, main and additional
	 * alike, in cursor order. Each option includes info, infoAdd and headLine.
	 */
	public List<CommunicationOption> selectAllCommunications(long listingId) {
		Cursor cursor = CommunicationTable.select(getWritableDatabase(), listingId);
		List<CommunicationOption> additional = new ArrayList<CommunicationOption>();
		if (cursor.moveToFirst()) {
			do {
				CommunicationOption commOption = new CommunicationOption();
				commOption.setDisplayText(cursor.getString(cursor.getColumnIndex("DisplayText")));
				commOption.setUseValue(cursor.getString(cursor.getColumnIndex("UseValue")));
				commOption.setType(cursor.getString(cursor.getColumnIndex("CommType")));
				commOption.setInfo(cursor.getString(cursor.getColumnIndex("info")));
				commOption.setInfoAdd(cursor.getString(cursor.getColumnIndex("infoAdd")));
				commOption.setHeadLine(cursor.getString(cursor.getColumnIndex("headLine")));
				additional.add(commOption);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return additional;
	}
	
	/**
	 * Replaces all options of the listing. The main option is tagged "main" with null info fields,
	 * and each additional option is tagged "additional" with its info, infoAdd and headLine.
	 */
	public void insertCommOptions(long listingId, CommunicationOption mainCommOption, List<CommunicationOption> additionalComm) {
		CommunicationTable.delete(getWritableDatabase(), listingId);
		
		if (mainCommOption != null) {
			CommunicationTable.insert(getWritableDatabase(), listingId, mainCommOption.getDisplayText(),
					mainCommOption.getUseValue(), mainCommOption.getType(), "main", null, null, null);
		}
		
		if (additionalComm != null) {
			for (CommunicationOption item : additionalComm) {
				CommunicationTable.insert(getWritableDatabase(), listingId, item.getDisplayText(), item.getUseValue(),
						item.getType(), "additional", item.getInfo(), item.getInfoAdd(), item.getHeadLine());
			}
		}
	}
	
	public long countCommOptions(long resultId){
		return CommunicationTable.count(getWritableDatabase(), resultId);
	}
	
	/**
	 * Deletes and then reinserts the translation row for this result and language, so the returned
	 * id always belongs to the row just created.
	 */
	public long insertTranslation(long resultId, long languageId){
		TranslationTable.delete(getWritableDatabase(), resultId, languageId);
		return TranslationTable.insert(getWritableDatabase(), resultId, languageId);
	}
	
	/**
	 * Texts are deleted and written by translationId. A null list only clears them.
	 */
	public void insertFormattedTexts(long resultId, long translationId, List<String> items){
		SQLiteDatabase db = getWritableDatabase();
		FormattedTextTable.delete(db, translationId);
		
		if ( items != null) {
			for (String text : items){
				FormattedTextTable.insert(db, translationId, text);
			}
		}
	}
	
	/**
	 * First makes sure a translation row exists for every locale the detail offers, then writes
	 * the detail's texts under the translation of its current locale. Without a current locale the
	 * language id stays -1, the same id used for untranslated search-time texts.
	 */
	public void insertDetailFormattedTexts(long resultId, NormalResultV15 details) {
		insertTranslation(resultId, details);
		long languageId = -1;
		if (details.getCurrentTranslateLocale()!= null)
			languageId = LanguageTable.getId(getReadableDatabase(), details.getCurrentTranslateLocale().getCode());
		
		long translationId = TranslationTable.getId(getReadableDatabase(), resultId, languageId);
		
		insertFormattedTexts(translationId, translationId, details.getFormattedText());
	}
	
	/**
	 * Inserts a translation row only for locales not yet linked to the result, so existing rows
	 * and their ids stay untouched. A null locale list does nothing.
	 */
	private void insertTranslation(long resultId, NormalResultV15 details) {
		if (details.getTranslateLocales() == null)
			return;

		for (Locale locale : details.getTranslateLocales()) {
			long languageId = LanguageTable.getId(getReadableDatabase(), locale.getCode());
			Cursor cursor = TranslationTable.select(getReadableDatabase(), resultId, languageId);
			boolean isTranslationExist = cursor.moveToFirst();
			cursor.close();

			if (!isTranslationExist)
				TranslationTable.insert(getWritableDatabase(), resultId, languageId);
		}
	}
	
	/**
	 * Resolves the translation id for the result and language, then returns its texts in cursor
	 * order. The list is empty when nothing is stored.
	 */
	public List<String> selectAllFormattedText(long resultId, long languageId){
		List<String> listFormattedText = new ArrayList<String>();
		long translationId = TranslationTable.getId(getReadableDatabase(), resultId, languageId);
		Cursor cursor = FormattedTextTable.select(getWritableDatabase(), translationId);
		if (cursor.moveToFirst()) {
			do {
				listFormattedText.add(cursor.getString(cursor.getColumnIndex("Text")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return listFormattedText;
	}
	
	public long countFormattedText(long resultId, long languageId){
		return FormattedTextTable.count(getWritableDatabase(), resultId, languageId);
	}
	
	public void setRouteStatus(Route route) {
		RouteTable.setStatus(getWritableDatabase(), route);
	}
	
	public void updateRoute(Route route) {
		RouteTable.update(getWritableDatabase(), route);
	}
	
	/**
	 * Saves a route and rebuilds its points in one transaction. A route whose id is not found is
	 * inserted and takes the new row id; an existing route is updated and its stored points are
	 * deleted first. Waypoints and geometry points are both written through RouteWaypointTable
	 * under the returned id.
	 */
	public long insertRoute(Route route) {
		long id;
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.beginTransaction();
			id = route.getId();
			Route r = RouteTable.select(db, id);
			if (r == null) {
				id = RouteTable.insert(db, route);
			} else {
				RouteTable.update(db, route);
				RouteWaypointTable.delete(db, id);
			}
			List<Location> items = route.getWaypoints();
			if (items != null) {
				for (Location item : items) {
					RouteWaypointTable.insert(db, id, item);
				}
			}
			
			List<GeometryLocation> geometeries = route.getGeometry();
			if (geometeries != null) {
				for(GeometryLocation location : geometeries)
					RouteWaypointTable.insert(db, id, location);
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return id;
	}
	
	/**
	 * Reads the route and its list waypoints in one transaction, so both reads see the same
	 * database state. Returns null when the id is not stored.
	 */
	public Route selectRouteForList(long id) {
		Route route = null;
		SQLiteDatabase db = getReadableDatabase();
		try {
			db.beginTransaction();
			route = RouteTable.select(db, id);
			if (route != null) {
				route.setWaypoints(RouteWaypointTable.selectForList(db, id));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		return route;
	}
	
	/**
	 * The map variant loads waypoints through selectForMap and also loads the geometry points
	 * stored by insertRoute.
	 */
	public Route selectRouteForMap(long id) {
		Route route = null;
		SQLiteDatabase db = getReadableDatabase();
		try {
			db.beginTransaction();
			route = RouteTable.select(db, id);
			if (route != null) {
				route.setWaypoints(RouteWaypointTable.selectForMap(db, id));
				route.setGeometry(RouteWaypointTable.selectGeometry(db, id));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return route;
	}
	
	/**
	 * Replaces all stored refine groups and options with those of the given refinements, in one
	 * transaction. countRefineGroup returns -1 only when no group is stored, so the deletes run
	 * whenever at least one group exists. listRefinement must not be null.
	 */
	public void insertRefinement(List<Refinement> listRefinement){
		SQLiteDatabase db = getWritableDatabase();
		
		db.beginTransaction();
		try {
			if(countRefineGroup() != -1){
				RefineOptionTable.deleteAllRefineOption(db);
				RefineGroupTable.deleteAllRefineGroup(db);
			}
			
			for(Refinement refinement : listRefinement){
				List<RefineGroups> listRefineGroup = refinement.getRefineGroups();
				
				for(RefineGroups refineGroups : listRefineGroup){
					insertRefineGroupAndOption(db, refineGroups);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
		
	/**
	 * Only meant to be called from inside another method: it doesn't start a transaction and
	 * doesn't prevent refine groups from being stored twice.
	 */
	private void insertRefineGroupAndOption(SQLiteDatabase db, RefineGroups refineGroups){
		// -1 marks a group without a default option.
		int defaultOptionId = -1;
		
		if(refineGroups.getDefaultOptionId() != null) 
			defaultOptionId = refineGroups.getDefaultOptionId();
		
		long groupId = RefineGroupTable.insert(db, refineGroups.getDisplayTextEnglish(), 
															refineGroups.getDisplayTextNative(), 
															refineGroups.getRefineType(), 
															defaultOptionId);
		
		List<RefineOption> listRefineOption = refineGroups.getRefineOptions();
		for(RefineOption option : listRefineOption){
			// Example: a default of 3 marks only the option with id 3 as default. A default of -1
			// marks none, as long as no option has id -1.
			boolean isDefault = (defaultOptionId == option.getId());
			RefineOptionTable.insert(db, groupId, option.getId(), 
													   option.getDisplayTextEnglish(), 
													   option.getDisplayTextNative(), 
													   option.getIconUrl(), 
													   isDefault);
		}
	}
	
	/**
	 * Returns the number of refine groups, but -1 instead of 0 when the table is empty.
	 */
	private int countRefineGroup(){
		int countRefineGroup = -1;
		Cursor cursor = RefineGroupTable.getAllRefineGroup(getReadableDatabase());
		if (cursor.moveToFirst())
			countRefineGroup = cursor.getCount();
		
		cursor.close();
		
		return countRefineGroup;
	}
	
	public Cursor getRefinementGroupByType(String type){
		return RefineGroupTable.getRefineGroupByType(getReadableDatabase(), type);
	}
	
	public Cursor getRefinementGroupsByType(String[] types) {
		return RefineGroupTable.getRefineGroupsByType(getReadableDatabase(), types);
	}
	
	public Cursor getRefinementGroupById(long id){
		return RefineGroupTable.getRefineGroupById(getReadableDatabase(), id);
	}
	
	/**
	 * Returns the _id of the first group of the type, or -1 when there is none.
	 * getRefineGroupIdByType below does the same.
	 */
	public long getRefineGroupId(String type){
		long groupId = -1;
		Cursor cursor = getRefinementGroupByType(type);
		if(cursor.moveToFirst())
			groupId = cursor.getLong(cursor.getColumnIndex("_id"));
		cursor.close();
		
		return groupId;
	}
	
	public Cursor getRefineOptionsByGroupId(long groupId){
		 return RefineOptionTable.getRefineOptions(getReadableDatabase(), groupId);
	}
	
	public void updateRefineOptionChecked(long id, boolean isChecked){
		RefineOptionTable.updateIsCheckedStatus(getReadableDatabase(), id, isChecked);
	}
	
	public Cursor getRefineOptionsByCheckedStatus(long groupId, boolean isChecked){
		return RefineOptionTable.getRefineOptions(getReadableDatabase(), groupId, isChecked);
	}
	
	/**
	 * Get refine option ids based on their group type and checked status
	 */
	public int[] getRefineOptionIdsByCheckedStatus(String[] groupTypes, boolean isChecked) {
		ArrayList<Integer> optionIdList = new ArrayList<Integer>();
		
		Cursor groupTypeCursor = getRefinementGroupsByType(groupTypes);
		// For each group of the requested types, collects the ids of its options whose checked
		// flag matches, group by group in cursor order. Returns an empty array when nothing
		// matches.
		if (groupTypeCursor != null && groupTypeCursor.moveToFirst()) {
			do {
				int groupId = groupTypeCursor.getInt(groupTypeCursor.getColumnIndex("_id"));
				Cursor cursor = getRefineOptionsByCheckedStatus(groupId, isChecked);
				if (cursor != null && cursor.moveToFirst()) {
					
					do {
						int optionId = cursor.getInt(cursor.getColumnIndex("_id"));
						optionIdList.add(optionId);
					} while (cursor.moveToNext());
				}
				
				if (cursor != null)
					cursor.close();
				
			}while (groupTypeCursor.moveToNext());
		}
		
		if (groupTypeCursor != null)
			groupTypeCursor.close();
		
		// Unboxes into a primitive array sized exactly to the number of ids found.
		int[] ids = new int[optionIdList.size()];
		for (int i = 0; i < optionIdList.size(); i++) {
			ids[i] = optionIdList.get(i);
		}
		return ids;
	}
	
	public Cursor getRefineOptionById(long id){
		return RefineOptionTable.getRefineOptionById(getReadableDatabase(), id);
	}
	
	public long getRefineGroupIdByType(String type) {
		long groupId = -1;
		
		Cursor groupCursor = getRefinementGroupByType(type);
		if(groupCursor.moveToFirst())
			groupId = groupCursor.getLong (groupCursor.getColumnIndex("_id"));
		groupCursor.close();
		
		return groupId;
	}
	
	/**
	 * @param isNative return the native text instead of the english text
	 */
	public String getRefineText(boolean isNative) {
		
		// Reads the first option of the "textfield" group. The English text is read first and
		// replaced by the native text when isNative is set. An empty string comes back when the
		// group or its option is missing.
		String text = "";
		long groupId = getRefineGroupIdByType("textfield");
		
		if (groupId == -1) return text;
		
		Cursor cursor = RefineOptionTable.getRefineOptions(getReadableDatabase(), groupId);
		if (cursor.moveToFirst())
		{
			text = cursor.getString(cursor.getColumnIndex("english_text"));			
			
			if (isNative){
				text = cursor.getString(cursor.getColumnIndex("native_text"));
			}
		}
		cursor.close();
		
		return text;
	}
	
	/**
	 * Returns the _id of the first option in the group, or -1 when the group id is -1 or the group
	 * has no options.
	 */
	public long getTextRefineOptionId(long groupId) {
		long optionId = -1;
		
		if (groupId != -1) {
			
			Cursor cursor = getRefineOptionsByGroupId(groupId);
			if (cursor.moveToFirst())
				optionId = cursor.getLong(cursor.getColumnIndex("_id"));
			
			cursor.close();
		}
		
		return optionId;
	}
	
	/**
	 * Returns null when no row has the id.
	 */
	public Disambiguation selectDisambiguationById(long disambiguationId) {
		Disambiguation disambiguation = null;
		Cursor cursor = DisambiguationResultTable.selectById(context, getReadableDatabase(), disambiguationId);
		if (cursor.moveToFirst()) {
			disambiguation = getDisambiguation(cursor);
		}
		cursor.close();
		return disambiguation;
	}
	
	/**
	 * Maps the cursor's current row, so the caller must already have positioned it on a row.
	 * Returns null only for a null cursor.
	 */
	public Disambiguation getDisambiguation(Cursor cursor) {
		Disambiguation disambiguation = null;
		
		if (cursor != null) {
			disambiguation = new Disambiguation();
			disambiguation.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			disambiguation.setKey(cursor.getString(cursor.getColumnIndex("SuggestionKey")));
			disambiguation.setUseValue(cursor.getString(cursor.getColumnIndex("UseValue")));
			disambiguation.setLatitude(cursor.getString(cursor.getColumnIndex("Latitude")));
			disambiguation.setLongitude(cursor.getString(cursor.getColumnIndex("Longtitude")));
			disambiguation.setDisplayText(cursor.getString(cursor.getColumnIndex("DisplayText")));
			disambiguation.setType(cursor.getString(cursor.getColumnIndex("DisambiguationType")));
			disambiguation.setReplaceKey(cursor.getString(cursor.getColumnIndex("ReplaceLocationKey")));
		}
		return disambiguation;
	}
	
	public Cursor getBoundingBox(long searchId, String listingBusinessType) {
		return BoundingBoxTable.select(getReadableDatabase(), searchId, listingBusinessType);
	}
	
	public long insertSearchBatch(SearchBatch searchBatch) {
		return SearchBatchTable.insert(context, getWritableDatabase(), searchBatch);
	}
	
	public SearchBatch selectSearchBatch(long searchBatchId) {
		return SearchBatchTable.select(context, getReadableDatabase(), searchBatchId);
	}
	
	/**
	 * This and the next two methods call three SearchBatchTable.update overloads, chosen by the
	 * type of the last argument: location, status or locked flag.
	 */
	public void updateSearchBatchLocation(SearchBatch searchBatch){
		SearchBatchTable.update(getWritableDatabase(), searchBatch.getId(), searchBatch.getSearchLocation());
	}
	
	public void updateSearchBatchStatus(SearchBatch searchBatch){
		SearchBatchTable.update(getWritableDatabase(), searchBatch.getId(), searchBatch.getStatus());
	}
	
	public void updateSearchBatchLockedLocation(SearchBatch searchBatch){
		SearchBatchTable.update(getWritableDatabase(), searchBatch.getId(), searchBatch.isLockedLocation());
	}
	
	/**
	 * Ceiling division of the stored record count by the page size. Example: 45 records with page
	 * size 20 give 2, plus 1 for the remainder 5, so 3 pages; 40 records give exactly 2. A page
	 * size of 0 throws ArithmeticException.
	 */
	public int getPageCount(int pageSize, long searchBatchId, int verticalHeaderId, String listingBusinessType) {
		int recordCount = 0;
		int pageCount = 0;
		recordCount = SearchTable.count(getReadableDatabase(), searchBatchId, verticalHeaderId, listingBusinessType);
		
		pageCount = recordCount / pageSize;
		if (recordCount % pageSize > 0) pageCount ++;
		
		return pageCount;
	}
	
	/**
	 * Adds each translate locale's code and name to the language table unless a row for that code
	 * exists. A null locale list does nothing.
	 */
	public void updateLanguage(NormalResultV15 normal) {
		if (normal.getTranslateLocales() == null)
			return;
		
		// insert the translation locales that are not stored yet
		boolean isLanguageExist;
		for (Locale locale : normal.getTranslateLocales()) {
			Cursor cursor = LanguageTable.select(getReadableDatabase(), locale.getCode());
			isLanguageExist = cursor.moveToFirst();
			cursor.close();
			
			if (!isLanguageExist)
				LanguageTable.insert(getWritableDatabase(), locale.getCode(), locale.getName());
		}
	}
	
	public Cursor getLanguageById(long languageId) {
		return LanguageTable.select(getReadableDatabase(), languageId);
	}
	
	public long countTranslation(long resultId) {
		return TranslationTable.count(getReadableDatabase(), resultId);
	}
	
	public void updateDetailLanguage(long resultId, long languageId){
		ResultTable.updateLanguage(getWritableDatabase(), resultId, languageId);
	}
	
	/**
	 * Get all languages related to the formatted texts of a result
	 */
	public Cursor getLanguages(long resultId) {
		return LanguageTable.getLanguages(getReadableDatabase(), resultId);
	}

	/**
	 * Returns the Text of each state-data row for the result, in cursor order. When there are none
	 * it returns null, not an empty array.
	 */
	public String[] getStateData(long resultId) {
		String[] list = null;
		int index = 0;
		Cursor cursor = StateDataTable.select(getReadableDatabase(), resultId);
		if (cursor.moveToFirst()) {
			list = new String[cursor.getCount()];
			do {
				list[index++] = cursor.getString(cursor.getColumnIndex("Text"));
			}while(cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
}
