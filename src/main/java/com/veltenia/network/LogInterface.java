/*
 * Defines numeric log levels and the plain and format-string logging calls that HttpClientWrapper
 * uses for its debug and warn output.
 */
package com.veltenia.network;

public interface LogInterface {
	/**
	 * Values double as indexes into AbstractLog.LEVEL_NAMES.
	 */
	int VERBOSE = 2 /*android.util.Log.VERBOSE*/;
	int DEBUG   = 3 /*android.util.Log.DEBUG*/;
	int INFO    = 4 /*android.util.Log.INFO*/;
	int WARN    = 5 /*android.util.Log.WARN*/;
	int ERROR   = 6 /*android.util.Log.ERROR*/;
	
	void debug(String tag, String msg);
   void debug(String tag, String format, Object... args);
   void info(String tag, String msg);
   void info(String tag, String format, Object... args);
   void warn(String tag, String msg);
   void warn(String tag, String format, Object... args);
}
