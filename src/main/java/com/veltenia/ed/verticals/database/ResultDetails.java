/*
 * Holds one search result: its ids, text, coordinates, distance, links and styling, all as plain
 * fields read and written through accessors. Styling is kept in selected/unselected pairs, and a
 * boolean argument picks which half of a pair a getter or setter uses. Coordinates feed two
 * separate checks, hasLocation and getLocation, which disagree on (0,0). clone copies every field
 * by hand into a fresh instance, so it has to grow with each new field.
 */
package com.veltenia.ed.verticals.database;

import android.location.Location;

import com.veltenia.ed.verticals.util.LocationUtil;

/**
 * Implements Cloneable, but clone() below never calls super.clone(), so the marker interface plays
 * no part in how copies are made.
 */
public class ResultDetails implements Cloneable {
	
	/**
	 * Values for the type field. Because type is a plain int that defaults to 0, a result whose
	 * type is never set reads as TYPE_LISTING.
	 */
	public static final int TYPE_LISTING = 0;
	public static final int TYPE_CATEGORYBANNER = 1;
	public static final int TYPE_GOLDENBANNER = 2;
	public static final int TYPE_DISAMBIGUATION = 3;
	
	/**
	 * These ids start at -1, not 0, so an instance built without setting them carries -1 rather
	 * than a value that could pass for a real id.
	 */
	private long searchBatchId = -1;
	private long listingId = -1;
	private int verticalHeaderId = -1;
	private int rank;
	private int type;
	
	private String displayName;
	private String shortAddress;
	private String longAddress;
	private double latitude;
	private double longitude;
	private String query;
	private String extraText;
	private String logContent;
	private String listingBusinessType;
	private String mAdvertType;
	
	/**
	 * distance and displayDistance are set independently. setDistance does not refresh the display
	 * string, so a caller that changes one must also change the other.
	 */
	private float distance;
	private String displayDistance;
	
	/**
	 * Each styled element has a Selected and an Unselected field. The boolean-taking accessors
	 * below pick one of the pair, and any field never set stays 0.
	 */
	private int backgroundColorSelected;
	private int displayNameColorSelected;
	private int shortAddressColorSelected;
	private int longAddressColorSelected;
	private int distanceColorSelected;
	private int extraTextColorSelected;
	private int borderColorSelected;
	
	private int backgroundColorUnselected;
	private int displayNameColorUnselected;
	private int shortAddressColorUnselected;
	private int longAddressColorUnselected;
	private int distanceColorUnselected;
	private int extraTextColorUnselected;
	private int borderColorUnselected;
	
	/**
	 * Typefaces hold a single value per element, not a selected/unselected pair, and default to 0.
	 */
	private int displayNameTypeFace;
	private int shortAddressTypeFace;
	private int longAddressTypeFace;
	private int distanceTypeFace;
	private int extraTextTypeFace;

	private long lastUpdate;
	
	private String imageUrl;
	private String externalUrl;
	private String facebookUrl;
	private String detailUrl;
	
	private String uId;
	private long languageId;
	
	private String poweredBy;
	
	private String dataSource;
	private String itemGroup;
	private String couponUrl;
	private String couponTitle;
	private String followOnFacebookTitle;
	private String followOnFacebookUrl;

	private String headquatersId;

	public String getAdvertType() {
		return mAdvertType;
	}

	public void setAdvertType(String advertType) {
		this.mAdvertType = advertType;
	}

	public void setSearchBatchId(long searchBatchId) {
		this.searchBatchId = searchBatchId;
	}
	
	public long getSearchBatchId() {
		return searchBatchId;
	}
	
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Builds an android Location only when both LocationUtil checks accept the coordinates and
	 * they are not both zero. Otherwise it returns null, so callers must null-check. The provider
	 * name is this class's name. Example: latitude 0 and longitude 0 give null here, even though
	 * hasLocation returns true for them.
	 */
	public Location getLocation() {
		Location location = null;
		
		if (LocationUtil.latOk(latitude) && LocationUtil.lonOk(longitude)) {
			// Rejects exactly (0,0), which is what both fields hold when never set. A single zero
			// coordinate, such as (0, 12.5), still gets past this check.
			if (longitude != 0 || latitude != 0) {
				location = new Location(this.getClass().getName());
				location.setLatitude(latitude);
				location.setLongitude(longitude);
			}
		}
		
		return location;
	}
	
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public String getShortAddress() {
		return shortAddress;
	}
	
	public void setShortAddress(String shortAddress) {
		this.shortAddress = shortAddress;
	}
	
	public String getLongAddress() {
		return longAddress;
	}

	public void setLongAddress(String longAddress) {
		this.longAddress = longAddress;
	}
	
	public String getListingBusinessType() {
		return listingBusinessType;
	}
	
	public void setListingBusinessType(String listingColorType) {
		this.listingBusinessType = listingColorType;
	}
	
