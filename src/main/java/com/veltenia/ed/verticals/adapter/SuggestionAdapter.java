/*
 * Backs a filterable suggestion list. Static entries added by the caller come first, then rows
 * from the database suggestion table matched by word prefixes, and if nothing matches, the typed
 * text itself. SuggestionFilter builds a fresh list in performFiltering from the Database cursor,
 * and publishResults swaps it into the adapter and notifies listeners. User-saved rows show a
 * delete control that removes the row from the database and reruns the last filter. The suggestion
 * type, locale and vertical header id given to the constructor scope both the query and any saved
 * suggestion.
 */
package com.veltenia.ed.verticals.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SuggestionAdapter extends BaseAdapter implements Filterable {

	/**
	 * Negative ids mark entries that are not database rows; ID_NONE is also what getItemId returns
	 * past the end of the list.
	 */
	public static final int ID_NONE = -1;
	public static final int ID_CURRENTLOCATION = -2;
	public static final int ID_LOCATIONSUGGESTION = -3;
	public static final int ID_USERENTRY = -4;
	
	/**
	 * Replaced wholesale by publishResults; for a blank constraint it becomes the staticResults
	 * list object itself.
	 */
	private List<Entry> results = new ArrayList<Entry>();
	/**
	 * Filled by addStaticSuggestion; also used to drop database rows that repeat a static entry
	 * and to block saving such text.
	 */
	private List<Entry> staticResults = new ArrayList<Entry>();
	private Filter filter = new SuggestionFilter();
	private LayoutInflater layoutInflater;
	private Database database;
	private String suggestionType;
	private String suggestionLocale;
	private int verticalHeaderId;
	private OnListViewChangedListener listener;
	
	public static class Entry {
		
		private long id;
		private String text;
		/**
		 * True only for database rows whose User column is above 0; only these show the delete
		 * control.
		 */
		private boolean user;
		
		public long getId() {
			return (id);
		}
		
		public String getText() {
			return (text);
		}
		
		public boolean isUser() {
			return (user);
		}
	}
	
	/**
	 * @param layoutInflater
	 * @param database
	 * @param suggestionType
	 * @param suggestionLocale
	 * @param verticalHeaderId
	 */
	public SuggestionAdapter(LayoutInflater layoutInflater, Database database, String suggestionType, String suggestionLocale, int verticalHeaderId) {
		this.layoutInflater = layoutInflater;
		this.database = database;
		this.suggestionType = suggestionType;
		this.suggestionLocale = suggestionLocale;
		this.verticalHeaderId = verticalHeaderId;
	}
	
	@Override
	public int getCount() {
		return (results.size());
	}

	@Override
	public Entry getItem(int position) {
		// Positions at or past the end give null instead of throwing; a negative position still
		// throws from List.get.
		return (position < results.size() ? results.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		Entry entry = getItem(position);
		return (entry != null ? entry.id : ID_NONE);
	}
	
	public void setOnListViewChangedListener(OnListViewChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Get the view for data item at position.
	 * 
	 * @param position index of the data item.
	 * @param convertView null or a reference to a previous view that was used for a data item to avoid creating a new view for every item. The invoker should check for null and handle it by creating a new view. The Adapter can also ignore this.
	 * @param parent container of the view.
	 * @return the view containing the text and delete button.
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(ResourceUtil.getLayoutResourceId(
					layoutInflater.getContext(), "suggestion"), parent, false);
		}
		Context context = convertView.getContext();
		
		// Reads the list directly, so unlike getItem an out-of-range position throws here.
		final Entry entry = results.get(position);
		
		TextView textView = (TextView) convertView.findViewById(ResourceUtil.getViewResourceId(context, "suggestiontext"));
		textView.setText(entry.text);
		// Colour is set in both branches because a recycled view may carry the other colour.
		if(entry.id == ID_CURRENTLOCATION) {
			textView.setTextColor(ResourceUtil.getColor(layoutInflater.getContext(), "currentLocationText"));
		} else {
			textView.setTextColor(ResourceUtil.getColor(layoutInflater.getContext(), "blackText"));
		}
		View suggestionUser = convertView.findViewById(ResourceUtil.getViewResourceId(context, "suggestionuser"));
		if (entry.user) {
			suggestionUser.setVisibility(View.VISIBLE);
			suggestionUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For user rows the id is the database _id set during filtering.
					database.deleteUserSuggestion(entry.id);
					// rerun the last filter so the deleted entry disappears
					SuggestionFilter suggestionFilter = (SuggestionFilter) getFilter();
					// Filtering again with the last constraint rebuilds the list without the
					// deleted row.
					suggestionFilter.filter(suggestionFilter.lastConstraint);
				}
			});
		} else {
			suggestionUser.setVisibility(View.GONE);
		}
		convertView.invalidate();
		
		return convertView;
	}
	
	@Override
	public Filter getFilter() {
		return (filter);
	}
	
	public void saveUserSuggestion(String usersuggestion) {
		// Compared trimmed and upper-cased against static entries only, so " home " is not saved
		// when a static "Home" exists. The text is stored as given, untrimmed, and existing
		// database rows are not checked here.
		String checksuggestion = usersuggestion.trim().toUpperCase();
		for (Entry entry : staticResults) {
			String staticsuggestion = entry.text.trim().toUpperCase();
			if (staticsuggestion.equals(checksuggestion)) {
				return;
			}
		}
		database.insertUserSuggestion(suggestionType, suggestionLocale, verticalHeaderId, usersuggestion);
	}
	
	/**
	 * The int id is widened to the entry's long id.
	 */
	public void addStaticSuggestion(String text, int id) {
		Entry entry = new Entry();
		
		entry.id = id;
		entry.text = text;
		entry.user = false;
		
		staticResults.add(entry);
	}
	
	/**
	 * Replaces the end of the input that overlaps the start of the suggestion with the whole
	 * suggestion and appends a space. For "New yo" and "York", i starts at max(0, 6-4)=2; "w yo"
	 * and " yo" fail and "yo" matches "Yo" at i=4, giving "New York ". Starting at that bound
	 * keeps each tail no longer than the suggestion, so substring(0, length) stays in range. With
	 * no overlap, i reaches the input length: "abc" and "xyz" give "abcxyz ".
	 */
	public static String getFinalString(String inputstring, String suggestionstring) {
		
		int inputlength =  inputstring.length();
		int suggestionlength =  suggestionstring.length();
		int maxlength = Math.max(0, inputlength - suggestionlength);
		// find where the end of the input starts to overlap the suggestion
		int i = maxlength;
		for ( ; i < inputlength; i++) {
			String sublength = inputstring.substring(i);
			if (!sublength.equalsIgnoreCase(suggestionstring.substring(0, sublength.length()))) {
				continue;
			} else {
				break;
			}
		}
		return (inputstring.substring(0, i) + suggestionstring + " ");
	}

	private class SuggestionFilter extends Filter {

	    /**
	     * Splits on any non-word character, so spaces and punctuation both separate words.
	     */
	    private final Pattern PATTERN = Pattern.compile("\\W");
	    
		/**
		 * performFiltering runs on the Filter's worker thread and publishResults on the UI thread,
		 * so both take resultsLock around the results they touch.
		 */
		private List<Entry> results;
		private Object resultsLock = new Object();
		/**
		 * Volatile because it is written on the worker thread and read by the delete click handler
		 * on the UI thread.
		 */
		volatile CharSequence lastConstraint = "";
		
		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return ((Entry) resultValue).text;
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			lastConstraint = constraint;
			
            final FilterResults filterResults = new FilterResults();
            
            // Upper-cased once; every match below compares upper-cased text, so matching ignores
            // case.
            String checkstring = constraint == null ? null : constraint.toString().toUpperCase();
            // A null or blank constraint returns the static list unfiltered.
            if (checkstring != null && checkstring.trim().length() != 0) {

				String[] checkstrings = PATTERN.split(checkstring);
                
                // The cursor is opened outside the lock and closed once building is done.
                Cursor cursor = database.selectSuggetions(suggestionType, suggestionLocale, verticalHeaderId);

                synchronized (resultsLock) {
                	results = new ArrayList<Entry>();
                    Map<Long, Entry> results2 = new HashMap<Long, Entry>();
                    
                	// add static
                    for (int j = 0; j < staticResults.size(); j++) {
						Entry staticEntry = staticResults.get(j);
						String staticentry = staticEntry.text.toUpperCase();
						// Static entries must start with the whole constraint, not one word of it:
						// "NEW YO" matches "New York" but not "York".
						if(staticentry.startsWith(checkstring)) {
							results.add(staticEntry);
						}
                    }
                    
					// With limit n, split leaves the rest of the string in its last element, so
					// placeword is the text from the nth word onward. "NEW YORK CITY" tries "NEW
					// YORK CITY", then "YORK CITY", then "CITY". The whole-text match is tried
					// first and its rows come first.
					for (int placewordcount = 1; placewordcount <= checkstrings.length; placewordcount++) {

						String placeword = PATTERN.split(checkstring,
								placewordcount)[placewordcount - 1];
						
						// add from db
						if (cursor.moveToFirst()) {
	
							// The cursor must provide Text, _id and User columns.
							int textIdx = cursor.getColumnIndex("Text");
							int idIdx = cursor.getColumnIndex("_id");
							int userIdx = cursor.getColumnIndex("User");
							
							do {
								
								Entry entry = new Entry();
								
								entry.text = cursor.getString(textIdx);

								String entrytext = entry.text.toUpperCase();
			
								boolean found = false;
								
								 for (int j = 0; j < staticResults.size(); j++) {
									 Entry staticEntry = staticResults.get(j);
									String staticentry = staticEntry.text.toUpperCase();
									// A database row equal to a static entry, ignoring case, is
									// skipped so it is not listed twice.
									if (staticentry.equals(entrytext)) {
										// found in the static array already
										found = true;
										break;
									}
								 }
								 
								if(entrytext.startsWith(placeword) && !found) {
									
									entry.id = cursor.getLong(idIdx);

									Long key = Long.valueOf(entry.id);

									// Keyed by _id, so a row matching several word suffixes is
									// added only once, at its first match.
									if (!results2.containsKey(key)) {
	
										entry.user = cursor.getInt(userIdx) > 0;
	
										results.add(entry);
										
										results2.put(key, entry);
									}
								}
							} while (cursor.moveToNext());
						}
					}

					// nothing matched, offer the typed text itself
					if (results.size() == 0) {
						Entry entry = new Entry();
						
						// The fallback entry has ID_NONE and user false, so it shows no delete
						// control. A non-blank constraint therefore always yields at least one
						// entry.
						entry.id = ID_NONE;
						entry.text = constraint.toString();
						entry.user = false;
						
						results.add(entry);
					}

                    filterResults.count = results.size();
                    filterResults.values = results;
                }
				cursor.close();
            } else {
                synchronized (resultsLock) {
					filterResults.count = staticResults.size();
					// Hands out the staticResults object itself, so later addStaticSuggestion
					// calls also change the list the adapter is showing.
					filterResults.values = staticResults;
                }
            }
            return (filterResults);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults filterResults) {
			synchronized (resultsLock) {
				SuggestionAdapter.this.results = (List<Entry>) filterResults.values;

				if (listener != null) {
					listener.onListViewChanged(filterResults.count);
				}
				// The count is 0 only for a blank constraint with no static entries, and then the
				// data set is invalidated rather than refreshed.
				if (filterResults.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}
}
