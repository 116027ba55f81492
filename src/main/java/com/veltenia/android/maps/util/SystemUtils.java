package com.veltenia.android.maps.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class that provides methods to instropect the system information
 */
public abstract class SystemUtils {

	private static final String LOG_TAG = SystemUtils.class.getSimpleName();

	private SystemUtils() {
		// this is static class
	}

	/**
	 * Returns whether the system supports multitouch features
	 * 
	 * @param context
	 *            - context must not be null
	 * @return whether the system supports multi touch
	 */
	public static boolean supportsMultiTouch(Context context) {
		boolean result = false;

		try {
			Method method = PackageManager.class.getMethod("hasSystemFeature", String.class);
			// The feature name and hasSystemFeature are found by reflection, so on platforms
			// lacking either the method returns false instead of failing to load.
			String param = (String) PackageManager.class.getField("FEATURE_TOUCHSCREEN_MULTITOUCH").get(null);
			// Unboxing the result throws NullPointerException, which none of these catches handle,
			// if the call returns null.
			result = (Boolean) method.invoke(context.getPackageManager(), param);
		} catch (SecurityException e) {
			Log.d(LOG_TAG, "", e);
		} catch (NoSuchMethodException e) {
			Log.d(LOG_TAG, "", e);
		} catch (IllegalArgumentException e) {
			Log.d(LOG_TAG, "", e);
		} catch (IllegalAccessException e) {
			Log.d(LOG_TAG, "", e);
		} catch (NoSuchFieldException e) {
			Log.d(LOG_TAG, "", e);
		} catch (InvocationTargetException e) {
			Log.d(LOG_TAG, "", e);
		}

		return result;
	}
}
