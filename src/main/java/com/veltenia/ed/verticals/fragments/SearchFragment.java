/*
 * Runs a search screen with a location ("where") input and, in classic mode, a keyword ("what")
 * input, each paired with a list of suggestions from a SuggestionAdapter. onCreate caches the host
 * activity, the application and the classic flag. onCreateView inflates the layout and wires the
 * inputs and listeners. The host then calls setupView, which fills the inputs from a SearchBatch
 * and the launching intent and installs the location adapter. Focus, text and item-click listeners
 * swap which suggestion list is visible and re-filter it, while the editor action, the search
 * button and onKeyDown all end in returnResult, which reads the inputs, finishes the activity and
 * hands the query to the application's search dispatcher.
 */
package com.veltenia.ed.verticals.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenia.ed.verticals.SearchLocationListener;
import com.veltenia.ed.verticals.adapter.OnListViewChangedListener;
import com.veltenia.ed.verticals.adapter.SuggestionAdapter;
import com.veltenia.ed.verticals.EDActivityHelper;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.intents.ShowSearchScreenIntent;
import com.veltenia.ed.verticals.location.VerticalLocationListener;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.veltenia.ed.verticals.util.StringUtil;
import com.veltenia.ed.verticals.util.TextInputUtil;
import com.veltenia.ed.verticals.util.UserSelectedSuggestion;
import com.veltenia.ed.verticals.view.ClearableEditText;
import com.veltenia.ed.verticals.view.LocationEditText;

import java.lang.reflect.Field;

/**
 * Fragment containing the view and controller (in fact a view controller)
 * of the search screen.
 *
 */
public class SearchFragment extends Fragment {
	
	/**
	 * Id of the batch last passed to setupView; the lock button reloads the batch by this id. It
	 * stays 0 if setupView only ever got null.
	 */
	private long searchBatchId;
	/**
	 * Set by setupView and used only by the classic dispatch that searches at a given location.
	 */
	private int verticalHeaderId;
	/**
	 * Set by setupView; it picks the search bar background and is passed with every dispatch in
	 * returnResult.
	 */
	private String searchType;
	/**
	 * Host activity, captured in onCreate and used for resources, its launching intent and
	 * finish(). The lock listener casts it to SearchLocationListener, so a host using that button
	 * must implement it.
	 */
	private Activity context;
	private VerticalApplication mApplication;
	/**
	 * Read once in onCreate and fixed for this fragment's life. It decides whether the keyword
	 * input, keyword list and search button are wired, or the lock button instead. Some methods
	 * below query the application again instead of reading this field.
	 */
	private boolean isVerticalClassic;
	
	private ListView locationSuggestionList = null;
	/**
	 * Keyword input; assigned by setKeywordSuggestion in classic mode only, otherwise left null.
	 */
	private ClearableEditText mTypeInput = null;
	/**
	 * Stays null outside classic mode, which is why onKeyDown and the location text watcher check
	 * it before use.
	 */
	private ListView keywordSuggestionList = null;	
	/**
	 * Found and wired only outside classic mode; setupView checks it for null before changing its
	 * icon.
	 */
	private ImageButton lockMyLocationButton = null;
	private ImageButton searchButton;
	private LocationEditText locationInput;
	private LayoutInflater mInflater;
	/**
	 * Location carried by the launching intent, read each time the location adapter is rebuilt;
	 * the -3 suggestion entry restores it.
	 */
	private Location searchNearLocation;
	
	/**
	 * Collects every what and where suggestion the user picks; the cross buttons clear one side,
	 * and it is passed with the dispatches that take a Location.
	 */
	private UserSelectedSuggestion userSelectedSuggestion;
	
