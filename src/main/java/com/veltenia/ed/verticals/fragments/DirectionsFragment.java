/*
 * Builds the route-entry screen: two location inputs, a transport toggle, a swap button and a
 * suggestion list, pre-filled from the route, listing or location extras of the launching intent.
 * A search, started from the button or the keyboard, runs getLocations, which checks the texts and
 * hands off to beginGeoCode. beginGeoCode geocodes whichever side still has no location in a
 * background task, then calls itself again until both sides are set. beginLocationLock then
 * replaces the current-location marker with the device position, waiting for a fix if needed, and
 * beginRoute logs the request, stores a new route and opens it. The isOnEditorCalled flag, shared
 * with the task callbacks, holds back repeat keyboard searches while one is pending.
 */
package com.veltenia.ed.verticals.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.android.maps.route.Route;
import com.veltenia.android.maps.route.ViaPoint;
import com.veltenia.ed.verticals.EDActivity;
import com.veltenia.ed.verticals.EDActivityHelper;
import com.veltenia.ed.verticals.adapter.SuggestionAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.intents.EditRouteIntent;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.intents.ViewRouteIntent;
import com.veltenia.ed.verticals.location.LocationChangedListener;
import com.veltenia.ed.verticals.location.VerticalLocationListener;
import com.veltenia.ed.verticals.tasks.GeoCodeTask;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.veltenia.ed.verticals.util.StringUtil;
import com.veltenia.ed.verticals.util.TextInputUtil;
import com.veltenia.ed.verticals.view.LocationEditText;
import com.veltenia.ed.verticals.view.TransportView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Entry point for "find a route".
 */
public class DirectionsFragment extends Fragment {

	private VerticalApplication application;

	
	/**
	 * The input that has focus, set by the focus listener and null when neither input has focus;
	 * suggestion clicks write into it and are ignored while it is null.
	 */
	private LocationEditText currentInput;
	/**
	 * Starting point
	 */
	private LocationEditText from;
	/**
	 * Destination
	 */
	private LocationEditText to;
	/**
	 * Transport mode toggle
	 */
	private TransportView transport;

	/**
	 * One task per side. A side is only geocoded again when its task is null or no longer RUNNING,
	 * and cancelling the progress dialog cancels and clears either task.
	 */
	private GeoCodeTask fromGeoCodeTask;
	private GeoCodeTask toGeoCodeTask;
	
	/**
	 * Set when a keyboard search starts. It is reset on a validation failure, in each geocode
	 * task's onFinish, when a location fix arrives, and whenever the view is rebuilt.
	 */
	private boolean isOnEditorCalled = false;
	private SuggestionAdapter suggestionAdapter = null;

	private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
    	/**
    	 * Method that is invoked when we click "search" on the phone's keyboard
    	 */
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isHandled = false;
			
			// Only handle an IME_NULL action while no lookup started from the
			// keyboard is still pending.
			if(actionId == EditorInfo.IME_NULL && !isOnEditorCalled) {				
				// move focus to the 'from' input
				from.requestFocus();
				isOnEditorCalled = true;
				isHandled = true;
								
				getLocations();
			}
			return isHandled;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps this fragment object, with its fields and running tasks, across configuration
		// changes; onCreateView still runs again and rebuilds every view.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// A retained instance can still hold the flag from the previous view, so it is cleared
		// here.
		isOnEditorCalled = false;
		
		final Activity activity = getActivity();
		
		application = (VerticalApplication)activity.getApplicationContext();
		
		Intent intent = activity.getIntent();
				
		View root = inflater.inflate(ResourceUtil.getLayoutResourceId(getActivity(), "directionsfragment"), container, false);
		
		switchSearchboxBackgroundColor(root, EditRouteIntent.getSearchType(intent));
		
		suggestionAdapter = new SuggestionAdapter(
				inflater, 
				application.getDatabase(), 
				"where", 
				application.getLocale(), 
				-1);
		
