/*
 * Runs one search batch against the request API and keeps its status in the database.
 * onStartLoading reads the batch, may reset it to PENDING for a further page, and on PENDING
 * switches it to SEARCHING, delivers a clone and calls forceLoad. loadInBackground sends one
 * search command per enabled vertical header, or only the given one, stores searches, bounding
 * boxes and results, and ends as SUCCESS or FAILURE. Location callbacks move a batch waiting in
 * LOCKING on to PENDING, or to NOLOCATIONFOUND or NOGPSFOUND on timeout.
 */
package com.veltenia.ed.verticals.loader;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.AsyncTaskLoader;

import com.veltenia.ed.domain.command.v15.SearchV15Command;
import com.veltenia.ed.domain.response.v15.SearchV15Response;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.database.SearchBatch.Status;
import com.veltenia.ed.verticals.location.LocationChangedListener;
import com.veltenia.ed.verticals.location.VerticalLocationListener;
import com.veltenia.ed.verticals.tasks.LogTask;
import com.veltenia.ed.verticals.util.FiksuTrackingUtil;
import com.veltenia.ed.verticals.util.StringUtil;
import com.veltenia.ed.verticals.util.UserSelectedSuggestion;

public class SearchBatchLoader extends AsyncTaskLoader<SearchBatch> implements
		LocationChangedListener {

	public static final int ID_NEW = 1;
	
	public static final int ID_CONTINUE = 2;

	private static final String LOG_TAG = SearchBatchLoader.class
			.getSimpleName();
	
	/**
	 * Results per page; it is also passed to getPageCount to derive the next page number.
	 */
	public static final int PAGE_SIZE = 10;

	private static final int FIRST_PAGE = 1;

	private VerticalApplication application;

	private Database database;

	private long searchBatchId;

	private SearchBatch searchBatch;

	private int verticalHeaderId = -1;

	private String searchType;

	/**
	 * The short constructor keeps the first page and a vertical header id of -1, which means all
	 * of the batch's headers.
	 */
	private int pageNumber = FIRST_PAGE;
	
	private String showInView;
	
	private String searchContext;
	
	public SearchBatchLoader(Context context,
			VerticalApplication vfApplication, long searchBatchId) {
		super(context);
		this.application = vfApplication;
		this.database = application.getDatabase();
		this.searchBatchId = searchBatchId;
	}

	public SearchBatchLoader(Context context,
			VerticalApplication vfApplication, long searchBatchId,
			int verticalHeaderId, String searchType, String showInView, String searchContext) {
		this(context, vfApplication, searchBatchId);
		this.verticalHeaderId = verticalHeaderId;
		this.searchType = searchType;
		// The next page is the stored page count plus one, e.g. when getPageCount reports 2, page
		// 3 is requested.
		this.pageNumber = database.getPageCount(PAGE_SIZE, searchBatchId, verticalHeaderId, searchType) + 1;
		this.showInView = showInView;
		this.searchContext = searchContext;
	}

	@Override
	protected void onStartLoading() {
		if (searchBatch == null) {
			searchBatch = database.selectSearchBatch(searchBatchId);
			// Only a first-page load delivers right after reading; a SEARCHING status read from
			// the database is changed to SUCCESS in memory only, since setStatus here bypasses
			// setSearchBatchStatus.
			if (pageNumber == FIRST_PAGE) {
				if (searchBatch != null && searchBatch.getStatus() == Status.SEARCHING) {
					searchBatch.setStatus(Status.SUCCESS);
				}
				deliverResult(searchBatch);
			}
		}
		if (searchBatch != null) {
			// A finished batch is reset to PENDING for a later page that is not yet stored, e.g. 2
			// pages stored and page 3 asked: 3 differs from 2, so a fetch starts; once page 3 is
			// stored the count is 3 and a restart delivers without fetching.
			if (pageNumber != FIRST_PAGE
					&& pageNumber != (database.getPageCount(PAGE_SIZE,
							searchBatchId, verticalHeaderId, searchType))) {
				if (searchBatch.getStatus() == Status.SUCCESS
						|| searchBatch.getStatus() == Status.FAILURE) {
					setSearchBatchStatus(searchBatch, Status.PENDING);
				}
			}
			// A non-empty showInView overrides the batch's own value in memory and is then sent
			// with every command.
			if(StringUtil.isNotEmptyString(showInView)) {
				searchBatch.setShowInView(showInView);
			}
			// LOCKING and SEARCHING reach the default branch and do nothing; a LOCKING batch waits
			// for a location callback.
			switch (searchBatch.getStatus()) {
			case PENDING:
				// The status is set to SEARCHING and saved before delivery, so a restart of this
				// loader while the fetch runs falls into the default branch instead of loading
				// again.
				setSearchBatchStatus(searchBatch, Status.SEARCHING);
				deliverResult(searchBatch);
				forceLoad();
				break;
			case NOGPSFOUND:
			case NOLOCATIONFOUND:
			case FAILURE:
			case SUCCESS:
				deliverResult(searchBatch);
				stopLoading();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public SearchBatch loadInBackground() {
		if (searchBatch != null) {
			// A header id of -1 searches every header stored in the batch; otherwise only the
			// given one is searched.
			int vids[] = null;// search for all by default
			if (verticalHeaderId == -1) {
				vids = searchBatch.getVerticalHeaderIds();
			} else {
				vids = new int[]{verticalHeaderId};
			}
			for (int i = 0; i < vids.length; i++) {
				int verticalHeader = vids[i];
				// Disabled headers are skipped and get no command or search row.
				if (application.isVerticalHeaderEnabled(verticalHeader)) {
					SearchV15Command command = new SearchV15Command();
			        command.setApplicationId(application.getApplicationId());
			        command.setApplicationType(application.getApplicationType());
			        command.setApplicationVersion(application.getApplicationVersion());
			        command.setSessionId(application.getSessionManager().getSessionId());
			        command.setLocale(application.getLocale());
			        command.setOpco(application.getOpco());
			        command.setChannelId(application.getChannelId());
			        command.setClientTime(String.valueOf(System.currentTimeMillis()));
			        command.setShowInView(searchBatch.getShowInView());
			        command.setSearchRadius(searchBatch.getSearchRadius());
			        command.setDetailScreenWidth(application.getScreenWidth());
			        
			        command.setShowSearchType(this.searchBatch.getShowSearchType());
			        command.setSearchType(this.searchBatch.getSearchType());
			        command.setHeadQuarterId(this.searchBatch.getHeadquatersId());
			        // A context given to the loader overrides the batch's own context.
			        if(this.searchContext==null) {
			        	command.setContext(this.searchBatch.getContext());
			        }
			        else {
			        	command.setContext(this.searchContext);
			        }
			        // In classic mode, pages after the first use the loader's search type for both
			        // the shown and the actual search type.
			        if(this.application.isVerticalClassic() && this.pageNumber>FIRST_PAGE && this.searchType!=null) {
			        	command.setShowSearchType(this.searchType);
				        command.setSearchType(this.searchType);
			        }
			        
			        String categoryKey = searchBatch.getCategoryKey();
			        if(categoryKey!=null && categoryKey.length()>0) {
				        command.setCategoryKeys(new String[]{categoryKey});
			        }
			        String locationKey = searchBatch.getLocationKey();
			        if(StringUtil.isNotEmptyString(locationKey)) {
			        	command.setLocationKeys(new String[]{locationKey});
			        }
			       
			        String refineIds = searchBatch.getRefineIdsAsString();
			        String refineText = searchBatch.getRefineText();
			        if(refineIds!=null) {
			        	// Stored refine ids use ';' and are sent comma-separated; when refine text
			        	// is present, the refine-text id is used alone if there are no ids, or
			        	// appended directly to the end of the id string.
			        	refineIds = refineIds.replace(";",",");
			        }
			        if(refineText!=null) {
			        	refineText = refineText.trim();
			        	if(refineText.length()>0) {
					        command.setRefineTexts(new String[]{refineText});
					        if(refineIds==null) {
					        	refineIds = String.valueOf(application.getRefineTextId());
					        }
					        else {
				                refineIds += String.valueOf(application.getRefineTextId());
							}
			        	}
			        }
			        
			        // All refine ids are sent as one string in a one-element array.
			        if(refineIds!=null && refineIds.length()>0) {
			        	command.setRefineOptionIds(new String[]{refineIds});
			        }
			        
			        // Header ids of 0 or below are not sent.
			        if(verticalHeader>0) {
			        	command.setVerticalHeaderIds(new int[]{verticalHeader});
			        }
			        if(application.getLocation()!=null) {
				        command.setDeviceLatitude(String.valueOf(application.getLocation().getLatitude()));
				        command.setDeviceLongitude(String.valueOf(application.getLocation().getLongitude()));
				    }
			        command.setResultsPerPage(PAGE_SIZE);
			        command.setPageNumber(pageNumber);
			        
			        Location location = searchBatch.getSearchLocation();
			        if(location!=null) {
			        	command.setLatitude(String.valueOf(location.getLatitude()));
					    command.setLongitude(String.valueOf(location.getLongitude()));
					    // The search location is sent both as the search point and as the
					    // bounding-box center.
					    command.setBbCenterLatitude(String.valueOf(location.getLatitude()));
					    command.setBbCenterLongitude(String.valueOf(location.getLongitude()));
			        } 
			        String locationName = searchBatch.getLocationName();
			        // A location name is only sent when the location is neither locked nor
			        // near-me; those searches rely on the coordinates above.
			        if(locationName!=null && locationName.length()>0 && !searchBatch.isLockedLocation() && !searchBatch.isSearchNearMe()) {
			        	command.setLocations(new String[]{locationName});
			        }
			        String keyword = searchBatch.getKeyword();
			        if(StringUtil.isNotEmptyString(keyword)) {
			        	command.setKeywords(new String[]{keyword.trim()});
			        }
			        
					UserSelectedSuggestion userSelectedSuggestion = searchBatch.getUserSelectedSuggestion();
					if (userSelectedSuggestion != null) {
						// Suggestion selections are sent only with the first page, and an empty
						// list is left out.
						if (this.pageNumber == FIRST_PAGE) {

							if (userSelectedSuggestion.getWhatSuggestionList().length > 0){
								command.setWhatSuggestionSelections(userSelectedSuggestion.getWhatSuggestionList());
							}
							if (userSelectedSuggestion.getWhereSuggestionList().length > 0){
								command.setWhereSuggestionSelections(userSelectedSuggestion.getWhereSuggestionList());
							}
						}
					}
			        try {
			        	SearchV15Response response = application.getRequestAPI().search(command);
			        	long searchId;
			        	// Later pages add results to the search row already stored for this header
			        	// and type; the first page inserts a new search row even when the response
			        	// is null.
			        	if(pageNumber!=FIRST_PAGE) {
			        		searchId = database.selectSearch(searchBatchId,
											verticalHeader, searchType).getSearchId();
			        	} else {
					        searchId = database.insertSearch(searchBatchId,verticalHeader, command, response); 
			        	}
					    if(response != null) {
	                        database.insertBoundingBox(searchId, response);
	                        database.insertSearchResults(searchId, response);
					    }
					    FiksuTrackingUtil.logSearch(getContext());
			        } catch(Exception ignore) {
				    	setSearchBatchStatus(searchBatch, Status.FAILURE);
				        break;
			        }
				}
			}
			// Only a batch still SEARCHING becomes SUCCESS, so a FAILURE from any header is kept.
			if (searchBatch.getStatus() == Status.SEARCHING) {
				setSearchBatchStatus(searchBatch, Status.SUCCESS);
			}
		}
		new LogTask(application).execute();
		return searchBatch;
	}

	@Override
	public void deliverResult(SearchBatch data) {
		// Nothing is delivered while the loader is not started or when the batch is null; terminal
		// states stop the loader after delivery.
		if (isStarted() && data != null) {
			// Deliver a copy of the bean
			super.deliverResult(data.clone());
			switch (data.getStatus()) {
			case NOGPSFOUND:
			case NOLOCATIONFOUND:
			case FAILURE:
			case SUCCESS:
				stopLoading();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onLocationChanged(VerticalLocationListener listener,
			Location location) {
		// Only a batch waiting in LOCKING reacts: the location is saved, the status becomes
		// PENDING, and rerunning onStartLoading then sets SEARCHING and calls forceLoad.
		if (searchBatch != null
				&& searchBatch.getStatus() == Status.LOCKING) {
			searchBatch.setSearchLocation(location);
			database.updateSearchBatchLocation(searchBatch);
			setSearchBatchStatus(searchBatch, Status.PENDING);
			onStartLoading();
		}
	}

	@Override
	public void onLocationTimedOut(VerticalLocationListener listener) {
		if (searchBatch != null
				&& searchBatch.getStatus() == Status.LOCKING) {
			// An active listener that timed out gives NOLOCATIONFOUND, an inactive one NOGPSFOUND;
			// delivering either terminal state stops the loader.
			if (listener.isActive()) {
				setSearchBatchStatus(searchBatch, Status.NOLOCATIONFOUND);
			} else {
				setSearchBatchStatus(searchBatch, Status.NOGPSFOUND);
			}
			deliverResult(searchBatch);
		}
	}

	/**
	 * Writes to the database only when the status actually changes; a null batch is ignored.
	 */
	private void setSearchBatchStatus(SearchBatch searchBatch, Status status) {
		if(searchBatch != null) {
			Status oldStatus = searchBatch.getStatus();
			if(oldStatus != status) {
				searchBatch.setStatus(status);
				database.updateSearchBatchStatus(searchBatch);
			}
		}
	}

}
