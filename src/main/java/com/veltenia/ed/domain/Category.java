/*
 * A key and its display text as two Strings, both null until set; nothing ties one to the other.
 */
package com.veltenia.ed.domain;

/**
 * A listing category: its key and its display text.
 */
public class Category {
	private String key;
	private String text;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
