/*
 * Shows the rows of one search batch in a ListView and loads further batches as the user reaches
 * the end. setResult must be called once the view exists: it builds the headers, wraps the result
 * cursor in a ResultListAdapter inside a HeaderFooterAdapter with a loading footer, and attaches a
 * ResultsListListener. That listener calls restartContinueLoader, which runs loader id 2 through
 * the callbacks built by initiateLoaderCallBack; when a load finishes, the adapter requeries or a
 * service-down dialog opens. Row clicks open a web page, a detail screen, the map or a new search,
 * depending on the row's columns and the device mode.
 */
package com.veltenia.ed.verticals.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltenia.ed.verticals.adapter.HeaderFooterAdapter;
import com.veltenia.ed.verticals.adapter.ResultListAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Disambiguation;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.database.SearchDetails;
import com.veltenia.ed.verticals.intents.ShowDetailsIntent;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.intents.WebIntent;
import com.veltenia.ed.verticals.loader.SearchBatchLoader;
import com.veltenia.ed.verticals.util.ResourceUtil;

import java.net.URLDecoder;

public class ResultsListFragment extends TitleFragment implements
		ResultsFragment {

	private static final String STATE_LOADINGVIS = "loadingVisibility";
	private static final String STATE_ATEND = "stateAtEnd";
	private static final String STATE_SHOWING_DIALOG = "isShowingDialog";
	/**
	 * Matches a lowercase scheme, "://" and at least one more character; an uppercase scheme or a
	 * bare host does not match.
	 */
	private static final String URL_EXPRESSION = "[a-z]+://.+";
	private Context context;
	private HeaderFooterAdapter adapter;
	private VerticalApplication application;
	private AdapterView.OnItemClickListener resultListItemClick = new ItemClickListener();
	private boolean isVerticalClassic = false;
	/**
	 * Restored from saved state; when true, updateList moves the selection to the last row so a
	 * rebuilt list reopens at its end.
	 */
	private boolean atEnd;
	private SearchBatch mSearchBatch;
	private SearchDetails mSearchDetails;
	private ListView mResultList;
	private LayoutInflater mInflater;
	/**
	 * Saved across recreation and checked in onResume to reopen the service-down dialog; only
	 * onCancelled clears it.
	 */
	private boolean isDialogDisplayed = false;
	/**
	 * Created lazily by initiateLoaderCallBack and shared by the reconnect in onCreateView and by
	 * restartContinueLoader.
	 */
	private LoaderManager.LoaderCallbacks<SearchBatch> loaderCallBack;

	/**
	 * Must be set before an item is clicked on a tablet, because the click handler calls it
	 * without a null check.
	 */
	private ResultListFragmentCallback mResultListFragmentCallback;

	public ResultListFragmentCallback getResultListFragmentCallback() {
		return mResultListFragmentCallback;
	}

	public void setResultListFragmentCallback(
			ResultListFragmentCallback mResultListFragmentCallback) {
		this.mResultListFragmentCallback = mResultListFragmentCallback;
	}

	public interface ResultListFragmentCallback {
		public void onItemClicked(Long searchBatchId, int verticalHeaderId,
				String searchType, Long id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity and application are cached here, so the classic-mode flag stays fixed for
		// the life of this fragment instance.
		context = this.getActivity();
		application = (VerticalApplication) context.getApplicationContext();
		isVerticalClassic = application.isVerticalClassic();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mInflater = inflater;
		View view = inflater.inflate(
				ResourceUtil.getLayoutResourceId(context, "resultlist_fragment"),
				container, false);

		// Restores the footer visibility, the at-end flag and the dialog flag that
		// onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			View listLoading = view.findViewById(ResourceUtil.getViewResourceId(
					context, "listloading"));

			if (listLoading != null
					&& savedInstanceState.containsKey(STATE_LOADINGVIS)) {
				listLoading.setVisibility(savedInstanceState
						.getInt(STATE_LOADINGVIS));
			}

			atEnd = savedInstanceState.getBoolean(STATE_ATEND, false);
			isDialogDisplayed = savedInstanceState.getBoolean(
					STATE_SHOWING_DIALOG, false);
		}

		mResultList = (ListView) view.findViewById(ResourceUtil.getViewResourceId(context,
				"resultslist"));
		mResultList.setEmptyView(view.findViewById(ResourceUtil.getViewResourceId(
				context, "status")));
		mResultList.setOnItemClickListener(resultListItemClick);

		// Any inner adapter from an earlier view is carried into the new wrapper, so recreating
		// the view keeps the current rows.
		adapter = new HeaderFooterAdapter(adapter != null ? adapter.getAdapter() : null);

		// The footer is the "listloading" view that the loader callbacks and onResume show or hide
		// to signal a running search.
		View footer = mInflater.inflate(ResourceUtil.getLayoutResourceId(context,
				"listloading"), mResultList, false);
		adapter.addFooterView(footer);

		mResultList.setAdapter(adapter);
		mResultList.requestFocus();
		// reconnect to a loader that is still running
		LoaderManager loaderManager = getSupportLoaderManager();
		Loader<SearchBatch> loader = loaderManager.getLoader(2);
		// initLoader with an id that already exists reattaches the callbacks to the running load
		// without starting a new one, so a load begun before recreation still delivers its result
		// here.
		if (loader != null && loaderManager.getLoader(2).isStarted()) {
			if(loaderCallBack == null)
				initiateLoaderCallBack();
			loaderManager.initLoader(2,null,loaderCallBack);
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		View listLoading = getView().findViewById(ResourceUtil.getViewResourceId(
				context, "listloading"));

		if (listLoading != null) {
			int vis = listLoading.getVisibility();
			outState.putInt(STATE_LOADINGVIS, vis);
			// True only when the loading footer is visible, the list is not empty and the last row
			// is on screen; for example a count of 21 with last visible position 20 gives true.
			outState.putBoolean(STATE_ATEND, vis == View.VISIBLE
					&& mResultList.getLastVisiblePosition() == mResultList
							.getCount() - 1 && mResultList.getCount() > 0);

			outState.putBoolean(STATE_SHOWING_DIALOG, isDialogDisplayed);
		}
	}

	/**
	 * Set the result
	 */
	public void setResult(SearchBatch searchBatch, SearchDetails searchDetails,
			Cursor results) {

		// The batch and details are kept for the click handlers, which read their ids and search
		// types.
		mSearchBatch = searchBatch;
		mSearchDetails = searchDetails;

		// On tablets the keyword and location are shown in a header text view, so this needs
		// getView() to be non-null.
		if (application.isTablet()) {
			TextView view = (TextView) getView().findViewById(ResourceUtil.getViewResourceId(context, "resultKeyWhatInWhere"));
			view.setText(ResourceUtil.getString(
					context,
					"locationAndType",searchBatch.getKeyword(),
					searchBatch.getLocationName()));
		}

		updateList(searchBatch, searchDetails, results);

	}

	/**
	 * This is where the result is updated
	 */
	private void updateList(final SearchBatch searchBatch,
			final SearchDetails searchDetails, Cursor results) {

		// Headers and the inner adapter are removed first so that repeated calls do not stack
		// header views or keep an old cursor.
		adapter.clearHeaderViews();
		adapter.setAdapter(null);

		adapter.findViewById(ResourceUtil.getViewResourceId(getActivity(), "listloading"))
				.setVisibility(View.GONE);

		// With no rows the ListView shows its empty view, the "status" view, whose message depends
		// on classic mode.
		if (results.getCount() == 0) {
			TextView view = (TextView) mResultList.getEmptyView();
			if (isVerticalClassic) {
				view.setText(ResourceUtil.getStringResourceId(context, "msgNoSearchHitFound"));
			} else {
				view.setText(ResourceUtil.getStringResourceId(context, "noSearchResults"));
			}
		} else {

			if (isVerticalClassic) {
				View alsoFound = mInflater.inflate(
						ResourceUtil.getLayoutResourceId(context, "also_found"), mResultList,
						false);

				String alsoFoundLabel = null;
				View.OnClickListener listener = null;
				// A yellow-pages search offers a header linking to its white-pages hits and the
				// reverse for white pages; with no hits of the other type, or another search type,
				// no header is added.
				if ("yp".equals(searchDetails.getSearchType())
						&& searchDetails.getTotalWhiteItems() > 0) {

					alsoFoundLabel = getResources().getString(
							ResourceUtil.getStringResourceId(context, "whitePages"),
							searchDetails.getTotalWhiteItems());

					listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The matching search of the other type is read from the database so
							// the switch can be logged before the new search screen starts.
							SearchDetails reverseSearchDetails = application.getDatabase().selectSearch(searchBatch.getId(), searchDetails.getVerticalHeaderId(), "wp");
							application.getLog().switchYPToWP(reverseSearchDetails);
							
							startActivity(new ShowSearchIntent(getActivity(), searchBatch
									.getId(), searchDetails
									.getVerticalHeaderId(), "wp", "list"));

						}
					};
				} else if ("wp".equals(searchDetails.getSearchType())
						&& searchDetails.getTotalYellowItems() > 0) {
					alsoFoundLabel = getResources().getString(
							ResourceUtil.getStringResourceId(context, "yellowPages"),
							searchDetails.getTotalYellowItems());

					listener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SearchDetails reverseSearchDetails = application.getDatabase().selectSearch(searchBatch.getId(), searchDetails.getVerticalHeaderId(), "yp");
							application.getLog().switchWPToYP(reverseSearchDetails);
							
							startActivity(new ShowSearchIntent(getActivity(),
									searchBatch.getId(), searchDetails
											.getVerticalHeaderId(), "yp", "list"));

						}
					};
				}

				if (listener != null && alsoFoundLabel != null) {
					alsoFound.setOnClickListener(listener);

					TextView alsoFoundTextView = (TextView) alsoFound
							.findViewById(ResourceUtil.getViewResourceId(context,
									"alsoFound"));
					alsoFoundTextView.setText(alsoFoundLabel);
					adapter.addHeaderView(alsoFound);
				}
			} else {
				// A cursor without a DisambiguationType column holds normal results and gets the
				// enabled intro header; otherwise it holds did-you-mean choices under a disabled
				// header bar.
				if (results.getColumnIndex("DisambiguationType") == -1) {

					View resultIntro = mInflater.inflate(
							ResourceUtil.getLayoutResourceId(context, "resultintro"),
							mResultList, false);
					resultIntro.setEnabled(true);
					adapter.addHeaderView(resultIntro);
				} else {

					View didYouMeanHeaderBar = mInflater
							.inflate(
									ResourceUtil.getLayoutResourceId(context,
											"didyoumean_headerbar"), mResultList,
									false);

					didYouMeanHeaderBar.setEnabled(false);

					adapter.addHeaderView(didYouMeanHeaderBar);
				}
			}
			ResultListAdapter resultsListAdapter = new ResultListAdapter(
					mInflater, application, context, results,
					searchBatch.getId());
			adapter.setAdapter(resultsListAdapter);
			resultsListAdapter.notifyDataSetChanged();

			// After recreation at the end of the list, this restores that position; the count
			// includes header and footer rows.
			if (atEnd) {
				mResultList.setSelection(mResultList.getCount() - 1);
			}

			// Paging is attached only for normal results; did-you-mean lists never load further
			// batches.
			if (results.getColumnIndex("DisambiguationType") == -1) {
				final ResultsListListener resultsListListener = new ResultsListListener(
						searchDetails, mResultList, resultsListAdapter);

				mResultList.setOnScrollListener(resultsListListener);
				mResultList.setOnItemSelectedListener(resultsListListener);

				// If all result items fit on screen without scrolling,
				// automatically load the next batch
				mResultList.post(new Runnable() {
					public void run() {
						// The runnable waits for layout so the visible positions are real; for
						// example a count of 6 with last visible 5 and first visible 0 means every
						// row fits, so the next batch is loaded without forced scrolling.
						if (mResultList.getCount() - 1 <= mResultList
								.getLastVisiblePosition()
								&& mResultList.getFirstVisiblePosition() == 0) {
							resultsListListener.startSearchTask(false);
						}
					}
				});
			}
		}

	}

	public void showTitleBar(boolean show) {
		if (show) {
			titleBar.setVisibility(View.VISIBLE);
		} else {
			titleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Restart continue loader only if the loader is missing or not running
	 */
	private void restartContinueLoader() {
		LoaderManager loaderManager = getSupportLoaderManager();
		Loader<?> loader = loaderManager
				.getLoader(2);

		// A load already running is left alone, so quick scroll or selection events cannot restart
		// and lose it.
		if (loader == null || !loader.isStarted()) {
			if (loaderCallBack == null)
				initiateLoaderCallBack();
			loaderManager.restartLoader(2, null, loaderCallBack);
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Non-negative ids are treated as result rows and negative ids as other rows, such as
			// headers.
			if (id >= 0) {
				Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
				// A row without the DisambiguationType column is a normal result; the other branch
				// handles did-you-mean choices.
				if (cursor.getColumnIndex("DisambiguationType") == -1) {
					int resultType = cursor.getInt(cursor
							.getColumnIndex("Type"));
					if (resultType == 1) {
						String externalUrl = cursor.getString(cursor
								.getColumnIndex("ExternalUrl"));
						if (externalUrl != null && externalUrl.length() > 0) {

							if (!externalUrl.matches(URL_EXPRESSION)) {
								try {
									externalUrl = URLDecoder.decode(externalUrl);
								} catch (IllegalArgumentException notEncoded) {
									// not valid URL-encoding, keep the value as it is
								}
							}

							// If the value still does not match, nothing opens, yet the method
							// returns, so a row with a non-empty ExternalUrl never falls through
							// to the detail screen.
							if (externalUrl.matches(URL_EXPRESSION)) {
								startActivity(new WebIntent(getActivity(),
										mSearchBatch.getId(),
										mSearchDetails.getVerticalHeaderId(),
										id, mSearchDetails.getSearchType(),
										"list", externalUrl));
							}

							return;
						}
					}
					// Tablets hand the click to the host through the callback; phones start a
					// detail activity, and the two phone branches differ only in whether the
					// search type comes from the details or the batch.
					if (application.isTablet()) {
						mResultListFragmentCallback.onItemClicked(
								mSearchBatch.getId(),
								mSearchDetails.getVerticalHeaderId(),
								mSearchBatch.getSearchType(), id);
					} else if (isVerticalClassic) {
						ShowDetailsIntent intent = new ShowDetailsIntent(
								getActivity(), mSearchBatch.getId(),
								mSearchDetails.getVerticalHeaderId(),
								mSearchDetails.getSearchType(), "list", id);
						intent.setLogContext("result");
						startActivity(intent);
					} else {
						ShowDetailsIntent intent = new ShowDetailsIntent(
								getActivity(), mSearchBatch.getId(),
								mSearchDetails.getVerticalHeaderId(),
								mSearchBatch.getSearchType(), "list", id);
						intent.setLogContext("result");

						startActivity(intent);
					}
				} else {
					Disambiguation disambiguation = application.getDatabase()
							.getDisambiguation(cursor);

					// The vertical header id is taken from the activity's intent when one is
					// present, so the new search uses the current vertical.
					if (getActivity().getIntent() != null) {

						verticalHeaderId = ShowSearchIntent.getVerticalHeaderId(getActivity()
								.getIntent());
					}

					// The disambiguation's display text becomes the search term of a new
					// dispatched search.
					application
							.getSearchDispatcher()
							.dispatchSearch(
									getActivity(),
									"result",
									// logContext
									"list", // logControl
									mSearchBatch.getSearchType(),
									verticalHeaderId,
									application
											.getVerticalHeaderIds(),
									null,
									null,
									disambiguation.getDisplayText(), // searchTerm
									null, disambiguation, null);
				}
			} else if (!application.isVerticalClassic() && position == 0 &&
					parent.getAdapter() instanceof HeaderFooterAdapter) {
				// show results on map
				HeaderFooterAdapter headerFooterAdapter = (HeaderFooterAdapter) parent
						.getAdapter();
				View showOnMapBanner = headerFooterAdapter
						.findViewById(ResourceUtil.getViewResourceId(view.getContext(),
								"showonmapbanner"));
				// Position 0 counts as a map request only while the map banner exists in the
				// adapter and is visible.
				if (showOnMapBanner != null
						&& showOnMapBanner.getVisibility() == View.VISIBLE) {
					
					application.getLog().switchToMap(mSearchDetails.getSearchType());
					
					startActivity(new ShowSearchIntent(getActivity(),
							mSearchDetails.getSearchBatchId(), mSearchDetails
									.getVerticalHeaderId(), mSearchDetails
									.getSearchType(), "map"));
				}
			} else if (application.isVerticalClassic() && id < 0) {
				// perform a click on the view that will trigger
				// a click in the header view for the ListView.
				view.performClick();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Check if we are not searching (this will happen when the user
		// leaves the application and comes back)
		if (mSearchBatch != null) {
			// The footer is synced with the stored batch status; when no search is running, the
			// inner adapter is requeried so its cursor reflects the database as it stands on
			// return.
			View listLoading = this.adapter.findViewById(ResourceUtil
					.getViewResourceId(getActivity(), "listloading"));

			// if searching then set progress to visible
			if (mSearchBatch.getStatus() == SearchBatch.Status.SEARCHING) {
				listLoading.setVisibility(View.VISIBLE);
			} else {
				listLoading.setVisibility(View.GONE);

				ResultListAdapter resultListAdapter = (ResultListAdapter) adapter
						.getAdapter();
				if (resultListAdapter != null) {
					resultListAdapter.requery();
				}
			}
		}
		// Reopens the service-down dialog if it was showing before the fragment paused or was
		// recreated.
		if (isDialogDisplayed) {
			showServiceDownDialog();
		}
	}

	/**
	 * Load the next batch of results as the user nears the end of the
	 * current list
	 */
	private class ResultsListListener implements AbsListView.OnScrollListener,
			AdapterView.OnItemSelectedListener {

		/**
		 * Set when a touch scroll or fling starts; a load only follows such a gesture.
		 */
		private boolean active = false;
		/**
		 * This field is separate from the fragment's atEnd and reflects only the latest onScroll
		 * call.
		 */
		private boolean atEnd = false;
		private final SearchDetails searchDetails;
		private final ListView resultsList;
		private final ResultListAdapter resultListAdapter;

		/**
		 * @param searchDetails
		 *            used to determine the total number of items available
		 */
		public ResultsListListener(final SearchDetails searchDetails,
				final ListView resultsList,
				final ResultListAdapter resultListAdapter) {
			this.searchDetails = searchDetails;
			this.resultsList = resultsList;
			this.resultListAdapter = resultListAdapter;
		}

		@Override
		public void onScrollStateChanged(final AbsListView view,
				final int state) {

			// The first touch or fling marks a gesture; a later idle or fling event while the last
			// row is visible ends it and loads the next batch, scrolling to the last row first.
			if (!active
					&& (state == SCROLL_STATE_FLING || state == SCROLL_STATE_TOUCH_SCROLL)) {
				active = true;
			} else if (active
					&& atEnd
					&& (state == SCROLL_STATE_IDLE || state == SCROLL_STATE_FLING)) {
				active = false;
				startSearchTask(true);
			}
		}

		@Override
		public void onScroll(final AbsListView view,
				final int firstVisibleItem, final int visibleItemCount,
				final int totalItemCount) {
			// For example first 15 plus 6 visible equal a total of 21, so the list is at its end.
			atEnd = firstVisibleItem + visibleItemCount == totalItemCount;
		}

		/**
		 * The item selected used instead of on scroll event to load the next
		 * batch
		 */
		public void onItemSelected(final AdapterView<?> parent,
				final View view, final int position, final long id) {

			// Handles key or trackball navigation, where selection replaces scrolling: a load
			// starts when the selected position, offset by the ListView's own header count, is the
			// last row before its footers.
			if (resultsList.getHeaderViewsCount() + position == resultsList
					.getCount() - resultsList.getFooterViewsCount() - 1) {
				startSearchTask(true);
			}
		}

		@Override
		public void onNothingSelected(final AdapterView<?> view) {
			// not required
		}

		/**
		 * Start the search if there are more items available
		 * 
		 * @param forceScroll
		 *            scroll to the last item before loading
		 */
		private void startSearchTask(boolean forceScroll) {
			// determine if the total items available is greater than what we
			// have right now

			final boolean search = searchDetails
					.isLessThanTotalItem(resultListAdapter.getCount());

			// will only do the search if there are more results to display
			if (search) {
				if (forceScroll) {
					// The selection jumps to the last row, the loading footer, so the user sees
					// the progress indicator while the batch loads.
					int lastLocation = resultsList.getCount() - 1;
					resultsList.setSelection(lastLocation);
				}

				// The inner adapter's row count, which excludes the wrapper's header and footer,
				// is passed to isLessThanTotalItem; a load starts only when that returns true.
				restartContinueLoader();
			}
		}
	}

	/**
	 * Returns the support loader manager of the hosting activity
	 */
	private LoaderManager getSupportLoaderManager() {
		FragmentActivity activity = getActivity();
		// getActivity() returns null when the fragment is not attached, and instanceof is then
		// false, so this throws rather than returning null.
		if (activity instanceof FragmentActivity) {
			LoaderManager loaderManager = ((FragmentActivity) activity)
					.getSupportLoaderManager();

			return loaderManager;
		} else {
			throw new RuntimeException("not a fragment activity!!");
		}
	}

	private void showServiceDownDialog() {
		isDialogDisplayed = true;
		// The flag is set before committing so a save that happens meanwhile records the dialog as
		// showing.
		DialogFragment dialog = new CommonDialogFragment(
				11,
				noServiceDialogHandler);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(dialog, "dialog");
		ft.show(dialog);
		// commitAllowingStateLoss lets this run after the activity state has been saved, for
		// example from a loader callback.
		ft.commitAllowingStateLoss();

	}

	/**
	 * Creates the callbacks for the loader that fetches the next batch
	 */
	private void initiateLoaderCallBack() {
		loaderCallBack = new LoaderManager.LoaderCallbacks<SearchBatch>() {

			// The footer view is looked up once, from the adapter that exists when the callbacks
			// are created, and reused for every later load.
			final View loading = adapter
					.findViewById(ResourceUtil.getViewResourceId(
							getActivity(), "listloading"));

			@Override
			public Loader<SearchBatch> onCreateLoader(int id, Bundle args) {

				// The loader is set up from the search batch id, vertical header id, search type
				// and display stored in the activity's intent.
				Intent intent = getActivity().getIntent();

				return new SearchBatchLoader(context, application,
						ShowSearchIntent.getSearchBatchId(intent),
						ShowSearchIntent.getVerticalHeaderId(intent),
						ShowSearchIntent.getSearchType(intent),
						ShowSearchIntent.getDisplay(intent), "result");

			}

			@Override
			public void onLoadFinished(Loader<SearchBatch> loader,
					SearchBatch result) {
				// A batch that is still searching keeps the footer visible; otherwise the footer
				// is hidden and the outcome decides the next step.
				if (result.getStatus() == SearchBatch.Status.SEARCHING) {

					loading.setVisibility(View.VISIBLE);
				} else {
					loading.setVisibility(View.GONE);
					switch (result.getStatus()) {
					case SUCCESS:
						// Requerying and notifying let the list show the rows the loader has just
						// stored.
						if (adapter.getAdapter() != null) {
							((ResultListAdapter) adapter.getAdapter())
									.requery();
							((ResultListAdapter) adapter.getAdapter())
									.notifyDataSetChanged();
						}

						break;
					case FAILURE:
						showServiceDownDialog();
						// After the dialog opens, the status is rewritten to SUCCESS and stored,
						// so the next read of this batch from the database no longer reports
						// FAILURE.
						result.setStatus(SearchBatch.Status.SUCCESS);
						database.updateSearchBatchStatus(result);
						break;
					}
				}
			}

			@Override
			public void onLoaderReset(Loader<SearchBatch> loader) {
			}
		};
	}

	private CommonDialogFragment.DialogHandler noServiceDialogHandler = new CommonDialogFragment.DialogHandler() {

		@Override
		public void onPostiveButtonClicked(int id) {
		}

		@Override
		public void onNegativeButtonClicked(int id) {
		}

		@Override
		public void onDismissed(int id) {
		}

		@Override
		public void onCancelled(int id) {
			// Cancelling is the only event here that clears the flag; the other button and dismiss
			// events leave it unchanged.
			isDialogDisplayed = false;

		}
	};

	public ListView getListView() {
		return mResultList;
	}
}
