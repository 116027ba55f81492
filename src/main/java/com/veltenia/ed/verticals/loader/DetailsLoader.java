/*
 * Loads the details of one search result in two stages. onStartLoading reads the cached row from
 * the local database, delivers a clone of it at once, and then decides from formatted text, prior
 * status and row age whether forceLoad is needed. loadInBackground sends a details command to the
 * request API, writes the first non-null result back into the database and re-reads the row. The
 * status field is shared by both stages and read by callers through getStatus. When no local row
 * exists, nothing is delivered and no load starts.
 */
package com.veltenia.ed.verticals.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.veltenia.ed.domain.command.v15.GetDetailsV15Command;
import com.veltenia.ed.domain.response.v15.NormalResultV15;
import com.veltenia.ed.domain.response.v15.SearchResultV15List;
import com.veltenia.ed.domain.response.v15.SearchV15Response;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.tasks.LogTask;
import com.veltenia.ed.verticals.util.StringUtil;

import java.util.List;

public class DetailsLoader extends AsyncTaskLoader<ResultDetails> {
	
	public static final int ID = 1;
	
	/**
	 * Five minutes in milliseconds (5 × 60 × 1000 = 300000); a row updated more recently than this
	 * is reused without a network call when no load is needed.
	 */
	public static final long TIMEOUT_UPDATE = 300000L;
	
	public static enum Status {LOADING,SUCCESS,FAILURE};
	
	private static final String LOG_TAG = DetailsLoader.class.getSimpleName();
	
	private VerticalApplication application;
	
	private Database database;
		
	private long searchBatchId = -1;
	
	private int verticalHeaderId = -1;
	
	private String searchType;
	
	private long detailsId = -1;
	
	private ResultDetails details;
	
	private String logContext = null;


	/**
	 * Starts as LOADING and is moved to SUCCESS or FAILURE by onStartLoading or loadInBackground.
	 */
	private Status status = Status.LOADING;
	
	public DetailsLoader(Context context, long searchBatchId,
			int verticalHeaderId, String searchType, long detailsId, String logContext) {
		super(context);
		this.application = (VerticalApplication)context.getApplicationContext();
		this.database = this.application.getDatabase();
		this.searchBatchId = searchBatchId;
		this.verticalHeaderId = verticalHeaderId;
		this.searchType = searchType;
		this.detailsId = detailsId;
		this.logContext = logContext;
	}
	

	@Override
	protected void onStartLoading() {
		boolean load = false;
		// The row is read from the database only once per loader instance; later starts reuse the
		// field, which loadInBackground replaces after a successful fetch.
		if(this.details == null) {
			this.details = this.database.selectSearchResult(this.searchBatchId, this.verticalHeaderId, this.searchType, this.detailsId);
		}
		if(this.details!=null) {
			//Determine the status of loader
			load = true;
			if(load) {
				 // Formatted text is fetched for the listing in the row's own language; any
				 // non-empty entry clears load and marks the status SUCCESS.
				 List<String> formattedText = application.getDatabase().selectAllFormattedText(details.getListingId(), details.getLanguageId());
		         if(formattedText.size()>0) {
		        	//Any non-empty formatted text for this language means no load is needed
		        	for(String text: formattedText) {
		        		if(StringUtil.isNotEmptyString(text)) {
		        			load = false;
		        			status = Status.SUCCESS;
		        		}
		        	}
		         } 
			}
			//And last - if we know the response already - no need to load again
			if(load) {
				// Reaching here means no non-empty text in the row's language. If the listing has
				// text under the language id -1 query, load stays set unless an earlier run
				// already ended in SUCCESS or FAILURE; with no such text, load is cleared.
				if(hasAdditionalInfo(details.getListingId())) {
					switch (status) {
					case SUCCESS:
					case FAILURE:
						load = false;
					}
				}
				else {
					load = false;
				}
			}
			// The cached copy is delivered before any network work, so the caller can show it
			// while a fetch runs.
			deliverResult(details);
			// Example: a row updated 4 minutes ago with load false ends here as SUCCESS; a row
			// updated 6 minutes ago is fetched again even when load is false.
			if(details.getLastUpdate()>=System.currentTimeMillis()-TIMEOUT_UPDATE && !load) {
				status = Status.SUCCESS;
			}
			else {
				forceLoad();
			}
		}
	}

	/**
	 * Returns true as soon as one non-empty formatted text is found for the current details'
	 * listing when queried with language id -1.
	 */
	private boolean hasAdditionalInfo(long listingId) {
		boolean hasAdditionalInfo = false;
		List<String> formattedText = this.application.getDatabase().selectAllFormattedText(details.getListingId(), -1L);
		if(formattedText.size()>0) {
			for(String text:formattedText) {
				if(StringUtil.isNotEmptyString(text)) {
					hasAdditionalInfo=true;
					break;
				}
			}
		}
		return hasAdditionalInfo;
	}