	public String getQuery() {
		return query;
	}
	
	public void setQuery(String query) {
		this.query = query;
	}
	
	public String getExtraText() {
		return extraText;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	/**
	 * When bSelected is true this returns the selected-state field, otherwise the unselected one.
	 * The same pattern repeats for every color pair below.
	 */
	public int getBackgroundColor(boolean bSelected) {
		return bSelected ? backgroundColorSelected : backgroundColorUnselected;
	}

	/**
	 * Writes only the half of the pair named by bSelected and leaves the other state unchanged. A
	 * fully styled row therefore needs two calls, one per state.
	 */
	public void setBackgroundColor(int backgroundColor, boolean bSelected) {
		if (bSelected) {
			this.backgroundColorSelected = backgroundColor;
		} else {	
			this.backgroundColorUnselected = backgroundColor;
		}
	}
	
	public int getDisplayNameColor(boolean bSelected) {
		return bSelected ? displayNameColorSelected : displayNameColorUnselected;
	}

	public void setDisplayNameColor(int displayNameColor, boolean bSelected) {
		if (bSelected) {
			this.displayNameColorSelected = displayNameColor;
		} else {
			this.displayNameColorUnselected = displayNameColor;
		}
	}
	
	public int getShortAddressColor(boolean bSelected) {
		return bSelected ? shortAddressColorSelected : shortAddressColorUnselected;
	}

	public void setShortAddressColor(int shortAddressColor, boolean bSelected) {
		if (bSelected) {
			this.shortAddressColorSelected = shortAddressColor;
		} else {
			this.shortAddressColorUnselected = shortAddressColor;
		}
	}
	
	public int getLongAddressColor(boolean bSelected) {
		return bSelected ? longAddressColorSelected : longAddressColorUnselected;
	}

	public void setLongAddressColor(int longAddressColor, boolean bSelected) {
		if (bSelected) {
			this.longAddressColorSelected = longAddressColor;
		} else {
			this.longAddressColorUnselected = longAddressColor;
		}
	}
	
	public int getDistanceColor(boolean bSelected) {
		return bSelected ? distanceColorSelected : distanceColorUnselected;
	}

	public void setDistanceColor(int distanceColor, boolean bSelected) {
		if (bSelected) {
			this.distanceColorSelected = distanceColor;
		} else {
			this.distanceColorUnselected = distanceColor;
		}
	}

	public int getExtraTextColor(boolean bSelected) {
		return bSelected ? extraTextColorSelected : extraTextColorUnselected;
	}

	public void setExtraTextColor(int extraTextColor, boolean bSelected) {
		if (bSelected) {
			this.extraTextColorSelected = extraTextColor;
		} else {
			this.extraTextColorUnselected = extraTextColor;
		}
	}
	
	public int getBorderColor(boolean bSelected) {
		return bSelected ? borderColorSelected: borderColorUnselected;
	}

	public void setBorderColor(int borderColor, boolean bSelected) {
		if (bSelected) {
			this.borderColorSelected = borderColor;
		} else {
			this.borderColorUnselected = borderColor;
		}
	}

	public int getDisplayNameTypeFace() {
		return displayNameTypeFace;
	}

	public void setDisplayNameTypeFace(int displayNameTypeFace) {
		this.displayNameTypeFace = displayNameTypeFace;
	}
	
	public int getShortAddressTypeFace() {
		return shortAddressTypeFace;
	}

	public void setShortAddressTypeFace(int shortAddressTypeFace) {
		this.shortAddressTypeFace = shortAddressTypeFace;
	}

	public int getLongAddressTypeFace() {
		return longAddressTypeFace;
	}

	public void setLongAddressTypeFace(int longAddressTypeFace) {
		this.longAddressTypeFace = longAddressTypeFace;
	}

	public int getDistanceTypeFace() {
		return distanceTypeFace;
	}

	public void setDistanceTypeFace(int distanceTypeFace) {
		this.distanceTypeFace = distanceTypeFace;
	}

	public int getExtraTextTypeFace() {
		return extraTextTypeFace;
	}

	public void setExtraTextTypeFace(int extraTextTypeFace) {
		this.extraTextTypeFace = extraTextTypeFace;
	}
		
	public String getLogContent() {
		return logContent;
	}
	
	public void setLogContent(String logContent) {
		this.logContent = logContent;
	}
	
	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	public String getDisplayDistance() {
		return displayDistance;
	}
	
	public void setDisplayDistance(String displayDistance) {
		this.displayDistance = displayDistance;
	}
	
	public long getListingId() {
		return listingId;
	}
	
	public void setListingId(long listingId) {
		this.listingId = listingId;
	}

	/**
	 * Compares only against the 900 threshold. Unlike getLocation, it neither calls LocationUtil
	 * nor rejects (0,0), so a fresh instance with both coordinates at 0 returns true. Example:
	 * latitude 999 gives false, while latitude 45 with longitude 8 gives true.
	 */
	public boolean hasLocation() {
		
		boolean result = false;
		
		// coordinates of 900 or more mean no location
		if (getLatitude() < 900 && getLongitude() < 900) {
			result = true;
		}
		
		return result;
	}

	/**
	 * Expected to be one of the TYPE_ constants above; no range check is done here.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int ranking) {
		this.rank = ranking;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getExternalUrl() {
		return externalUrl;
	}

	public void setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public int getVerticalHeaderId() {
		return verticalHeaderId;
	}

	public void setVerticalHeaderId(int verticalHeaderId) {
		this.verticalHeaderId = verticalHeaderId;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public long getLanguageId() {
		return languageId;
	}

	public void setLanguageId(long languageId) {
		this.languageId = languageId;
	}

	public String getPoweredBy() {
		return poweredBy;
	}

	public void setPoweredBy(String poweredBy) {
		this.poweredBy = poweredBy;
	}
	
	/**
	 * Copies each field by plain assignment into an instance made with the no-argument constructor
	 * rather than super.clone(), so no CloneNotSupportedException can arise. String fields end up
	 * shared by the original and the copy, which is harmless because strings are immutable. A
	 * field added to the class but not listed here comes out in the copy with its initializer or
	 * default value instead of the source's value.
	 */
	@Override
	public ResultDetails clone() {

		ResultDetails n = new ResultDetails();
		
		n.searchBatchId = searchBatchId;
		n.listingId = listingId;
		n.rank = rank;
		n.verticalHeaderId = verticalHeaderId;

		n.displayName = displayName;
		n.shortAddress = shortAddress;
		n.longAddress = longAddress;
		n.latitude = latitude;
		n.longitude = longitude;
		n.query = query;
		n.listingBusinessType = listingBusinessType;
		n.type = type;
		
		n.extraText = extraText;

		n.backgroundColorSelected = backgroundColorSelected;
		n.displayNameColorSelected = displayNameColorSelected;
		n.shortAddressColorSelected = shortAddressColorSelected;
		n.longAddressColorSelected = longAddressColorSelected;
		n.distanceColorSelected = distanceColorSelected;
		n.extraTextColorSelected = extraTextColorSelected;
		n.borderColorSelected = borderColorSelected;
		
		n.backgroundColorUnselected = backgroundColorUnselected;
		n.displayNameColorUnselected = displayNameColorUnselected;
		n.shortAddressColorUnselected = shortAddressColorUnselected;
		n.longAddressColorUnselected = longAddressColorUnselected;
		n.distanceColorUnselected = distanceColorUnselected;
		n.extraTextColorUnselected = extraTextColorUnselected;
		n.borderColorUnselected = borderColorUnselected;

		n.displayNameTypeFace = displayNameTypeFace;
		n.shortAddressTypeFace = shortAddressTypeFace;
		n.longAddressTypeFace = longAddressTypeFace;
		n.distanceTypeFace = distanceTypeFace;
		n.extraTextTypeFace = extraTextTypeFace;

		n.logContent = logContent;
	
		n.distance = distance;
		n.displayDistance = displayDistance;
		n.lastUpdate = lastUpdate;
		n.imageUrl = imageUrl;
		n.externalUrl = externalUrl;
		n.facebookUrl = facebookUrl;
		n.detailUrl = detailUrl;
		
		n.uId = uId;
		n.languageId = languageId;
		n.poweredBy = poweredBy;
		
		n.dataSource = dataSource;
		
		n.itemGroup = itemGroup;
		n.couponTitle = couponTitle;
		n.couponUrl = couponUrl;
		n.followOnFacebookTitle = followOnFacebookTitle;
		n.followOnFacebookUrl = followOnFacebookUrl;
		n.headquatersId = headquatersId;
		n.mAdvertType = mAdvertType;
		
		return n;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}
	
	public String getDataSource() {
		return dataSource;
	}

	public void setItemGroup(String itemGroup) {
		this.itemGroup = itemGroup;
	}
	
	public String getItemGroup() {
		return itemGroup;
	}

	public void setCouponUrl(String couponUrl) {
		this.couponUrl = couponUrl;
	}

	public String getCouponUrl() {
		return couponUrl;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setFollowOnFacebookTitle(String followOnFacebookTitle) {
		this.followOnFacebookTitle = followOnFacebookTitle;
	}

	public String getFollowOnFacebookTitle() {
		return followOnFacebookTitle;
	}

	public void setFollowOnFacebookUrl(String followOnFacebookUrl) {
		this.followOnFacebookUrl = followOnFacebookUrl;
	}

	public String getFollowOnFacebookUrl() {
		return followOnFacebookUrl;
	}

	public String getHeadquatersId() {
		return headquatersId;
	}

	public void setHeadquatersId(String id) {
		this.headquatersId = id;
	}
}