		// -2: current location entry
		suggestionAdapter.addStaticSuggestion(ResourceUtil.getString(application, "currentLocationText"), -2);
		
		// Maps display names to locations offered as -3 suggestions. Keys are unique, so a name
		// that appears in the route, listing and location extras is stored once. The final size
		// decides the focus and whether 'to' is prefilled.
		Map<String, Location> staticSuggestions = new HashMap<String, Location>();
		
		Database database = application.getDatabase();
		
		from = (LocationEditText)root.findViewById(ResourceUtil.getViewResourceId(application, "from"));
		
		to = (LocationEditText)root.findViewById(ResourceUtil.getViewResourceId(application, "to"));
		
		transport = (TransportView)root.findViewById(ResourceUtil.getViewResourceId(activity, "toggletransport"));
		
		ListView suggetions = (ListView) root.findViewById(ResourceUtil.getViewResourceId(application, "suggestions"));
		suggetions.setAdapter(suggestionAdapter);
		suggetions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(currentInput != null) {
					// Entries with id -1 are ignored and -2 puts the current-location marker in
					// the input. -3 copies a stored named location, and any other id merges the
					// chosen text into the typed text and clears the location so it is geocoded
					// later.
					SuggestionAdapter.Entry entry = suggestionAdapter.getItem(position);
					long entryId = entry.getId();
					if(entryId != -1L) {
						if(entryId == -2L) {
							currentInput.setLocation(LocationEditText.CURRENTLOCATION);
						} else if(entryId == -3L) {
							final String name = entry.getText();
							final Location vp = (Location) staticSuggestions.get(name);
							// The text goes in before the location because the text watcher resets
							// the location whenever the text changes.
							currentInput.setText(name);
							currentInput.setLocation(vp);
						} else {
							String inputText = currentInput.getText().toString();
							
							currentInput.setText(TextInputUtil.getFinalString(inputText, entry.getText()));
							currentInput.setLocation(null);
							
							Editable etext = currentInput.getText();
						    // Puts the caret at the end so typing continues after the inserted
						    // suggestion.
						    Selection.setSelection(etext, etext.length());
						}
					}
				}
			}
			
		});
		
		from.setOnEditorActionListener(editorListener);
		to.setOnEditorActionListener(editorListener);
		
		final String currentLocation = ResourceUtil.getString(application, "currentLocationText");
		
		// isRotated is true when state was saved, so each watcher leaves alone the first change,
		// which restores the old text.
		from.addTextChangedListener(new LocationTextWatcher(from, suggestionAdapter, currentLocation, savedInstanceState != null));
		to.addTextChangedListener(new LocationTextWatcher(to, suggestionAdapter, currentLocation, savedInstanceState != null));

		View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

			public void onFocusChange(View view, boolean hasFocus) {
				boolean shouldShow = false;
				// A focused location input shows the list filtered by its own text; losing focus
				// hides the list and clears the filter.
				if(view instanceof LocationEditText && hasFocus) {
					shouldShow = true;
					currentInput = (LocationEditText) view;
					suggestionAdapter.getFilter().filter(currentInput.getText().toString());
				} else {
					currentInput = null;
					suggestionAdapter.getFilter().filter(null);
				}
				
				if(shouldShow) {
					suggetions.setVisibility(View.VISIBLE);
				} else {
					suggetions.setVisibility(View.GONE);
				}
			}
			
		};
		
		from.setOnFocusChangeListener(focusChangeListener);
		to.setOnFocusChangeListener(focusChangeListener);

		if (EditRouteIntent.containsRoute(intent)) {
			//TODO guard against exceptions
			long routeId = EditRouteIntent.getRouteId(intent);
			Route r = database.selectRouteForList(routeId);
			if(r != null) {
				ViaPoint start = null;
				ViaPoint stop = null;
				// Only ViaPoint waypoints count: the first becomes start and the last becomes
				// stop. A route with a single ViaPoint gives start == stop.
				for(Location waypoint : r.getWaypoints()) {
					if(waypoint instanceof ViaPoint) {
						if(start == null)
							start = (ViaPoint) waypoint;
						stop = (ViaPoint) waypoint;
					}
				}
				
				if(start != null && stop != null) {
					// A current-location name is not added as a -3 suggestion; the -2 entry
					// already offers that text.
					if(!start.getName().equals(ResourceUtil.getString(application, "currentLocationText"))) {
						staticSuggestions.put(start.getName(), start);
						suggestionAdapter.addStaticSuggestion(start.getName(), -3);
					}
					from.setText(start.getName());
					from.setLocation(start);
					// When start and stop share a name, only 'from' is filled and 'to' stays
					// empty.
					if(!start.getName().equals(stop.getName())) {
						if(!stop.getName().equals(ResourceUtil.getString(application, "currentLocationText"))) {
							staticSuggestions.put(stop.getName(), stop);
							suggestionAdapter.addStaticSuggestion(stop.getName(), -3);
						}
						to.setText(stop.getName());
						to.setLocation(stop);
					}
				}
				transport.setTransport(r.getTransportationMode());
			}
		}
		
		if(EditRouteIntent.containsListing(intent)) {
			//TODO guard against exceptions
			long searchResultId = EditRouteIntent.getListingId(intent);
			ResultDetails rd = database.selectSearchResult(EditRouteIntent.getSearchBatchId(intent), EditRouteIntent.getVerticalHeaderId(intent), EditRouteIntent.getSearchType(intent), searchResultId);

			// The listing is stored as a ViaPoint that carries its listing id, unless a location
			// with the same display name is already stored.
			if(!staticSuggestions.containsKey(rd.getDisplayName())) {
				staticSuggestions.put(rd.getDisplayName(), new ViaPoint(rd.getLocation(), rd.getDisplayName(), rd.getListingId()));
				suggestionAdapter.addStaticSuggestion(rd.getDisplayName(), -3);
			}

		}
		
		if (EditRouteIntent.containsLocation(intent)) {
			final String name = EditRouteIntent.getLocationName(intent);
			if(!staticSuggestions.containsKey(name)) {
				// A plain location extra is added the same way, keyed by its name.
				final Location location = new ViaPoint(EditRouteIntent.getLocation(intent), name);
				staticSuggestions.put(name, location);
				suggestionAdapter.addStaticSuggestion(name, -3);
			}
		}
		
		// When we click on the swap-from-to icon
		final View swap = root.findViewById(ResourceUtil.getViewResourceId(activity, "togglemode"));
		swap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// All six values are read before any is written, so neither side reads back a
				// value that was just overwritten. Locations and listing ids are set after the
				// texts because the text watchers reset each location when its text changes.
				final Location tmpToLocation = to.getLocation();
				final Editable tmpToText = to.getText();
				long tmpToListingId = to.getListingId();
				
				final Location tmpFromLocation = from.getLocation();
				final Editable tmpFromText = from.getText();
				long tmpFromListingId = from.getListingId();				
				
				to.setText(tmpFromText);
				from.setText(tmpToText);
				to.setLocation(tmpFromLocation);
				from.setLocation(tmpToLocation);
				to.setListingId(tmpFromListingId);
				from.setListingId(tmpToListingId);
				
				if(currentInput != null) {					
					Editable etext = currentInput.getText();
				    Selection.setSelection(etext, etext.length());
				}
			}
		});
		// Toggles the transport mode
		transport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				transport.toggleTransport();
			}
		});
		
		final View search = root.findViewById(ResourceUtil.getViewResourceId(activity, "search"));
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getLocations();
			}
		});
		
		// Example: an intent with only a listing gives size 1, so 'from' becomes the current
		// location and 'to' takes the listing's name, location and id. A route with distinct start
		// and stop gives size 2 and keeps the fields the route filled.
		if(staticSuggestions.size() == 2) {
			from.requestFocus();
		// Only one user suggestion
		} else if(staticSuggestions.size() == 1) {
			from.setLocation(LocationEditText.CURRENTLOCATION);
			// Runs exactly once, since the map holds one entry here.
			Iterator<String> it = staticSuggestions.keySet().iterator();
			while(it.hasNext()) {
				String key = it.next();
				ViaPoint vp = (ViaPoint) staticSuggestions.get(key);
				to.setText(key);
				to.setLocation(vp);
				// For a listing this is the listing id, which beginRoute uses to choose how the
				// request is logged.
				to.setListingId(vp.getId());
			}
			// focus on 'from'
			from.requestFocus();
		} else {
			// otherwise 'from' defaults to the current location
			from.setLocation(LocationEditText.CURRENTLOCATION);
			to.requestFocus();
		}
		closeSearchContainerOnClick(root);
		
		// Consume all touches on the first child view.
		ViewGroup vg = (ViewGroup)root;
		// Returning true marks every touch on the first child as handled, so it does not fall
		// through to click handlers behind it.
		vg.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		return root;
	}
	
	/**
	 * Every activity started from this fragment, including the route view from beginRoute, first
	 * finishes the host activity.
	 */
	@Override
	public void startActivity(Intent intent) {
		// Close activity when view route is showing
		getActivity().finish();
		super.startActivity(intent);
	}
	
	/**
	 * Tapping the search container, if the layout has one, closes the host activity.
	 */
	private void closeSearchContainerOnClick(View v) {
		View closeContainer = v.findViewById(ResourceUtil.getViewResourceId(getActivity(), "searchcontainer"));
		if (closeContainer != null) {
			closeContainer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
	}
	
	private void getLocations() {
		
		final String fromText = from.getText().toString() ;
		final String toText = to.getText().toString();
		
		// Both texts are saved as user suggestions before validation, so they are kept even when
		// the search is then refused.
		suggestionAdapter.saveUserSuggestion(toText);
		suggestionAdapter.saveUserSuggestion(fromText);
		
		if(!StringUtil.isNotEmptyString(fromText) || !StringUtil.isNotEmptyString(toText)) {
			Activity activity = getActivity();
			Toast.makeText(activity, ResourceUtil.getString(activity, "emptyRouteWarning"), 1500).show();
			this.isOnEditorCalled = false;
			return;
		}
		
		String trimmedFrom = fromText.trim();
		String trimmedTo = toText.trim();
		  
		// Check equals 
		if(trimmedFrom.toLowerCase().equals(trimmedTo.toLowerCase())) {
			
			CommonDialogFragment commonDialog = new CommonDialogFragment(17, null);
			commonDialog.show(getFragmentManager(), "dialog");
			this.isOnEditorCalled = false;

			
		} else {
		
			int transportMode = transport.getTransport();
			
			Location fromLocation = from.getLocation();
			Location toLocation = to.getLocation();
					
			beginGeoCode(transportMode, fromLocation, toLocation);
			
		}
	}
	
	/**
	 * Exact double comparison: two points even a metre apart count as different.
	 */
	private boolean isSameLocation(Location l1, Location l2) {
		return l1.getLatitude() == l2.getLatitude() && l1.getLongitude() == l2.getLongitude();
	}
	/**
	 * If either fromLocation or toLocation is missing, geocode the typed text
	 * first; once both are known, continue with beginLocationLock.
	 * 
	 * @param transportMode
	 * @param fromLocation User supplied "from" (typed text)
	 * @param toLocation User supplied "to" (typed text) 
	 */
	private void beginGeoCode(final int transportMode, Location fromLocation, Location toLocation) {
	
		// Example: with both sides null, 'from' is geocoded first. Its onSuccess calls back here
		// with 'from' set and 'to' still null, so 'to' is geocoded next, and the second success
		// reaches beginLocationLock. A side whose task is still RUNNING is skipped, so a repeated
		// search starts nothing for it.
		if(fromLocation != null && toLocation != null) {
			beginLocationLock(transportMode, fromLocation, toLocation);
		} else if(fromLocation == null && (fromGeoCodeTask == null || fromGeoCodeTask.getStatus() != AsyncTask.Status.RUNNING)) {
			
			final String freeText = from.getText().toString();
			fromGeoCodeTask = (GeoCodeTask) new GeoCodeTask(application, freeText) {
				private CommonDialogFragment dialog;
				
				@Override
				protected void onPreExecute() {
					// The progress dialog gets cancelDialogListener, so cancelling it also cancels
					// the running tasks.
					dialog = new CommonDialogFragment(18, cancelDialogListener);
					dialog.show(getFragmentManager(), "dialog");
				}

				@Override
				public void onSuccess(Location result) {
					// Wraps the result in a ViaPoint named after the typed text, since beginRoute
					// requires both waypoints to be ViaPoints.
					Location fromLocation = new ViaPoint(result, freeText);
					beginGeoCode(transportMode, fromLocation, toLocation);
				}

				@Override
				public void onFailure(Exception exception) {
					// A "no location found" failure and any other failure show different dialogs;
					// either way the chain stops here.
					if(exception instanceof GeoCodeTask.NoLocationFoundException) {
						dialog = new CommonDialogFragment(5, null);
					} else {
						dialog = new CommonDialogFragment(11, null);
					}
					
					dialog.show(getFragmentManager(), "dialog");
				}

				@Override
				public void onFinish() {
					if(dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					// Clears the busy flag whatever the outcome, so keyboard searches work again.
					isOnEditorCalled = false;
				}
				
			}.execute();
			
		} else if(toLocation == null && (toGeoCodeTask == null || toGeoCodeTask.getStatus() != AsyncTask.Status.RUNNING)) {
			
			final String freeText = to.getText().toString();
			toGeoCodeTask = (GeoCodeTask) new GeoCodeTask(application, freeText) {
				private CommonDialogFragment dialog;
				
				@Override
				protected void onPreExecute() {
					dialog = new CommonDialogFragment(18, cancelDialogListener);
					dialog.show(getFragmentManager(), "dialog");
				}

				@Override
				public void onSuccess(Location result) {
					// fromLocation is the value captured when this task was created, which may
					// itself be a geocoded point from the earlier step.
					Location toLocation = new ViaPoint(result, freeText);
					beginGeoCode(transportMode, fromLocation, toLocation);
				}

				@Override
				public void onFailure(Exception exception) {
					if(exception instanceof GeoCodeTask.NoLocationFoundException) {
						dialog = new CommonDialogFragment(5, null);
					} else {
						dialog = new CommonDialogFragment(11, null);
					}
					
					dialog.show(getFragmentManager(), "dialog");
				}

				@Override
				public void onFinish() {
					if(dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					isOnEditorCalled = false;
				}
				
			}.execute();
		}		
	}
	
	/**
	 * Only cancellation acts. It cancels whichever task is RUNNING and nulls its field, so the
	 * next search creates a new task.
	 */
	protected CommonDialogFragment.DialogHandler cancelDialogListener = new CommonDialogFragment.DialogHandler() {
		@Override
		public void onPostiveButtonClicked(int dialogType) {	
			}
		
		@Override
		public void onNegativeButtonClicked(int dialogType) {
			
		}
		
		@Override
		public void onDismissed(int dialogType) {
			
		}
		
		@Override
		public void onCancelled(int dialogType) {
			if(fromGeoCodeTask != null && fromGeoCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
				fromGeoCodeTask.cancel(true);
				fromGeoCodeTask = null;
			}
			if(toGeoCodeTask != null && toGeoCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
				toGeoCodeTask.cancel(true);
				toGeoCodeTask = null;
			}
		}
	};
	/**
	 * Replaces the current-location placeholder in <code>from</code> or
	 * <code>to</code> with the device's location, waiting for a location fix
	 * if none is known yet.
	 */
	private void beginLocationLock(final int transportMode, Location fromLocation, Location toLocation) {
		
		// The marker is compared by identity. Example: from = marker and to = a ViaPoint puts the
		// device position into 'from' only.
		if(fromLocation != LocationEditText.CURRENTLOCATION && toLocation != LocationEditText.CURRENTLOCATION) {
			beginRoute(transportMode, fromLocation, toLocation);
		} else {
			Location currentLocation = application.getLocation();
			// With no known position, a dialog is shown and a listener waits for a fix; this
			// happens only when the host is an EDActivity, and otherwise nothing further is done.
			if(currentLocation == null) {
				
				final Activity activity = getActivity();
				if(activity instanceof EDActivity) {
					final EDActivity edActivity = (EDActivity) activity;
					edActivity.showFragmentDialog(4);
					VerticalLocationListener locationListener = ((EDActivityHelper) activity).getLocationListener();
					locationListener.addLocationChangedListener(new LocationChangedListener() {
						
						@Override
						public void onLocationTimedOut(VerticalLocationListener caller) {
							edActivity.showFragmentDialog(2);
						}
						
						@Override
						public void onLocationChanged(VerticalLocationListener caller, Location location) {
							edActivity.closeFragmentDialog();
							isOnEditorCalled = false;
							
							Location f = fromLocation;
							Location t = toLocation;						

							// Only sides that hold the marker are replaced, each by a ViaPoint
							// named with the current-location text.
							if(fromLocation == LocationEditText.CURRENTLOCATION) {
								f = new ViaPoint(location, ResourceUtil.getString(application, "currentLocationText"));
							}
							if(toLocation == LocationEditText.CURRENTLOCATION) {
								t = new ViaPoint(location, ResourceUtil.getString(application, "currentLocationText"));
							}
							
							beginRoute(transportMode, f, t);
						}
					});
				}
				
			} else {
				// One ViaPoint serves both sides, since both would hold the same position.
				Location vp = new ViaPoint(currentLocation, ResourceUtil.getString(application, "currentLocationText"));
				
				Location f = fromLocation;
				Location t = toLocation;
				
				if(fromLocation == LocationEditText.CURRENTLOCATION) {
					f = vp;
				}				
				if(toLocation == LocationEditText.CURRENTLOCATION) {
					t = vp;
				}				

				beginRoute(transportMode, f, t);
			}
		}
	}
	
	private void beginRoute(int transportMode, Location fromLocation, Location toLocation) {

		// Identical coordinates only show a dialog; no route is stored.
		if (isSameLocation(fromLocation, toLocation)) {

			CommonDialogFragment commonDialog = new CommonDialogFragment(17, null);
			commonDialog.show(getFragmentManager(), "dialog");
			
		} else {
			Activity activity = getActivity();
			
			Intent intent = activity.getIntent();
			Database db = application.getDatabase();
			
			String searchLocationType = "-";
			
			// The log type is chosen in order: a listing on 'from', then a listing on 'to', then
			// 'from' or 'to' within 25 metres of the device position, otherwise "-". Example:
			// 'from' 10 m from the fix and no listing ids gives "FROM" with true.
			if(from.getListingId() != -1L) {
				searchLocationType = "FROM";
				ResultDetails details = db.selectSearchResult(
						ShowSearchIntent.getSearchBatchId(intent), 
						ShowSearchIntent.getVerticalHeaderId(intent), 
						from.getListingId());
				application.getLog().logGetRoute("map", searchLocationType, transportMode, fromLocation, toLocation, details);
			} else if(to.getListingId() != -1L) {
				searchLocationType = "TO";
				ResultDetails details = db.selectSearchResult(
						ShowSearchIntent.getSearchBatchId(intent), 
						ShowSearchIntent.getVerticalHeaderId(intent), 
						to.getListingId());
				application.getLog().logGetRoute("map", searchLocationType, transportMode, fromLocation, toLocation, details);
			} else if(application.getLocation() != null && fromLocation.distanceTo(application.getLocation()) < 25) {
				searchLocationType = "FROM";
				application.getLog().logLocationGetRoute(searchLocationType, true, transportMode, fromLocation, toLocation);
			} else if(application.getLocation() != null && toLocation.distanceTo(application.getLocation()) < 25) {
				searchLocationType = "TO";
				application.getLog().logLocationGetRoute(searchLocationType, true, transportMode, fromLocation, toLocation);
			} else {
				application.getLog().logLocationGetRoute(searchLocationType, false, transportMode, fromLocation, toLocation);
			}
						
			Route route = new Route();
			
			// The id -1 is set before insert; insertRoute returns the stored id that the route
			// view is opened with.
			route.setId(-1);
			route.setTransportationMode(transportMode);
			route.addWayPoint(fromLocation);
			route.addWayPoint(toLocation);
			
			// Anything other than two ViaPoints throws before the route is stored.
			if(!(fromLocation instanceof ViaPoint) || !(toLocation instanceof ViaPoint)) {
				throw new RuntimeException("!");
			}
			
			long newRouteId = db.insertRoute(route);
			
			ViewRouteIntent vri = new ViewRouteIntent(activity, 
					EditRouteIntent.getSearchBatchId(intent), 
					EditRouteIntent.getVerticalHeaderId(intent), 
					EditRouteIntent.getSearchType(intent), 
					"map", 
					newRouteId); 
			// Goes through the override above, so the host activity is finished first.
			startActivity(vri);
		}
	}
	
	/**
	 * When an input holding the current-location marker is typed into, the watcher keeps only the
	 * newly typed characters. Text equal to the current-location text turns back into the marker.
	 */
	private class LocationTextWatcher implements TextWatcher {
				
		private LocationEditText input;
		private SuggestionAdapter adapter;
		private String newText;
		private final String currentLocation;
		private final boolean isRotated;
		/**
		 * The first change after a rotation restores saved text and is not treated as typing.
		 */
		private boolean firstTimeChange = true;

		public LocationTextWatcher(LocationEditText input, SuggestionAdapter adapter, String currentLocationText, boolean isRotated) {
			this.input = input;
			this.adapter = adapter;
			this.currentLocation = currentLocationText;
			this.isRotated = isRotated;
		}
		
		public void afterTextChanged(Editable s) {
			if(firstTimeChange && isRotated){
				// Do nothing
			} else {
				// Example: the field holds the current-location text and the user types "b";
				// onTextChanged stored "b", so the whole text becomes "b" and the marker is
				// dropped.
				if(input.isCurrentLocation()) {
					input.setLocation(null);
					s.replace(0, s.length(), newText);
					Selection.setSelection(s, s.length());
				}
			}
			
			// Comparison ignores case and surrounding spaces. Any other text clears the location,
			// so the side is geocoded on the next search.
			if(currentLocation.equalsIgnoreCase(s.toString().trim())) {
				input.setTextColor(ResourceUtil.getColor(application, "currentLocationText"));
				input.setLocation(LocationEditText.CURRENTLOCATION);
			} else {
				input.setTextColor(getResources().getColor(android.R.color.black));
				input.setLocation(null);
			}
				
			// Only the focused input drives the shared adapter's filter.
			if(input.isFocused())
				adapter.getFilter().filter(input.getText());	
			
			firstTimeChange = false;
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
		}
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(firstTimeChange && isRotated){
				// Do nothing
			} else {
				if(input.isCurrentLocation())
					newText = s.subSequence(start, start + count).toString();
			}
		}
	}
	
	
	/**
	 * Changes the background only in classic mode: "wp" gets one drawable and any other type, null
	 * included, gets the other.
	 */
	private void switchSearchboxBackgroundColor(View searchViewIn, String searchType) {

		View searchHeader = searchViewIn.findViewById(ResourceUtil.getViewResourceId(application, "searchparamholder"));

		if(application.isVerticalClassic()) {
			if ("wp".equals(searchType)) {
				searchHeader.setBackgroundResource(ResourceUtil.getDrawableResourceId(application,"search_header_wp_background"));
			} else {
				searchHeader.setBackgroundResource(ResourceUtil.getDrawableResourceId(application,"search_header_yp_background"));
			}
		}
	}

}
