/*
 * Holds the parameters and state of one search: keyword, place, vertical and refine ids, status,
 * locale, radius and an optional route link, mostly behind plain getters and setters. Two batches
 * are equal when their ids match. The id, disambiguation id and route id start at -1 until they
 * are set. The two int arrays can be turned into separator-joined strings and read back from them.
 * The whole object can be copied with clone or passed between Android components as a Parcelable,
 * and the Parcel constructor must read fields in the same order writeToParcel writes them.
 */
package com.veltenia.ed.verticals.database;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.veltenia.ed.verticals.util.UserSelectedSuggestion;

import java.util.regex.Pattern;

/**
 * Implements Cloneable, but clone builds a new instance and copies each field by hand rather than
 * calling super.clone().
 */
public class SearchBatch implements Cloneable, Parcelable {

    /**
     * Written to a Parcel by name and read back with valueOf, so renaming a constant stops any
     * parcel holding the old name from being read.
     */
    public enum Status {
        PENDING,
        LOCKING,
        SEARCHING,
        SUCCESS,
        NOGPSFOUND,
        NOLOCATIONFOUND,
        FAILURE
    }

    /**
     * -1 until setId is called; equals looks only at this field.
     */
    private long mId = -1;
    private Status mStatus;
    private String mKeyword;
    private String mLocationName;
    private int[] mVerticalHeaderIds;
    private String mSearchType;
    private Location mSearchLocation;
    private boolean mSearchLocationLocked;
    private boolean mSearchNearMe;
    private String mCategoryKey;
    private String mLocationKey;
    private long mDisambiguationId = -1;
    private UserSelectedSuggestion mUserSelectedSuggestion;
    private String mLocale;
    private String mShowInView;
    private long mSearchRadius;
    private String mShowSearchType;
    private String mContext;
    private int[] mRefineIds;
    private String mRefineText;
    private boolean mLocationImproved;
    private boolean mFirstSearch;
    private String mHeadquatersId;
    private long mRouteId = -1;

    public SearchBatch() {
    }

    /**
     * Sets only the six given fields; status stays null, the ids stay -1 and the booleans stay
     * false.
     */
    public SearchBatch(String locale, long searchRadius, String context, String showInView,
                       String searchType, int[] verticalHeaderIds) {
        mLocale = locale;
        mSearchRadius = searchRadius;
        mSearchType = searchType;
        mVerticalHeaderIds = verticalHeaderIds;
        mShowInView = showInView;
        mContext = context;
    }

    /**
     * Compares ids only, so two batches with different keywords but the same id are equal, and two
     * batches that were never given an id (both -1) are also equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof SearchBatch) {
            SearchBatch otherSearchBatch = (SearchBatch) o;

            if (this.mId == otherSearchBatch.mId) {
                result = true;
            }
        }

        return result;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        this.mStatus = status;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public void setLocationName(String location) {
        this.mLocationName = location;
    }

    public String getCategoryKey() {
        return mCategoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        mCategoryKey = categoryKey;
    }

    public String getLocationKey() {
        return mLocationKey;
    }

    public void setLocationKey(String locationKey) {
        mLocationKey = locationKey;
    }

    public int[] getVerticalHeaderIds() {
        return mVerticalHeaderIds;
    }

    /**
     * Appends SEPERATOR after every id, so {3, 7} gives "3;7;", an empty array gives an empty
     * string, and a null array gives null.
     */
    public String getVerticalHeaderIdsAsString() {
        String result = null;

        if (mVerticalHeaderIds != null) {
            StringBuilder builder = new StringBuilder();

            for (int vhid : mVerticalHeaderIds) {
                builder.append(vhid);
                builder.append(SEPERATOR);
            }

            result = builder.toString();
        }

        return result;
    }

    public void setVerticalHeaderIds(int[] verticalHeaderIds) {
        this.mVerticalHeaderIds = verticalHeaderIds;
    }

