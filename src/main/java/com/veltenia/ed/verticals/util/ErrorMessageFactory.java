/*
 * Builds the app's generic service-unavailable feedback for an Activity, either as a short Toast
 * or as an AlertDialog, and shows a dialog only when it is not already on screen. Message and
 * button texts are looked up by resource name through ResourceUtil, which throws if a name is
 * missing.
 */
package com.veltenia.ed.verticals.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

public abstract class ErrorMessageFactory {

    // do not instantiate
    private ErrorMessageFactory() { }

    public static Toast toast(final Activity activity, final int message) {
        return Toast.makeText(activity, message, Toast.LENGTH_SHORT);
    }

    /**
     * Uses the msgServiceTemporarilyUnavailable string; the returned Toast still has to be shown
     * by the caller.
     */
    public static Toast toast(final Activity activity) {
        return ErrorMessageFactory.toast(activity, ResourceUtil.getStringResourceId(activity, "msgServiceTemporarilyUnavailable"));
    }

    public static AlertDialog build(final Activity activity) {
        return build(activity, false);
    }

    public static AlertDialog build(final Activity activity, boolean closeApp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(ResourceUtil.getStringResourceId(activity, "msgServiceTemporarilyUnavailable"));
        builder.setCancelable(true);
        // With closeApp, both the OK button and cancelling the dialog (it is cancelable, e.g. by
        // the back key) finish the Activity; without it the dialog has no buttons.
        if (closeApp) {
            builder.setPositiveButton(ResourceUtil.getStringResourceId(activity, "ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        return builder.create();
    }

    public static void errorMessage(final AlertDialog errorMessage) {
        if (!errorMessage.isShowing()) {
            try {
                errorMessage.show();
            } catch (Exception e) {
                // failures to show the dialog are ignored
            }
        }
    }
}
