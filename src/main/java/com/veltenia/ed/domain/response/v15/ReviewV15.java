/*
 * One review's author, date, rating and text, each stored as a string with no parsing or checks,
 * so a date or rating comes back exactly as it was set.
 */
package com.veltenia.ed.domain.response.v15;

/**
 * One review of a listing, kept as received.
 */
public class ReviewV15 {
	private String author;
	private String date;
	private String rating;
	private String text;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
