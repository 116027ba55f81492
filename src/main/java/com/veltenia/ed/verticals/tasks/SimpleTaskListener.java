/*
 * Gives every TaskListener callback an empty body, so subclasses override only the ones they need.
 */
package com.veltenia.ed.verticals.tasks;

public abstract class SimpleTaskListener<T> implements TaskListener<T> {

	@Override
	public void onSuccess(T result) {
		// Template method.
	}

	@Override
	public void onFailure(Exception exception) {
		// Template method.
	}

	@Override
	public void onFinish() {
		// Template method.
	}
	
}
