/*
 * Downloads refinement options changed since a given timestamp for the given vertical header ids.
 * A non-empty result is stored in the database, and the list goes to onSuccess, which passes each
 * refinement's lastModifiedSince to the application in list order. An IOException from the
 * request, like a null response, yields null, and onSuccess then does nothing.
 */
package com.veltenia.ed.verticals.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.veltenia.ed.domain.Refinement;
import com.veltenia.ed.domain.RefinementsResponse;
import com.veltenia.ed.domain.command.RefinementsCommand;
import com.veltenia.ed.verticals.application.VerticalApplication;

import java.io.IOException;
import java.util.List;

public class RefinementTask extends ErrorCheckingTask<List<Refinement>> {

	private final static String LOG_TAG = RefinementTask.class.getSimpleName();
	private VerticalApplication mApplication;
	private String mLastModifiedSince;
	private int[] mVerticalHeaderIds;

	public RefinementTask(VerticalApplication application, String lastModifiedSince,
			int[] verticalHeaderIds) {
		mApplication = application;
		mLastModifiedSince = lastModifiedSince;
		mVerticalHeaderIds = verticalHeaderIds;
	}
	
	@Override
	public List<Refinement> tryInBackground() throws Exception {
		Log.d(LOG_TAG, "start download refinement");
		RefinementsCommand command = new RefinementsCommand();
		command.setApplicationId(mApplication.getApplicationId());
		command.setApplicationType(mApplication.getApplicationType());
		command.setOpco(mApplication.getOpco());
		command.setIfModifiedSince(mLastModifiedSince);
		command.setVerticalHeaderIds(mVerticalHeaderIds);

		try {
			RefinementsResponse response = mApplication.getRequestAPI().getRefinementOptions(command);
			
			if (response != null) {
				// An empty list skips the insert but is still returned.
				if (response.getRefinements().size() > 0) {
					mApplication.getDatabase().insertRefinement(response.getRefinements());
				}

				Log.d(LOG_TAG, "get response");
				return response.getRefinements();
			}
		} catch (IOException exc) {
			// ignored, no refinements are returned
		}
		
		return null;
	}

	@Override
	public void onSuccess(List<Refinement> refinements) {
		if (refinements != null) {
			for (Refinement refinement : refinements) {
				mApplication.saveRefinementOption(refinement.getLastModifiedSince());
			}
		}
	}

	@Override
	public void onFailure(Exception exception) {
	}

	/**
	 * True only while the AsyncTask status is RUNNING; pending and finished tasks report false.
	 */
	public boolean isDownloading() {
		return getStatus() == AsyncTask.Status.RUNNING;
	}
}