	/**
	 * Runs before onCreateView, so the context, application and classic flag are ready when the
	 * views are wired.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		context = getActivity();
		mApplication = (VerticalApplication)context.getApplicationContext();
		isVerticalClassic = mApplication.isVerticalClassic();
        userSelectedSuggestion = new UserSelectedSuggestion();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup pContainer, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, pContainer, savedInstanceState);
		mInflater = inflater;		
		// Inflate the layout for this fragment
		View pView = inflater.inflate(ResourceUtil.getLayoutResourceId(inflater.getContext(), "search_fragment"), pContainer, false);
		
		// Consumes every touch on the search bar, so a tap on it is not handled by the views
		// behind it, such as the search container whose click finishes the activity.
		pView.findViewById(ResourceUtil.getViewResourceId(context, "searchBar")).setOnTouchListener(new View.OnTouchListener() {					
			@Override
			public boolean onTouch(View v, MotionEvent event) {		
				return true; //Stops event from propagating
			}
		});
		
		// Must run before addTextChangeListener, because it assigns the list views and the
		// location input passed there.
		initComponents(pView, savedInstanceState);
		closeSearchContainerOnClick(pView); 
		if(isVerticalClassic) {
			// Only classic mode assigns dropShadow; outside it the field stays null, and the
			// adapter and focus listeners reach it only behind the classic flag.
			setDropdownshadow(pView);
		}				
		addTextChangeListener(savedInstanceState, locationSuggestionList, keywordSuggestionList, locationInput);
		
		return pView;
	}

	/** Initializes all components on the screen. Basically puts and ID and some listeners on them.
	 * @param pView The view container UI elements
	 * @param savedInstanceState Stored view state in case of changing orientation or similar
	 */
    private void initComponents(View pView, Bundle savedInstanceState) {
    	// Location components exist in both modes; the keyword side and the search button are
    	// classic only, and the lock button is used in their place.
    	initLocationComponents(pView, savedInstanceState);
		if (isVerticalClassic) {
			initKeywordComponents(pView, savedInstanceState);
			initSearchButton(pView);
		} else {
			initLockMyLocationButton(pView);
		}
	}

	private void initLockMyLocationButton(View pView) {
		lockMyLocationButton = (ImageButton) pView.findViewById(ResourceUtil.getViewResourceId(context, "lockmylocation"));	
		lockMyLocationButton.setOnClickListener(lockedMyLocationClick);		
	}	
	
