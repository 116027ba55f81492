/*
 * Uploads every stored log entry to the server in one request and deletes the uploaded rows only
 * when that request succeeds. tryInBackground reads all log rows into parallel arrays indexed by
 * row and attaches each row's extra parameters from a second query. It then passes the arrays to
 * submit and the result to deleteLog. A static flag shared by all instances makes a run that
 * starts while another is uploading skip the work and only write its start and finish log lines.
 */
package com.veltenia.ed.verticals.tasks;

import android.database.Cursor;
import android.util.Log;

import com.veltenia.ed.client.v15.RequestAPIV15;
import com.veltenia.ed.domain.command.LogCommand;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.Database;

import java.io.IOException;

public class LogTask extends ErrorCheckingTask<Void> {

	private static final String LOG_TAG = LogTask.class.getSimpleName();
	/**
	 * Because it is static, it is shared across every LogTask; it is set before the logs are read
	 * and cleared after deletion.
	 */
	private static boolean isDownloading = false;
	private VerticalApplication application;
	private Database database;
	private RequestAPIV15 requestAPI;

	public LogTask(VerticalApplication application) {
		this.application = application;
		database = application.getDatabase();
		requestAPI = application.getRequestAPI();
	}

	@Override
	public Void tryInBackground() {
		Log.i(LOG_TAG, "starting logging");

		if (!isDownloading) {
			LogTask.isDownloading = true;
			final Cursor cursor = database.selectAllLogs();
			// All eight arrays have one slot per row, so index i in each one describes the same
			// log entry.
			final int logCount = cursor.getCount();
			final long[] ids = new long[logCount];
			final String[] actionId = new String[logCount];
			final String[] latitude = new String[cursor.getCount()];
			final String[] longitude = new String[cursor.getCount()];
			final String[] locales = new String[cursor.getCount()];
			final String[] sessionIds = new String[cursor.getCount()];
			final String[] time = new String[cursor.getCount()];
			final String[][] extraParams = new String[cursor.getCount()][];

			if (cursor.moveToFirst()) {
				int logIndex = 0;

				do {
					// ActionId and Time are read as longs and sent as decimal strings.
					actionId[logIndex] = String.valueOf(cursor.getLong(cursor.getColumnIndex("ActionId")));
					latitude[logIndex] = cursor.getString(cursor.getColumnIndex("Latitude"));
					longitude[logIndex] = cursor.getString(cursor.getColumnIndex("Longitude"));
					locales[logIndex] = cursor.getString(cursor.getColumnIndex("Locale"));
					sessionIds[logIndex] = cursor.getString(cursor.getColumnIndex("sessionId"));
					time[logIndex] = String.valueOf(cursor.getLong(cursor.getColumnIndex("Time")));

					final long logId = cursor.getLong(cursor.getColumnIndex("_id"));
					ids[logIndex] = logId;
					// This runs one extra query per log row, keyed by the row's _id.
					extraParams[logIndex] = getLogParams(logId);
					logIndex++;
				} while (cursor.moveToNext());
			}

			cursor.close();
			final boolean isSuccess = submit(actionId, latitude, longitude, locales, sessionIds, time, extraParams);
			// Only the ids read above are deleted, so logs written after selectAllLogs stay for
			// the next run.
			deleteLog(isSuccess, ids);
			LogTask.isDownloading = false;
		}

		Log.i(LOG_TAG, "finished logging");
		return null;
	}

	/**
	 * Returns the Param values in cursor order, or an empty array when the log has none.
	 */
	private String[] getLogParams(long logId) {
		final Cursor logParams = database.selectLogParams(logId);
		final String[] extraParams = new String[logParams.getCount()];

		if (logParams.moveToFirst()) {
			int i = 0;

			do {
				extraParams[i] = logParams.getString(logParams.getColumnIndex("Param"));
				i++;
			} while (logParams.moveToNext());
		}

		logParams.close();
		return extraParams;
	}

	private boolean submit(String[] actionId, String[] latitude, String[] longitude,
						   String[] locales, String[] sessionIds, String[] time, String[][] extraParams) {
		boolean isSuccess = false;

		// An empty batch returns false without a network call, so nothing is deleted.
		if (actionId != null && actionId.length > 0) {
			LogCommand logCommand = new LogCommand();
			logCommand.setApplicationId(application.getApplicationId());
			logCommand.setApplicationType(application.getApplicationType());
			logCommand.setApplicationVersion(application.getApplicationVersion());
			logCommand.setChannelId(application.getChannelId());
			logCommand.setOpco(application.getOpco());
			logCommand.setActionIds(actionId);
			logCommand.setLatitudes(latitude);
			logCommand.setLongitudes(longitude);
			logCommand.setLocales(locales);
			logCommand.setSessionIds(sessionIds);
			logCommand.setTimes(time);
			logCommand.setExtraParameters(extraParams);

			try {
				requestAPI.requestLog(logCommand);
				// This is reached only if requestLog returns without throwing.
				isSuccess = true;
			} catch (IOException exc) {
				// logs are kept for the next attempt
			}
		}

		return isSuccess;
	}

	private void deleteLog(boolean isSuccess, long[] ids) {
		if (isSuccess) {
			for (long id : ids) {
				database.deleteLog(id);
			}
		}
	}

	@Override
	public void onSuccess(Void ignore) {
	}

	@Override
	public void onFailure(Exception exception) {
	}
	
}
