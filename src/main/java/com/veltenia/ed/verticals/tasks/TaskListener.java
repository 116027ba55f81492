package com.veltenia.ed.verticals.tasks;

public interface TaskListener<T> {
	/**
	 * Called with the result of a successful task
	 */
	void onSuccess(T result);

	/**
	 * Called with the failure exception.
	 */
	void onFailure(Exception exception);

	/**
	 * Called at the end, whether the task succeeded or failed.
	 */
	void onFinish();
}