	/**
	 * setKeywordSuggestion assigns mTypeInput, so the listeners attached to mTypeInput below must
	 * come after that call.
	 */
	private void initKeywordComponents(View pView, Bundle savedInstanceState) {
		keywordSuggestionList = (ListView) pView.findViewById(ResourceUtil.getViewResourceId(context, "typesuggestions"));
		setKeywordSuggestion(pView, keywordSuggestionList, "what", mApplication.getLocale(), savedInstanceState);
		
		keywordSuggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SuggestionAdapter adapter = (SuggestionAdapter) parent.getAdapter();						
				SuggestionAdapter.Entry entry = adapter.getItem(position);
				String substring = entry.getText();

				//save selected suggestion (all choices included) for statistics
				userSelectedSuggestion.addWhatKeyword(substring);
				
				// An entry with id -1 is still recorded for statistics above, but it leaves the
				// keyword text untouched.
				if (entry.getId() == -1L) {
					return;
				}

				// The new text is TextInputUtil.getFinalString of the current text and the picked
				// suggestion. Focus returns to the field, and the cursor moves to the end so
				// typing carries on after it.
				mTypeInput.setText(TextInputUtil.getFinalString(mTypeInput.getText().toString(), substring));					
				mTypeInput.requestFocus();
				Editable etext = mTypeInput.getText();
		         Selection.setSelection(etext, etext.length());						
					
				
			}
		});
		
		// keyboard listener to show suggestion list
		mTypeInput.setOnFocusChangeListener(focusListener);
		mTypeInput.setOnEditorActionListener(mEditorActionListener);
		mTypeInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {			
				((SuggestionAdapter) keywordSuggestionList.getAdapter()).getFilter().filter(s);
				locationSuggestionList.setVisibility(View.GONE);
				keywordSuggestionList.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Search button for classic mode. Both branches pass the location adapter; the keyword adapter
	 * is added only when the flag is set.
	 */
	private void initSearchButton(View pView) {
		searchButton = (ImageButton) pView.findViewById(ResourceUtil.getViewResourceId(context, "locationsearchbutton"));
		searchButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				if (isVerticalClassic) {
					SuggestionAdapter keywordSuggestionAdapter = (SuggestionAdapter) keywordSuggestionList.getAdapter();
					SuggestionAdapter locationSuggestionAdapter = (SuggestionAdapter) locationSuggestionList.getAdapter();
					returnResult(keywordSuggestionAdapter, locationSuggestionAdapter);
				} else {
					SuggestionAdapter locationSuggestionAdapter = (SuggestionAdapter) locationSuggestionList.getAdapter();
					returnResult(null, locationSuggestionAdapter);
				}									
				
			}
		});		
	}
	
	private void initLocationComponents(View view, Bundle savedInstanceState){
		locationSuggestionList = (ListView) view.findViewById(ResourceUtil.getViewResourceId(context, "locationsuggestions"));
		locationInput = (LocationEditText) view.findViewById(ResourceUtil.getViewResourceId(context, "locationinput"));
		// Moving focus down from the location field goes to the keyword input.
		locationInput.setNextFocusDownId(ResourceUtil.getViewResourceId(context, "typeinput"));
		locationInput.setCrossClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userSelectedSuggestion.clearWhereSuggestionList();
			}
		});		
		// A fresh screen starts on the current-location marker; after a restore, the restored text
		// is kept.
		if(savedInstanceState == null) {
			locationInput.setLocation(LocationEditText.CURRENTLOCATION);
		}
		locationInput.setOnFocusChangeListener(focusListener);
		locationInput.setOnEditorActionListener(mEditorActionListener);
	}
	
	/**
	 * Builds an adapter that draws its suggestions from the application database for the given
	 * kind ("what" or "where") and locale. In classic mode its size callback shows the drop shadow
	 * while the list has entries: size 3 makes it visible, size 0 hides it.
	 */
	private SuggestionAdapter getSuggestionAdapter(final ListView listView, String whatOrWhere, String language) {
		
		SuggestionAdapter suggestionAdapter = new SuggestionAdapter(mInflater, mApplication.getDatabase(), whatOrWhere, language, Color.WHITE);	
		suggestionAdapter.setOnListViewChangedListener(new OnListViewChangedListener() {
			
			@Override
			public void onListViewChanged(int size) {
				
				if(isVerticalClassic) {
					if (size > 0) {
						dropShadow.setVisibility(View.VISIBLE);
					} else {
						dropShadow.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		return suggestionAdapter;
	}
    
	private void setKeywordSuggestion(View view, 
									  ListView listView, 
									  String what, 
									  String language,
									  Bundle savedInstanceState) {		
		// With no keyword list there is no keyword input either, so mTypeInput is cleared to null.
		if (listView != null) {
			
			//Setup search keyword suggestion adapter
			SuggestionAdapter suggestionAdapter =  getSuggestionAdapter(listView, what, language);
			mTypeInput = (ClearableEditText) view.findViewById(ResourceUtil.getViewResourceId(context, "typeinput"));
			mTypeInput.setCrossClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					userSelectedSuggestion.clearWhatSuggestionList();
				}
			});
			listView.setAdapter(suggestionAdapter);
			// The cache color hint is white, to match the white background handed to the adapter.
			listView.setCacheColorHint(Color.WHITE);			
			
		} else {
			mTypeInput = null;
		}
	}
    
	/**
	 * Builds a new location adapter on each call, so each setupView replaces the previous one. It
	 * adds static entries with id -2 for the current location and, when the intent carries a
	 * location, id -3 for it; the item listener acts on these ids.
	 */
	private void setLocationSuggestion(ListView listView,
									   String where,
									   String language) {
		
		SuggestionAdapter suggestionAdapter =  getSuggestionAdapter(listView, where, language);
		try {
			suggestionAdapter.addStaticSuggestion(ResourceUtil.getString(context, "currentLocationText"), -2);
		
		} catch ( IllegalStateException e ){
			
		}
		
		Intent intent = context.getIntent();
		// Stored here so that the -3 entry and setupView can later restore the same Location
		// object.
		searchNearLocation = ShowSearchScreenIntent.getLocation(intent);
		if (searchNearLocation != null) {
			String locationName = ShowSearchScreenIntent.getLocationName(intent);
			suggestionAdapter.addStaticSuggestion(locationName, -3);
		}
		listView.setAdapter(suggestionAdapter);	
		
	}
	
	
	/**
	 * Close the search container if the user press outside the container
	 */
	private void closeSearchContainerOnClick(View view) {
		
		// Taps on the container around the search box finish the host activity; layouts without
		// the container simply skip this.
		View searchContainer = view.findViewById(ResourceUtil.getViewResourceId(context, "searchcontainer"));
		if (searchContainer != null) {
			searchContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.finish();
				}
			});
		}
	}


	/**
	 * Change background based on wp and yp
	 */
	private void switchSearchboxBackgroundColor(String searchType) {
		try {
			EDActivityHelper.switchSearchBarBackground(getView(), searchType);
		} catch ( IllegalStateException e) {
			
		}
	}
	
	/**
	 * Must be called after onCreateView, since it uses the views and lists wired there, and it
	 * installs the location adapter that the filters below need.
	 */
	public void setupView(SearchBatch searchBatch, 
						  int verticalHeaderId, 
						  String searchType, 
						  String locationName, 
						  Location searchLocation, 
						  Bundle savedInstanceState) {
		
		if(searchBatch != null) {
			// A null batch leaves searchBatchId as it was.
			searchBatchId = searchBatch.getId();	
		}		
				
		setupInitialSearchText(searchBatch);
				
		// The lock icon is shown only when the batch is locked and its status is none of
		// NOGPSFOUND, NOLOCATIONFOUND or LOCKING; the button exists only outside classic mode.
		if(searchBatch != null && searchBatch.isLockedLocation() && lockMyLocationButton != null) {
			
			SearchBatch.Status status = searchBatch.getStatus();		
			if (status != SearchBatch.Status.NOGPSFOUND
					&& status != SearchBatch.Status.NOLOCATIONFOUND
					&& status != SearchBatch.Status.LOCKING
					) {                          		
				try {
					lockMyLocationButton.setImageResource(ResourceUtil.getDrawableResourceId(context, "lock_icon"));
			
				} catch ( IllegalStateException e ){
					
				}
				
			}                        
		}
		this.verticalHeaderId = verticalHeaderId;
		this.searchType = searchType;
		switchSearchboxBackgroundColor(searchType);
		// Installs the location adapter; the filter call that follows depends on it in non-classic
		// mode.
		updateLocationSuggestionList();		
		
		if (isVerticalClassic) {
			((SuggestionAdapter) keywordSuggestionList.getAdapter()).getFilter().filter(mTypeInput.getText());
		} else {
			((SuggestionAdapter) locationSuggestionList.getAdapter()).getFilter().filter(locationInput.getText());
		}
		
		Intent intent = context.getIntent();
		// When orientation is changing, don't populate location/where text again, keep the entries from before screen rotation	
		if(savedInstanceState == null) {
			String locationString = ShowSearchScreenIntent.getLocationName(intent);
			
			// A location name from the intent takes priority over the batch. The cursor is set to
			// 0 so the start of a long name is visible.
			if (StringUtil.isNotEmptyString(locationString)) {
				locationInput.setText(locationString);
		         locationInput.setLocation(searchNearLocation);
		         Selection.setSelection(locationInput.getText(), 0);				
			} else if (searchBatch != null) {		
				String location = searchBatch.getLocationName();
				
				// A near-me batch shows the current-location marker whatever name it stored.
				if (searchBatch.isSearchNearMe()) {
					locationInput.setLocation(LocationEditText.CURRENTLOCATION);
				} else if (StringUtil.isNotEmptyString(location)) {
					locationInput.setText(location);		    				         						
			        Editable etext = locationInput.getText();
			        Selection.setSelection(etext, 0);
				}				
			}
		}
		try {
			// The flag is looked up by reflection; if the field is missing, getField throws and
			// the catch leaves the input type unchanged. Otherwise it is ORed in so the keyboard
			// offers no suggestions of its own next to the list.
			Field field = InputType.class.getField("TYPE_TEXT_FLAG_NO_SUGGESTIONS");
		    if(field != null) {
			    Integer value = (Integer)field.get(null);
			    if(value != null) {
				    locationInput.setInputType(locationInput.getInputType() | value);
			    }
		    }
		} catch (Exception e) {
		}
	}
	
	private void setupInitialSearchText(
			SearchBatch searchBatch) {
		// Prefills the keyword only in classic mode, where mTypeInput exists.
		if(searchBatch != null && mApplication.isVerticalClassic()) {                       
			mTypeInput.setText(searchBatch.getKeyword());
        }
	}

	private void updateLocationSuggestionList() {
		setLocationSuggestion(locationSuggestionList, "where", mApplication.getLocale());
		// The click listener is reattached because setupView rebuilds the location adapter.
		locationSuggestionList.setOnItemClickListener(mLocationSuggestionListAdapterListener);
	}	
	
	/**
	 * Listener to show suggestion list
	 */
	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			
			// On gaining focus, the whole text is selected so that typing replaces it.
			if (hasFocus) {
				EditText et = (EditText)v;
				String text = et.getText().toString();				
				if(text.length() > 0) {
                    Selection.setSelection(et.getText(), 0, text.length());
				}
			}
			// The swap below runs on both gain and loss of focus, keyed only on which view
			// reported the change. The erase icon is removed from the other field and, when the
			// text is non-empty, added to this one.
			if (isVerticalClassic) {
				dropShadow.setVisibility(View.INVISIBLE);
				if (v == locationInput) {
	                locationSuggestionList.setVisibility(View.VISIBLE);
	                keywordSuggestionList.setVisibility(View.GONE);
	               mTypeInput.setCompoundDrawables(null, null, null, null);
	               addRemoveTextImage(locationInput);
	               ((SuggestionAdapter)locationSuggestionList.getAdapter()).getFilter().filter(locationInput.getText());
	               
				} else if (v==mTypeInput)  {
					locationSuggestionList.setVisibility(View.GONE);
					keywordSuggestionList.setVisibility(View.VISIBLE);						
					locationInput.setCompoundDrawables(null, null, null, null);
					addRemoveTextImage(mTypeInput);
					((SuggestionAdapter)keywordSuggestionList.getAdapter()).getFilter().filter(mTypeInput.getText());
				}
			}
		}
	};
	
	/**
	 * Listener for what and where suggestion
	 */
	private final TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // IME_NULL covers the hardware Enter key as well as the soft keyboard search action.
            // Both submit the search. A hardware key calls this on its press and on its release;
            // only the press searches.
            if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            // Outside classic mode the keyword adapter stays null; returnResult only uses it in
            // the classic branch.
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
            	SuggestionAdapter keywordSuggestionAdapter = null;
            	if (mApplication.isVerticalClassic()) {
            		keywordSuggestionAdapter = (SuggestionAdapter) keywordSuggestionList.getAdapter();
            	}            	
            	SuggestionAdapter locationSuggestionAdapter = (SuggestionAdapter) locationSuggestionList.getAdapter();
            	
                returnResult(keywordSuggestionAdapter, locationSuggestionAdapter);
                return true;
            }
            // Returning false leaves other editor actions to the default handling.
            return false;
        }
    };
	
	/**
	 * Handles a click on an entry of the where suggestion list
	 */
	private AdapterView.OnItemClickListener mLocationSuggestionListAdapterListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {							
			SuggestionAdapter adapter = (SuggestionAdapter) parent.getAdapter();						
			SuggestionAdapter.Entry entry = adapter.getItem(position);
			String substring = entry.getText();				
			
			// Ids -1, -2 and -3 mark special entries: -1 changes no text, -2 restores the
			// current-location marker, and -3 writes the intent's place name and then its stored
			// Location. The location is set after setText because the text watcher clears the
			// location on every edit that is not the marker text.
			if (entry.getId() != -1L) {
				if (entry.getId() == -2L) {
					locationInput.setLocation(LocationEditText.CURRENTLOCATION);
				} else if (entry.getId() == -3L) {					
					locationInput.setText(entry.getText());
					locationInput.setLocation(searchNearLocation);
				} else {
					locationInput.setText(TextInputUtil.getFinalString(locationInput.getText().toString(), substring));
					locationInput.setLocation(null); //Force a to update the location based on the text.
				}
			}
			
			Editable etext = locationInput.getText();
	        Selection.setSelection(etext, etext.length());				
			
			//save selected suggestion (all choices included) for statistics
			userSelectedSuggestion.addWhereKeyword(substring);
			// Classic mode returns focus to the location input after a pick.
			if(mApplication.isVerticalClassic()) {
				locationInput.requestFocus();
			}
		}		
	};
	
			
	/**
	 * Listener to filter the location suggestion list while the location text changes
	 */
	private void addTextChangeListener(Bundle savedInstanceState, final ListView locationListView, final ListView typeListView, final LocationEditText locationInput) {
		
		// True when the view state is being restored; the first text change after that is treated
		// as restored text and not as typing.
		final boolean orientationChanged = savedInstanceState != null;	
		
		locationInput.addTextChangedListener(new TextWatcher() {
			
			// Per-watcher flag; the first change, whether from the initial marker fill or a
			// restore, keeps the suggestion list hidden.
			private boolean firstTimeChange = true;
			private String newText;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// only store the new text (based on indexes) when
				// current location string is displayed
				// skip the first change after an orientation change
				if (!(firstTimeChange && orientationChanged)) {
					if(locationInput.isCurrentLocation()) {
						// Keeps only the inserted characters, from start to start+count, while the
						// marker is displayed. Example: typing "b" at the end of the marker gives
						// newText "b".
						newText = s.subSequence(start, start + count).toString();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// only replace the text when
				// current location string is displayed
				// skip the first change after an orientation change
				if (!(firstTimeChange && orientationChanged)) {
					if(locationInput.isCurrentLocation()) {
						// Replaces the whole marker with the typed characters, so the "b" example
						// leaves just "b" with the cursor after it. The location is cleared first;
						// the replace calls this watcher again, which takes this branch only if
						// isCurrentLocation still holds.
						locationInput.setLocation(null);	
						s.replace(0, s.length(), newText);
						Selection.setSelection(s, s.length());
					}				
				}										
				try {					
					// Text equal to the current-location string after trimming becomes the marker
					// and gets its color. Any other text turns black and drops a previously set
					// Location.
					String location = s.toString().trim();
					String currentLoc = ResourceUtil.getString(context, "currentLocationText");
					if (location.equals(currentLoc)) {
			
						locationInput.setTextColor(ResourceUtil.getColor(context, "currentLocationText"));
						locationInput.setLocation(LocationEditText.CURRENTLOCATION);
					} else {
						locationInput.setTextColor(getResources().getColor(android.R.color.black));
						locationInput.setLocation(null);
					}
				} catch ( IllegalStateException e ){
					
				}
				// The adapter is null until setupView installs one, so filtering is skipped before
				// that.
				if(locationListView.getAdapter() != null) {
					((SuggestionAdapter)locationListView.getAdapter()).getFilter().filter(s);
				}
				// Null outside classic mode, where no keyword list exists.
				if(typeListView != null) {
					typeListView.setVisibility(View.GONE);	
				}		
				if(firstTimeChange) {					
					locationListView.setVisibility(View.GONE);
				} else {
					locationListView.setVisibility(View.VISIBLE);	
				}				
				
				firstTimeChange = false;
			}
		});
	}
	
	/**
	 * Assigned only in classic mode, by setDropdownshadow; a failed lookup is logged and leaves it
	 * null.
	 */
	private View dropShadow;
	
	/**
	 * Slides in the first child of the search container and, when the animation ends, opens the
	 * soft keyboard on the keyword input.
	 */
	private void setDropdownshadow(final View view) {
		
		try {
			dropShadow = view.findViewById(ResourceUtil.getViewResourceId(context, "dropshadow"));
		} catch ( Exception e ){

			Log.i( getClass().getSimpleName(), "", e );
		}

		Animation slideInAnimation = AnimationUtils.loadAnimation(context, ResourceUtil.getResourceId(context, "slideindown", "anim"));
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
				//open keyboard for the keyword field
				InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(view.findViewById(ResourceUtil.getViewResourceId(context, "typeinput")), 0);
			}
		});
		
		ViewGroup searchcontainer = (ViewGroup) view.findViewById(ResourceUtil.getViewResourceId(context, "searchcontainer"));
		View searchbox = searchcontainer.getChildAt(0);
		
		searchbox.startAnimation(slideInAnimation);		
	}
	
	/**
	 * Adds the erase icon only when the field has text; an empty field keeps its current
	 * drawables.
	 */
	private void addRemoveTextImage(EditText view) {
		
		if (view.getText().length() > 0) {
			try {
				
				Drawable erase_field = ResourceUtil.getDrawable(context, "erase_field");
				view.setCompoundDrawablesWithIntrinsicBounds(null, null, erase_field, null);
				
			} catch ( IllegalStateException e ){
				
			}
		}
	}
	
	/**
	 * Send search result for yp or wp
	 */
	private void returnResult(SuggestionAdapter typeSuggestionAdapter, 
							  SuggestionAdapter locationSuggestionAdapter) {
		try {
			LocationEditText locationInput = ((LocationEditText) getView().findViewById(ResourceUtil.getViewResourceId(context, "locationinput")));
			Location location;
			String locationName;
					 
			// With the marker shown, the application's latest location is used in place of any
			// Location the input holds.
			if (locationInput.isCurrentLocation()) {
				location = mApplication.getLocation();
				locationName = ResourceUtil.getString(context, "currentLocationText");
			} else {
				location = locationInput.getLocation();
				locationName = locationInput.getText().toString();
			}
			
			if (null != locationName) {
				locationName = locationName.trim();
			}
			boolean searchNearMe = false;
			// True for any non-blank name, including the marker string.
			boolean haveLocation = StringUtil.isNotEmptyString(locationName);
	        Intent intent = context.getIntent();
	        
			if (!locationInput.isCurrentLocation()) {
				if(haveLocation) {
					locationSuggestionAdapter.saveUserSuggestion(locationName);
				}
			} else {
				searchNearMe = true;
			}
			String logContext = ShowSearchScreenIntent.getLogContext(intent);
			
			if (mApplication.isVerticalClassic()) {				
			
				EditText classicSearchKeyword = (EditText) getView().findViewById(ResourceUtil.getViewResourceId(context, "typeinput"));
				String searchKeyword = classicSearchKeyword.getText().toString();
				boolean haveSearchKeyword = StringUtil.isNotEmptyString(searchKeyword); 
				
				// A search needs a keyword or a location; with neither, a warning toast is shown
				// and the screen stays open.
				if (!haveSearchKeyword && !haveLocation) {
					Toast.makeText(context, ResourceUtil.getString(context, "emptyCategoryWarning"), 1500).show();
				} else {				
					// The activity is finished before dispatch; the dispatcher still receives it
					// as its context.
					context.finish();
					if (haveSearchKeyword) {
						typeSuggestionAdapter.saveUserSuggestion(searchKeyword);
					}
            		// Near-me searches use the "result" log context and the first enabled vertical
            		// header id, and pass no Location object.
            		if (searchNearMe) {
            			// search near the current location
        				mApplication.getSearchDispatcher().dispatchSearch(context, 
		    	        				"result",
		    		    				ShowSearchIntent.getDisplay(intent), 
		    		    				searchType, 
		    		    				mApplication.getEnabledVerticalHeaderIds()[0],
		    		    				mApplication.getEnabledVerticalHeaderIds(),
		    		    				searchKeyword, 
		    		    				locationName,true);
            			
				
            		} else {
            			// use the given location
        				long routeId = ShowSearchScreenIntent.getRouteId(intent);
        				
	                	mApplication.getSearchDispatcher().dispatchSearch(context, logContext, 
	    	    				ShowSearchIntent.getDisplay(intent), 
	    	    				searchType, 
	    	    				verticalHeaderId, 
	    	    				mApplication.getEnabledVerticalHeaderIds(),
	    	    				location,
	    	    				searchKeyword, 
	    	    				locationName,
                                userSelectedSuggestion,
                                null,
                                null,
	    	    				routeId);	        				
                        
                    }
				}
			} else {
				// Outside classic mode nothing happens without a location name.
				if(haveLocation) {
					context.finish();
					mApplication.getSearchDispatcher().dispatchSearch(context, logContext, 
			    				ShowSearchIntent.getDisplay(intent), 
			    				searchType, 
			    				verticalHeaderId, 
			    				mApplication.getEnabledVerticalHeaderIds(),
			    				location,
			    				null, //There is no keyword outside classic mode
			    				locationName,
                                userSelectedSuggestion,
                                null,
                                null);  				
				}
			}				
		} catch ( IllegalStateException e ){
			
		}
	}
	
	/**
	 * Submits as the search button does; the keyword list exists in classic mode only.
	 */
	public void onKeyDown() {		
		 SuggestionAdapter adapter = (SuggestionAdapter) locationSuggestionList.getAdapter();
		 returnResult(keywordSuggestionList != null ? (SuggestionAdapter) keywordSuggestionList.getAdapter() : null, adapter);		
	}
	
	public boolean isLocationSuggestionVisible() {
		
		return locationSuggestionList.getVisibility() == View.VISIBLE;
	}
	
	public void setLocationSuggestionVisibility(int visibility) {
		locationSuggestionList.setVisibility(visibility);
		// Clearing focus on the location input goes with the change in list visibility.
		locationInput.clearFocus();
		
	}
	
	/**
	 * Reloads the last batch. If the host's location listener is missing or inactive, it unlocks
	 * and saves the batch, then reports GPS as disabled. If the batch exists and is unlocked, a
	 * current fix re-runs its keyword there and finishes, while no fix unlocks, saves and reports
	 * that none was found. An already locked batch gets no action.
	 */
	private class LockMyLocationClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) { 
			SearchBatch lastSearch = mApplication.getDatabase().selectSearchBatch(searchBatchId);
			SearchLocationListener listener = ((SearchLocationListener) (context));
            Intent intent = context.getIntent();
			String searchType = ShowSearchIntent.getSearchType(intent);
			if (searchType == null) {
				// With no search type in the intent, "yp" is used.
				searchType = "yp";
			}                           
			
			VerticalLocationListener vlistener = listener.getSearchLocationListener();
			
			if (vlistener==null || !vlistener.isActive()) {
				if (lastSearch != null) {
					lastSearch.setLockedLocation(false);
					
					mApplication.getDatabase().updateSearchBatchLockedLocation(lastSearch);
				}
				((SearchLocationListener)context).onGPSDisabled();
			} else if (lastSearch != null && !lastSearch.isLockedLocation()) {		                                            
				Location loc = mApplication.getLocation();
			    if (loc != null) {                                        				   
					String logContext = ShowSearchScreenIntent.getLogContext(intent);
					
					mApplication.getSearchDispatcher().dispatchSearch(context, logContext, 
			    				ShowSearchIntent.getDisplay(intent),							    				
			    				 searchType,
			    				 ShowSearchIntent.getVerticalHeaderId(intent),
	                             mApplication.getEnabledVerticalHeaderIds(),
	                             lastSearch.getKeyword(), 
	                             loc,
	                             true);
					
					context.finish();	                                                    
			    } else {
			    	lastSearch.setLockedLocation(false);						    	
			    	mApplication.getDatabase().updateSearchBatchLockedLocation(lastSearch);
						
					((SearchLocationListener)context).onNoGPSLocationFound();
					
			    }
			}
			
		}	
	}
	
	/**
	 * Single shared instance attached to the lock button in initLockMyLocationButton.
	 */
	private View.OnClickListener lockedMyLocationClick = new LockMyLocationClickListener();
}
