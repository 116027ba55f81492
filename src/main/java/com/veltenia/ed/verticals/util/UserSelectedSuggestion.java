/*
 * Holds two lists of strings that a user picked, a "what" list and a "where" list, and moves them
 * between three forms: a List, a separator-terminated String, and an Android Parcel. The AsString
 * getters and FromString setters are paired, so a string written by one getter can be read back by
 * the matching setter. The Parcel constructor must read fields in exactly the order that
 * writeToParcel writes them: the what count, the what strings, the where count, then the where
 * strings.
 */
package com.veltenia.ed.verticals.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserSelectedSuggestion implements Parcelable {

	private List<String> whatSuggestionList;

	private List<String> whereSuggestionList;

	/**
	 * Entries must not contain ";" to survive a string round trip, because an entry holding it
	 * comes back as several entries.
	 */
	private static final String SEPERATOR = ";";

	public static final String USER_SELECTED_SUGGESTION = "UserSelectedSuggestion";

	public UserSelectedSuggestion() {

		whatSuggestionList = new ArrayList<String>();
		whereSuggestionList = new ArrayList<String>();

	}

	/**
	 * @return the whatSuggestionList
	 */
	public String[] getWhatSuggestionList() {
		// Returns a new array sized to the list, so changes to the array don't reach the list.
		return whatSuggestionList.toArray(new String[whatSuggestionList.size()]);

	}

	/**
	 * @return the whatSuggestionList, each entry followed by the separator
	 */
	public String getWhatSuggestionListAsString() {
		// Example: ["pizza", "cafe"] gives "pizza;cafe;", with a separator after the last entry
		// too.
		StringBuilder buffer = new StringBuilder();
		for (String what : whatSuggestionList) {
			buffer.append(what);
			buffer.append(SEPERATOR);
		}

		return buffer.toString();
	}

	/**
	 * @param whatSuggestionList the whatSuggestionList to set
	 */
	public void setWhatSuggestionList(List<String> whatSuggestionList) {
		// Keeps the caller's list itself, so later add and clear calls change that list; a null
		// list makes those calls throw.
		this.whatSuggestionList = whatSuggestionList;
	}

	public void clearWhatSuggestionList() {
		this.whatSuggestionList.clear();
	}

	public void clearWhereSuggestionList() {
		this.whereSuggestionList.clear();
	}

	public void setWhatSuggestionListFromString(String whatSuggestionList) {
		this.whatSuggestionList = new ArrayList<String>();
		// String.split drops trailing empty strings, so "pizza;cafe;" gives two entries; an empty
		// input gives one empty entry, not an empty list.
		String[] whatSyggestions = whatSuggestionList.split(SEPERATOR);

		for (int i = 0; i < whatSyggestions.length; i++) {
			this.whatSuggestionList.add(whatSyggestions[i]);
		}
	}

	/**
	 * @return the whereSuggestionList
	 */
	public String[] getWhereSuggestionList() {
		return whereSuggestionList.toArray(new String[whereSuggestionList.size()]);
	}

	/**
	 * @return the whereSuggestionList, each entry followed by the separator
	 */
	public String getWhereSuggestionListAsString() {
		StringBuilder buffer = new StringBuilder();
		for (String where : whereSuggestionList) {
			buffer.append(where);
			buffer.append(SEPERATOR);
		}

		return buffer.toString();
	}

	/**
	 * @param whereSuggestionList the whereSuggestionList to set
	 */
	public void setWhereSuggestionList(List<String> whereSuggestionList) {
		this.whereSuggestionList = whereSuggestionList;
	}

	public void setWhereSuggestionListFromString(String whereSuggestionList) {
		this.whereSuggestionList = new ArrayList<String>();
		String[] whereSyggestions = whereSuggestionList.split(SEPERATOR);

		for (int i = 0; i < whereSyggestions.length; i++) {
			this.whereSuggestionList.add(whereSyggestions[i]);
		}
	}

	public void addWhatKeyword(String what) {
		whatSuggestionList.add(what);
	}

	public void addWhereKeyword(String where) {
		whereSuggestionList.add(where);
	}

	/**
	 * The Parcelable contract requires this field, and it rebuilds objects through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<UserSelectedSuggestion> CREATOR = new Parcelable.Creator<UserSelectedSuggestion>() {
		@Override
		public UserSelectedSuggestion createFromParcel(final Parcel p) {
			return new UserSelectedSuggestion(p);
		}

		@Override
		public UserSelectedSuggestion[] newArray(final int size) {
			return new UserSelectedSuggestion[size];
		}
	};

	/**
	 * Construct from a parcel.
	 *
	 * @param in the in
	 */
	public UserSelectedSuggestion(final Parcel in) {
		// Each count tells the loop how many strings to read before the next section starts.
		int whatSize = in.readInt();
		whatSuggestionList = new ArrayList<String>();
		for (int i = 0; i < whatSize; i++) {
			whatSuggestionList.add(in.readString());
		}

		int whereSize = in.readInt();
		whereSuggestionList = new ArrayList<String>();
		for (int i = 0; i < whereSize; i++) {
			whereSuggestionList.add(in.readString());
		}

	}

	/**
	 * {@inheritDoc}
	 *
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(whatSuggestionList.size());
		for (String what : whatSuggestionList) {
			dest.writeString(what);
		}

		dest.writeInt(whereSuggestionList.size());
		for (String where : whereSuggestionList) {
			dest.writeString(where);
		}

	}

}
