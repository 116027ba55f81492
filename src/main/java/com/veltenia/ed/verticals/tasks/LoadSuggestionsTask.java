/*
 * Fills the local database with suggestion lists for every locale in the app's "locales" string
 * array, either by seeding from raw resources bundled with the app or by requesting updates from
 * the server. tryInBackground picks the source once from isLoadDatabase. Then, for each locale, it
 * always handles "where" lists, handles "what" lists only for classic verticals, and handles
 * refine lists only when refine support is on. Both paths first read the stored last-modified
 * value through getSuggestionLastUpdate. The network path sends that value as If-Modified-Since,
 * while the file path seeds only when the value is zero or less.
 */
package com.veltenia.ed.verticals.tasks;

import android.database.Cursor;
import android.util.Log;

import com.veltenia.ed.domain.RefineSuggestionList;
import com.veltenia.ed.domain.RefineSuggestionsResponse;
import com.veltenia.ed.domain.SuggestionList;
import com.veltenia.ed.domain.SuggestionsResponse;
import com.veltenia.ed.domain.command.RefineSuggestionsCommand;
import com.veltenia.ed.domain.command.SuggestionsCommand;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class LoadSuggestionsTask extends ErrorCheckingTask<Void> {

	private static final String LOG_TAG = LoadSuggestionsTask.class.getSimpleName();

	/**
	 * Serves both as the suggestion type for the stored last-modified lookup and as the prefix of
	 * the refine raw resource names.
	 */
	public static final String TYPE_REFINE = "refine";

	private VerticalApplication application;
	/**
	 * True selects seeding from bundled files; false selects fetching from the server.
	 */
	private boolean isLoadDatabase;
	
	public LoadSuggestionsTask(VerticalApplication application, boolean isLoadDatabase) {
		this.application = application;
		this.isLoadDatabase = isLoadDatabase;
	}

	@Override
	public Void tryInBackground() throws IOException {
		Log.i(LOG_TAG, "starting suggestions load");
		final String[] locales = ResourceUtil.getStringArray(application, "locales");
		final Database database = application.getDatabase();

		if (isLoadDatabase) {
			for (String locale : locales) {
				loadSuggestionsFromFile(database, locale, "where");
				if (application.isVerticalClassic()) {
					loadSuggestionsFromFile(database, locale, "what");
				}
				if (application.isRefineSupport()) {
					loadRefineSuggestionsFromFile(database, locale, TYPE_REFINE);
				}
			}
		} else {
			for (String locale : locales) {
				loadSuggestionList(database, locale, "where");
				if (application.isVerticalClassic()) {
					loadSuggestionList(database, locale, "what");
				}
				if (application.isRefineSupport()) {
					loadRefineSuggestionList(database, locale, TYPE_REFINE);
				}
			}
		}

		Log.i(LOG_TAG, "finished suggestions load");
		return null;
	}

	private void loadSuggestionList(Database database, String locale, String suggestionType) throws IOException {
		// This is zero when no list of this type and locale is stored yet, so the first request
		// carries "0" as If-Modified-Since.
		final long lastUpdated = getSuggestionLastUpdate(database, locale, suggestionType);
		final SuggestionsCommand suggestionsCommand = new SuggestionsCommand();
		suggestionsCommand.setApplicationId(application.getApplicationId());
		suggestionsCommand.setApplicationType(application.getApplicationType());
		suggestionsCommand.setLocales(new String[] { locale });
		suggestionsCommand.setSuggestionTypes(new String[] { suggestionType });
		suggestionsCommand.setIfModifiedSince(String.valueOf(lastUpdated));
		final SuggestionsResponse suggestionsResponse = application.getRequestAPI().getSuggestionResources(suggestionsCommand);

		// A null response or a null list set leaves the database untouched, while an IOException
		// from the request propagates out of tryInBackground.
		if (suggestionsResponse != null && suggestionsResponse.getSuggestionLists() != null) {
			for (SuggestionList suggestionList : suggestionsResponse.getSuggestionLists()) {
				// Each list is stored with the timestamp the server gave it, not the value sent in
				// the request.
				database.insertSuggestionList(suggestionList, suggestionList.lastModified());
			}
		}
	}

	/**
	 * As with the plain lists, each returned refine list is saved with its own lastModified.
	 */
	private void loadRefineSuggestionList(Database database, String locale, String suggestionType) throws IOException {
		// suggestionType only drives this timestamp lookup; the request itself filters by the
		// vertical's header ids rather than by type.
		final long lastUpdated = getSuggestionLastUpdate(database, locale, suggestionType);
		final RefineSuggestionsCommand suggestionsCommand = new RefineSuggestionsCommand();
		suggestionsCommand.setApplicationId(application.getApplicationId());
		suggestionsCommand.setApplicationType(application.getApplicationType());
		suggestionsCommand.setLocales(new String[] { locale });
		suggestionsCommand.setHeaderIds(application.getVerticalHeaderIds());
		suggestionsCommand.setIfModifiedSince(String.valueOf(lastUpdated));
		final RefineSuggestionsResponse refineSuggestionResponse = application.getRequestAPI().getRefinementSuggestions(suggestionsCommand);

		if (refineSuggestionResponse != null && refineSuggestionResponse.getRefineSuggestionLists() != null) {
			for (RefineSuggestionList suggestionList : refineSuggestionResponse.getRefineSuggestionLists()) {
				database.insertSuggestionList(suggestionList, suggestionList.lastModified());
			}
		}
	}

	private void loadRefineSuggestionsFromFile(Database database, String locale, String type) {
		// Any exception in this method, including a missing raw resource, is swallowed, so refine
		// seeding is skipped and the load carries on with the next locale.
		try {
			long lastUpdated = getSuggestionLastUpdate(database, locale, type);

			if (lastUpdated <= 0) {
				// Reads the companion resource "refine_" + locale + "_headers" only to pull out a
				// Last-Modified value.
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(application.getApplicationContext().getResources().openRawResource(ResourceUtil.getRawResourceId(application.getApplicationContext(), type + "_" + locale + "_" + "headers"))));
				String line = bufferedReader.readLine();

				while (line != null) {
					if (line.contains("Last-Modified")) {
						String[] formatedLine = line.split(":");

						if (formatedLine.length > 1) {
							try {
								lastUpdated = Long.parseLong(formatedLine[1]);
							} catch (NumberFormatException exc) {
								// ignored
							}
						}
					}

					line = bufferedReader.readLine();
				}

				bufferedReader.close();
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();
				// The JSON body comes from the resource with the same name minus the "_headers"
				// suffix.
				insertRefineSuggestion(database, locale, type, lastUpdated, gson);
			}
		} catch (Exception e) {
			// ignored
		}
	}

	private void loadSuggestionsFromFile(Database database, String locale, String type) {
		try {
			long lastUpdated = getSuggestionLastUpdate(database, locale, type);

			// Seeding runs only while the stored timestamp is zero or less, so once a positive
			// timestamp is stored for this type and locale the bundled file is not read again.
			if (lastUpdated <= 0) {
				// For type "where" and locale "en" this opens "where_en_headers", and
				// insertSuggestion later opens "where_en".
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(application.getApplicationContext().getResources().openRawResource(ResourceUtil.getRawResourceId(application.getApplicationContext(), type + "_" + locale + "_" + "headers"))));
				String line = bufferedReader.readLine();

				while (line != null) {
					if (line.contains("Last-Modified")) {
						// Example: "Last-Modified:12345" splits into "Last-Modified" and "12345",
						// and 12345 becomes lastUpdated. Only the second piece is parsed, a piece
						// Long.parseLong rejects leaves the previous value, and if several lines
						// parse, the last one wins.
						String[] formatedLine = line.split(":");

						if (formatedLine.length > 1) {
							try {
								lastUpdated = Long.parseLong(formatedLine[1]);
							} catch (NumberFormatException exc) {
								// ignored
							}
						}
					}

					line = bufferedReader.readLine();
				}

				bufferedReader.close();
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();
				insertSuggestion(database, locale, type, lastUpdated, gson);
			}
		} catch (Exception e) {
			// Unlike the refine variant, a failure here, such as a missing resource or malformed
			// JSON, is rethrown unchecked and ends the whole load.
			throw new RuntimeException(e);
		}
	}

	private void insertSuggestion(Database database, String locale, String type, long lastUpdated, Gson gson) throws IllegalAccessException, NoSuchFieldException, IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(application.getApplicationContext().getResources().openRawResource(ResourceUtil.getRawResourceId(application.getApplicationContext(), type + "_" + locale))));
		// The default Gson maps fields by their Java names, so the JSON root must be an object
		// with a "suggestionsResponse" key.
		SuggestionsResponseHolder suggestionsResponseHolder = gson.fromJson(bufferedReader, SuggestionsResponseHolder.class);
		bufferedReader.close();

		if (suggestionsResponseHolder != null) {
			SuggestionsResponse suggestionsResponse = suggestionsResponseHolder.suggestionsResponse;

			if (suggestionsResponse != null && suggestionsResponse.getSuggestionLists() != null) {
				for (SuggestionList suggestionList : suggestionsResponse.getSuggestionLists()) {
					// Every list from the file gets the same timestamp, the one taken from the
					// header resource, rather than a per-list value.
					database.insertSuggestionList(suggestionList, lastUpdated);
				}
			}
		}
	}

	private void insertRefineSuggestion(Database database, String locale, String type, long lastUpdated, Gson gson) throws IllegalAccessException, NoSuchFieldException, IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(application.getApplicationContext().getResources().openRawResource(ResourceUtil.getRawResourceId(application.getApplicationContext(), type + "_" + locale))));
		// Here the JSON root must carry a "refineSuggestionsResponse" key to fill the holder.
		RefineSuggestionHolder suggestionsResponseHolder = gson.fromJson(bufferedReader, RefineSuggestionHolder.class);
		bufferedReader.close();

		if (suggestionsResponseHolder != null) {
			RefineSuggestionsResponse suggestionsResponse = suggestionsResponseHolder.refineSuggestionsResponse;

			if (suggestionsResponse != null && suggestionsResponse.getRefineSuggestionLists() != null) {
				for (RefineSuggestionList suggestionList : suggestionsResponse.getRefineSuggestionLists()) {
					database.insertSuggestionList(suggestionList, lastUpdated);
				}
			}
		}
	}

	/**
	 * Reads the LastModified column of the first row returned for this type and locale and ignores
	 * any further rows. With no rows it returns 0, and the cursor is closed before returning.
	 */
	private long getSuggestionLastUpdate(Database database, String locale, String suggestionType) {
		long lastModified = 0;
		final Cursor oldSuggestionList = database.selectSuggestionList(suggestionType, locale, -1);

		if (oldSuggestionList.moveToFirst()) {
			lastModified = oldSuggestionList.getLong(oldSuggestionList.getColumnIndex("LastModified"));
		}

		oldSuggestionList.close();
		return lastModified;
	}

	/**
	 * The field name must match the JSON root key because Gson binds by name; package-private
	 * access is enough for Gson's reflection.
	 */
	public static class SuggestionsResponseHolder {

		SuggestionsResponse suggestionsResponse;
	}

	public static class RefineSuggestionHolder {

		RefineSuggestionsResponse refineSuggestionsResponse;
	}

}
