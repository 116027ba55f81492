/*
 * Carries the parameters of one search request as a mutable bean: free-text terms, keys, refine
 * choices, a point and radius, a map bounding box, paging, and details about the calling
 * application and device. Every field is set and read through its own plain accessor pair, with no
 * checks or conversion, so coordinates stay strings and any parsing happens wherever the values
 * are consumed. toString is the only method with logic; it condenses a few of the fields into one
 * pipe-separated line.
 */
package com.veltenia.ed.domain.command;

/**
 * Also the parent of SearchV15Command, which inherits every field and accessor below along with
 * toString.
 */
public class SearchCommand extends BaseCommand {

	/**
	 * Only element 0 appears in toString, and a null or empty array shows there as a dash.
	 */
	private String[] keywords;
	/**
	 * Handled like keywords in toString: first element or a dash.
	 */
	private String[] locations;
	private String[] categoryKeys;
	private String[] locationKeys;
	/**
	 * Stored apart from refineTexts; nothing in this class ties the two arrays to each other in
	 * length or order.
	 */
	private String[] refineOptionIds;
	private String[] refineTexts;
	/**
	 * Kept as text, so no number format or range is checked; toString prints it with longitude as
	 * latitude:longitude.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Unlike the other id arrays this one holds ints; it is not used by toString.
	 */
	private int[] verticalHeaderIds;
	/**
	 * Both paging values default to 0 until set and are not checked for being positive; toString
	 * ends with page, then size.
	 */
	private int resultsPerPage;
	private int pageNumber;
	private String searchType;
	private int attributeSetVersion;
	private String channelId;
	/**
	 * A long that defaults to 0 when never set; no unit is fixed by this class.
	 */
	private long searchRadius;
	private String context;
	private String clientTime;
	/**
	 * Defaults to false; toString prints it as true or false.
	 */
	private boolean reverseListviewIfNoResults;
	private String sessionId;
	/**
	 * Both widths are plain ints defaulting to 0; nothing here relates them to each other.
	 */
	private int detailScreenWidth;
	private int detailScrollbarWidth;
	private String applicationId;
	private String applicationType;
	private String applicationVersion;
	private String opco;
	private String locale;
	private String showInView;
	private String showSearchType;
    private String[] attributeValues;
	/**
	 * Set independently of latitude and longitude, so a search point and the device's own position
	 * can differ.
	 */
	private String deviceLatitude;
	private String deviceLongitude;

    /**
     * Bounding box - North/West Latitude
     */
    private String bbNwLatitude;

    /**
     * Bounding box - North/West Longitude
     */
    private String bbNwLongitude;

    /**
     * Bounding box - South/East Latitude
     */
    private String bbSeLatitude;

    /**
     * Bounding box - South/East Longitude
     */
    private String bbSeLongitude;

    /**
     * Center of the bounding box - Latitude
     */
    private String bbCenterLatitude;

    /**
     * Center of the bounding box - Longitude
     */
    private String bbCenterLongitude;

    /*
     * Whether the center position should be retained.
     */
	private boolean bbRetainCenterPosition;


    /**
     * Returns the stored array itself, so changes a caller makes to it show up in this command.
     */
    public String[] getRefineOptionIds() {
		return this.refineOptionIds;
	}

	/**
	 * Keeps the caller's array reference as given, with no copy; the other array setters work the
	 * same way.
	 */
	public void setRefineOptionIds(String[] refineOptionIds) {
		this.refineOptionIds = refineOptionIds;
	}

	public String[] getRefineTexts() {
		return this.refineTexts;
	}

	public void setRefineTexts(String[] refineTexts) {
		this.refineTexts = refineTexts;
	}

    public String getBbNwLatitude() {
        return bbNwLatitude;
    }

    public void setBbNwLatitude(String bbNwLatitude) {
        this.bbNwLatitude = bbNwLatitude;
    }

    public String getBbNwLongitude() {
        return bbNwLongitude;
    }

    public void setBbNwLongitude(String bbNwLongitude) {
        this.bbNwLongitude = bbNwLongitude;
    }

    public String getBbSeLatitude() {
        return bbSeLatitude;
    }

    public void setBbSeLatitude(String bbSeLatitude) {
        this.bbSeLatitude = bbSeLatitude;
    }

    public String getBbSeLongitude() {
        return bbSeLongitude;
    }

    public void setBbSeLongitude(String bbSeLongitude) {
        this.bbSeLongitude = bbSeLongitude;
    }

    public boolean isBbRetainCenterPosition() {
        return bbRetainCenterPosition;
    }

    public void setBbRetainCenterPosition(boolean bbRetainCenterPosition) {
        this.bbRetainCenterPosition = bbRetainCenterPosition;
    }

