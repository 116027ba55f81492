/*
 * Pairs a String value with an int priority; the priority reads as 0 when never set and has no
 * range check here.
 */
package com.veltenia.ed.domain;

/**
 * One suggestion value with its priority.
 */
public class Suggestion {
	private String value;
	private int priority;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
