/*
 * Shows a settings screen with two seek bars, one for an update time and one for a search
 * distance, plus a tab option list when the application has more than one vertical header id. Each
 * bar position is an index into a fixed table, and the two interpolator objects convert between
 * table values and positions and format the label text. onCreate records the starting distance and
 * enabled tab ids. onPause writes the bar values back to the application. When onKeyDown gets the
 * back key and refine is not supported, a changed distance or tab set updates the stored search
 * batch, dispatches a new search and finishes the activity.
 */
package com.veltenia.ed.verticals.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltenia.ed.verticals.adapter.TabSettingAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.intents.ShowSearchIntent;
import com.veltenia.ed.verticals.intents.ShowSettingsIntent;
import com.veltenia.ed.verticals.util.ResourceUtil;

/**
 * The Settings in the List result
 */
public class SettingFragment extends Fragment {
	/**
	 * Bundle key for the starting distance, so that after recreation the back-key comparison still
	 * uses the distance from when the screen first opened.
	 */
	private static final String INSTANCE_DISTANCE = "startingDistance";
	/**
	 * Update times indexed by time bar position, shown as minutes:seconds, so position 3 shows
	 * 00:30; the application value is divided by 1000 before lookup and multiplied by 1000 on
	 * save.
	 */
	private static final int[] TIMES_PER_PROGRESS = { 1, 10, 20, 30, 40, 50, 60 };
	/**
	 * Distances indexed by distance bar position and shown with a km suffix; a stored distance not
	 * in this table maps back to position 0, which is 1 km.
	 */
	private static final int[] DISTANCES_PER_PROGRESS = { 1, 2, 5, 10, 25, 50,
			100 };
    // For storing Tab value and click status.
	private int[] mInitTabOptions;
	/**
	 * Baseline distance compared with the bar's current value on back to decide whether a new
	 * search is needed.
	 */
	private int mInitDistance;
	private VerticalApplication application;
	private Context context;
	private ListView listOptions;
	private SeekBar timeBar, distanceBar;
	private ViewGroup mSettingBar;
	public static final String PAGE_MAP="pageMap";
	public static final String PAGE_LIST="pageList";
    /**
     * Stays -1 unless the activity has an intent to read the batch id from in onCreate.
     */
    private long searchBatchId = -1;
    private int curDistance;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application context to be a VerticalApplication, otherwise it
		// throws ClassCastException.
		application = (VerticalApplication) getActivity().getApplicationContext(); 
		context = getActivity();
		// Must come after application is assigned, because it reads both baselines from it.
		initStartupValue();

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            searchBatchId = ShowSettingsIntent.getSearchBatchId(intent);
        }

        // Overwrites the distance initStartupValue just read. onPause has already saved the bar
        // value to the application, so without this the baseline after recreation would equal the
        // changed value and back would see no change.
        if (savedInstanceState != null) {
            //restore
            mInitDistance = savedInstanceState.getInt(INSTANCE_DISTANCE);
        }
	}

	/**
	 * Store the initial value when first create, to distinguish if condition change when user hit "Return".
	 */
	private void initStartupValue(){
		mInitDistance = application.getSearchDistance();
		// Kept as the tab baseline; on back it is compared with the current enabled ids element by
		// element, in order.
		mInitTabOptions = application.getEnabledVerticalHeaderIds();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        View view = inflater.inflate(ResourceUtil.getLayoutResourceId(inflater.getContext(), "settings_fragment"), container, false);
		initComponents(view);
        return view;
	}

	/**
	 * init the components of this activity
	 */
	private void initComponents(View view) {
		listOptions = (ListView) view.findViewById(ResourceUtil.getViewResourceId(context, "tabsettinglist"));
		listOptions.setItemsCanFocus(true);
		initSettingComponents(view);
	}

	/**
	 * init the components of setting bar
	 */
	private void initSettingComponents(View view) {
		timeBar = (SeekBar) view.findViewById(ResourceUtil.getViewResourceId(context, "timebar"));
		distanceBar = (SeekBar) view
				.findViewById(ResourceUtil.getViewResourceId(context, "distancebar"));
		mSettingBar = (ViewGroup) view.findViewById(ResourceUtil.getViewResourceId(context, "settingBar"));

        // hide the tab list when there is only one vertical
        if (this.application.getVerticalHeaderIds().length <= 1) {
            listOptions.setVisibility(View.GONE);
        } else {
            listOptions.setVisibility(View.VISIBLE);
            // When the adapter reports onNoOptionChecked, a CommonDialogFragment is shown under
            // the tag "dialog" through this fragment's manager.
            TabSettingAdapter adapter = new TabSettingAdapter(context, new TabSettingAdapter.SettingCallback() {

                @Override
                public void onNoOptionChecked() {
                    CommonDialogFragment dialog = new CommonDialogFragment(8, null);
                    dialog.show(SettingFragment.this.getFragmentManager(), "dialog");
                }
            });

            listOptions.setAdapter(adapter);
            listOptions.setAddStatesFromChildren(false);
            listOptions.setItemsCanFocus(true);
        }

		TextView timeValue = (TextView) view.findViewById(ResourceUtil
				.getViewResourceId(context, "timevalue"));
		// The listeners only update labels for user changes, so the setProgress calls below leave
		// the labels alone; that is why both labels are set explicitly afterwards.
		setSeekBarChangeListener(timeBar, timeValue, timeInterpolator);
		TextView distanceValue = (TextView) view.findViewById(ResourceUtil.getViewResourceId(context,
				"distancevalue"));
		setSeekBarChangeListener(distanceBar, distanceValue, distanceInterpolator);

		// Init values for setting
		timeBar.setMax(TIMES_PER_PROGRESS.length - 1);
		// A max of length - 1 keeps every position, 0 to 6, a valid index into the tables.
		distanceBar.setMax(DISTANCES_PER_PROGRESS.length - 1);
		// An update time of 20000 becomes 20 and position 2; a value not in the table gives
		// position 0.
		timeBar.setProgress(timeInterpolator.getProgress(application
				.getUpdateTime() / 1000));
		distanceBar.setProgress(distanceInterpolator.getProgress(application
				.getSearchDistance()));

		// The label comes from the application value, not the bar position, so an off-table time
		// of 15 shows 00:15 while the bar sits at position 0.
		timeValue
				.setText(timeInterpolator.getTimeString(application
						.getUpdateTime() / 1000));
		distanceValue
				.setText(distanceInterpolator.getDistanceString(application
						.getSearchDistance()));
	}

	private void setSeekBarChangeListener(SeekBar seek, final TextView view,
			final Interpolator interpolator) {
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					view.setText(interpolator.getProgressString(progress));
				}
			}
		});
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the baseline distance, not the current bar position.
        outState.putInt(INSTANCE_DISTANCE, mInitDistance);
    }

	@Override
	public void onPause() {
		super.onPause();

		// Runs on every pause, including leaving by back, so the chosen values are stored; time
		// position 4 stores 40 * 1000 = 40000.
		application.setUpdateTime(timeInterpolator
				.getTime(timeBar.getProgress()) * 1000);
		application.setSearchDistance(distanceInterpolator
				.getDistance(distanceBar.getProgress()));
	}

	/**
	 * Returns true when the key is consumed: any search key, or back with a changed condition and
	 * an existing batch. Otherwise it returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With refine support, back is not handled here and the method returns false.
			if (!application.isRefineSupport()) {
				boolean isConditionUpdate = false;
				int currentDistance = distanceInterpolator
						.getDistance(distanceBar.getProgress());
				int[] currentTabs = application.getEnabledVerticalHeaderIds();
				// The distance is checked first, and tabs only when the distance is equal.
				// Example: a baseline of 10 with the bar at position 4 gives 25, which counts as a
				// change. The same tab ids in a different order also count as a change.
				if (mInitDistance != currentDistance) {
					isConditionUpdate = true;
				} else {
					if (currentTabs.length == mInitTabOptions.length) {
						for (int i = 0; i < currentTabs.length; i++) {
							if (currentTabs[i] != mInitTabOptions[i]) {
								isConditionUpdate = true;
								break;
							}
						}
					} else {
						isConditionUpdate = true;
					}
				}

				if (isConditionUpdate) {
                    Database db = application.getDatabase();
					// retrieve search batch
                    SearchBatch searchBatch = db.selectSearchBatch(searchBatchId);

					// If no batch is found, control reaches the break and returns false without
					// finishing the activity.
					if (searchBatch != null) {
                        // set new search batch details
						searchBatch.setVerticalHeaderIds(application.getEnabledVerticalHeaderIds());
						searchBatch.setSearchRadius(currentDistance);

                        // retrieve the current intent
                        Activity activity = getActivity();
                        Intent intent = activity.getIntent();

                        // If the intent's header id is disabled, the first enabled id is used
                        // instead, so this path needs at least one enabled id.
                        int verticalHeaderId = ShowSearchIntent.getVerticalHeaderId(intent);
                        if (! application.isVerticalHeaderEnabled(verticalHeaderId)) {
                            verticalHeaderId = application.getEnabledVerticalHeaderIds()[0];
                        }
                        // dispatch the search
						application.getSearchDispatcher()
								.dispatchSearch(context, searchBatch,
												verticalHeaderId,
                                                ShowSettingsIntent.getSearchType(intent),
                                                ShowSearchIntent.getDisplay(intent));
                        activity.finish();
                        return true;
					}
				}
			}
			break;

		case KeyEvent.KEYCODE_SEARCH:
			return true;
		}

		return false;
	}

	/**
	 * Lets one listener format labels for either bar.
	 */
	private interface Interpolator {
		public String getProgressString(int progress);
	}

	private static class TimeInterpolator implements Interpolator {
		public String getTimeString(long time) {
			// 90 gives "01:30" and 20 gives "00:20".
			return String.format("%02d:%02d", (time / 60), (time % 60));
		}

		/**
		 * progress must be from 0 to 6, otherwise the array access throws.
		 */
		public long getTime(int progress) {
			return SettingFragment.TIMES_PER_PROGRESS[progress];
		}

		/**
		 * Linear search for an exact match; an unmatched value returns 0.
		 */
		public int getProgress(long val) {
			
			for (int i=0; i<TIMES_PER_PROGRESS.length ; i++ ){
				if (TIMES_PER_PROGRESS[i] == val)
						return i;
			}
			
			return 0;
		}

		@Override
		public String getProgressString(int progress) {
			return getTimeString(getTime(progress));
		}
	}

	private final TimeInterpolator timeInterpolator = new TimeInterpolator();

	private static class DistanceInterpolator implements Interpolator {
		public String getDistanceString(int distance) {
			// 25 gives "25 km".
			return String.format("%d km", distance);
		}

		public int getDistance(int progress) {
			return SettingFragment.DISTANCES_PER_PROGRESS[progress];
		}

		/**
		 * 25 returns 4; 15 is not in the table and returns 0.
		 */
		public int getProgress(int distance) {
			for (int i = 0; i < DISTANCES_PER_PROGRESS.length; i++) {
				if (DISTANCES_PER_PROGRESS[i] == distance) {
					return i;
				}
			}

			return 0;
		}

		@Override
		public String getProgressString(int progress) {
			return getDistanceString(getDistance(progress));
		}
	}

	private final DistanceInterpolator distanceInterpolator = new DistanceInterpolator();
}
