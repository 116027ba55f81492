/*
 * Every method is empty and ignores its arguments.
 */
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Fiksu app-tracking SDK, which no registry serves: it records and sends
 * nothing. The app calls it only while the bool resource fiksu_tracking is true.
 */
public class FiksuTrackingManager {

    public static void initialize(Application application) {
    }

    public static void uploadRegistrationEvent(Context context, String username) {
    }

    public static void uploadPurchaseEvent(Context context, String username, double price, String currency) {
    }
}
