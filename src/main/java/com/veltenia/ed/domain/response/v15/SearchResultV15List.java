/*
 * Carries one result list of a v15 search: the hit count and search type, the normal,
 * disambiguation and banner results, a bounding box, and a proximity point with a
 * location-improved flag. Each property is a plain field read and written through its accessor
 * pair, with no checks, copies or derived values, so a property the response omits stays at its
 * default.
 */
package com.veltenia.ed.domain.response.v15;

import java.util.List;
import com.veltenia.ed.domain.BoundingBox;

/**
 * One result list of a v15 search, with the fields of SearchResultList and the proximity and location-improved flags.
 */
public class SearchResultV15List {
	/**
	 * A primitive, so a missing total reads 0, just as an empty result does.
	 */
	private int totalNumberOfHits;
	private String searchType;
	/**
	 * The lists are stored by reference and are null, not empty, until set.
	 */
	private List<NormalResultV15> normalResults;
	/**
	 * A single object rather than a list; null when the answer holds no disambiguation.
	 */
	private DisambiguationV15Result disambiguationResult;
	private List<GoldenBannerResultV15> goldenBannerResults;
	private List<CategoryBannerResultV15> categoryBannerResults;
	private BoundingBox boundingBox;
	/**
	 * Boxed so it can stay null when absent; unboxing a null value into a boolean throws
	 * NullPointerException.
	 */
	private Boolean locationImproved;
	/**
	 * Latitude and longitude are strings, kept as received, so they must be parsed before any
	 * arithmetic, and either may be null.
	 */
	private String proximityLatitude;
	private String proximityLongitude;

	public int getTotalNumberOfHits() {
		return totalNumberOfHits;
	}

	public void setTotalNumberOfHits(int totalNumberOfHits) {
		this.totalNumberOfHits = totalNumberOfHits;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public List<NormalResultV15> getNormalResults() {
		return normalResults;
	}

	public void setNormalResults(List<NormalResultV15> normalResults) {
		this.normalResults = normalResults;
	}

	public DisambiguationV15Result getDisambiguationResult() {
		return disambiguationResult;
	}

	public void setDisambiguationResult(DisambiguationV15Result disambiguationResult) {
		this.disambiguationResult = disambiguationResult;
	}

	public List<GoldenBannerResultV15> getGoldenBannerResults() {
		return goldenBannerResults;
	}

	public void setGoldenBannerResults(List<GoldenBannerResultV15> goldenBannerResults) {
		this.goldenBannerResults = goldenBannerResults;
	}

	public List<CategoryBannerResultV15> getCategoryBannerResults() {
		return categoryBannerResults;
	}

	public void setCategoryBannerResults(List<CategoryBannerResultV15> categoryBannerResults) {
		this.categoryBannerResults = categoryBannerResults;
	}

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}

	public void setBoundingBox(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}

	public Boolean getLocationImproved() {
		return locationImproved;
	}

	public void setLocationImproved(Boolean locationImproved) {
		this.locationImproved = locationImproved;
	}

	public String getProximityLatitude() {
		return proximityLatitude;
	}

	public void setProximityLatitude(String proximityLatitude) {
		this.proximityLatitude = proximityLatitude;
	}

	public String getProximityLongitude() {
		return proximityLongitude;
	}

	public void setProximityLongitude(String proximityLongitude) {
		this.proximityLongitude = proximityLongitude;
	}
}
