/*
 * Picks a contact-saving strategy at run time: the Factory reads the device SDK level and loads
 * one of two IContactManager implementations by class name, whose saveContact then hands a listing
 * to the system contacts editor.
 */
package com.veltenia.ed.verticals.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.ResultDetails;

public interface IContactManager {

    public void saveContact(VerticalApplication application, Context context, ResultDetails result);

    public static class Factory {

        private static final String TAG = IContactManager.Factory.class.getSimpleName();

        /**
         * Create the appropriate instance of IContactManager based on the SDK version of the device.
         */
        public static IContactManager getInstance()
        {
            String name = "com.veltenia.ed.verticals.util.OldVersionContactManager";
            try {
                // Build.VERSION.SDK is a string; level 5 and up, e.g. "8", selects the new
                // manager, while "4" or an unparsable value keeps the old one.
                int version = Integer.parseInt(Build.VERSION.SDK);
                if (version >= 5) {
                    name = "com.veltenia.ed.verticals.util.NewVersionContactManager";
                }
            } catch (Exception ignore) {
                //Default to old version.
            }
            IContactManager manager = null;
            try{

                Class<?> clz = Class.forName(name);
                // Reflection needs a public no-argument constructor; if loading or instantiating
                // fails, the error is logged and null is returned, so callers must check for null.
                manager = (IContactManager)clz.newInstance();
            }
            catch(Exception ignore){
                Log.e(TAG, "", ignore);
            }
            return manager;
        }
    }
}
