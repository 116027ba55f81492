/*
 * Holds one listing's rating summary and the reviews shown with it as plain get/set properties:
 * the count is an int, while the average and both links are kept as strings exactly as set.
 */
package com.veltenia.ed.domain.response.v15;

import java.util.List;

/**
 * The rating of a listing and its reviews; averageRating is a decimal string.
 */
public class ReviewAndRatingV15 {
	private String averageRating;
	/**
	 * A primitive, so it reads 0 when never set and cannot tell an absent count from no ratings.
	 */
	private int numberOfRatings;
	private String writeReviewURL;
	private String readReviewURL;
	/**
	 * Null until set; the setter keeps the list it is given and the getter returns that same
	 * reference.
	 */
	private List<ReviewV15> reviews;

	public String getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(String averageRating) {
		this.averageRating = averageRating;
	}

	public int getNumberOfRatings() {
		return numberOfRatings;
	}

	public void setNumberOfRatings(int numberOfRatings) {
		this.numberOfRatings = numberOfRatings;
	}

	public String getWriteReviewURL() {
		return writeReviewURL;
	}

	public void setWriteReviewURL(String writeReviewURL) {
		this.writeReviewURL = writeReviewURL;
	}

	public String getReadReviewURL() {
		return readReviewURL;
	}

	public void setReadReviewURL(String readReviewURL) {
		this.readReviewURL = readReviewURL;
	}

	public List<ReviewV15> getReviews() {
		return reviews;
	}

	public void setReviews(List<ReviewV15> reviews) {
		this.reviews = reviews;
	}
}