	@Override
	public ResultDetails loadInBackground() {
		Log.i(LOG_TAG, "starting details load");
		if(this.details != null) {
			// The query field carries the server-side details id; when it is null or empty no
			// request is made.
			String detailsServerId = this.details.getQuery();
			if(detailsServerId!=null && detailsServerId.length()>0) {
				GetDetailsV15Command detailCommand = new GetDetailsV15Command();
		        detailCommand.setApplicationId(application.getApplicationId());
		        detailCommand.setApplicationType(application.getApplicationType());
		        detailCommand.setApplicationVersion(application.getApplicationVersion());
		        detailCommand.setSessionId(application.getSessionManager().getSessionId());
		        detailCommand.setLocale(application.getLocale());
		        detailCommand.setOpco(application.getOpco());
	            detailCommand.setSearchType(this.searchType);
		        detailCommand.setClientTime(String.valueOf(System.currentTimeMillis()));
				detailCommand.setChannelId(application.getChannelId());
				detailCommand.setDetailsId(detailsServerId);
	            detailCommand.setDetailScreenWidth(application.getScreenWidth());
	            // A rank of 0 is sent as "-", any other rank as its number in text, e.g. rank 3
	            // becomes "3".
	            detailCommand.setRanking(String.valueOf(this.details.getRank() == 0 ? "-" : this.details.getRank()));
	            // Falls back to the "resultDetails" context when no log context was given.
	            detailCommand.setContext(StringUtil.isNotEmptyString(this.logContext)?this.logContext:"resultDetails");
	            detailCommand.setAdvertType(this.details.getAdvertType());
	            String locale = null;
	            // The language code of the row's language is sent as the translate locale only
	            // when the lookup finds a row.
	            Cursor languageCursor = application.getDatabase().getLanguageById(this.details.getLanguageId());
	            if(languageCursor.moveToFirst()) {
	            	locale = languageCursor.getString(languageCursor.getColumnIndex("languageCode"));
	            }
	            languageCursor.close();
	            String[] stateData = application.getDatabase().getStateData(this.detailsId);
	            detailCommand.setDetailExtraParams(stateData);
	            if(locale!=null) {
	            	detailCommand.setTranslateLocale(locale);
	            }
	            if(application.getLocation()!=null) {
		        	detailCommand.setDeviceLatitude(String.valueOf(application.getLocation().getLatitude()));
		        	detailCommand.setDeviceLongitude(String.valueOf(application.getLocation().getLongitude()));
		        }
			    try {
		        	SearchV15Response response = this.application.getRequestAPI().getDetails(detailCommand);
		        	NormalResultV15 result = null; // the first non-null result is used
		        	if(response!=null) {
		        		List<SearchResultV15List> resultsList = response.getSearchResultLists();
		        		if(resultsList!=null) {
		        			// The label lets the inner break end the scan of every list; null
		        			// entries are stepped over, so result stays null only if no list holds
		        			// a non-null entry.
		        			SEARCH_RESULT_LISTS: for(SearchResultV15List resultList: resultsList) {
		        				List<NormalResultV15> results = resultList.getNormalResults();
		        				if(results!=null) {
			        				for(NormalResultV15 someResult: results) {
			        					result = someResult;
			        					if(result!=null) {
			        						break SEARCH_RESULT_LISTS;
			        					}
			        				}
		        				}
		        			}
		        		}
		        	}
		        	// The language and result are written before the row is re-read, so the
		        	// returned details carry the server data; without a result the cached details
		        	// are returned and the status is still SUCCESS.
		        	if(result!=null) {
		        		this.database.updateLanguage(result);
		        		this.database.updateDetailedResult(detailsId, result);
		        		this.details = this.database.selectSearchResult(this.searchBatchId, this.verticalHeaderId, this.searchType, this.detailsId);
		        	}
		        	this.status = Status.SUCCESS;
		        }
		        catch(Exception ignore) {
		            Log.e(LOG_TAG, "", ignore);
		            this.status = Status.FAILURE;
		        }
			}
			else {
				// Without a server id, only the row's last-update value is written and the load
				// counts as a success.
				database.updateLastUpdate(details, detailsId);
				status = Status.SUCCESS;
			}
		}
		else {
			status = Status.SUCCESS;
		}
		Log.i(LOG_TAG, "finished details load");
        // The log task runs after every load, whatever its outcome.
        new LogTask(this.application).execute(); 
		return this.details;
	}
	
	/**
	 * Callers receive clone() of the value, never the loader's own field; data must be non-null
	 * because clone is called on it.
	 */
	@Override
	public void deliverResult(ResultDetails data) {
		//Deliver a copy of the bean
		super.deliverResult(data.clone());
	}

	/**
	 * Lets the caller tell a delivered row still loading from one that succeeded or failed.
	 */
	public Status getStatus() {
		return status;
	}

}
