/*
 * Wraps AsyncTask so that subclasses do their work in tryInBackground and receive the outcome
 * through onSuccess or onFailure on the UI thread. Any Exception thrown in the background is
 * caught and kept. onPostExecute first calls the onFinish hook and the optional listener, then
 * routes to the failure or success callbacks of both. Success is skipped for a cancelled task.
 */
package com.veltenia.ed.verticals.tasks;

import android.os.AsyncTask;
import android.util.Log;

public abstract class ErrorCheckingTask<Result> extends AsyncTask<Void, Void, Result> {

	private final String logTag = getClass().getSimpleName();
	
	private Exception exception;
	private TaskListener<Result> listener;
	
	public void setTaskListener(TaskListener<Result> listener) {
		this.listener = listener;
	}
	
	@Override
	protected Result doInBackground(Void... params) {
		Result result = null;
		Thread currentThread = Thread.currentThread();
		int priority = currentThread.getPriority();
		currentThread.setPriority(Thread.MIN_PRIORITY);
		try {
			result = tryInBackground();
		} catch (Exception e) {
			Log.i(logTag, "", e);
			exception = e;
		}
		
		// Restores the priority because AsyncTask runs on pooled threads that later tasks reuse.
		currentThread.setPriority(priority);
		return result;
	}

	public abstract Result tryInBackground() throws Exception;
	
	@Override
	protected final void onPostExecute(Result result) {
		onFinish();
		if (listener != null) {
			listener.onFinish();
		}
		if (exception != null) {
			Log.e(logTag, "", exception);
			onFailure(exception);
			if (listener != null) {
				listener.onFailure(exception);
			}
		} else if (!isCancelled()) {
			onSuccess(result);
			if (listener != null) {
				listener.onSuccess(result);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	public void onFinish() {
	}
	
	public abstract void onSuccess(Result t);
	
	public abstract void onFailure(Exception e);
	
}
