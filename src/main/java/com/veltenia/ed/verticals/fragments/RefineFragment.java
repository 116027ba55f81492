package com.veltenia.ed.verticals.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veltenia.ed.domain.Refinement;
import com.veltenia.ed.verticals.adapter.OnListViewChangedListener;
import com.veltenia.ed.verticals.adapter.SuggestionAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.intents.ShowSettingsIntent;
import com.veltenia.ed.verticals.intents.ShowSpecificRefineSettingsIntent;
import com.veltenia.ed.verticals.tasks.LoadImageTask;
import com.veltenia.ed.verticals.tasks.TaskListener;
import com.veltenia.ed.verticals.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class retrieves from database the refinement details and display them in
 * a view.
 */
public class RefineFragment extends Fragment implements
		android.widget.CompoundButton.OnCheckedChangeListener,
		android.view.View.OnClickListener {

	private static final String INSTANCE_SEARCHTEXT = "instanceSearchText";
	private static final String MODIFIED_FIELDS = "modifiedFields";
	private static final String SELECTED_OPTION_ID = "selectedOptionId";
	private static final int TOGGLE_FILTER_GROUP_ID = -1234;
	private static final int MAX_DISPLAY_ITEM_NUMBER = 2;
	private EditText mSearchText;
	private FrameLayout mSuggestionContainer;
	private ScrollView scrollView;
	private ViewGroup mSearchBar;
	private ProgressBar mLoading;
	private SuggestionAdapter mSuggestionAdapter;
	private LayoutInflater mInflater;
	private VerticalApplication application;
	private long searchBatchId = -1;
	private int verticalHeaderId = -1;
	private String searchType = null;
	private String display = null;
	private long specificGroupId = -1;
	private ArrayList<Long> modifiedRefineOptions;
	private HashMap<Long, RadioButton> selectedRadioButtons;
	private HashMap<Long, TextView> moreOptionsTexts;
	private Context context;
	private String curRefineText;
	// Used to decide whether show suggestion list or not.
	private boolean shouldShowSuggestion = false;
	private boolean isFirstGroup = true;

	/**
	 * Read the intent extras and the saved instance state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.application = (VerticalApplication) getActivity()
				.getApplicationContext();
		this.context = this.getActivity();
		this.modifiedRefineOptions = new ArrayList<Long>();
		this.selectedRadioButtons = new HashMap<Long, RadioButton>();
		this.moreOptionsTexts = new HashMap<Long, TextView>();
		Intent intent = this.getActivity().getIntent();
		if (intent != null) {
			this.searchBatchId = ShowSettingsIntent.getSearchBatchId(intent);
			this.verticalHeaderId = ShowSettingsIntent
					.getVerticalHeaderId(intent);
			this.searchType = ShowSettingsIntent.getSearchType(intent);
			this.display = ShowSettingsIntent.getDisplay(intent);
			this.specificGroupId = ShowSpecificRefineSettingsIntent
					.getGroupId(intent);
			// Modified ids from the caller are adopted only when this screen shows one group; -1
			// means the full screen.
			if (this.specificGroupId != -1) {
				long[] identifiers = ShowSpecificRefineSettingsIntent
						.getModifiedRefineOptions(intent);
				this.buildIdentifiersArrayList(identifiers);
			}
		}
		// Retrieve data stored when view rotation occur
		if (savedInstanceState != null) {
			this.curRefineText = savedInstanceState
					.getString(INSTANCE_SEARCHTEXT);
			long[] identifiers = savedInstanceState
					.getLongArray(MODIFIED_FIELDS);
			// Ids saved over a rotation replace any read from the intent.
			this.buildIdentifiersArrayList(identifiers);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		View view = inflater.inflate(ResourceUtil.getLayoutResourceId(inflater
				.getContext(), "refine_fragment"), container, false);
		this.initComponents(view);
		return view;
	}

	/**
	 * Initialize the header and the suggestion container components.
	 * @param view the view to be used.
	 */
	private void initComponents(View view) {
		this.initHeaderComponents(view);
		this.scrollView = (ScrollView) view.findViewById(ResourceUtil
				.getViewResourceId(context, "refineScrollView"));
		this.initRefineComponents(view);
		this.initSuggestion(view);
	}

	/**
	 * Initialize the header components. Take component that are build int the
	 * header view in the supplied resource file.
	 * @param view the view to be used.
	 */
	private void initHeaderComponents(View view) {
		this.mLoading = (ProgressBar) view.findViewById(ResourceUtil
				.getViewResourceId(context, "loading"));
		try {
			View header = view.findViewById(ResourceUtil.getViewResourceId(
					context, "headerText"));
			if (header instanceof TextView) {
				((TextView) header).setText(ResourceUtil.getString(context,
						"refineTitle"));
			}
			Button clearButton = (Button) view.findViewById(ResourceUtil
					.getViewResourceId(context, "refine_clear_button"));
			clearButton.setVisibility(View.VISIBLE);
			clearButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					RefineFragment.this.setDefaultRefineSettings();
					// The flag is reset so the rebuilt list treats its first untitled group the
					// same way a fresh view does.
					RefineFragment.this.isFirstGroup = true;
					RefineFragment.this.showOptionsList();
				}
			});
		} catch (Exception ex) {
		}
	}

	/**
	 * Return the refinement filters to its initial state.
	 */
	private void setDefaultRefineSettings() {
		int[] checkIds = this.application.getDatabase()
				.getRefineOptionIdsByCheckedStatus(
						new String[] { "multiselect", "singleselect" }, true);
		ArrayList<Integer> defaultIds = new ArrayList<Integer>();
		Cursor cursor = this.application.getDatabase()
				.getRefinementGroupsByType(
						new String[] { "multiselect", "singleselect" });
		if (cursor != null && cursor.moveToFirst()) {
			do {
				if (cursor.getInt(cursor
						.getColumnIndex("default_option_id")) != -1) {
					defaultIds
							.add(cursor
									.getInt(cursor
											.getColumnIndex("default_option_id")));
				}
			} while (cursor.moveToNext());

		}
		cursor.close();
		// Options checked now that are also defaults stay checked and leave the default list;
		// every other checked option is cleared.
		for (int identifier : checkIds) {
			if (defaultIds.contains(identifier)) {
				// The cast to Integer makes this remove(Object); remove(int) would treat the id as
				// an index.
				defaultIds.remove((Integer) identifier);
			} else {
				this.application.getDatabase().updateRefineOptionChecked(
						identifier, false);
				this.updateModifiedFields(identifier);
			}
		}

		// Defaults left over were unchecked, so they are checked and recorded as modified.
		for (int identifier : defaultIds) {
			this.application.getDatabase().updateRefineOptionChecked(identifier,
					true);
			this.updateModifiedFields(identifier);
		}
		cursor = this.application.getDatabase().getRefinementGroupByType(
				"boolean");
		if (cursor != null && cursor.moveToFirst()) {
			do {
			int toggleGroupId = cursor.getInt(cursor
					.getColumnIndex("_id"));
			Cursor toggleOptionCursor = this.application.getDatabase()
					.getRefineOptionsByGroupId(toggleGroupId);
			if (toggleOptionCursor != null && toggleOptionCursor.moveToFirst()) {
				long id = toggleOptionCursor.getLong(toggleOptionCursor
						.getColumnIndex("_id"));
				// When the first option is unchecked, it is checked and the second cleared.
				if (toggleOptionCursor.getInt(toggleOptionCursor
						.getColumnIndex("is_checked")) == 0) {
					this.updateModifiedFields(id);
					this.application.getDatabase().updateRefineOptionChecked(
							id, true);
					toggleOptionCursor.moveToNext();
					id = toggleOptionCursor.getLong(toggleOptionCursor
							.getColumnIndex("_id"));
					this.updateModifiedFields(id);
					this.application.getDatabase().updateRefineOptionChecked(
							id, false);
				}
			}
			toggleOptionCursor.close();
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Initialize the refine components. Take component that are build int the
	 * header view in the supplied resource file.
	 * @param view
	 */
	private void initRefineComponents(View view) {
		this.mSearchBar = (ViewGroup) view.findViewById(ResourceUtil
				.getViewResourceId(context, "searchBar"));
		this.mSearchText = (EditText) view.findViewById(ResourceUtil
				.getViewResourceId(context, "searchText"));
		this.mSearchText.setOnEditorActionListener(editorListener);
		this.mSearchText
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							shouldShowSuggestion = true;
						}
					}
				});

		// handle on back button event for this edittext.
		// to hide suggestion list if it is being shown.
		this.mSearchText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean state = false;
				// Back first closes an open suggestion list and is consumed; otherwise it falls
				// through.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& mSuggestionContainer.getVisibility() == View.VISIBLE) {
					mSuggestionContainer.setVisibility(View.GONE);
					state = true;
				}
				return state;
			}
		});

		// Hide search Button
		View search = view.findViewById(ResourceUtil.getViewResourceId(context,
				"search"));
		search.setVisibility(View.GONE);
	}

	/**
	 * Store into the instance-state bundle the data specified to be persistence.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (this.mSearchBar.getVisibility() == View.VISIBLE) {
			outState.putString(INSTANCE_SEARCHTEXT, this.mSearchText.getText()
					.toString());
		}
		// The key is written only when there are modified ids; on restore a missing array gives an
		// empty list.
		if (this.modifiedRefineOptions.size() > 0) {
			outState.putLongArray(MODIFIED_FIELDS,
					this.buildIdentifiersArray());
		}
	}

	/**
	 * Build the view, or wait for the refine task if it is still downloading.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Reset before the view is rebuilt so the first untitled group again skips its header.
		this.isFirstGroup = true;
		// While the refine data is still loading, the view is built only once the task succeeds
		// with a non-empty result.
		if (this.application.getRefineTask().isDownloading()) {
			this.mLoading.setVisibility(View.VISIBLE);
			// Attach listener to refine task.
			this.application.getRefineTask().setTaskListener(
					new TaskListener<List<Refinement>>() {

						public void onFinish() {
							mLoading.setVisibility(View.GONE);
						}

						public void onSuccess(List<Refinement> result) {
							// refine, generate filters list.
							if (result != null && result.size() > 0) {
								generateView();
							}
						}

						public void onFailure(Exception exception) {
							CommonDialogFragment dialog = new CommonDialogFragment(
									11, null);
							dialog.show(getFragmentManager(), "dialog");
						}
					});
		} else {
			if (this.application.isRefineSupport()) {
				this.generateView();
			}
		}
	}

	/**
	 * Initialize the suggestion elements
	 * @param view the view where suggestion will be shown
	 */
	private void initSuggestion(View view) {
		// initialize suggestion listview and adapter
		this.mSuggestionContainer = (FrameLayout) view
				.findViewById(ResourceUtil.getViewResourceId(context,
						"suggestionContainer"));

		// Consume touches so they don't reach the views below the suggestion list.
		this.mSuggestionContainer.setOnTouchListener(new View.OnTouchListener() {
			/**
			 * Handle the touch event.
			 */
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch so it does not reach the options under the
				// suggestion list.
				return true;
			}
		});

		this.mSuggestionAdapter = null;

		// Get listView of suggestion
		ListView refineSuggestionList = (ListView) view
				.findViewById(ResourceUtil.getViewResourceId(context,
						"keywordsuggestion"));
		if (refineSuggestionList != null) {
			// Create and attach suggestion adapter
			this.mSuggestionAdapter = new SuggestionAdapter(this.mInflater,
					application.getDatabase(), "refine", this.application
							.getLocale(), verticalHeaderId);
			this.mSuggestionAdapter
					.setOnListViewChangedListener(new OnListViewChangedListener() {
						public void onListViewChanged(int itemCount) {
							// The suggestion list is shown only when it has items and the text
							// field has gained focus since the view was built.
							if (itemCount > 0
									&& shouldShowSuggestion == true) {
								mSuggestionContainer.setVisibility(View.VISIBLE);
							} else {
								mSuggestionContainer.setVisibility(View.GONE);
							}
						}
					});
			refineSuggestionList.setAdapter(this.mSuggestionAdapter);
			refineSuggestionList.setCacheColorHint(Color.WHITE);
		}
		this.textFilter(this.mSearchText, refineSuggestionList,
				this.mSuggestionAdapter);
	}

	/**
	 * Attach text changed listener on refine EditText field.
	 * @param text the refine EditText field.
	 * @param listView the listView to attach the adapter.
	 * @param adapter the adapter instance
	 */
	private void textFilter(final EditText text, final ListView listView,
			final SuggestionAdapter adapter) {
		text.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				adapter.getFilter().filter(s);
			}
		});

		// When click suggestions.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SuggestionAdapter adapter = (SuggestionAdapter) parent
						.getAdapter();
				String suggestionText = adapter.getItem(position).getText();
				mSearchText.setText(SuggestionAdapter
						.getFinalString(mSearchText.getText().toString(),
								suggestionText));
				// Put the focus there.
				mSearchText.requestFocus();
				// Move cursor to the end.
				Editable etext = mSearchText.getText();
				Selection.setSelection(etext, etext.length());
			}
		});
	}

	/**
	 * Lay out the searchBar and the optionsList.
	 */
	private void generateView() {
		// Cleared so the suggestion list stays hidden until the user focuses the text field.
		this.shouldShowSuggestion = false;
		this.showSearchBar();
		this.showOptionsList();
	}

	/**
	 * Arrange the serachBar view.
	 */
	private void showSearchBar() {
		this.mSearchBar.setVisibility(View.GONE);
		Cursor cursor = this.application.getDatabase()
				.getRefinementGroupByType("textfield");
		// The text field group is shown only on the full screen, not when a single group was
		// opened.
		if (cursor.moveToFirst() && this.specificGroupId == -1) {
			this.mSearchBar.setVisibility(View.VISIBLE);
			this.mSearchText.setHint(this.getEnglishOrNativeText(cursor,
					"native_text",
					"english_text"));
			// Text saved over a rotation wins once over the stored refine text and is then
			// dropped.
			if (this.curRefineText != null) {
				this.mSearchText.setText(this.curRefineText);
				this.curRefineText = null;
			} else {
				this.mSearchText.setText(this.application.getRefineText());
			}
			// Focus is cleared so setting the text does not bring up suggestions before the user
			// touches the field.
			this.mSearchText.clearFocus();
		}
		cursor.close();
	}

	/**
	 * Arrange the RefineOptions.
	 */
	private void showOptionsList() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(this.context);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (this.specificGroupId == -1) {
			this.buildGroups(layout, "singleselect", params);
			this.buildGroups(layout, "multiselect", params);
			this.buildToggleGroup(layout, params);
		} else if (this.specificGroupId == TOGGLE_FILTER_GROUP_ID) {
			this.buildToggleGroup(layout, params);
		} else {
			Cursor cursor = this.application.getDatabase()
					.getRefinementGroupById(this.specificGroupId);
			if (cursor != null && cursor.moveToFirst()) {
				String type = cursor.getString(cursor
						.getColumnIndex("refinement_type"));
				String groupLabel = this.getEnglishOrNativeText(cursor,
						"native_text",
						"english_text");
				this.buildGroup(layout, this.specificGroupId, groupLabel, type,
						params);
			}
			cursor.close();
		}
		// The list is rebuilt from scratch each time, so old option views are removed before
		// adding the new layout.
		this.scrollView.removeAllViews();
		this.scrollView.addView(layout);
	}

	/**
	 * Gets the layout name depending on thr supplied refinement group type.
	 * 
	 * @param type the refinement group type to find the correspond layout name
	 *            to use.
	 * @return String the layout name.
	 */
	private String getLayoutName(String type) {
		return type.equals("singleselect") ? "radio_refine_item"
				: type.equals("multiselect") ? "check_refine_item"
						: "toggle_refine_item";

	}

	/**
	 * Set up the layout size and the refinement GroupId of the layout using the
	 * refinement groups got from database
	 * @param layout to be used.
	 * @param type the refinement group type to display depending in widget type
	 *            {singleselect, multiselect or boolean}
	 * @param params layout parameter.
	 */
	private void buildGroups(LinearLayout layout, String type,
			ViewGroup.LayoutParams params) {
		Cursor cursor = this.application.getDatabase()
				.getRefinementGroupByType(type);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				long groupId = cursor.getLong(cursor
						.getColumnIndex("_id"));
				if (groupId != -1) {
					String groupLabel = this.getEnglishOrNativeText(cursor,
							"native_text",
							"english_text");
					this.buildGroup(layout, groupId, groupLabel, type, params);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Add the refineOptions to the refine GroupLayout.
	 * @param layout the gropLayout to be used.
	 * @param groupId the refine GroupId
	 * @param groupLabel the group label
	 * @param type the refine GroupType
	 * @param params layout parameter.
	 */
	private void buildGroup(LinearLayout layout, long groupId,
			String groupLabel, String type, ViewGroup.LayoutParams params) {
		Cursor cursorOptions = this.application.getDatabase()
				.getRefineOptionsByGroupId(groupId);
		if (cursorOptions != null && cursorOptions.moveToFirst()) {
			LinearLayout optionsContainer = this.initiateGroupLayout(layout,
					groupLabel, params);
			this.addOptions(optionsContainer, cursorOptions, groupId,
					this.getLayoutName(type), params);
			this.addMoreItemsElement(cursorOptions, optionsContainer, params,
					groupId);
			layout.addView(optionsContainer);
		}
		cursorOptions.close();
	}

	/**
	 * Add the toggle refine groups to the layout.
	 * 
	 * @param layout to be used by the Toggle RefineOption.
	 * @param params the layout parameters.
	 */
	private void buildToggleGroup(LinearLayout layout,
			ViewGroup.LayoutParams params) {
		Cursor cursor = this.application.getDatabase()
				.getRefinementGroupByType("boolean");
		if (cursor != null && cursor.moveToFirst()) {
			LinearLayout optionsContainer = this.initiateGroupLayout(layout,
					"", params);
			do {
				long groupId = cursor.getLong(cursor
						.getColumnIndex("_id"));
				if (groupId != -1) {
					Cursor cursorToogle = this.application.getDatabase()
							.getRefineOptionsByGroupId(groupId);
					String label = this.getEnglishOrNativeText(cursor,
							"native_text",
							"english_text");
					this.addToggleOptions(optionsContainer, cursorToogle,
							groupId, "toggle_refine_item", params,
							label);
					cursorToogle.close();
				}
			} while ((this.specificGroupId != -1 || cursor.getPosition() < MAX_DISPLAY_ITEM_NUMBER)
					&& cursor.moveToNext());
			this.addMoreItemsElement(cursor, optionsContainer, params,
					TOGGLE_FILTER_GROUP_ID);
			layout.addView(optionsContainer);
		}
		cursor.close();
	}

	/**
	 * Set up the labels and the radio buttons or the check boxes for the
	 * refineOptions.
	 * 
	 * @param optionsContainer the options container layout.
	 * @param cursor the cursor with data to be used.
	 * @param groupId the refineGroupId to be used.
	 * @param layoutName the name of the layout will be inflated.
	 * @param params the layout parameters.
	 */
	private void addOptions(final LinearLayout optionsContainer,
			Cursor cursor, long groupId, String layoutName,
			ViewGroup.LayoutParams params) {
		do {
			String optionLabel = this.getEnglishOrNativeText(cursor,
					"native_text",
					"english_text");
			View view = this.createRefineOptionLayout(optionsContainer, cursor,
					layoutName, optionLabel, params);
			CompoundButton button = (CompoundButton) ((LinearLayout) view)
					.getChildAt(((LinearLayout) view).getChildCount() - 1);
			boolean value = (cursor
					.getInt(cursor
							.getColumnIndex("is_checked")) == 0) ? false
					: true;
			if (value) {
				button.setChecked(true);
				if (button instanceof RadioButton) {
					this.selectedRadioButtons.put(groupId,
							((RadioButton) button));
				}
			}
			// The listener is attached after setChecked(true), so restoring the stored state does
			// not write back to the database or count as a user change.
			button.setOnCheckedChangeListener(this);
			// The tag "groupId-optionId", for example "7-42", is how onCheckedChanged finds the
			// group and the option row to update.
			button.setTag(groupId
					+ "-"
					+ cursor.getInt(cursor
							.getColumnIndex("_id")));
		} while ((this.specificGroupId != -1 || cursor.getPosition() < MAX_DISPLAY_ITEM_NUMBER)
				&& cursor.moveToNext());
	}

	/**
	 * Set the labels and the checked state of a toggle button.
	 * 
	 * @param optionsContainer the options layout.
	 * @param cursor the refineOption DB cursor.
	 * @param groupId the refineGroupId to be used.
	 * @param layoutName the layout name.
	 * @param params the layout parameters.
	 * @param label the refineGroup Label.
	 */
	private void addToggleOptions(LinearLayout optionsContainer,
			Cursor cursor, long groupId, String layoutName,
			ViewGroup.LayoutParams params, String label) {
		if (cursor != null && cursor.moveToFirst()) {
			String checkedText = this.getEnglishOrNativeText(cursor,
					"native_text",
					"english_text");
			if (cursor.moveToNext()) {
				String unCheckedText = this.getEnglishOrNativeText(cursor,
						"native_text",
						"english_text");
				// The view and tag use the second option row, while the first row only supplies
				// the "on" text.
				View view = this.createRefineOptionLayout(optionsContainer,
						cursor, layoutName, label, params);
				ToggleButton button = (ToggleButton) ((LinearLayout) view)
						.getChildAt(((LinearLayout) view).getChildCount() - 1);
				boolean isChecked = (cursor
						.getInt(cursor
								.getColumnIndex("is_checked")) == 0) ? false
						: true;
				button.setTextOff(unCheckedText);
				button.setTextOn(checkedText);
				// The button is bound to the second option row, so checked shows that row
				// unchecked; onCheckedChanged then inverts every option of the group.
				button.setChecked(!isChecked);
				button.setOnCheckedChangeListener(this);
				button.setTag(groupId
						+ "-"
						+ cursor.getInt(cursor
								.getColumnIndex("_id")));
			}
		}
	}

	/**
	 * Initialize the headerLayout and set its title and add it to the
	 * refine_options layout .
	 * @param layout to be used.
	 * @param headerText the group label.
	 * @param params the layout parameters.
	 * @return LinearLayout the RefineOptions container.
	 */
	private LinearLayout initiateGroupLayout(LinearLayout layout,
			String headerText, ViewGroup.LayoutParams params) {
		boolean addHeader = true;
		if (headerText == null || headerText.trim().length() == 0) {
			addHeader = false;
		}
		// Don't Add the header before first Block [still it will be displayed
		// first, because will be the top element on scrollView]
		if (addHeader || !this.isFirstGroup) {
			headerText = (addHeader ? headerText
					: this.getString(ResourceUtil.getStringResourceId(
							context, "otherHeader")));
			View header = this.mInflater.inflate(ResourceUtil
					.getLayoutResourceId(context, "refine_group_title"), layout,
					false);
			TextView title = (TextView) header.findViewById(ResourceUtil
					.getViewResourceId(context, "group_title"));
			title.setText(headerText);
			layout.addView(header);
		} else {
			// The flag drops after the first untitled group, so later untitled groups get the
			// generic header.
			this.isFirstGroup = false;
		}
		LinearLayout optionsContainer = new LinearLayout(this.context);
		optionsContainer.setOrientation(LinearLayout.VERTICAL);
		optionsContainer.setLayoutParams(params);
		return optionsContainer;
	}

	/**
	 * Crate the OptionLayout and add to it the labels and the check boxes
	 * 
	 * @param optionsContainer options container.
	 * @param cursor DB cursor.
	 * @param layoutName the layout name
	 * @param optionLabel the refine option text (label).
	 * @param params the layout parameters.
	 * @return View the option view
	 */
	private View createRefineOptionLayout(LinearLayout optionsContainer,
			Cursor cursor, String layoutName, String optionLabel,
			ViewGroup.LayoutParams params) {
		View view = this.mInflater.inflate(ResourceUtil.getLayoutResourceId(
				context, layoutName), optionsContainer, false);
		TextView textView = (TextView) view.findViewById(ResourceUtil
				.getViewResourceId(context, "refine_text"));
		textView.setText(optionLabel);
		// set up the image
		this.setImage(
				(ImageView) view.findViewById(ResourceUtil.getViewResourceId(
						context, "icon")), cursor.getString(cursor
						.getColumnIndex("icon_url")));
		optionsContainer.addView(this.addDivider());
		view.setOnClickListener(this);
		optionsContainer.addView(view, params);
		return view;
	}

	/**
	 * Look if the current refine group has more fields add show More option.
	 * When selecting the More element the SpecificRefineSettings will be
	 * opened.
	 * @param cursor the refinement group cursor to be used.
	 * @param layout to be used by the More element.
	 * @param params the layout parameter.
	 * @param groupId the refinement Group id to be used to get the refinement
	 *            options details.
	 */
	private void addMoreItemsElement(Cursor cursor, LinearLayout layout,
			ViewGroup.LayoutParams params, final long groupId) {
		// The cursor is left on the last shown row, so any later rows are hidden and need a More
		// element; in the single-group screen everything is already shown.
		if (this.specificGroupId == -1 && cursor.getPosition() < cursor.getCount() - 1) {
			View moreElements = this.mInflater.inflate(ResourceUtil
					.getLayoutResourceId(context, "refine_more_option"),
					layout, false);
			TextView moreText = (TextView) moreElements
					.findViewById(ResourceUtil.getViewResourceId(context,
							"more_text"));
			try {				
				moreText.setText(ResourceUtil.getString(context,
								"moreText")
						+ ResourceUtil.getString(context, "elipsis"));
			} catch (Exception ex) {
			}
			TextView selectedOptions = (TextView) moreElements
					.findViewById(ResourceUtil.getViewResourceId(context,
							"selected_options"));
			this.moreOptionsTexts.put(groupId, selectedOptions);
			selectedOptions
					.setText(this.getHidenSelectedElementsLabels(cursor));
			layout.addView(this.addDivider());
			moreElements.setOnClickListener(this);
			// This listener replaces the one set just above, so the click opens the single-group
			// screen.
			moreElements.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Open SpecificRefineSettings view
					Intent intent = new ShowSpecificRefineSettingsIntent(
							context, searchBatchId, verticalHeaderId,
							searchType, display, groupId);
					// The current modified ids are passed along so the single-group screen keeps
					// counting from them rather than from empty.
					intent.putExtra("modifiedRefineOptions", RefineFragment.this.buildIdentifiersArray());
					RefineFragment.this.startActivityForResult(intent, 1);
				}
			});
			layout.addView(moreElements, params);
		}
	}

	/**
	 * Find the hidden checked elements on the RefineOption more element.
	 * 
	 * @param cursor DB cursor to be used
	 * @return String Labels for the checked RefineOption more element
	 */
	public String getHidenSelectedElementsLabels(Cursor cursor) {
		StringBuffer labels = new StringBuffer();
		boolean elementAdded = false;
		// The scan starts after the cursor's current position, so only checked options hidden
		// behind the More element are listed.
		if (cursor.moveToNext()) {
			do {
				if (cursor.getInt(cursor
						.getColumnIndex("is_checked")) != 0) {
					if (elementAdded) {
						labels.append(", ");						
					} else {
						elementAdded = true;
					}
					labels.append(this.getEnglishOrNativeText(cursor,
							"native_text",
							"english_text"));
				}
			} while (cursor.moveToNext());
		}
		return labels.toString();
	}

	/**
	 * Add the Image
	 * @param imageView the view of the image
	 * @param imageUrl the image URL to be downloaded
	 */
	private void setImage(final ImageView imageView, final String imageUrl) {
		final LoadImageTask loadImageTask = new LoadImageTask(this.application,
				imageUrl) {

			public void onSuccess(Bitmap result) {
				imageView.setImageBitmap(result);
			}

			public void onFailure(Exception exception) {
			}
		};
		// multithreading way
		loadImageTask.execute();
	}

	/**
	 * This method return a simple line view to be used as separator
	 * @return View the separator view
	 */
	private View addDivider() {
		final int width = ViewGroup.LayoutParams.FILL_PARENT;
		final int height = 1;
		View v = new View(this.context);
		v.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		v.setBackgroundColor(Color.rgb(51, 51, 51));
		return v;
	}

	/**
	 * Based on application use Language the correspond Label will be taken.
	 * @param cursor DB cursor to be used.
	 * @param nativeTextField the native label to get if the native language is
	 *            selected from the DB.
	 * @param englishTextField the English label to get if the English language
	 *            is selected from the DB.
	 * @return String the label to be displayed.
	 */
	private String getEnglishOrNativeText(Cursor cursor,
			String nativeTextField, String englishTextField) {
		return this.application.isNative() ? cursor.getString(cursor
				.getColumnIndex(nativeTextField)) : cursor.getString(cursor
				.getColumnIndex(englishTextField));
	}

	/**
	 * Listen for the checked properties changes of the ToggleButton,
	 * RadioButton and the CheckBox
	 */
	public void onCheckedChanged(CompoundButton button, boolean value) {
		// Unchecking a radio button is a side effect of checking another in the same group, so
		// only the newly checked button is handled.
		if (button instanceof RadioButton && !value) {
			return;
		} else {
			// The tag is "groupId-optionId", written by addOptions and addToggleOptions; index 0
			// is the group and index 1 the option row id.
			long groupId = Long.parseLong(button.getTag().toString().split("-")[0]);
			// A toggle group inverts every option row and returns early, so the shared update at
			// the end of this method is skipped for toggles.
			if (button instanceof ToggleButton) {
				// Invert the checked state of every option of this group
				Cursor cursor = this.application.getDatabase().getRefineOptionsByGroupId(groupId);
				if (cursor != null && cursor.moveToFirst()) {
					do {
						long id = cursor.getLong(cursor.getColumnIndex("_id"));
						boolean state = (cursor.getInt(cursor.getColumnIndex("is_checked")) == 0) ? false : true;
						this.application.getDatabase().updateRefineOptionChecked(id, !state);
						this.updateModifiedFields(id);
					}while (cursor.moveToNext());
					cursor.close();
					// Returning here skips the tag-based update below, which would otherwise
					// invert the second option a second time.
					return;
				}
			}
			else{
				if (button instanceof RadioButton) {
					// The previously checked option of this single-select group is cleared in the
					// database before the new one is stored, keeping one checked option per group.
					Cursor cursor = this.application.getDatabase().getRefineOptionsByCheckedStatus(groupId, true);
					if (cursor != null && cursor.moveToFirst()) {
						long id = cursor.getLong(cursor.getColumnIndex("_id"));
						this.application.getDatabase().updateRefineOptionChecked(id, false);
						this.updateModifiedFields(id);
						cursor.close();
					}
					// Update the radio button selection
					RadioButton oldRadioButton = this.selectedRadioButtons.get(groupId);
					if (oldRadioButton != null) {
						// Radio buttons are added to separate layouts rather than a RadioGroup, so
						// the old selection has to be cleared by hand.
						oldRadioButton.setChecked(false);
					}
					this.selectedRadioButtons.put(groupId,	((RadioButton) button));
					// clear the hidden selection summary of the moreOption item
					if (this.specificGroupId == -1 && this.moreOptionsTexts.get(groupId) != null) {
						// Hidden options of this group were just unchecked, so the summary next to
						// the More element no longer applies.
						this.moreOptionsTexts.get(groupId).setText("");
					}
				}
			}
			long id = Long.parseLong(button.getTag().toString().split("-")[1]);
			this.application.getDatabase().updateRefineOptionChecked(id, value);
			this.updateModifiedFields(id);
		}
	}

	/**
	 * Check if the refinnceOption identifier existing on the modifiedRefineOption
	 * List if it is existing remove it. if not existing
	 * add it to the modifiedRefineOptions List.
	 * @param id the RefineOption to be added or removed
	 */
	private void updateModifiedFields(long id) {
		// Toggling membership means an option changed twice, for example checked then unchecked,
		// counts as unmodified again.
		if (this.modifiedRefineOptions.contains(id)) {
			// Long.valueOf forces remove(Object); remove(long) would widen to an index call and
			// fail.
			this.modifiedRefineOptions.remove(Long.valueOf(id));
		} else {
			this.modifiedRefineOptions.add(id);
		}
	}

	/**
	 * Retrieve from the intented result the modified refinement fields
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data != null && data.hasExtra(SELECTED_OPTION_ID)) {
				long[] identifiers = data.getLongArrayExtra(SELECTED_OPTION_ID);
				this.buildIdentifiersArrayList(identifiers);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the OnClick event on LinearLayouts
	 */
	public void onClick(View view) {
		if (view instanceof LinearLayout) {
			int childCount = ((LinearLayout) view).getChildCount();
			if (childCount > 0) {
				// The toggle sits as the last child of each option row, so a tap on the row acts
				// on it; a radio button is only ever checked, never unchecked.
				View child = ((LinearLayout) view).getChildAt(childCount - 1);
				if (child instanceof RadioButton) {
					((CompoundButton) child).setChecked(true);
				} else if (child instanceof CompoundButton) {
					boolean currentState = ((CompoundButton) child).isChecked();
					((CompoundButton) child).setChecked((currentState) ? false
							: true);
				}
			}
		}
	}

	/**
	 * On back, return the modified options to the caller or rerun the search
	 * when the refinement has changed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isActionHandled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(this.specificGroupId != -1)
			{
				Intent result = new Intent();
				result.putExtra(SELECTED_OPTION_ID, this.buildIdentifiersArray());
				this.getActivity().setResult(Activity.RESULT_OK, result);
			}else{
				boolean hasRefineTextChanged = false;
				String refineSearchText = mSearchText.getText().toString().trim();
				if(! this.application.getRefineText().trim().equals(refineSearchText)){
					hasRefineTextChanged = true;
					this.application.setRefineText(refineSearchText);
				}
				// A new search runs only when an option or the refine text changed since the
				// screen opened.
				if(this.specificGroupId == -1 && (this.modifiedRefineOptions.size() > 0 || hasRefineTextChanged))
				{
					SearchBatch searchBatch = this.application.getDatabase().getLastSearchBatch();
					this.application.getSearchDispatcher().dispatchSearch(context, searchBatch,	this.verticalHeaderId, searchType, display);
					isActionHandled = true;
				}			
			}
		}
		return isActionHandled;
	}
	
	/**
	 * Create an array out of the modifiedRefineOptions to be stores into the savedInstance
	 * or pass to other View by intent.
	 * @return long[] Array of identifiers of the modified refineOption.
	 */
	private long[] buildIdentifiersArray() {
		long[] identifiers = new long[this.modifiedRefineOptions.size()];
		for (int position = 0; position < this.modifiedRefineOptions.size(); position++) {
			identifiers[position] = this.modifiedRefineOptions.get(position);
		}
		return identifiers;
	}
	
	/**
	 * Create an arrayList using the supplied array
	 * @param identifiers the array of modified refineOptions.
	 */
	private void buildIdentifiersArrayList(long[] identifiers) {
		// The list is always replaced, so a null or empty array leaves no modified ids.
		this.modifiedRefineOptions = new ArrayList<Long>();
		if (identifiers != null && identifiers.length > 0) {
			for (long identifier : identifiers) {
				this.modifiedRefineOptions.add(identifier);
			}
		}
	}

	/**
	 * Add editorListener to get event from search button on keyboard.
	 */
	private final TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			// The search key is consumed so it does nothing; the search runs only when leaving
			// with back.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				return true;
			}
			return false;
		}
	};
}
