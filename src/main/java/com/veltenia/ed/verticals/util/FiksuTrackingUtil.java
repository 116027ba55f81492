/*
 * Reports install, registration, search and call events to the Fiksu tracking SDK, each call gated
 * by the fiksu_tracking boolean resource, which is read afresh every time.
 */
package com.veltenia.ed.verticals.util;

import android.app.Application;
import android.content.Context;

import com.fiksu.asotracking.FiksuTrackingManager;

public class FiksuTrackingUtil {

    private static final String USER_NAME = "";
    private static final double CALL_VALUE = 1.0D;
    private static final double SEARCH_VALUE = 0.0D;
    private static final String CURRENCY = "USD";

    public static void initialize(Application application){
        // A missing fiksu_tracking resource makes ResourceUtil throw a RuntimeException, so this
        // resource must exist even when tracking is off.
        boolean enable = ResourceUtil.getBoolean(application, "fiksu_tracking");
        if( enable ) {
            // Initialize Fiksu tracking
            FiksuTrackingManager.initialize(application);
        }
    }

    public static void register(Context context){
        boolean enable = ResourceUtil.getBoolean(context, "fiksu_tracking");
        if( enable ) {
            // Register user registration with Fiksu
            FiksuTrackingManager.uploadRegistrationEvent(context, USER_NAME);
        }
    }

    public static void logSearch(Context context){
        boolean enable = ResourceUtil.getBoolean(context, "fiksu_tracking");
        if( enable ) {
            // Register search with Fiksu
            FiksuTrackingManager.uploadPurchaseEvent(context, USER_NAME, SEARCH_VALUE, CURRENCY);
        }
    }

    public static void logCall(Context context){
        boolean enable = ResourceUtil.getBoolean(context, "fiksu_tracking");
        if( enable ) {
            // Register call with Fiksu
            FiksuTrackingManager.uploadPurchaseEvent(context, USER_NAME, CALL_VALUE, CURRENCY);
        }
    }
}
