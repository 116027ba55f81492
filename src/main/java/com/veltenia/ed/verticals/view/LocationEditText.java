/*
 * Text field for a location that can hold a shared "current location" marker in place of a real
 * Location. setLocation sets the matching text and colour, and a null location resets listingId.
 * While the marker is set, gaining focus selects the whole text. State is saved through
 * SavedState, which parcels only a near-me flag plus longitude and latitude. On restore, the flag
 * brings the marker back and other locations come back only when both coordinates are non-zero.
 */
package com.veltenia.ed.verticals.view;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.View;

import com.veltenia.ed.verticals.util.ResourceUtil;

/**
 * Simple extension that knows about a unique "current location" Location object. It's
 * common for this object to be set as a location when "current location" is used.
 * You can also clear the text.
 */
public class LocationEditText extends ClearableEditText {

    /**
     * Sentinel compared by identity, never by value, so no other Location equals it even with the
     * same coordinates.
     */
    public static final Location CURRENTLOCATION = new Location(LocationEditText.class.getSimpleName());

    private Location location;
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * view's context here.
     */
    private String currentLocation = ResourceUtil.getString(getContext(), "currentLocationText");
    private int currentLocationColour = ResourceUtil.getColor(getContext(), "currentLocationText");
    private int normalColour = ResourceUtil.getColor(getContext(), "blackText");
    /**
     * -1 means no listing; setLocation(null) returns the field to this value.
     */
    private long listingId = -1;

    public LocationEditText(Context context) {
        super(context);
    }

    public LocationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCurrentLocation() {
        return location == CURRENTLOCATION;
    }


    public long getListingId() {
        return listingId;
    }


    public void setListingId(long listingId) {
        this.listingId = listingId;
    }


    public Location getLocation() {
        return location;

    }

    public void setLocation(Location location) {
        if (location == CURRENTLOCATION) {
            // The text is replaced only when it differs from the current-location label.
            if (!currentLocation.equals(getText().toString())) {
                setText(currentLocation);
            }
            setTextColor(currentLocationColour);
        } else {
            setTextColor(normalColour);
        }
        this.location = location;
        if (location == null) {
            listingId = -1;
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (hasFocus()) {
            if (isCurrentLocation()) {
                // Selecting the label lets the next typed character replace it whole.
                Selection.selectAll(getText());
            }
        }
    }

    @Override
    public void clearText() {
        super.clearText();
        // Unlike setLocation(null), this leaves listingId and the text colour unchanged.
        location = null;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Force our ancestor class to save its state
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.isSearchNearMe = isCurrentLocation();
        ss.location = this.location;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        if (ss.isSearchNearMe) {
            setLocation(CURRENTLOCATION);
        } else {
            // A null location is parcelled as 0, 0 and so is skipped here, as is any location
            // whose latitude or longitude is exactly 0.
            if ((ss.location != null) && ss.location.getLongitude() != 0 && ss.location.getLatitude() != 0) {
                setLocation(ss.location);
            }
        }
    }


    public static class SavedState extends View.BaseSavedState {
        Location location;
        boolean isSearchNearMe;


        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the flag, then longitude, then latitude, the same order writeToParcel uses; all
         * other Location fields are lost.
         */
        public SavedState(Parcel in) {
            super(in);
            isSearchNearMe = (in.readInt() != 0);
            location = new Location(SavedState.class.getSimpleName());
            location.setLongitude(in.readDouble());
            location.setLatitude(in.readDouble());

        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The flag comes from the location's identity, not from isSearchNearMe;
            // onSaveInstanceState fills both from the same field, so they agree.
            out.writeInt(location == CURRENTLOCATION ? 1 : 0);
            if (location != null) {
                out.writeDouble(location.getLongitude());
                out.writeDouble(location.getLatitude());
            } else {
                out.writeDouble(0);
                out.writeDouble(0);

            }

        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
