/*
 * Holds one block of search results: a total hit count, a search type string, normal results, a
 * disambiguation result, two kinds of banner results and a bounding box. Every accessor only
 * stores or returns its field, with no validation, so any of the object fields may stay null.
 */
package com.veltenia.ed.domain;

import java.util.List;

public class SearchResultList {
	/**
	 * Constants for the two searchType values named in this class; setSearchType accepts any
	 * string, so nothing ties the field to these two.
	 */
	public static final String WHITE_PAGES = "wp";
	public static final String YELLOW_PAGES = "yp";

	/**
	 * Stored independently of normalResults, whose size it need not match; it reads 0 until set
	 * because it is a primitive int.
	 */
	private int totalNumberOfHits;
	private String searchType;
	private List<NormalResult> normalResults;
	private DisambiguationResult disambiguationResult;
	private List<GoldenBannerResult> goldenBannerResults;
	private List<CategoryBannerResult> categoryBannerResults;
	private BoundingBox boundingBox;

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

	public List<NormalResult> getNormalResults() {
		return normalResults;
	}

	public void setNormalResults(List<NormalResult> normalResults) {
		this.normalResults = normalResults;
	}

	public DisambiguationResult getDisambiguationResult() {
		return disambiguationResult;
	}

	public void setDisambiguationResult(
			DisambiguationResult disambiguationResult) {
		this.disambiguationResult = disambiguationResult;
	}

	public List<GoldenBannerResult> getGoldenBannerResults() {
		return goldenBannerResults;
	}

	public void setGoldenBannerResults(
			List<GoldenBannerResult> goldenBannerResults) {
		this.goldenBannerResults = goldenBannerResults;
	}

	public List<CategoryBannerResult> getCategoryBannerResults() {
		return categoryBannerResults;
	}

	public void setCategoryBannerResults(
			List<CategoryBannerResult> categoryBannerResults) {
		this.categoryBannerResults = categoryBannerResults;
	}

	public void setBoundingBox(BoundingBox boundingBox) {
		this.boundingBox = boundingBox;
	}

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}

}
