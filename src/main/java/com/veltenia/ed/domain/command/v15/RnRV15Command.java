/*
 * Holds the listing id, title, excerpt, text, rating, opco and author user id of one review, each
 * with a plain getter and setter and no checks.
 */
package com.veltenia.ed.domain.command.v15;

import com.veltenia.ed.domain.command.BaseCommand;

/**
 * Request holder for a new review and rating of a listing.
 */
public class RnRV15Command extends BaseCommand {
	private String listingId;
	private String title;
	/**
	 * excerpt and text are separate fields; nothing here derives one from the other.
	 */
	private String excerpt;
	private String text;
	/**
	 * rating is a boxed Integer, so a review without a rating keeps null rather than 0; no range
	 * is enforced here.
	 */
	private Integer rating;
	private String opco;
	private String authorUserId;

	public String getListingId() {
		return listingId;
	}

	public void setListingId(String listingId) {
		this.listingId = listingId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Integer getRating() {
		return rating;
	}

	public void setRating(Integer rating) {
		this.rating = rating;
	}

	public String getOpco() {
		return opco;
	}

	public void setOpco(String opco) {
		this.opco = opco;
	}

	public String getAuthorUserId() {
		return authorUserId;
	}

	public void setAuthorUserId(String authorUserId) {
		this.authorUserId = authorUserId;
	}
}
