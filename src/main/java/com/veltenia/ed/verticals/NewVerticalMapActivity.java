/*
 * Shows a search batch's results, and optionally a route, on a map, with a location popup or a
 * long-press pin for choosing places. Search data come from a loader keyed by the batch id in the
 * intent; onLoadFinished reacts to the batch status and, on success, rebuilds the result overlay
 * through updateResult and showNormalResult. Routes are read from the database by id: pending ones
 * are requested from the map view and redrawn when ready, and each route edit inserts a new route
 * row and reopens the screen with a route intent. Fields such as mSearchBatch, mRouteId and the
 * three overlay references record what is on the map, and the overridden startActivity handles
 * intents for the same batch, display and route in place. State is written in onSaveInstanceState
 * and rebuilt in onCreate and onRestoreInstanceState.
 */
package com.veltenia.ed.verticals;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.android.maps.MapViewFacade;
import com.veltenia.android.maps.adapters.MapAdapter;
import com.veltenia.android.maps.adapters.RouteAdapter;
import com.veltenia.android.maps.listeners.MapAdapterListener;
import com.veltenia.android.maps.listeners.MapRouteListener;
import com.veltenia.android.maps.listeners.SimpleMapClickListener;
import com.veltenia.android.maps.listeners.SimpleMapPositionListener;
import com.veltenia.android.maps.overlays.AnnotationOverlay;
import com.veltenia.android.maps.overlays.DrawableOverlay;
import com.veltenia.android.maps.overlays.GpsOverlay;
import com.veltenia.android.maps.overlays.MapAdapterOverlay;
import com.veltenia.android.maps.overlays.RouteAdapterOverlay;
import com.veltenia.android.maps.route.Route;
import com.veltenia.android.maps.route.ViaPoint;
import com.veltenia.android.maps.tridoo.TridooMapActivity;
import com.veltenia.android.maps.util.SystemUtils;
import com.veltenia.ed.domain.Address;
import com.veltenia.ed.domain.response.v15.CommunicationOption;
import com.veltenia.ed.verticals.adapter.ResultMapAdapter;
import com.veltenia.ed.verticals.adapter.RouteMapAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.database.MapBoundingBox;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.database.SearchDetails;
import com.veltenia.ed.verticals.fragments.CommonDialogFragment;
import com.veltenia.ed.verticals.fragments.SingleOptionDialogFragment;
import com.veltenia.ed.verticals.intents.CallIntent;
import com.veltenia.ed.verticals.intents.EditRouteIntent;
import com.veltenia.ed.verticals.intents.GoogleMapsIntent;
import com.veltenia.ed.verticals.intents.ShowInformationIntent;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.intents.ShowSearchListingIntent;
import com.veltenia.ed.verticals.intents.ShowSearchScreenIntent;
import com.veltenia.ed.verticals.intents.ShowSettingsIntent;
import com.veltenia.ed.verticals.intents.ViewRouteIntent;
import com.veltenia.ed.verticals.listener.DisambiguationDialogListener;
import com.veltenia.ed.verticals.loader.SearchBatchLoader;
import com.veltenia.ed.verticals.location.VerticalLocationListener;
import com.veltenia.ed.verticals.log.VerticalLog;
import com.veltenia.ed.verticals.tasks.ReverseGeoCodeTask;
import com.veltenia.ed.verticals.util.OpCo;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.veltenia.ed.verticals.util.StringUtil;

import java.util.List;

/**
 * Map screen that also acts as the dialog host and the search location callback target, so helpers
 * can call showFragmentDialog, getRoute, addToRoute and removeFromRoute on it.
 */
public class NewVerticalMapActivity extends TridooMapActivity implements EDDialogActivity, SearchLocationListener {

	private static final String LOG = NewVerticalMapActivity.class.getSimpleName();
	/**
	 * The only loader id; onCreate reattaches to it after recreation, while handleIntent destroys
	 * and restarts it for each new intent.
	 */
	private static final int SEARCH_BATCH_LOADER_ID = 0;

	/**
	 * Keys for the instance-state bundle, written in onSaveInstanceState and read in
	 * handleSavedInstanceState and onRestoreInstanceState.
	 */
	private static final String STATE_VERTICAL_HEADER_ID = "verticalHeaderId";
	private static final String STATE_SEARCH_BATCH_ID = "searchBatchId";
	private static final String STATE_LISTING_INDEX = "listingIndex";
	private static final String STATE_ROUTE_ID = "routeId";
	private static final String STATE_ROUTE_MENU_HIDDEN = "routeMenuHidden";
	private static final String STATE_ROUTE_INDEX = "routeIndex";
	private static final String STATE_SEARCH_BATCH = "searchBatch";
	private static final String STATE_SEARCH_STRING = "searchString";
	private static final String STATE_LOCATION_UPDATED_NAME = "locationUpdated";
	private static final String STATE_LOCATION_UPDATED_NAME_TOP = "locationUpdatedTop";
	private static final String STATE_LOCATION_UPDATE_BUTTON = "locationUpdateButton";
	private static final String STATE_MOVED = "moved";
	private static final String STATE_ROUTE_CLOSED = "routeClosed";
	/**
	 * Marks "no route"; route checks compare mRouteId with it using greater-than, so any id of 0
	 * or more counts as a route.
	 */
	private static final long DEFAULT_ROUTE_ID = -1;
	/**
	 * Returned by the position listener's getLingerTimeout and getLingerDistance, which decide
	 * when the map has settled long enough to show the location popup.
	 */
	private static final int NEAR_HERE_TIMEOUT = 800;
	private static final int NEAR_HERE_DISTANCE = 50;
	/**
	 * Passed to the location listener constructor and again to start in onResume; onPause stops
	 * the listener so updates only run while the screen is in front.
	 */
	private static final int LOCATION_UPDATE_TIME = 2000;

	private VerticalApplication application;

	/**
	 * Set from the intent in handleIntent or from saved state, and used in every search and result
	 * query.
	 */
	private int mVerticalHeaderId;
	/**
	 * The batch last accepted on a successful load or restored from saved state; updateResult and
	 * showNormalResult dereference it, so they may only run once it is set.
	 */
	private SearchBatch mSearchBatch;
	
	/**
	 * Set by handleIntent when the intent names a route, and forces the READY branch of
	 * updateRoute to rebuild the overlay even if id and index match the last drawn ones; cleared
	 * there.
	 */
	private boolean mNewRoute;
	/**
	 * Waypoint to select when the route is drawn; -1 means zoom to the whole route instead.
	 */
	private int mRouteIndex;
	private long mRouteId;

	/**
	 * Set by handleIntent and cleared when a successful load is accepted; it takes part in the
	 * listing comparison in onLoadFinished.
	 */
	private boolean mNewSearch;
	/**
	 * Values from the last accepted load or drawn route, compared with new ones to skip rebuilding
	 * an overlay that already shows the same data.
	 */
	private long mPreviousVerticalHeaderId;
	private long mPreviousRouteId;
	private int mPreviousRouteIndex;
	private int mPendingRouteIndex;
	/**
	 * Search type from the current intent; onLoadFinished stamps it on every loaded batch before
	 * using it.
	 */
	private String mSearchType;

	/**
	 * Result page count (page size 10) at the last accepted load; a different count on a later
	 * load forces the results to be rebuilt.
	 */
	private int mPageCount;
	/**
	 * Picks one of two UI modes: classic uses the show-on-map button and long-press pins, the
	 * other uses a crosshair, the location popup and a new search on "locate me".
	 */
	private boolean mVerticalClassic;
	/**
	 * True once the user pans the map or a selection is cleared; updateCrosshairVisibility draws
	 * the crosshair only while it is set, and it is saved with the instance state.
	 */
	private boolean mMoved;

	private Database mDatabase;
	private TextView mSearchInput;
	private VerticalLocationListener locationListener;

	private Handler mHandler;
	private DialogFragment dialog = null;
	private TextView mStatusText;

	private MapViewFacade mMapViewFacade;
	/**
	 * Location of the last accepted search; the location listener compares fresh fixes with it to
	 * decide whether to offer a new search.
	 */
	private Location mLastSearchLocation;
	/**
	 * Only created in non-classic mode, so code touching it checks for null.
	 */
	private DrawableOverlay mCrossHairOverlay;
	private ImageButton mShowListButton;

	/**
	 * Overlay references are null whenever that layer is not on the map; every place that removes
	 * an overlay also clears its field, and other code relies on that null check.
	 */
	private RouteAdapterOverlay mRouteAdapterOverlay;
	private MapAdapterOverlay mMapAdapterOverlay;
	private LongClickOverlay mLongClickOverlay;
	private View mRouteMenuNextButton;
	private View mRouteMenu;
	private View mRouteShowMenu;
	private View mRouteMenuPrevButton;
	private View mRouteMenuContainer;

	/**
	 * Whether the route menu is slid away; set by the hide and show buttons and saved so
	 * recreation can restore it.
	 */
	private boolean mRouteMenuHidden;