    /**
     * String.split drops the trailing empty piece, so "3;7;" reads back as {3, 7}. An empty string
     * reads back as an empty array.
     */
    public void setVerticalHeaderIdsFromString(String verticalHeaderIds) {
        // A null string gives back a null array, which keeps the null versus empty distinction
        // made by getVerticalHeaderIdsAsString; a piece that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        if (verticalHeaderIds != null) {
            String[] vhids = verticalHeaderIds.isEmpty() ? new String[0] : verticalHeaderIds.split(SEPERATOR);
            mVerticalHeaderIds = new int[vhids.length];

            for (int i = 0; i < vhids.length; i++) {
                mVerticalHeaderIds[i] = Integer.parseInt(vhids[i]);
            }
        } else {
            mVerticalHeaderIds = null;
        }
    }

    public String getSearchType() {
        return mSearchType;
    }

    public void setSearchType(String searchType) {
        this.mSearchType = searchType;
    }

    public Location getSearchLocation() {
        return mSearchLocation;
    }

    public void setSearchLocation(Location searchLocation) {
        this.mSearchLocation = searchLocation;
    }

    public boolean isLockedLocation() {
        return mSearchLocationLocked;
    }

    public void setLockedLocation(boolean lockedLocation) {
        this.mSearchLocationLocked = lockedLocation;
    }

    public boolean isSearchNearMe() {
        return mSearchNearMe;
    }

    public void setSearchNearMe(boolean searchNearMe) {
        this.mSearchNearMe = searchNearMe;
    }

    public long getDisambiguationId() {
        return mDisambiguationId;
    }

    public void setDisambiguationId(long disambiguationId) {
        mDisambiguationId = disambiguationId;
    }

    public UserSelectedSuggestion getUserSelectedSuggestion() {
        return mUserSelectedSuggestion;
    }

    public void setUserSelectedSuggestion(UserSelectedSuggestion userSelectedSuggestion) {
        this.mUserSelectedSuggestion = userSelectedSuggestion;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String locale) {
        this.mLocale = locale;
    }

    public String getShowInView() {
        return mShowInView;
    }

    public void setShowInView(String showInView) {
        this.mShowInView = showInView;
    }

    public long getSearchRadius() {
        return mSearchRadius;
    }

    public void setSearchRadius(long searchRadius) {
        this.mSearchRadius = searchRadius;
    }

    public String getShowSearchType() {
        return mShowSearchType;
    }

    public void setShowSearchType(String showSearchType) {
        this.mShowSearchType = showSearchType;
    }

    public String getContext() {
        return mContext;
    }

    public void setContext(String context) {
        this.mContext = context;
    }

    public int[] getRefineIds() {
        return mRefineIds;
    }

    /**
     * Same separator-terminated form as getVerticalHeaderIdsAsString, for example {12} gives "12;"
     * and null stays null.
     */
    public String getRefineIdsAsString() {
        String result = null;

        if (mRefineIds != null) {
            StringBuilder builder = new StringBuilder();

            for (int vhid : mRefineIds) {
                builder.append(vhid);
                builder.append(SEPERATOR);
            }

            result = builder.toString();
        }

        return result;
    }

    public void setRefineIds(int[] refineIds) {
        this.mRefineIds = refineIds;
    }

    /**
     * Unlike setVerticalHeaderIdsFromString, an empty or blank string gives null rather than an
     * empty array. Any run of non-digits splits, so "4, 9;" splits into "4", "9" and a trailing
     * empty piece that Pattern.split drops, giving {4, 9}; the output of getRefineIdsAsString
     * reads back the same way.
     */
    public void setRefineIdsFromString(String refineIds) {
        if (refineIds != null && refineIds.trim().length() > 0) {
            String[] split = SEPERATOR_PATTERN.split(refineIds);
            mRefineIds = new int[split.length];
            int i = 0;
            for (String s : split) {
                mRefineIds[i] = Integer.parseInt(s);
                i++;
            }
        } else {
            mRefineIds = null;
        }
    }

    public String getRefineText() {
        return mRefineText;
    }

    public void setRefineText(String refineText) {
        this.mRefineText = refineText;
    }

    public boolean isLocationImproved() {
        return mLocationImproved;
    }

    public void setLocationImproved(boolean locationImproved) {
        this.mLocationImproved = locationImproved;
    }

    public void setFirstSearch(boolean isFirstSearch) {
        this.mFirstSearch = isFirstSearch;
    }

    public boolean isFirstSearch() {
        return mFirstSearch;
    }

    public String getHeadquatersId() {
        return mHeadquatersId;
    }

    public void setHeadquatersId(String headquatersId) {
        this.mHeadquatersId = headquatersId;
    }

    public long getRouteId() {
        return mRouteId;
    }

    public void setRouteId(long routeId) {
        mRouteId = routeId;
    }

    /**
     * Copies references, not contents: the clone shares the int arrays, the Location and the
     * suggestion with this batch, so changing an element of either array shows in both.
     */
    @Override
    public SearchBatch clone() {
        SearchBatch clone = new SearchBatch();

        clone.mId = this.mId;
        clone.mStatus = this.mStatus;
        clone.mKeyword = this.mKeyword;
        clone.mLocationName = this.mLocationName;
        clone.mCategoryKey = this.mCategoryKey;
        clone.mLocationKey = this.mLocationKey;
        clone.mVerticalHeaderIds = this.mVerticalHeaderIds;
        clone.mSearchType = this.mSearchType;
        clone.mSearchLocation = this.mSearchLocation;
        clone.mSearchLocationLocked = this.mSearchLocationLocked;
        clone.mSearchNearMe = this.mSearchNearMe;
        clone.mDisambiguationId = this.mDisambiguationId;
        clone.mUserSelectedSuggestion = this.mUserSelectedSuggestion;
        clone.mLocale = this.mLocale;
        clone.mShowInView = this.mShowInView;
        clone.mSearchRadius = this.mSearchRadius;
        clone.mShowSearchType = this.mShowSearchType;
        clone.mContext = this.mContext;
        clone.mRefineIds = this.mRefineIds;
        clone.mRefineText = this.mRefineText;
        clone.mLocationImproved = this.mLocationImproved;
        clone.mFirstSearch = this.mFirstSearch;
        clone.mHeadquatersId = this.mHeadquatersId;
        clone.mRouteId = this.mRouteId;

        return clone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the format of the parcel; the Parcel constructor reads fields in
     * exactly this order, so a new field must be added at the same position in both, as mRouteId
     * and mHeadquatersId are here even though they are declared in the opposite order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeString(mStatus.name());
        out.writeString(mKeyword);
        out.writeString(mLocationName);
        out.writeString(mCategoryKey);
        out.writeString(mLocationKey);
        out.writeIntArray(mVerticalHeaderIds);
        out.writeString(mSearchType);
        // Location and the suggestion are written with writeParcelable, which records their class
        // names so they can be rebuilt with this class's class loader when read.
        out.writeParcelable(mSearchLocation, 0);
        // Each boolean travels as a one-element array and is read back with
        // createBooleanArray()[0].
        out.writeBooleanArray(new boolean[]{mSearchLocationLocked});
        out.writeBooleanArray(new boolean[]{mSearchNearMe});
        out.writeLong(mDisambiguationId);
        out.writeParcelable(mUserSelectedSuggestion, 0);
        out.writeString(mLocale);
        out.writeString(mShowInView);
        out.writeLong(mSearchRadius);
        out.writeString(mShowSearchType);
        out.writeString(mContext);
        out.writeIntArray(mRefineIds);
        out.writeString(mRefineText);
        out.writeBooleanArray(new boolean[]{mLocationImproved});
        out.writeBooleanArray(new boolean[]{mFirstSearch});
        out.writeLong(mRouteId);
        out.writeString(mHeadquatersId);
    }

    public static final Parcelable.Creator<SearchBatch> CREATOR = new Parcelable.Creator<SearchBatch>() {
        @Override
        public SearchBatch createFromParcel(Parcel source) {
            return new SearchBatch(source);
        }

        @Override
        public SearchBatch[] newArray(int size) {
            return new SearchBatch[size];
        }
    };

    /**
     * Mirrors writeToParcel step by step; reading one field out of order shifts every field after
     * it.
     */
    private SearchBatch(Parcel in) {
        mId = in.readLong();
        // Status.valueOf throws IllegalArgumentException if the name read is not one of the
        // constants.
        mStatus = Status.valueOf(in.readString());
        mKeyword = in.readString();
        mLocationName = in.readString();
        mCategoryKey = in.readString();
        mLocationKey = in.readString();
        mVerticalHeaderIds = in.createIntArray();
        mSearchType = in.readString();
        mSearchLocation = in.readParcelable(this.getClass().getClassLoader());
        mSearchLocationLocked = in.createBooleanArray()[0];
        mSearchNearMe = in.createBooleanArray()[0];
        mDisambiguationId = in.readLong();
        mUserSelectedSuggestion = in.readParcelable(this.getClass().getClassLoader());
        mLocale = in.readString();
        mShowInView = in.readString();
        mSearchRadius = in.readLong();
        mShowSearchType = in.readString();
        mContext = in.readString();
        mRefineIds = in.createIntArray();
        mRefineText = in.readString();
        mLocationImproved = in.createBooleanArray()[0];
        mFirstSearch = in.createBooleanArray()[0];
        mRouteId = in.readLong();
        mHeadquatersId = in.readString();
    }

    /**
     * Written after each id by the AsString methods and used for splitting by
     * setVerticalHeaderIdsFromString.
     */
    public static final String SEPERATOR = ";";
    /**
     * Any run of non-digit characters; setRefineIdsFromString splits on it, so refine id strings
     * may use other separators, such as commas or spaces, besides SEPERATOR.
     */
    public static final Pattern SEPERATOR_PATTERN = Pattern.compile("[^0-9]+");
}