    public String[] getKeywords() {
		return keywords;
	}

	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}

	public String[] getLocations() {
		return locations;
	}

	public void setLocations(String[] locations) {
		this.locations = locations;
	}

	public String[] getCategoryKeys() {
		return categoryKeys;
	}

	public void setCategoryKeys(String[] categoryKeys) {
		this.categoryKeys = categoryKeys;
	}

	public String[] getLocationKeys() {
		return locationKeys;
	}

	public void setLocationKeys(String[] locationKeys) {
		this.locationKeys = locationKeys;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getResultsPerPage() {
		return resultsPerPage;
	}

	public void setResultsPerPage(int resultsPerPage) {
		this.resultsPerPage = resultsPerPage;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public int getAttributeSetVersion() {
		return attributeSetVersion;
	}

	public void setAttributeSetVersion(int attributeSetVersion) {
		this.attributeSetVersion = attributeSetVersion;
	}

	public long getSearchRadius() {
		return searchRadius;
	}

	public void setSearchRadius(long searchRadius) {
		this.searchRadius = searchRadius;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getClientTime() {
		return clientTime;
	}

	public void setClientTime(String clientTime) {
		this.clientTime = clientTime;
	}

	public boolean isReverseListviewIfNoResults() {
		return reverseListviewIfNoResults;
	}

	public void setReverseListviewIfNoResults(boolean reverseListviewIfNoResults) {
		this.reverseListviewIfNoResults = reverseListviewIfNoResults;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getDetailScreenWidth() {
		return detailScreenWidth;
	}

	public void setDetailScreenWidth(int detailScreenWidth) {
		this.detailScreenWidth = detailScreenWidth;
	}

	public int getDetailScrollbarWidth() {
		return detailScrollbarWidth;
	}

	public void setDetailScrollbarWidth(int detailScrollbarWidth) {
		this.detailScrollbarWidth = detailScrollbarWidth;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	public String getOpco() {
		return opco;
	}

	public void setOpco(String opco) {
		this.opco = opco;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setLocale(String locale) {
		this.locale = locale;

	}

	public String getLocale() {
		return locale;
	}

	public void setShowInView(String showInView) {
		this.showInView = showInView;

	}

	public String getShowInView() {
		return showInView;
	}

	public void setShowSearchType(String showSearchType) {
		this.showSearchType = showSearchType;

	}

	public String getShowSearchType() {
		return showSearchType;
	}
    
    public void setAttributeValues(String[] attributeValues) {
		this.attributeValues = attributeValues;
	}

	public String[] getAttributeValues() {
		return this.attributeValues;
	}

	/**
	 * Gives a compact one-line summary of the search, not a full dump: the bounding box, keys and
	 * application details are left out. For keywords {"pizza"}, no locations, latitude "52.1",
	 * longitude "4.3", searchType "A", unset showSearchType, reverse flag false, page 2 and 10 per
	 * page, the result is pizza|-|52.1:4.3|A|null|false|2|10.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// The null and length checks keep an absent or empty array from throwing, and the dash
		// stands in for it.
		sb.append(this.keywords != null && this.keywords.length > 0 ? this.keywords[0] : "-").append("|");
		sb.append(this.locations != null && this.locations.length > 0 ? this.locations[0] : "-").append("|");
		// Null coordinates are appended as the text null rather than failing.
		sb.append(this.latitude).append(":").append(this.longitude).append("|");
		sb.append(this.searchType).append("|").append(this.showSearchType).append("|").append(this.reverseListviewIfNoResults).append("|");
		// The last value has no trailing separator, so the line splits into eight parts.
		sb.append(this.pageNumber).append("|").append(this.resultsPerPage) ;

		return sb.toString();
	}

	/**
	 * Like the String array setters, stores the int array reference as given.
	 */
	public void setVerticalHeaderIds(int[] verticalHeaderIds) {
		this.verticalHeaderIds = verticalHeaderIds;
	}

	public int[] getVerticalHeaderIds() {
		return verticalHeaderIds;
	}

	public void setDeviceLatitude(String deviceLatitude) {
		this.deviceLatitude = deviceLatitude;
	}

	public String getDeviceLatitude() {
		return deviceLatitude;
	}

	public void setDeviceLongitude(String deviceLongitude) {
		this.deviceLongitude = deviceLongitude;
	}

	public String getDeviceLongitude() {
		return deviceLongitude;
	}

    public String getBbCenterLatitude() {
        return bbCenterLatitude;
    }

    public void setBbCenterLatitude(String bbCenterLatitude) {
        this.bbCenterLatitude = bbCenterLatitude;
    }

    public String getBbCenterLongitude() {
        return bbCenterLongitude;
    }

    public void setBbCenterLongitude(String bbCenterLongitude) {
        this.bbCenterLongitude = bbCenterLongitude;
    }
}