	/**
	 * Id of the route the user closed with the clear button. handleIntent only shows routes with a
	 * larger id, and the FAILED branch only shows its dialog for larger ids. For example, after
	 * closing route 5, an intent for route 5 is ignored but a newly inserted route 6 is shown.
	 */
	private long mIdClosedRoute = -1;
	/**
	 * Listing id from the intent at the last accepted load, used by onLoadFinished to see whether
	 * the selected listing changed.
	 */
	private long mPreviousListingId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG, "onCreate");
		// Reset so the first READY route always counts as new, since no real route has id -1.
		mPreviousRouteId = -1;
		mPreviousRouteIndex = -1;
		mNewSearch = false;
		mNewRoute = false;
		application = (VerticalApplication) getApplication();
		mDatabase = application.getDatabase();
		mHandler = new Handler();
		mVerticalClassic = application.isVerticalClassic();

		// Views are looked up and wired before handleIntent or state restore runs, because those
		// paths change the route menu's visibility and call into the overlays.
		setContentView(R.layout.map);
		// The status view is looked up by name and may be missing in some layouts, so later uses
		// check it for null.
		mStatusText = (TextView) findViewById(ResourceUtil.getViewResourceId(this, "status"));

		mMapViewFacade = (MapViewFacade) findViewById(R.id.mapview);
		setMapView(mMapViewFacade);

		// Must run before handleIntent and handleSavedInstanceState, which set visibility on
		// mRouteMenu and mRouteShowMenu.
		initRouteMenuContainer();
		// Must run before any loader is created, because onCreateLoader registers the new loader
		// with locationListener.
		initLocationListener();
		long searchBatchId = ShowSearchIntent.getSearchBatchId(getIntent());
		// A batch id of -1 means no search; initMapView then centers the map on the default
		// location instead of waiting for results.
		boolean searchResultAvailable = searchBatchId > -1;
		initMapView(searchResultAvailable);
		initSearchInput();
		initShowListButton();
		// The lock button is found by name and may not exist in every layout; a missing id gives 0
		// or an exception and both leave it unwired.
		try {
			int lockMyLocationId = ResourceUtil.getViewResourceId(this, "lockmylocation");
			if (lockMyLocationId > 0) {
				findViewById(lockMyLocationId).setOnClickListener(lockedMyLocationClick);
			}
		} catch (Exception ex) {
			// id not available
		}
		if (mVerticalClassic) {
			initShowOnMap(getLocateMeListener());
		} else {
			initMyLocation(getLocateMeListener());
		}
		initSupportForNonMultiTouchDevices();

		// A fresh start processes the intent, which restarts the loader; after recreation the
		// fields come from the bundle and initLoader reattaches to the existing loader, so a
		// running load is reused rather than restarted.
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		} else {
			// handleIntent does not run on this path, so the search type is read from the intent
			// here for onLoadFinished.
			mSearchType = ShowSearchIntent.getSearchType(getIntent());
			handleSavedInstanceState(savedInstanceState);
			Bundle args = new Bundle();
			args.putLong(LoaderCallbacksHandler.ARGUMENT_BATCH_ID, searchBatchId);
			getSupportLoaderManager().initLoader(SEARCH_BATCH_LOADER_ID, args, new LoaderCallbacksHandler());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(LOG, "onResume");
		// for refine support
		if (application.isRefineSupport()) {
			View refineHeader = findViewById(ResourceUtil.getViewResourceId(NewVerticalMapActivity.this,
					"refine_header_bar"));
			refineHeader.setVisibility(View.VISIBLE);
			refineHeader.findViewById(ResourceUtil.getViewResourceId(NewVerticalMapActivity.this, "refine_header_container"))
					.setOnClickListener(refineClick);
			TextView refineHeaderText = (TextView) findViewById(ResourceUtil.getViewResourceId(NewVerticalMapActivity.this,
					"refine_title"));
			refineHeaderText.setText(application.getRefineHeaderText());
		}

		application.onResume();
		if (mVerticalClassic) {
			// Clears focus from the search field in classic mode, so it does not start focused
			// when the screen resumes.
			mSearchInput.clearFocus();
		}
		if (locationListener != null) {
			// Started here and stopped in onPause, so location updates only arrive while the
			// screen is in the foreground.
			locationListener.start(LOCATION_UPDATE_TIME);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d(LOG, "onPause");

		if (locationListener != null) {
			locationListener.stop();
		}
		application.onPause();
	}

	private void initRouteMenuContainer() {
		mRouteMenuContainer = findViewById(R.id.routemenucontainer);
		// Consumes every touch on the route menu so taps on it never reach the map underneath.
		mRouteMenuContainer.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// do nothing
				return true;
			}
		});
		mRouteMenu = mRouteMenuContainer.findViewById(R.id.routemenu);
		mRouteShowMenu = mRouteMenuContainer.findViewById(R.id.showroute);

    	// route menu slide animations
        final Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, 
        		Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, 
        		Animation.ABSOLUTE, 0.0f); 
        // Starts one parent width to the left and slides into place over 1000 ms; fill-before
        // keeps the start offset applied until the slide begins.
        inFromLeft.setDuration(1000);
        inFromLeft.setFillEnabled(true);
        inFromLeft.setFillBefore(true);
        final Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, 
        		Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, 
        		Animation.ABSOLUTE, 0.0f); 
        inFromRight.setDuration(1000);
        inFromRight.setFillEnabled(true);
        inFromRight.setFillBefore(true);
        // The out animations keep their end offset (fill-after), so the menu stays off screen
        // until the listener sets it to GONE at the end.
        final Animation outToRight = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, 
        		Animation.RELATIVE_TO_PARENT, 1.0f, Animation.ABSOLUTE, 0.0f, 
        		Animation.ABSOLUTE, 0.0f);                         
        outToRight.setDuration(1000);
        outToRight.setFillAfter(true);
        final Animation outToLeft = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, 
        		Animation.RELATIVE_TO_PARENT, -1.0f, Animation.ABSOLUTE, 0.0f, 
        		Animation.ABSOLUTE, 0.0f);                         
        outToLeft.setDuration(1000);
        outToLeft.setFillAfter(true);
        // One listener serves all four animations and tells them apart by identity; a menu is made
        // visible when its slide-in starts and hidden when its slide-out ends.
        Animation.AnimationListener am = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				// When starting set the correct one visible.
				if (animation == inFromLeft) {
					mRouteMenu.setVisibility(View.VISIBLE);
				} else if (animation == inFromRight) {
					mRouteShowMenu.setVisibility(View.VISIBLE);
				}
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				// When done set the proper one invisible. 
				if (animation == outToLeft) {
					mRouteMenu.setVisibility(View.GONE);
				} else if (animation == outToRight) {
					mRouteShowMenu.setVisibility(View.GONE);
				}
			}
		};
		inFromLeft.setAnimationListener(am);
		inFromRight.setAnimationListener(am);
		outToRight.setAnimationListener(am);
		outToLeft.setAnimationListener(am);
        
		mRouteMenuContainer.findViewById(R.id.hideroute).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Don't do anything if the animation is still running.
				if ((!inFromLeft.hasStarted() || inFromLeft.hasEnded()) &&
						(!inFromRight.hasStarted() || inFromRight.hasEnded()) &&
						(!outToLeft.hasStarted() || outToLeft.hasEnded()) &&
						(!outToRight.hasStarted() || outToRight.hasEnded())) {
					// The flag is set before the animations start, so a state save during the
					// slide already records the menu as hidden.
					mRouteMenuHidden = true;
					mRouteMenu.startAnimation(outToLeft);
					mRouteShowMenu.startAnimation(inFromRight);
					// A top offset of 0 lets the map use the space the route menu covered; the
					// show button sets it back to the menu's measured height.
					mMapViewFacade.setTopOffset(0);
				}
			}
		});

		mRouteMenuContainer.findViewById(R.id.editroute).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = getIntent();
						// Builds the edit intent from the current intent's batch, header, type and
						// display, plus the route on screen.
						startActivity(new EditRouteIntent(NewVerticalMapActivity.this,
								ViewRouteIntent.getSearchBatchId(intent),
								ViewRouteIntent.getVerticalHeaderId(intent),
								ViewRouteIntent.getSearchType(intent),
								ViewRouteIntent.getDisplay(intent),
								mRouteId, null));
					}
				});

		mRouteMenuContainer.findViewById(R.id.showinstructions).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						application.getLog().logSwitchRouteFromMapToList();
						Intent intent = getIntent();
						startActivity(new ViewRouteIntent(NewVerticalMapActivity.this,
								ViewRouteIntent.getSearchBatchId(intent),
								ViewRouteIntent.getVerticalHeaderId(intent),
								ViewRouteIntent.getSearchType(intent), "list",
								mRouteId));
					}
				});

		mRouteMenuPrevButton = mRouteMenuContainer.findViewById(R.id.routeprev);
		mRouteMenuPrevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps one waypoint back or forward; selectWaypoint wraps around at both ends.
				selectWaypoint(-1);
			}
		});

		mRouteMenuNextButton = findViewById(R.id.routenext);
		mRouteMenuNextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectWaypoint(1);
			}
		});

		// Closing the route hides the menu and, if a route overlay exists, deselects and removes
		// it and any long-press pin, remembers the route id as closed, gives the map its full
		// height and resets the batch's route id in the database.
		mRouteMenuContainer.findViewById(R.id.clearroute).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						mRouteMenuContainer.setVisibility(View.GONE);
						if (mRouteAdapterOverlay != null) {
							mRouteAdapterOverlay.setSelected(mMapViewFacade,
									-1);
							mMapViewFacade.removeOverlay(mRouteAdapterOverlay);
							mRouteAdapterOverlay = null;
							if (mLongClickOverlay != null) {
								mMapViewFacade.removeOverlay(mLongClickOverlay);
								mLongClickOverlay = null;
							}
							// Recording the id keeps handleIntent and the FAILED dialog from
							// bringing this route back later.
							mIdClosedRoute = mRouteId;
							mMapViewFacade.setTopOffset(0);
							mDatabase.resetRouteId(ShowSearchIntent
									.getSearchBatchId(getIntent()));
						}
					}

				});

		mRouteMenuContainer.findViewById(R.id.showroute).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Don't do anything if the animation is still running.
						if ((!inFromLeft.hasStarted() || inFromLeft.hasEnded()) &&
								(!inFromRight.hasStarted() || inFromRight.hasEnded()) &&
								(!outToLeft.hasStarted() || outToLeft.hasEnded()) &&
								(!outToRight.hasStarted() || outToRight.hasEnded())) {
							mRouteMenuHidden = false;
							mRouteMenu.startAnimation(inFromLeft);
							mRouteShowMenu.startAnimation(outToRight);
							// Uses the height measured in handleIntent, so the map's top offset
							// matches the menu it slides back under.
							mMapViewFacade.setTopOffset(mRouteMenu.getMeasuredHeight());
						}
					}

				});
	}

	private void initSupportForNonMultiTouchDevices() {
		// Zoom buttons appear only on devices without multitouch. Each button disables itself at
		// the limit and re-enables the other: at the highest zoom level the zoom-in button goes
		// off and zoom-out comes back on.
		if (!SystemUtils.supportsMultiTouch(this)) {
			ViewGroup zoomButtons = (ViewGroup) findViewById(R.id.zoom_buttons);
			zoomButtons.setVisibility(View.VISIBLE);

			final View zoomIn = zoomButtons.findViewById(R.id.zoomin);
			final View zoomOut = zoomButtons.findViewById(R.id.zoomout);
			zoomIn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mMapViewFacade.zoomIn();
					zoomIn.setEnabled(mMapViewFacade.getZoomLevel() != mMapViewFacade
							.getMaxZoomLevel());
					zoomOut.setEnabled(true);
				}
			});
			zoomOut.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mMapViewFacade.zoomOut();
					zoomOut.setEnabled(mMapViewFacade.getZoomLevel() != mMapViewFacade
							.getMinZoomLevel());
					zoomIn.setEnabled(true);
				}
			});
		}

	}

	private void initMyLocation(final View.OnClickListener locateMeListener) {
		View myLocation = findViewById(R.id.mylocation);
		// The my-location view is optional in the layout, so it is only wired when found.
		if (myLocation != null) {
			myLocation.setOnClickListener(locateMeListener);
		}
	}

	/**
	 * Returns one listener shared by the show-on-map and my-location buttons.
	 */
	private View.OnClickListener getLocateMeListener() {
		final View.OnClickListener locateMeListener = new View.OnClickListener() {
			public void onClick(View v) {
				Location location = application.getLocation();
				// With no fix, an active listener means one is still coming, so dialog 2 is shown;
				// an inactive one gets dialog 1 with the GPS settings handler.
				if (location == null) {
					if (locationListener != null && locationListener.isActive()) {
						showFragmentDialog(2);
					} else {
						showFragmentDialog(1,
								gpsSettingListener);
					}
				} else {
					// Classic mode clears every selection and pans to the user; the other mode
					// starts a new search at the fix instead.
					if (mVerticalClassic) {
						if (mRouteAdapterOverlay != null) {
							mRouteAdapterOverlay.setSelected(mMapViewFacade, -1);
						}
						if (mMapAdapterOverlay != null) {
							mMapAdapterOverlay.setSelected(mMapViewFacade, -1);
						}
						if (mLongClickOverlay != null) {
							mLongClickOverlay
									.deselect(mMapViewFacade);
						}
						mMapViewFacade.animateTo(application.getLocation());
					} else {
						application.getSearchDispatcher().dispatchSearch(NewVerticalMapActivity.this, "map", "map",
								ShowSearchIntent.getSearchType(getIntent()),
								ShowSearchIntent.getVerticalHeaderId(getIntent()),
								application.getEnabledVerticalHeaderIds(), null,
								location, true);
					}
				}
			}
		};
		return locateMeListener;
	}

	/**
	 * Classic mode shows the show-on-map button with the locate-me image, plus its divider.
	 */
	private void initShowOnMap(final View.OnClickListener locateMeListener) {
		ImageView showOnMap = (ImageView) (findViewById(R.id.showonmap));
		showOnMap.setOnClickListener(locateMeListener);
		showOnMap.setImageDrawable(getResources().getDrawable(R.drawable.locate_me));
		showOnMap.setVisibility(View.VISIBLE);
		View resultDivider = findViewById(R.id.searchdivider);
		resultDivider.setVisibility(View.VISIBLE);
	}

	private void initShowListButton() {
		mShowListButton = (ImageButton) findViewById(R.id.showList);
		mShowListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showList();
			}
		});
	}

	private void initSearchInput() {
		mSearchInput = (TextView) findViewById(R.id.searchinput);
		mSearchInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSearchScreen();
			}
		});
	}

	/**
	 * Only reacts while the current batch is locked to the user's location. The map follows each
	 * fix unless a result is selected, and in non-classic mode a fix that is both farther than the
	 * application's update distance and later than its update time from the last search location
	 * replaces that location and shows dialog 13. A fix that is far away but arrives too soon
	 * shows nothing.
	 */
	private void initLocationListener() {
		locationListener = new VerticalLocationListener(application,
				LOCATION_UPDATE_TIME) {
			public void onLocationUpdated(Location location) {
				if (mSearchBatch != null && mSearchBatch.isLockedLocation()) {
					if (location != null
							&& (mMapAdapterOverlay == null || mMapAdapterOverlay.getSelected() < 0)) {
						// Follows the user only while no result is selected, so a selected listing
						// stays in view.
						mMapViewFacade.animateTo(location);
						if (mLastSearchLocation != null && !mVerticalClassic) {
							final float updateDistance = mLastSearchLocation
									.distanceTo(location);
							final long updateTime = location.getTime()
									- mLastSearchLocation.getTime();
							if (updateDistance > application
									.getUpdateDistance()
									&& updateTime > application.getUpdateTime()) { // change location
								mLastSearchLocation = location;
								showFragmentDialog(13);
							}
						}
					}
				}
				// update the location of the gps pin.
				mMapViewFacade.invalidate();
			}
		};
	}

	private void initMapView(boolean searchResultAvailable) {
		if (!searchResultAvailable) {
			// With no search to wait for, the map starts at the application's default location.
			mMapViewFacade.moveTo(application.getDefaultLocation());
		}
		// Sets the zoom to half the span of levels, not their midpoint: with levels 2 to 18 this
		// gives 8, and with 0 to 17 integer division gives 8.
		mMapViewFacade.setZoomLevel((mMapViewFacade.getMaxZoomLevel() - mMapViewFacade
				.getMinZoomLevel()) / 2);

		initMapViewGpsOverlay();
		initMapViewClickListener();
		initMapViewPositionListener();

		if (!mVerticalClassic) {
			// The crosshair exists only in non-classic mode; updateCrosshairVisibility decides
			// whether it is drawn.
			mMapViewFacade.addOverlay(mCrossHairOverlay = new DrawableOverlay(
					this, R.drawable.map_crosshair, 0x13030));
		}
	}

	private void initMapViewClickListener() {
		// Long presses are only handled in classic mode: they clear route and result selections,
		// replace the pin at the pressed point and open it.
		if (mVerticalClassic) {
			mMapViewFacade.setMapClickListener(new SimpleMapClickListener() {
				public void onLongClick(Location location) {
					MapViewFacade mapView = mMapViewFacade;
					if (mRouteAdapterOverlay != null) {
						mRouteAdapterOverlay.setSelected(mapView, -1);
					}
					if (mMapAdapterOverlay != null) {
						mMapAdapterOverlay.setSelected(mapView, -1);
					}
					setLongClickOverlay(location, null);
					mLongClickOverlay.moveTo(mapView);
					updateCrosshairVisibility();
				}
			});
		}

	}
	
	private void initMapViewPositionListener() {
		mMapViewFacade.setMapPositionListener(new SimpleMapPositionListener() {
			// The container is captured when the listener is created and reused to remove popups
			// on every move.
			ViewGroup mapContainer = (ViewGroup) findViewById(R.id.backgroundWrapper);

			public boolean onLocationChanged(Location location, boolean user) {
				// Only user-driven moves count as moved, so programmatic pans do not show the
				// crosshair.
				if (user) {
					mMoved = true;
				}
				// Remove popup if it is displayed
				View oldPopup;
				// findViewById returns only the first match, so the loop keeps removing popups
				// until none is left.
				do {
					oldPopup = findViewById(R.id.map_location_popup);
					if (oldPopup != null) {
						mapContainer.removeView(oldPopup);
					}
				} while (oldPopup != null);
				return true;
			}

			// When the map settles on a spot, every selection is cleared, a location lock is
			// released and persisted, and the location popup is shown for the map center with no
			// title, which starts reverse geocoding.
			public boolean onLocationLinger(Location location) {
				if (mMapAdapterOverlay != null) {
					mMapAdapterOverlay.setSelected(mMapViewFacade, -1);
				}
				if (mRouteAdapterOverlay != null) {
					mRouteAdapterOverlay.setSelected(mMapViewFacade, -1);
					updateRouteNextPreviousButton();
				}

				if (mLongClickOverlay != null) {
					mLongClickOverlay.deselect(mMapViewFacade);
				}

				if (mSearchBatch != null && mSearchBatch.isLockedLocation()) {
					unLockLocation();
				}

				showMapLocationPopup(location, null, false);
				updateCrosshairVisibility();
				return true;
			}

			public int getLingerTimeout() {
				return NEAR_HERE_TIMEOUT;
			}

			public int getLingerDistance() {
				return NEAR_HERE_DISTANCE;
			}
		});
	}

	private void initMapViewGpsOverlay() {
		// Masking with 0xFFFFFF drops the resource color's alpha, so the two overlay colors are
		// the same blue, once fully opaque and once with alpha 0x44.
		final int blue = getResources().getColor(R.color.blue) & 0xFFFFFF;
		mMapViewFacade.addOverlay(new GpsOverlay(this, R.drawable.mapme,
				0xff000000 | blue, 0x44000000 | blue) {
			public boolean onClick() {
				return false;
			}

			@Override
			public Location getLocation() {
				// Reports no location while the listener is inactive, so the GPS overlay hides the
				// user pin instead of showing a stale fix.
				return (locationListener != null && locationListener.isActive()) ? application.getLocation() : null;
			}

		});
	}

	/**
	 * Handler from the shared helper, passed with dialog 1 whenever GPS is off.
	 */
	protected CommonDialogFragment.DialogHandler gpsSettingListener = EDActivityHelper.gpsSettingListener(this);
	
	/**
	 * Handlers with empty bodies; they are passed where showFragmentDialog takes a handler but
	 * react to no button.
	 */
	protected CommonDialogFragment.DialogHandler searchingDialogListener = new CommonDialogFragment.DialogHandler() {
		@Override
		public void onPostiveButtonClicked(int dialogId) {
		}

		@Override
		public void onNegativeButtonClicked(int dialogId) {
		}

		@Override
		public void onDismissed(int dialogId) {
		}

		@Override
		public void onCancelled(int dialogId) {
		}
	};
	
	protected CommonDialogFragment.DialogHandler routingDialogListener = new CommonDialogFragment.DialogHandler() {
		@Override
		public void onPostiveButtonClicked(int dialogId) {
		}

		@Override
		public void onNegativeButtonClicked(int dialogId) {
		}

		@Override
		public void onDismissed(int dialogId) {
		}

		@Override
		public void onCancelled(int dialogId) {
		}
	};
	
	protected CommonDialogFragment.DialogHandler routeNotFoundDialogListener = new CommonDialogFragment.DialogHandler() {
		@Override
		public void onPostiveButtonClicked(int dialogId) {
		}

		@Override
		public void onNegativeButtonClicked(int dialogId) {
		}

		@Override
		public void onDismissed(int dialogId) {
		}

		@Override
		public void onCancelled(int dialogId) {
		}

	};
	
	private View.OnClickListener refineClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = getIntent();

			// Opens the settings screen for the current batch, header and type with display "map".
			startActivity(new ShowSettingsIntent(NewVerticalMapActivity.this, ShowSearchIntent
					.getSearchBatchId(intent), ShowSearchIntent.getVerticalHeaderId(intent),
					ShowSearchIntent.getSearchType(intent),
					"map"));

		}
	};

	/**
	 * Handles the lock button by reloading the batch from the database by the intent's batch id,
	 * not from mSearchBatch. It does nothing if the batch is missing or already locked; otherwise
	 * it dispatches a new search at the current fix, or shows dialog 2 without a fix, or dialog 1
	 * with the GPS settings handler when the listener is inactive.
	 */
	private class LockMyLocationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Activity context = NewVerticalMapActivity.this;
			Intent intent = getIntent();
			SearchBatch searchBatch = application.getDatabase().selectSearchBatch(
					ShowSearchIntent.getSearchBatchId(intent));
			String searchType = ShowSearchIntent.getSearchType(intent);
			if (searchType == null) {
				// With no type in the intent the search defaults to "yp".
				searchType = "yp";
			}
			if (searchBatch != null && !searchBatch.isLockedLocation()) {
				VerticalLocationListener locationListener = getSearchLocationListener();
				if (locationListener != null && locationListener.isActive()) {
					Location location = application.getLocation();
					if (location != null) {
						String logContext = "map";
						if(context instanceof EDActivity){
							logContext = "result";
						}
						
						// The intent's route id is passed on, so the new search stays tied to the
						// route being viewed.
						long routeId = ShowSearchScreenIntent.getRouteId(intent);
						application.getSearchDispatcher().dispatchSearch(context, logContext,
								ShowSearchIntent.getDisplay(intent), searchType, 
								ShowSearchIntent.getVerticalHeaderId(intent),
								application.getEnabledVerticalHeaderIds(), searchBatch.getKeyword(), 
								location, true, routeId);
					} else {
						showFragmentDialog(2);
					}
				} else {
					showFragmentDialog(1, gpsSettingListener);
				}
			}
		}
	}

	private View.OnClickListener lockedMyLocationClick = new LockMyLocationClickListener();

	/**
	 * Unlocks in memory and in the database and switches the button icon; callers must check that
	 * mSearchBatch is set.
	 */
	private void unLockLocation() {
		mSearchBatch.setLockedLocation(false);
		mDatabase.updateSearchBatchLockedLocation(mSearchBatch);
		updateLockLocationButton(false);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(LOG, "onRestoreInstanceState");
		if (savedInstanceState != null) {
			final String value = savedInstanceState.getString(STATE_LOCATION_UPDATED_NAME);
			final boolean updateButton = savedInstanceState.getBoolean(
					STATE_LOCATION_UPDATE_BUTTON, false);
			// A non-null value means the popup was showing when state was saved. An empty value,
			// saved while the address was still loading, makes showMapLocationPopup geocode again.
			if (value != null) {
				View topAddressCandidate = findViewById(R.id.searchLocation);
				if (topAddressCandidate != null
						&& topAddressCandidate instanceof TextView) {
					((TextView) topAddressCandidate).setText(value);
				}
				((View) mMapViewFacade).post(new Runnable() {

					@Override
					public void run() {
						showMapLocationPopup(mMapViewFacade.getLocation(), value,
								updateButton);
					}
				});
			} else {
				String topValue = savedInstanceState
						.getString(STATE_LOCATION_UPDATED_NAME_TOP);
				View topAddressCandidate = findViewById(R.id.searchLocation);
				if (topAddressCandidate != null
						&& topAddressCandidate instanceof TextView) {
					((TextView) topAddressCandidate).setText(topValue);
				}
			}
			 // The pin is rebuilt from a blank Location whose coordinates restoreInstanceState
			 // copies out of the bundle.
			 if (savedInstanceState.containsKey(LongClickOverlay.STATE_HAS_SAVED_STATE)) {
				 Location location = new Location(getClass().getSimpleName());
				 setLongClickOverlay(location, savedInstanceState);
			 }
		}
	}

	private void showMapLocationPopup(final Location location, final String title,
			boolean isUpdateEnabled) {
		// Classic mode has no popup. A non-empty title is shown at once with the search button
		// enabled as told; otherwise the popup shows a loading view and an async reverse geocode
		// fills in the address or a not-found text.
		if (!mVerticalClassic) {
			final ViewGroup mapContainer = (ViewGroup) findViewById(R.id.backgroundWrapper);
			final View popup = LayoutInflater.from(this).inflate(
					R.layout.map_location_popup, mapContainer, false);
			ViewGroup popupBox = (ViewGroup) popup.findViewById(R.id.map_location_popup);
			// Consumes touches on the popup box so they do not pan the map beneath it.
			popupBox.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// do nothing
					return true;
				}
			});
			final View loading = popup.findViewById(R.id.loadingNewLocation);
			final View searchButton = popup.findViewById(R.id.search);
			final TextView addressButton = (TextView) popup.findViewById(R.id.address);
			if (title != null && title.length() != 0) {
				loading.setVisibility(View.GONE);
				addressButton.setVisibility(View.VISIBLE);
				addressButton.setText(title);
				// Ellipsize when needed
				addressButton.setSelected(true);
				setHeaderTitle(null, title);
				searchButton.setEnabled(isUpdateEnabled);
				searchButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Searching from a restored popup reuses mSearchBatch and the saved title.
						Intent intent = getIntent();
						application.getSearchDispatcher().dispatchSearch(NewVerticalMapActivity.this,
								mSearchBatch, ShowSearchIntent.getVerticalHeaderId(intent),
								ShowSearchIntent.getSearchType(intent), "map", location,
								title);
					}
				});
			} else {
				// Logs the geocoding request and disables search until an address arrives.
				application.getLog().logLocationSearchOnMap(location);
				loading.setVisibility(View.VISIBLE);
				addressButton.setVisibility(View.GONE);
				searchButton.setEnabled(false);
				new ReverseGeoCodeTask(application, location) {
					public void onSuccess(Address result) {
						loading.setVisibility(View.GONE);
						addressButton.setVisibility(View.VISIBLE);
						// Only a non-blank formatted address enables searching there; a null,
						// empty or blank one shows the not-found text and keeps search disabled.
						if (result != null && OpCo.getFormattedAddress(result) != null
								&& OpCo.getFormattedAddress(result).trim().length() > 0) {
							final String addr = OpCo.getFormattedAddress(result);
							addressButton.setText(addr);
							// Ellipsize when needed
							addressButton.setSelected(true);
							setHeaderTitle(location, addr);
							searchButton.setEnabled(true);
							searchButton.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									application.getSearchDispatcher().dispatchSearch(NewVerticalMapActivity.this,
											"map", "map", ShowSearchIntent
													.getSearchType(getIntent()),
											ShowSearchIntent
													.getVerticalHeaderId(getIntent()),
											application.getEnabledVerticalHeaderIds(),
											location, null, addr);
								}
							});
						} else {
							addressButton.setText(R.string.noLocationFound);
							setHeaderTitle(null, getString(R.string.noLocationFound));
						}
					}

					public void onFailure(Exception exception) {
						loading.setVisibility(View.GONE);
						addressButton.setVisibility(View.VISIBLE);
						addressButton.setText(R.string.noLocationFound);
						setHeaderTitle(null, getString(R.string.noLocationFound));
					}
				}.execute(new Void[0]);
			}
			// Removes any old popups before adding the new one; the new one is not yet in the
			// hierarchy, so the loop cannot find and remove it.
			View oldPopup;
			do {
				oldPopup = findViewById(R.id.map_location_popup);
				if (oldPopup != null) {
					mapContainer.removeView(oldPopup);
				}
			} while (oldPopup != null);

			mapContainer.addView(popup);
		}
	}

	private void updateHeaderBar(SearchBatch searchBatch) {

		// Fills the header from the batch's search location and name and sets the lock icon to the
		// batch's lock flag.
		Location searchLocation = searchBatch.getSearchLocation();
		String searchLocationName = searchBatch.getLocationName();
		boolean searchLocationLocked = searchBatch.isLockedLocation();
		setHeaderTitle(searchLocation, searchLocationName);
		updateLockLocationButton(searchLocationLocked);
	}

	/**
	 * Only in non-classic mode. Accuracy appears only for a location with accuracy above 0: 1530 m
	 * becomes "1.53 km" because the value is cut to an int and divided by 1000f, and 45.7 m
	 * becomes "45 m".
	 */
	private void setHeaderTitle(Location location, String title) {
		if (!mVerticalClassic) {
			View topAccuracy = findViewById(R.id.fixaccuracycontainer);
			View topAddressCandidate = findViewById(R.id.searchLocation);
			topAddressCandidate = topAddressCandidate instanceof TextView ? (TextView) topAddressCandidate
					: null;
			if (topAddressCandidate != null) {
				((TextView) topAddressCandidate).setVisibility(View.VISIBLE);
				((TextView) topAddressCandidate).setText(title);
				((TextView) topAddressCandidate).setSelected(true);
				if (topAccuracy != null) {
					topAccuracy.setVisibility(View.GONE);
					if (location != null && location.getAccuracy() > 0) {
						topAccuracy.setVisibility(View.VISIBLE);
						TextView accuracy = (TextView) findViewById(R.id.fixaccuracy);
						if (location.getAccuracy() >= 1000.0f) {
							accuracy.setText(String.format("%s %.2f km", getResources()
									.getString(R.string.locationAccuracy),
									(int) location.getAccuracy() / 1000f));
						} else {
							accuracy.setText(String.format("%s %d m", getResources()
									.getString(R.string.locationAccuracy),
									(int) location.getAccuracy()));
						}
					}
				}
			}
		}
	}

	/**
	 * The new overlay adds itself to the map in its constructor, so the old one is removed
	 * afterwards and the field is swapped.
	 */
	private void setLongClickOverlay(Location location, Bundle savedState) {
		MapViewFacade mapView = mMapViewFacade;
		LongClickOverlay longClickOverlay = new LongClickOverlay(mapView, location, savedState);
		if (mLongClickOverlay != null) {
			mapView.removeOverlay(mLongClickOverlay);
		}
		mLongClickOverlay = longClickOverlay;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(LOG, "onSaveInstanceState");
		if (mMapAdapterOverlay != null) {
			// The listing index and batch id are written only while a result overlay exists, and
			// the route id and index only while a route overlay exists.
			outState.putInt(STATE_LISTING_INDEX, mMapAdapterOverlay.getSelected());
			outState.putLong(STATE_SEARCH_BATCH_ID, mSearchBatch.getId());
		}
		if (mRouteAdapterOverlay != null) {
			outState.putLong(STATE_ROUTE_ID, mRouteAdapterOverlay.getAdapter().getRoute()
					.getId());
			outState.putInt(STATE_ROUTE_INDEX, mRouteAdapterOverlay.getSelected());
		}
		if (mLongClickOverlay != null) {
			mLongClickOverlay.saveInstanceState(outState);
		}
		if (mSearchBatch != null) {
			outState.putParcelable(STATE_SEARCH_BATCH, mSearchBatch);
		}
		outState.putInt(STATE_VERTICAL_HEADER_ID, mVerticalHeaderId);
		outState.putString(STATE_SEARCH_STRING, mSearchInput.getText().toString());
		outState.putBoolean(STATE_MOVED, mMoved);
		outState.putLong(STATE_ROUTE_CLOSED, mIdClosedRoute);
		outState.putBoolean(STATE_ROUTE_MENU_HIDDEN, mRouteMenuHidden);
		View mapPopup = findViewById(R.id.map_location_popup);
		if (mapPopup != null && mapPopup.getVisibility() == View.VISIBLE) {
			// An empty string is saved while the address is still loading, so the restore path
			// geocodes again instead of showing a partial value.
			String value = "";
			View loading = mapPopup.findViewById(R.id.loadingNewLocation);
			if (loading == null || loading.getVisibility() != View.VISIBLE) {
				TextView address = (TextView) mapPopup.findViewById(R.id.address);
				value = address.getText().toString();
			}
			outState.putString(STATE_LOCATION_UPDATED_NAME, value);
			outState.putBoolean(STATE_LOCATION_UPDATE_BUTTON,
					mapPopup.findViewById(R.id.search).isEnabled());
		} else {
			// With no popup showing, only the header's location text is kept, and only when it is
			// non-empty.
			View title = findViewById(R.id.searchLocation);
			if (title instanceof TextView) {
				String value = ((TextView) title).getText().toString();
				if (value != null && value.length() > 0) {
					outState.putString(STATE_LOCATION_UPDATED_NAME_TOP, value);
				}
			}
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// An intent with data whose name, batch id, display and route id all equal the current
		// intent's is handled in place through handleIntent, without starting an activity. A route
		// edit produces a new route id, so it always goes through super.startActivity.
		if (intent.getData() != null
				&& ShowSearchIntent.getName(intent) != null
				&& ShowSearchIntent.getName(intent).equals(
						ShowSearchIntent.getName(getIntent()))
				&& ShowSearchIntent.getSearchBatchId(intent) == (ShowSearchIntent
						.getSearchBatchId(getIntent()))
				&& ShowSearchIntent.getDisplay(intent) != null
				&& ShowSearchIntent.getDisplay(intent).equals(
						ShowSearchIntent.getDisplay(getIntent()))
				&& ViewRouteIntent.getRouteId(intent) == ViewRouteIntent.getRouteId(getIntent())) {
			handleIntent(intent);
		} else {
			super.startActivity(intent);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleSavedInstanceState(Bundle savedInstanceState) {
		// The batch is assigned first because showNormalResult reads mSearchBatch.
		mMoved = savedInstanceState.getBoolean(STATE_MOVED, false);
		mVerticalHeaderId = savedInstanceState.getInt(STATE_VERTICAL_HEADER_ID);
		SearchBatch searchBatch = savedInstanceState.getParcelable(STATE_SEARCH_BATCH);
		if (searchBatch != null) {
			mSearchBatch = searchBatch;
			long searchBatchId = searchBatch.getId();
			String searchType = searchBatch.getSearchType();
			// Any type other than "wp" is treated as "yp" when querying results.
			if (!searchType.equals("wp")) {
				searchType = "yp";
			}
			EDActivityHelper.switchSearchBarBackground(this, searchType);
			final int listingIndex = savedInstanceState.getInt(STATE_LISTING_INDEX);
			SearchDetails searchDetails = mDatabase.selectSearch(searchBatchId,
					mVerticalHeaderId, searchType);
			// Rebuilds the result overlay straight from the database, without waiting for the
			// reattached loader.
			showNormalResult(searchDetails, listingIndex, -1);
			mRouteId = savedInstanceState.getLong(STATE_ROUTE_ID, DEFAULT_ROUTE_ID);
			// A saved route id of -1 means no route overlay was on screen, so nothing
			// route-related is restored.
			if (mRouteId > DEFAULT_ROUTE_ID) {
				boolean routeMenuHidden = savedInstanceState
						.getBoolean(STATE_ROUTE_MENU_HIDDEN);
				if (routeMenuHidden) {
					mRouteMenu.setVisibility(View.GONE);
					mRouteShowMenu.setVisibility(View.VISIBLE);
				}
				mRouteIndex = savedInstanceState.getInt(STATE_ROUTE_INDEX, -1);
				updateRoute();
			}
		}
		String searchString = savedInstanceState.getString(STATE_SEARCH_STRING);
		mSearchInput.setText(searchString);
		mIdClosedRoute = savedInstanceState.getLong(STATE_ROUTE_CLOSED, -1);
	}

	private void handleIntent(Intent intent) {
		// Stored first so every later getIntent call, including those in the loader callbacks,
		// sees this intent.
		setIntent(intent);
		mNewSearch = true;
		// A pin from the previous search does not carry over to the new one.
		if (mLongClickOverlay != null) {
			mMapViewFacade.removeOverlay(mLongClickOverlay);
			mLongClickOverlay = null;
		}
		mSearchType = ShowSearchIntent.getSearchType(intent);
		EDActivityHelper.switchSearchBarBackground(this, mSearchType);
		mVerticalHeaderId = ShowSearchIntent.getVerticalHeaderId(intent);
		long routeId = ViewRouteIntent.getRouteId(intent);
		// Without a route id in the intent, mRouteId keeps its earlier value, so the route that
		// was shown stays active.
		if (routeId > -1) {
			mRouteId = routeId;
			mRouteIndex = ViewRouteIntent.getIndex(intent);
			mNewRoute = true;
		}
		long searchBatchId = ShowSearchIntent.getSearchBatchId(intent);
		// Create the loader
		LoaderManager lm = getSupportLoaderManager();
		// The old loader is destroyed before restarting, so the new batch id argument and a fresh
		// callbacks object are used.
		Loader<SearchBatch> loader = lm.getLoader(SEARCH_BATCH_LOADER_ID);
		if (loader != null) {
			lm.destroyLoader(SEARCH_BATCH_LOADER_ID);
		}
		Bundle args = new Bundle();
		args.putLong(LoaderCallbacksHandler.ARGUMENT_BATCH_ID, searchBatchId);
		lm.restartLoader(SEARCH_BATCH_LOADER_ID, args, new LoaderCallbacksHandler());
		if (supportsRoutes()) {
			// Only routes newer than the one the user closed are shown again.
			if (mRouteId > DEFAULT_ROUTE_ID && mRouteId > mIdClosedRoute) {
				updateRouteNextPreviousButton();
				// Measuring with unspecified sizes gives the menu a measured height, which the
				// show button later uses as the map's top offset.
				mRouteMenu.measure(0, 0);
				if (mRouteMenuHidden) {
					mRouteMenu.setVisibility(View.GONE);
					mRouteShowMenu.setVisibility(View.VISIBLE);
				}
				updateRoute();
			}
		}
	}

	/**
	 * Moves the selection by the offset, wrapping at the ends. With 4 waypoints: from 3, +1 gives
	 * 4 and wraps to 0; from 0, -1 gives -1 and wraps to 3; with nothing selected (-1), +1 goes to
	 * 0 and -1 goes to 3.
	 */
	private void selectWaypoint(int offset) {
		if (mRouteAdapterOverlay != null) {
			RouteAdapter routeAdapter = mRouteAdapterOverlay.getAdapter();
			int currentSelection = mRouteAdapterOverlay.getSelected();
			int moveTo = currentSelection + offset;
			if (currentSelection < 0 || moveTo < 0
					|| moveTo >= routeAdapter.getCount()) {
				// Wrap around
				if (offset < 0) {
					moveTo = routeAdapter.getCount() - 1;
				} else if (offset > 0) {
					moveTo = 0;
				}
			}
			selectWaypointIndex(moveTo);
		}
	}

	/**
	 * Clears the pin's and the result overlay's selections, then moves to the waypoint only if it
	 * is in range and not already selected. A waypoint that is a ViaPoint also selects its listing
	 * in the result overlay by id.
	 */
	private void selectWaypointIndex(int moveTo) {
		MapViewFacade mapView = mMapViewFacade;
		if (mLongClickOverlay != null) {
			mLongClickOverlay.deselect(mapView);
		}
		if (mRouteAdapterOverlay != null) {
			RouteAdapter routeAdapter = mRouteAdapterOverlay.getAdapter();
			int currentSelection = mRouteAdapterOverlay.getSelected();
			if (mMapAdapterOverlay != null
					&& mMapAdapterOverlay.getSelected() != -1) {
				mMapAdapterOverlay.setSelected(mapView, -1);
			}
			if (moveTo >= 0 && moveTo < routeAdapter.getCount()
					&& moveTo != currentSelection) {
				Location location = routeAdapter.getLocation(moveTo);
				long id = -1;
				if (location instanceof ViaPoint && mMapAdapterOverlay != null) {
					ViaPoint viaPoint = (ViaPoint) location;
					id = viaPoint.getId();
				}

				// The route selection is moved before the listing is selected, so both overlays
				// end on the same place.
				mRouteAdapterOverlay.moveToSelected(mapView, moveTo);

				if (id >= 0) {
					mMapAdapterOverlay.setSelected(mapView, id);
				}
				updateRouteNextPreviousButton();
			}
		}
	}

	/**
	 * Returns true unless the last waypoint is selected; with no route overlay or no selection
	 * (-1) both directions stay enabled. With one waypoint selected at 0, both buttons end up
	 * disabled.
	 */
	private boolean isNextRouteAvailable() {
		boolean result = true;
		int currentSelection;

		if (mRouteAdapterOverlay != null) {
			currentSelection = mRouteAdapterOverlay.getSelected();
			RouteAdapter routeAdapter = mRouteAdapterOverlay.getAdapter();

			if (currentSelection == routeAdapter.getCount() - 1) {
				result = false;
			}
		}
		return result;
	}

	private boolean isPreviousRouteAvailable() {
		boolean result = true;
		int currentSelection;
		if (mRouteAdapterOverlay != null) {
			currentSelection = mRouteAdapterOverlay.getSelected();
			if (currentSelection == 0) {
				result = false;
			}
		}
		return result;
	}

	private void updateRouteNextPreviousButton() {
		mRouteMenuPrevButton.setEnabled(isPreviousRouteAvailable());
		mRouteMenuNextButton.setEnabled(isNextRouteAvailable());
	}

	@Override
	public Route getRoute() {
		if (mRouteAdapterOverlay != null) {
			RouteAdapter routeAdapter = mRouteAdapterOverlay.getAdapter();
			if (routeAdapter != null) {
				return routeAdapter.getRoute();
			}
		}
		return null;
	}

	@Override
	public void addToRoute(Route route, Location location, String name, long listingId) {
		final Intent intent = getIntent();
		ResultDetails resultDetail = application.getDatabase()
				.selectSearchResult(ShowSearchIntent.getSearchBatchId(intent),
						mVerticalHeaderId, listingId);
		application.getLog().logAddRoute(resultDetail,
				route.getWaypoints().get(0),
				route.getWaypoints().get(route.getWaypoints().size() - 1));
		addToRoute(route, new ViaPoint(location, name, listingId));
	}

	@Override
	public void addToRoute(Route route, Location location, String name) {
		// A location counts as the user's own only when its distance to the current fix is exactly
		// 0.
		boolean isUserLocation = false;
		if (location != null && application.getLocation() != null) {
			if (location.distanceTo(application.getLocation()) == 0) {
				isUserLocation = true;
			} else {
				isUserLocation = false;
			}
		}
		VerticalLog log = application.getLog();
		final List<Location> wayPoints = route.getWaypoints();
		Location firstWayPoint = wayPoints.get(0);
		Location lastWayPoint = wayPoints.get(wayPoints.size() - 1);
		log.logLocationAddRoute(isUserLocation, firstWayPoint, lastWayPoint);
		addToRoute(route, new ViaPoint(location, name));
	}

	/**
	 * Builds a new route rather than changing the given one. It keeps the ViaPoint entries before
	 * the last waypoint, appends the new point, then puts the old last waypoint back as the end.
	 * [A, V1, B], where A is not a ViaPoint, becomes [V1, V, B].
	 */
	private void addToRoute(Route route, ViaPoint viaPoint) {
		if (route != null) {
			Route newRoute = new Route();
			newRoute.setTransportationMode(route.getTransportationMode());
			List<Location> wayPoints = route.getWaypoints();
			int wps = wayPoints.size() - 1;
			for (int i = 0; i < wps; i++) {
				Location wayPoint = wayPoints.get(i);
				if (wayPoint instanceof ViaPoint) {
					newRoute.addWayPoint(wayPoint);
				}
			}
			newRoute.addWayPoint(viaPoint);
			newRoute.addWayPoint(wayPoints.get(wps));
			// The new route gets its own row and id, which is what the route intent below opens.
			long newRouteId = mDatabase.insertRoute(newRoute);
			// We have to close the current map adapter
			if (mMapAdapterOverlay != null) {
				mShowListButton.setVisibility(View.GONE);
				mMapViewFacade.removeOverlay(mMapAdapterOverlay);
				mMapAdapterOverlay = null;
			}
			Intent intent = getIntent();
			startActivity(new ViewRouteIntent(this, ViewRouteIntent
					.getSearchBatchId(intent), ViewRouteIntent
					.getVerticalHeaderId(intent), ViewRouteIntent
					.getSearchType(intent), "map", newRouteId));
		}
	}

	@Override
	public void removeFromRoute(Route route, Location location) {
		if (route != null) {
			boolean isUserLocation = false;
			if (location != null && application.getLocation() != null) {
				if (location.distanceTo(application.getLocation()) == 0) {
					isUserLocation = true;
				} else {
					isUserLocation = false;
				}
			}
			application.getLog().logLocationRemoveFromRoute(
					isUserLocation,
					route.getWaypoints().get(0),
					route.getWaypoints().get(route.getWaypoints().size() - 1));
			Route newRoute = new Route();
			newRoute.setTransportationMode(route.getTransportationMode());
			List<Location> wayPoints = route.getWaypoints();
			for (int i = 0; i < wayPoints.size(); i++) {
				Location wayPoint = wayPoints.get(i);
				if (wayPoint instanceof ViaPoint && !wayPoint.equals(location)) {
					newRoute.addWayPoint(wayPoint);
				}
			}
			long newRouteId = mDatabase.insertRoute(newRoute);
			Intent intent = getIntent();
			startActivity(new ViewRouteIntent(this, ViewRouteIntent
					.getSearchBatchId(intent), ViewRouteIntent
					.getVerticalHeaderId(intent), ViewRouteIntent
					.getSearchType(intent), "map", newRouteId));
		}

	}

	@Override
	public void removeFromRoute(Route route, long id) {
		if (route != null) {
			final Intent intent = getIntent();
			ResultDetails resultDetail = application.getDatabase()
					.selectSearchResult(ShowSearchIntent.getSearchBatchId(intent),
							mVerticalHeaderId, id);
			application.getLog().logRemoveRoute(resultDetail,
					route.getWaypoints().get(0),
					route.getWaypoints().get(route.getWaypoints().size() - 1));
			Route newRoute = new Route();
			newRoute.setTransportationMode(route.getTransportationMode());
			List<Location> wayPoints = route.getWaypoints();
			for (int i = 0; i < wayPoints.size(); i++) {
				Location wayPoint = wayPoints.get(i);
				if (wayPoint instanceof ViaPoint && ((ViaPoint) wayPoint).getId() != id) {
					newRoute.addWayPoint(wayPoint);
				}
			}
			long newRouteId = mDatabase.insertRoute(newRoute);
			startActivity(new ViewRouteIntent(this, ViewRouteIntent
					.getSearchBatchId(intent), ViewRouteIntent
					.getVerticalHeaderId(intent), ViewRouteIntent
					.getSearchType(intent), "map", newRouteId));
		}
	}

	private void updateRoute() {
		Route route = mDatabase.selectRouteForMap(mRouteId);
		updateRoute(route);
	}

	/**
	 * Acts on the route's status. PENDING shows dialog 7, marks the route LOADING in the database
	 * and asks the map for it. Its callbacks store READY or FAILED and call back in here. READY
	 * redraws and FAILED shows dialog 17. Any other status, such as LOADING, does nothing, so a
	 * second call while a request runs does not start another.
	 */
	private void updateRoute(final Route route) {
		if (route != null) {
			switch (route.getStatus()) {
			case PENDING:
				showRouteDialog(7, routingDialogListener);
				// LOADING is stored before the request, so a reload of this route during the
				// request falls into the default branch and sends no second request.
				route.setStatus(Route.Status.LOADING);
				mDatabase.setRouteStatus(route);
				mMapViewFacade.getRoute(route, new MapRouteListener() {
					public void onRouteReady(Route route) {
						application.getLog().logRequestRoute(route.getWaypoints(),
								route.getTransportationMode(),
								route.getDistance(), "SUCCESS");
						// The computed route is written back before READY is stored, so later
						// reads find its full data.
						mDatabase.insertRoute(route);
						route.setStatus(Route.Status.READY);
						mDatabase.setRouteStatus(route);
						updateRoute(route);
					}

					public void onRouteFailed(Route route) {
						application.getLog().logRequestRoute(route.getWaypoints(),
								route.getTransportationMode(),
								route.getDistance(), "FAILED");
						route.setStatus(Route.Status.FAILED);
						mDatabase.setRouteStatus(route);
						showRouteDialog(17,
								routeNotFoundDialogListener);
						updateRoute(route);
					}
				});
				break;
			case READY:
				// Rebuilds only when the route, the waypoint index or mNewRoute has changed; a
				// repeated READY for the same route and index leaves the map as it is.
				if (mRouteId != mPreviousRouteId 
						|| mRouteIndex != mPreviousRouteIndex
						|| mNewRoute) {
					mNewRoute = false;

				try {
					// The tabs bar is found by name and may be absent; any failure is ignored.
					View tabsBar = (findViewById(ResourceUtil.getViewResourceId(this,
							"verticaltabscontainer")));
					tabsBar.setVisibility(View.GONE);
				} catch (Exception ex) {
				}
				// Remove the previous route overlay and the long click overlay if they are there
				if (mRouteAdapterOverlay != null) {
					mMapViewFacade.removeOverlay(mRouteAdapterOverlay);
					mRouteAdapterOverlay = null;
				}
				if (mLongClickOverlay != null) {
					mMapViewFacade.removeOverlay(mLongClickOverlay);
					mLongClickOverlay = null;
				}

				// Reads the batch again from the database; the result overlay is kept only while
				// that batch still has a route id above 0.
				SearchBatch searchBatch = mDatabase
						.selectSearchBatch(ShowSearchIntent.getSearchBatchId(getIntent()));
				// Remove the search result overlay if it there
				if (mMapAdapterOverlay != null
						&& searchBatch.getRouteId() <= 0) {
					mShowListButton.setVisibility(View.GONE);
					mMapViewFacade.removeOverlay(mMapAdapterOverlay);
					mMapAdapterOverlay = null;
				}

				RouteMapAdapter routeAdapter = new RouteMapAdapter(this, route,
						new RouteMapAdapter.RouteMilestoneListener() {
							public void onUpdateSearchClicked(Location location,
									String address) {
								Intent intent = getIntent();
								String type = ShowSearchIntent
										.getSearchType(intent);
								long batchId = ShowSearchIntent
										.getSearchBatchId(intent);
								int headerId = mVerticalHeaderId;
								startActivity(new ShowSearchScreenIntent(NewVerticalMapActivity.this,
										batchId, headerId, type, "map", address, location, route.getId(), "map"));
							}

							public void onRemoveFromRouteClicked(Route route,
									ViaPoint viaPoint) {
								// Waypoints with a listing id are removed by id, others by
								// location.
								if (viaPoint != null && viaPoint.getId() > 0) {
									removeFromRoute(route, viaPoint.getId());
								} else {
									removeFromRoute(route, viaPoint);
								}
							}

							public void onInstructionClicked(int position) {
								Intent intent = getIntent();
								startActivity(new ViewRouteIntent(
										NewVerticalMapActivity.this, ViewRouteIntent.getSearchBatchId(intent),
										ViewRouteIntent.getVerticalHeaderId(intent), 
										ViewRouteIntent.getSearchType(intent),
										"list", route.getId(), position));
							}

							@Override
							public void onMilestoneClicked() {
								updateRouteNextPreviousButton();
							}
						});
				routeAdapter.setMapAdapterListener(new MapAdapterListener() {
					public void onChangeSelected(MapAdapter mapAdapter, int position) {
						// A deselected waypoint (position -1) counts as moved, which shows the
						// crosshair.
						mMoved = (position == -1);
						updateCrosshairVisibility();
					}
				});
				mRouteMenuContainer.setVisibility(View.VISIBLE);
				mRouteAdapterOverlay = new RouteAdapterOverlay(routeAdapter);
				mMapViewFacade.addOverlay(mRouteAdapterOverlay);

				// A stored index selects that waypoint; without one, the map zooms to fit every
				// waypoint.
				if (mRouteIndex != -1) {
					Location location = routeAdapter.getLocation(mRouteIndex);
					if (location instanceof ViaPoint) {
						// Remember the index while the search result overlay is not there
						if (((ViaPoint) location).getId() > -1 && mMapAdapterOverlay == null) {
							mPendingRouteIndex = mRouteIndex;
						}
					}
					selectWaypointIndex(mRouteIndex);
				} else {
					final MapBoundingBox boundingBox = getRouteBoundingBox(route);
					if (boundingBox != null) {
						mMapViewFacade.zoomTo(
								boundingBox.getMinLongitude(),
								boundingBox.getMaxLongitude(),
								boundingBox.getMinLatitude(),
								boundingBox.getMaxLatitude(), true);
					}
				}
				// Records what was drawn so an identical READY later is skipped.
				mPreviousRouteId = mRouteId;
				mPreviousRouteIndex = mRouteIndex;
				closeFragmentDialog();
				}
				break;
			case FAILED:
				if (mIdClosedRoute < route.getId()) {
					showRouteDialog(17, routeNotFoundDialogListener);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void showFragmentDialog(int dialog) {
		showFragmentDialog(dialog, null, null, null);
	}

	private void showFragmentDialog(int dialog, CommonDialogFragment.DialogHandler listener) {
		showFragmentDialog(dialog, null, null, listener);
	}

	@Override
	public void showFragmentDialog(int dialog, String title, String message,
			CommonDialogFragment.DialogHandler listener) {
		// The helper gets the dialog currently tracked and returns the one to track next, which
		// closeFragmentDialog later uses.
		this.dialog = EDActivityHelper.showFragmentDialog(this, this.dialog, dialog, title, message, listener);
	}

	@Override
	public void closeFragmentDialog() {
		this.dialog = EDActivityHelper.closeFragmentDialog(this, this.dialog);
	}

	private void showRouteDialog(final int dialog, final CommonDialogFragment.DialogHandler listener) {
		// Posting defers the dialog until the current callback returns.
		mHandler.post(new Runnable() {
			public void run() {
				// The dialog can't be shown once the activity state is saved
				try {
					showFragmentDialog(dialog, listener);
				} catch (IllegalStateException e) {
				}
			}
		});
	}

	@Override
	public void showShareFragmentDialog(ResultDetails resultDetails, String logContext) {
		throw new RuntimeException("not impled");
	}

	/**
	 * Rebuilds results for mSearchBatch: shows the tabs, normalizes the type, refreshes the header
	 * and drops the old result overlay. If the search has disambiguation rows it closes the
	 * current dialog and shows the chooser; otherwise it closes the cursor and draws results,
	 * selecting the listing id from the intent.
	 */
	private void updateResult() {

		try {
			findViewById(ResourceUtil.getViewResourceId(this, "verticaltabscontainer")).setVisibility(
					View.VISIBLE);
		} catch (Exception ex) {
		}

		Intent intent = getIntent();
		String searchType = ShowSearchIntent.getSearchType(getIntent());

		// Anything other than white pages is shown as yellow pages
		if (!searchType.equals("wp")) {
			searchType = "yp";
		}
		EDActivityHelper.switchSearchBarBackground(this, searchType);

		updateHeaderBar(mSearchBatch);

		long searchBatchId = mSearchBatch.getId();
		SearchDetails searchDetails = mDatabase.selectSearch(searchBatchId,
				mVerticalHeaderId, searchType);

		if (mMapAdapterOverlay != null) {
			mShowListButton.setVisibility(View.GONE);
			mMapViewFacade.removeOverlay(mMapAdapterOverlay);
			mMapAdapterOverlay = null;
		}
		long searchId = application.getDatabase().getSearchId(searchBatchId,
				mVerticalHeaderId);
		Cursor disambiguation = application.getDatabase()
				.selectSearchDisambiguationResults(searchId);
		if (disambiguation != null && disambiguation.getCount() > 0) {
			mHandler.post(new Runnable() {
				public void run() {
					closeFragmentDialog();
				}
			});
			// The cursor stays open here because the chooser dialog reads its rows.
			showDisambiguation(searchBatchId, searchType, disambiguation);
		} else {
			if (disambiguation != null) {
				disambiguation.close();
			}
			long listingId = ShowSearchListingIntent.getListingId(intent);
			showNormalResult(searchDetails, -1, listingId);
		}
	}

	private void showDisambiguation(final long searchBatchId, final String searchType,
			final Cursor disambiguation) {
		mHandler.post(new Runnable() {
			public void run() {
				showDisambiguationList(searchBatchId, searchType, disambiguation);
			}
		});
	}

	/**
	 * Draws the result overlay for the batch. When a listing id is given without an index, its
	 * cursor position becomes the index: listing 42 found at row 3 gives index 3. The map zooms to
	 * the search's bounding box, animating only when nothing will be selected.
	 */
	private void showNormalResult(SearchDetails searchDetails, int listingIndex, long listingId) {
		long searchBatchId = mSearchBatch.getId();
		String searchType = mSearchBatch.getSearchType();
		if (!searchType.equals("wp")) {
			searchType = "yp";
		}
		Cursor results = mDatabase.selectSearchResultsForMap(searchType, searchBatchId,
				mVerticalHeaderId);
		if (results.getCount() > 0) {
			mShowListButton.setVisibility(View.VISIBLE);
			// In classic mode a search at an explicit place, neither locked nor near the user,
			// gets a pin at that place.
			if (mVerticalClassic && !mSearchBatch.isLockedLocation() && !mSearchBatch.isSearchNearMe()
					&& mSearchBatch.getSearchLocation() != null) {
				setLongClickOverlay(mSearchBatch.getSearchLocation(), null);
			}
			if (listingIndex < 0 && listingId >= 0) {
				if (results.moveToFirst()) {
					final int idIndex = results.getColumnIndex("_id");
					do {
						if (results.getLong(idIndex) == listingId) {
							listingIndex = results.getPosition();
							break;
						}
					} while (results.moveToNext());
				}
			}
			ResultMapAdapter mapAdapter = new ResultMapAdapter(this, mSearchBatch, searchType,
					results, getSupportFragmentManager());

			// On each selection change, the matching route waypoint is selected when a route is
			// shown, and the footer shows the listing's title and phone. The footer is hidden when
			// there is no phone option or the item is not a result.
			mapAdapter.setMapAdapterListener(new MapAdapterListener() {
				public void onChangeSelected(MapAdapter mapAdapter, int position) {
					Object item = mapAdapter.getItem(position);
					final View footer = findViewById(R.id.footer);
					if (item instanceof ResultDetails) {
						final ResultDetails resultDetails = (ResultDetails) item;
						// If the route is active and the result is part of the
						// route, we also have to notify the route adapter.
						if (mRouteAdapterOverlay != null) {
							RouteAdapter routeAdapter = mRouteAdapterOverlay.getAdapter();
							int rac = routeAdapter.getCount();
							for (int i = 0; i < rac; i++) {
								Location location = routeAdapter.getLocation(i);
								if (location instanceof ViaPoint
										&& ((ViaPoint) location).getId() == resultDetails.getListingId()) {
									mRouteAdapterOverlay.setSelected(mMapViewFacade, i);
									updateRouteNextPreviousButton();
									break;
								}
							}
						}
						mMoved = false;
						try {
							// The title view's id is looked up by reflection because the field may
							// not exist in every resource set; any failure leaves the title
							// unchanged.
							TextView title = (TextView) findViewById(R.id.class.getField(
									"business_title").getInt(null));
							title.setText(resultDetails.getDisplayName());
						} catch (Exception shouldntHappen) {
							// ignore
						}
						final CommunicationOption commOption = application
								.getDatabase().selectCommunication(
										resultDetails.getListingId(),
										new String[] { "mainPhone", 
										               "mobilePhone"});
						if (commOption != null) {
							Button callButton = (Button) footer.findViewById(R.id.call);
							// Without phone-call support the footer still shows the number but is
							// not clickable.
							if (application.isSupportPhoneCall()) {
								callButton.setClickable(true);
								callButton.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										application.getLog().call(resultDetails, "map");
										startActivity(new CallIntent(commOption.getUseValue()));
									}
								});
							} else {
								// Disable the call "button"
								callButton.setClickable(false);
							}
							callButton.setText(commOption.getDisplayText());
							// Slides the footer up from one of its own heights below into place,
							// over 400 ms after an 800 ms delay.
							Animation animation = new TranslateAnimation(
									TranslateAnimation.ABSOLUTE, 0,
									TranslateAnimation.ABSOLUTE, 0,
									TranslateAnimation.RELATIVE_TO_SELF, 1,
									TranslateAnimation.ABSOLUTE, 0);
							animation.setInterpolator(new DecelerateInterpolator());
							animation.setDuration(400);
							animation.setStartOffset(800);
							footer.startAnimation(animation);
							footer.setVisibility(View.VISIBLE);
							footer.requestLayout();
						} else {
							footer.setVisibility(View.GONE);
						}
					} else {
						footer.setVisibility(View.GONE);
					}
					updateCrosshairVisibility();
				}
			});
			mMapAdapterOverlay = new MapAdapterOverlay(mapAdapter);
			mMapViewFacade.addOverlay(mMapAdapterOverlay);
			final MapBoundingBox boundingBox = getCurrentBoundingBox(searchDetails.getSearchId(),
					searchType);
			if (boundingBox != null) {
				mMapViewFacade.zoomTo(boundingBox.getMinLongitude(),
						boundingBox.getMaxLongitude(), boundingBox.getMinLatitude(),
						boundingBox.getMaxLatitude(), listingIndex == -1);
			}
			if (listingIndex != -1) {
				// Runs after the zoom, so the selected listing is brought into view last.
				mMapAdapterOverlay.moveToSelected(mMapViewFacade, listingIndex);
			}
		} else {
			// With no rows in classic mode the query is run once more; if rows have appeared, the
			// screen is rebuilt through handleIntent with a fresh search intent and the not-found
			// dialog is skipped.
			if (mVerticalClassic) {
				if (results != null) {
					results.close();
				}
				// Check again if there are results and do a new search when
				// there are results
				Cursor c = mDatabase.selectSearchResultsForMap(searchType, searchBatchId,
						mVerticalHeaderId);
				if (c.getCount() > 0) {
					handleIntent(new ShowSearchIntent(this, searchBatchId,
							mVerticalHeaderId, searchType, ShowSearchIntent
									.getDisplay(getIntent())));
					return;
				}
			}
			mHandler.post(new Runnable() {
				public void run() {
					showFragmentDialog(6, routeNotFoundDialogListener);
				}
			});
		}
	}

	private void updateCrosshairVisibility() {
		if (mCrossHairOverlay != null) {
			// The crosshair is drawn only while mMoved is true.
			mCrossHairOverlay.setDraw(mMapViewFacade, mMoved);
		}
	}

	private void updateLockLocationButton(boolean isLocked) {
		try {
			// The lock button is found by name and may be missing; any error leaves the icon
			// unchanged.
			int lockMyLocationId = ResourceUtil.getViewResourceId(this, "lockmylocation");
			if (lockMyLocationId > 0) {
				ImageButton snmButton = (ImageButton) findViewById(lockMyLocationId);
				if (snmButton != null) {
					if (isLocked) {
						snmButton.setImageResource(R.drawable.lock_icon);
					} else {
						snmButton.setImageResource(R.drawable.unlock_icon);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the first row only: NW latitude and longitude go into the minimum fields and SE ones
	 * into the maximum fields. It returns null when there is no row, and closes the cursor on both
	 * paths.
	 */
	private MapBoundingBox getCurrentBoundingBox(long searchId, String type) {
		MapBoundingBox boundingBox = null;
		final Cursor cursor = application.getDatabase().getBoundingBox(searchId, type);
		if (cursor.moveToFirst()) {
			boundingBox = new MapBoundingBox();
			boundingBox.setMinLatitude(cursor.getDouble(cursor
					.getColumnIndex("NWLatitude")));
			boundingBox.setMinLongitude(cursor.getDouble(cursor
					.getColumnIndex("NWLongitude")));
			boundingBox.setMaxLatitude(cursor.getDouble(cursor
					.getColumnIndex("SELatitude")));
			boundingBox.setMaxLongitude(cursor.getDouble(cursor
					.getColumnIndex("SELongitude")));
		}
		cursor.close();
		return boundingBox;
	}

	/**
	 * Spans every waypoint. The maximums start at -Double.MAX_VALUE because Double.MIN_VALUE is
	 * the smallest positive value. Waypoints at (52.1, 4.3) and (51.9, 4.9) give latitude 51.9 to
	 * 52.1 and longitude 4.3 to 4.9. It returns null for a null route or no waypoints.
	 */
	private static MapBoundingBox getRouteBoundingBox(Route route) {
		MapBoundingBox boundingBox = null;
		if (route != null) {
			List<Location> waypoints = route.getWaypoints();
			if (waypoints != null && waypoints.size() > 0) {
				// Create boundingbox
				double minLatitude = Double.MAX_VALUE;
				double maxLatitude = -Double.MAX_VALUE;
				double minLongitude = Double.MAX_VALUE;
				double maxLongitude = -Double.MAX_VALUE;
				for (Location location : route.getWaypoints()) {
					final double latitude = location.getLatitude();
					final double longitude = location.getLongitude();
					minLatitude = Math.min(minLatitude, latitude);
					maxLatitude = Math.max(maxLatitude, latitude);
					minLongitude = Math.min(minLongitude, longitude);
					maxLongitude = Math.max(maxLongitude, longitude);
				}
				boundingBox = new MapBoundingBox();
				boundingBox.setMinLatitude(minLatitude);
				boundingBox.setMinLongitude(minLongitude);
				boundingBox.setMaxLatitude(maxLatitude);
				boundingBox.setMaxLongitude(maxLongitude);
			}
		}
		return boundingBox;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// the map item is not needed on the map screen
		menu.findItem(R.id.menumap).setVisible(false);
		// Without a real batch, list and type entries are hidden; otherwise list follows the
		// show-list button's visibility.
		if (mSearchBatch == null || mSearchBatch.getId() == -1) {
			menu.findItem(R.id.menulist).setVisible(false);
			menu.findItem(R.id.menutype).setVisible(false);
		} else {
			menu.findItem(R.id.menulist).setVisible(mShowListButton.getVisibility() == View.VISIBLE);
			MenuItem type = menu.findItem(R.id.menutype);
			type.setVisible(false);
			// In classic mode the type entry offers the other page type, and only when that type
			// has items: on "yp" it shows the white-page count, otherwise the yellow-page count.
			// The counts come from the batch's first search detail.
			if (mVerticalClassic) {
				String searchType = ShowSearchIntent.getSearchType(getIntent());
				SearchDetails searchDetails = application.getDatabase()
						.selectSearch(mSearchBatch.getId()).get(0);
				searchDetails.setSearchType(mSearchBatch.getSearchType());
				if ("yp".equals(searchType)) {
					if (searchDetails.getTotalWhiteItems() > 0) {
						type.setVisible(mShowListButton.getVisibility() == View.VISIBLE);
						type.setTitle(getResources().getString(R.string.whitePages,
								searchDetails.getTotalWhiteItems()));
						type.setIcon(R.drawable.white_page_menu_icon);
					}
				} else {
					if (searchDetails.getTotalYellowItems() > 0) {
						type.setVisible(mShowListButton.getVisibility() == View.VISIBLE);
						type.setTitle(getResources().getString(R.string.yellowPages,
								searchDetails.getTotalYellowItems()));
						type.setIcon(R.drawable.yellow_page_menu_icon);
					}
				}
				menu.findItem(R.id.menurefine).setVisible(false);
			}
		}
		if (!application.isRefineSupport()) {
			menu.findItem(R.id.menurefine).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.menutsandcs:
			if (!mVerticalClassic) {
				startActivity(new ShowInformationIntent(this, 2));
			} else {
				openSearchScreen();
			}
			handled = true;
			break;
		case R.id.menulist:
			showList();
			// The list is opened but false is still returned, so the selection continues to other
			// handlers.
			handled = false;
			break;
		case R.id.menutype:
			Intent intent = getIntent();
			String searchType;
			// Switches between "wp" and "yp", logs the switch with the other type's search details
			// and loads it in place on the map.
			if ("wp".equals(ShowSearchIntent.getSearchType(intent))) {
				SearchDetails reverSearchDetail = application.getDatabase()
						.selectSearch(ShowSearchIntent.getSearchBatchId(intent),
								ShowSearchIntent.getVerticalHeaderId(intent),
								"yp");
				application.getLog().switchWPToYPMap(reverSearchDetail);
				searchType = "yp";
			} else {
				SearchDetails reverSearchDetail = application.getDatabase()
						.selectSearch(ShowSearchIntent.getSearchBatchId(intent),
								ShowSearchIntent.getVerticalHeaderId(intent),
								"wp");
				application.getLog().switchYPToWPMap(reverSearchDetail);
				searchType = "wp";
			}
			handleIntent(new ShowSearchIntent(this, ShowSearchIntent
					.getSearchBatchId(intent), ShowSearchIntent
					.getVerticalHeaderId(intent), searchType, "map"));
			handled = true;
			break;
		case R.id.menurefine:
			intent = getIntent();
			startActivity(new ShowSettingsIntent(this, ShowSearchIntent.getSearchBatchId(intent),
					ShowSearchIntent.getVerticalHeaderId(intent), ShowSearchIntent.getSearchType(intent), "map"));
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	private void showDisambiguationList(long searchBatchId, String searchType,
			Cursor disambiguationResults) {
		// The fragment tag keeps a second chooser from opening while one is showing.
		if (disambiguationResults != null && disambiguationResults.getCount() > 0) {
			if (getSupportFragmentManager().findFragmentByTag("disambiguationDialog") == null) {
				final DisambiguationDialogListener listener = new DisambiguationDialogListener(
						application, this, mSearchBatch, disambiguationResults,
						ShowSearchIntent.getVerticalHeaderId(getIntent()),
						searchType, "map");
				final DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back closes the whole screen; false is returned so the dialog still
						// handles the key as well.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							finish();
						}
						return false;
					}
				};
				final SingleOptionDialogFragment dialog = new SingleOptionDialogFragment(
						disambiguationResults, listener,
						"DisplayText", keyListener,
						this);
				dialog.show(getSupportFragmentManager(), "disambiguationDialog");
			}
		}
	}

	private void showList() {
		// Does nothing before a batch is loaded; otherwise logs the switch by type and opens the
		// list display of the same search.
		if (mSearchBatch != null) {
			if ("wp".equals(ShowSearchIntent.getSearchType(getIntent()))) {
				application.getLog().switchMapToWP();
			} else {
				application.getLog().switchMapToYP();
			}
			Intent intent = getIntent();
			startActivity(new ShowSearchIntent(this, ShowSearchIntent.getSearchBatchId(intent), ShowSearchIntent
					.getVerticalHeaderId(intent), ShowSearchIntent.getSearchType(intent), "list"));
		}
	}

	private void openSearchScreen() {
		Intent intent = getIntent();
		String searchType = ShowSearchIntent.getSearchType(intent);
		// With no type in the intent the search screen opens in "yp".
		if (searchType == null) {
			searchType = "yp";
		}
		startActivity(new ShowSearchScreenIntent(this, ShowSearchIntent.getSearchBatchId(intent),
				ShowSearchIntent.getVerticalHeaderId(intent), searchType, "map", "map"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The hardware search key opens the search screen instead of its default action.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			openSearchScreen();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private final class LoaderCallbacksHandler implements LoaderManager.LoaderCallbacks<SearchBatch> {

		private static final String ARGUMENT_BATCH_ID = "argument-batch-id";

		@Override
		public Loader<SearchBatch> onCreateLoader(int id, Bundle args) {
			long searchBatchId = args.getLong(ARGUMENT_BATCH_ID, -1);
			SearchBatchLoader searchBatchLoader = new SearchBatchLoader(NewVerticalMapActivity.this, application, searchBatchId);
			// The loader listens for location changes, so a search waiting on a fix can continue.
			locationListener.addLocationChangedListener(searchBatchLoader);
			return searchBatchLoader;
		}

		@Override
		public void onLoadFinished(Loader<SearchBatch> loader, final SearchBatch searchBatch) {
			Context context = NewVerticalMapActivity.this;
			if (searchBatch != null) {
				// The batch takes the intent's search type, so every later check compares the same
				// type.
				searchBatch.setSearchType(mSearchType);
				setupViews(NewVerticalMapActivity.this, searchBatch);
				if (mStatusText != null) {
					mStatusText.setText(null);
				}
				final SearchBatch.Status status = searchBatch.getStatus();
				// Dialogs are posted rather than shown here because fragment transactions cannot
				// be committed inside onLoadFinished.
				switch (status) {
				case LOCKING:
					application.getLog().logLockLocation();
					mHandler.post(new Runnable() {
						public void run() {
							showFragmentDialog(4, null, getString(R.string.lockingLocation), null);
						}
					});
					break;
				case PENDING:
				case SEARCHING:
					Location location = searchBatch.getSearchLocation();
					if (location != null) {
						mMapViewFacade.moveTo(location);
					}
					if (mStatusText != null) {
						mStatusText.setText(ResourceUtil.getStringResourceId(context,
								"searching"));
					}
					mHandler.post(new Runnable() {
						public void run() {
							showFragmentDialog(3, searchingDialogListener);
						}
					});
					break;
				case NOGPSFOUND:
					mHandler.post(new Runnable() {
						public void run() {
							showFragmentDialog(1, gpsSettingListener);
						}
					});
					break;
				case NOLOCATIONFOUND:
					mHandler.post(new Runnable() {
						public void run() {
							showFragmentDialog(2);
						}
					});
					break;
				case FAILURE:
					updateHeaderBar(searchBatch);
					mHandler.post(new Runnable() {
						public void run() {
							showFragmentDialog(11, routeNotFoundDialogListener);
						}
					});
					break;
				case SUCCESS:
					// Results are rebuilt only if the batch, header, type, page count or listing
					// differ from those last accepted. For listings: last 7 and intent 7 counts as
					// the same only when no new search is pending; last 7 and intent -1 counts as
					// the same; last 7 and intent 9 triggers a rebuild.
					final boolean searchBatchIdSame = searchBatch.equals(mSearchBatch);
					final int pageCount = mDatabase.getPageCount(10, searchBatch.getId(),
							mVerticalHeaderId, mSearchType);
					final boolean sameVerticalHeader = (mPreviousVerticalHeaderId == ShowSearchIntent
							.getVerticalHeaderId(getIntent()));
					final boolean sameListingId = (mPreviousListingId == ShowSearchListingIntent
							.getListingId(getIntent()) && (!mNewSearch || ShowSearchListingIntent
							.getListingId(getIntent()) <= 0))
							|| (mPreviousListingId > 0 && ShowSearchListingIntent
									.getListingId(getIntent()) == -1);
					final boolean samePageCount = pageCount == mPageCount;
					final boolean sameSearchType;
					if (mSearchBatch != null) {
						sameSearchType = mSearchBatch.getSearchType().equals(
								ShowSearchIntent.getSearchType(getIntent()));
					} else {
						sameSearchType = false;
					}
					if (!searchBatchIdSame || !sameVerticalHeader || !sameSearchType
							|| !samePageCount || !sameListingId) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								closeFragmentDialog();
							}
						});
						// Accepted values are stored before updateResult, which reads
						// mSearchBatch; the page count is read again afterwards.
						mSearchBatch = searchBatch;
						mLastSearchLocation = searchBatch.getSearchLocation();
						mPreviousVerticalHeaderId = ShowSearchIntent
								.getVerticalHeaderId(getIntent());
						mNewSearch = false;
						mPreviousListingId = ShowSearchListingIntent.getListingId(getIntent());
						updateResult();
						mPageCount = mDatabase.getPageCount(10, mSearchBatch.getId(),
								mVerticalHeaderId, mSearchType);
					}
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<SearchBatch> loader) {
		}
		
		/**
		 * Classic mode puts the built search string in the search field, and the other mode puts
		 * the location name there and hides the loading view if it exists. The header is refreshed
		 * only under the route-id condition.
		 */
		private void setupViews(Activity activity, SearchBatch searchBatch) {
			Context context = activity;
			if (mVerticalClassic) {
				final String searchString = EDActivityHelper.getSearchString(context, application,
						searchBatch);
				mSearchInput.setText(searchString);
			} else {
				mSearchInput.setText(searchBatch.getLocationName());
				try {
					int resId = ResourceUtil.getViewResourceId(context, "loading");
					activity.findViewById(resId).setVisibility(View.GONE);
				} catch (Exception ex) {
					// no loading field available
				}
			}
			final String searchType = searchBatch.getSearchType();
			if (mRouteId > DEFAULT_ROUTE_ID || mRouteId > mIdClosedRoute) {
				EDActivityHelper.switchSearchBarBackground(activity, searchType);
				updateHeaderBar(searchBatch);
			}
		}

	}

	/**
	 * Long-press pin with a lazily built details view for searching, directions or adding to the
	 * route. It adds itself to the map in its constructor and saves and restores its title, lookup
	 * flag, coordinates and open state in the activity's bundle.
	 */
	private class LongClickOverlay extends AnnotationOverlay {

		private static final String STATE_DISPLAYED = "long-click-overlay-displayed";
		public static final String STATE_HAS_SAVED_STATE = "long-click-overlay-has-saved-state";
		private static final String STATE_LOCATION_FOUND = "long-click-overlay-location-found";
		private static final String STATE_LOCATION_LAT = "long-click-overlay-location-lat";
		private static final String STATE_LOCATION_LON = "long-click-overlay-location-lon";
		private static final String STATE_TITLE = "long-click-overlay-title";

		private Location mLocation;
		private View mDetailsView;
		private String mTitle;
		private boolean mIsLocationFound;
		private MapViewFacade mMapView;

		public LongClickOverlay(MapViewFacade mapView, Location location, Bundle savedState) {
			mMapView = mapView;
			mLocation = location;
			restoreInstanceState(savedState);
			mapView.addOverlay(this);
		}

		@Override
		public Location getLocation() {
			return mLocation;
		}

		/**
		 * Writes the saved coordinates into the given location and reopens the pin if it was open.
		 * Removing the marker key means a later check of the same bundle does not build the pin
		 * again.
		 */
		private void restoreInstanceState(Bundle savedState) {
			if (savedState != null) {
				mTitle = savedState.getString(STATE_TITLE);
				mIsLocationFound = savedState.getBoolean(STATE_LOCATION_FOUND);
				mLocation.setLongitude(savedState.getDouble(STATE_LOCATION_LON));
				mLocation.setLatitude(savedState.getDouble(STATE_LOCATION_LAT));
				if (savedState.getBoolean(STATE_DISPLAYED)) {
					select(mMapView);
				}
				savedState.remove(STATE_HAS_SAVED_STATE);
			}
		}

		public void saveInstanceState(Bundle state) {
			state.putString(STATE_TITLE, mTitle);
			state.putBoolean(STATE_LOCATION_FOUND, mIsLocationFound);
			state.putDouble(STATE_LOCATION_LON, mLocation.getLongitude());
			state.putDouble(STATE_LOCATION_LAT, mLocation.getLatitude());
			state.putBoolean(STATE_DISPLAYED, selected());
			state.putBoolean(STATE_HAS_SAVED_STATE, true);
		}

		/**
		 * The pin layout is found by name; any failure becomes an unchecked exception.
		 */
		public View getView() {
			try {
				return LayoutInflater.from(NewVerticalMapActivity.this).inflate(
						ResourceUtil.getLayoutResourceId(NewVerticalMapActivity.this,
								"mappin_long"), null);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void select(MapViewFacade mapView) {
			// Opening the pin hides the result footer so only one detail panel is shown.
			super.select(mapView);
			findViewById(R.id.footer).setVisibility(View.GONE);
		}

		public View getDetailsView() {
			// Built once and cached. With a route menu showing, "add to route" replaces
			// "directions". Without a title the address is geocoded and the buttons stay disabled
			// until a non-empty address is found; with a title the saved lookup flag sets their
			// state.
			if (mDetailsView == null) {
				mDetailsView = LayoutInflater.from(NewVerticalMapActivity.this).inflate(
						ResourceUtil.getLayoutResourceId(NewVerticalMapActivity.this,
								"map_overlay_long"), null);
				final TextView address = (TextView) mDetailsView.findViewById(R.id.address);
				mDetailsView.findViewById(R.id.detailsMainLayout).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								// don't do anything
							}
						});
				final View searchButton = mDetailsView.findViewById(R.id.search);
				final View directionButton = mDetailsView.findViewById(R.id.direction);
				final View addToRouteButton = mDetailsView.findViewById(R.id.addtoroute);
				boolean hasRoute = mRouteMenuContainer.getVisibility() == View.VISIBLE;
				if (hasRoute) {
					directionButton.setVisibility(View.GONE);
					addToRouteButton.setVisibility(View.VISIBLE);
				} else {
					directionButton.setVisibility(View.VISIBLE);
					addToRouteButton.setVisibility(View.GONE);
				}
				if (mTitle == null || mTitle.length() == 0) {
					application.getLog().logLocationSearchOnMap(mLocation);
					new ReverseGeoCodeTask(application, mLocation) {
						protected void onPreExecute() {
							super.onPreExecute();
							searchButton.setEnabled(false);
							directionButton.setEnabled(false);
							addToRouteButton.setEnabled(false);
						}

						public void onSuccess(Address result) {
							String formattedAddress = OpCo.getFormattedAddress(result);
							if (formattedAddress != null && formattedAddress.length() > 0) {
								searchButton.setEnabled(true);
								directionButton.setEnabled(true);
								addToRouteButton.setEnabled(true);
								address.setText(formattedAddress);
								mTitle = formattedAddress;
								mIsLocationFound = true;
							} else {
								// An empty address enables nothing and does not set mTitle, so the
								// next build geocodes again.
								address.setText(getResources().getString(R.string.unknownLocation));
							}
							// The pin is moved again after the text changes, so its larger or
							// smaller size stays in view.
							if (mLongClickOverlay != null && mLongClickOverlay.selected()) {
								mLongClickOverlay.moveTo(mMapViewFacade);
							}
							mDetailsView.invalidate();
							mMapViewFacade.invalidate();
						}

						public void onFailure(Exception exception) {
							searchButton.setEnabled(false);
							directionButton.setEnabled(false);
							addToRouteButton.setEnabled(false);
							address.setText(getResources().getString(
									R.string.msgServiceTemporarilyUnavailable));
							// The error text becomes the title while mIsLocationFound stays false,
							// so after recreation the buttons stay disabled instead of geocoding
							// again.
							mTitle = address.getText().toString();
							if (mLongClickOverlay != null && mLongClickOverlay.selected()) {
								mLongClickOverlay.moveTo(mMapViewFacade);
							}
							mDetailsView.invalidate();
							mMapViewFacade.invalidate();
						}
					}.execute(new Void[0]);
				} else {
					address.setText(mTitle);
					searchButton.setEnabled(mIsLocationFound);
					directionButton.setEnabled(mIsLocationFound);
					addToRouteButton.setEnabled(mIsLocationFound);
				}
				searchButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent = getIntent();
						startActivity(new ShowSearchScreenIntent(NewVerticalMapActivity.this,
								ShowSearchIntent.getSearchBatchId(intent),
								ShowSearchIntent.getVerticalHeaderId(intent), ShowSearchIntent
										.getSearchType(intent), "map", address.getText().toString(),
								mLocation, "map"));
					}
				});
				directionButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// With route support, directions open the route editor starting from this
						// point; otherwise an external maps intent is tried and any failure is
						// only logged.
						if (supportsRoutes()) {
							Intent intent = getIntent();
							startActivity(new EditRouteIntent(NewVerticalMapActivity.this, ShowSearchIntent
									.getSearchBatchId(intent), mVerticalHeaderId, 
									ShowSearchIntent.getSearchType(intent), "map", mLocation, mTitle));
						} else {
							try {
								startActivity(new GoogleMapsIntent(mLocation));
							} catch (Exception ignore) {
								Log.e(getClass().getSimpleName(), "", ignore);
							}
						}
					}
				});
				addToRouteButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Adds this point to the route currently on the map.
						addToRoute(getRoute(), mLocation, mTitle);
					}

				});
			}
			return mDetailsView;
		}

		public int getViewAnchor() {
			return 0x20022;
		}

		public int getDetailsViewAnchor() {
			return 0x20122;
		}
	}

    @Override
    public VerticalLocationListener getSearchLocationListener() {
        return locationListener;
    }

    @Override
    public void onNoGPSLocationFound() {
        showFragmentDialog(2);
        
    }

    @Override
    public void onGPSDisabled() {
        showFragmentDialog(1, gpsSettingListener);
    }

}
