/*
 * Runs a polling loop that watches for session expiry. A wait action sets a one-shot alarm five
 * minutes ahead that broadcasts a log action back to this receiver. The log action then either
 * runs LogTask when the session has expired or starts another wait. LogIntent carries the action
 * as an int extra.
 */
package com.veltenia.ed.verticals.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.tasks.LogTask;

public class LogReceiver extends BroadcastReceiver {

	/**
	 * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
	 */
	private static final int WAIT_TIME = 1000 * 60 * 5;
	
	private static final String LOG_TAG = LogReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(LOG_TAG, "received intent");
		// An intent without the extra yields 0, which matches neither action, so the receiver does
		// nothing.
		int action = LogIntent.getAction(intent);
	
		performAction(context, action);
	}
	
	private void performAction(Context context, int action) {
		if (action == LogIntent.ACTION_WAIT) {
			// The same request code and FLAG_UPDATE_CURRENT reuse one PendingIntent, so a new wait
			// replaces any alarm still pending instead of adding another; RTC alarms do not wake a
			// sleeping device.
			Log.i(LOG_TAG, "waiting...");
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
					System.currentTimeMillis() + WAIT_TIME, PendingIntent.getBroadcast(context, 0,
							new LogIntent(context, LogIntent.ACTION_LOG),
							PendingIntent.FLAG_UPDATE_CURRENT));
		} else if (action == LogIntent.ACTION_LOG) {
			Log.i(LOG_TAG, "checking session state...");
			VerticalApplication application = (VerticalApplication) context
					.getApplicationContext();
			if (application.getSessionManager().hasSessionExpired()) {
				Log.i(LOG_TAG, "logging session expiry");
				new LogTask(application).execute();
			} else {
				Log.i(LOG_TAG, "waiting again...");
				performAction(context, LogIntent.ACTION_WAIT);
			}
		}
	}
	
	public static class LogIntent extends Intent {

		public static final int ACTION_WAIT = 2;
		public static final int ACTION_LOG = 4;
		private static final String EXTRA_ACTION = "action";	
		
		public LogIntent(Context context, int action) {
			super(context, LogReceiver.class);
			putExtra(EXTRA_ACTION, action);
			
		}
		
		public static int getAction(Intent intent) {
			return intent.getIntExtra(EXTRA_ACTION, 0);
		}
	}
}
