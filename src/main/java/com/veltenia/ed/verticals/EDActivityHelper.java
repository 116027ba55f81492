/*
 * Base of every screen: it owns one VerticalLocationListener, created in onCreate, started in
 * onResume and stopped in onPause, so location updates run only while the screen is in front. The
 * static helpers need no instance. They switch the search bar background by vertical and search
 * type, build the one-line text of a search batch, and show or close the single common dialog
 * tagged "dialog", returning the dialog so the caller can hold on to it.
 */
package com.veltenia.ed.verticals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.fragments.CommonDialogFragment;
import com.veltenia.ed.verticals.location.VerticalLocationListener;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.veltenia.ed.verticals.util.StringUtil;

/**
 * Base of the app's screens: keeps a location listener running while the screen is in front, and
 * holds the search bar helpers the screens share.
 */
public abstract class EDActivityHelper extends FragmentActivity {

    /**
     * The same interval is passed to the listener's constructor and to every restart in onResume.
     */
    private static final int LOCATION_UPDATE_TIME = 2000;

    private VerticalLocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationListener = new VerticalLocationListener((VerticalApplication) getApplication(), LOCATION_UPDATE_TIME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationListener.start(LOCATION_UPDATE_TIME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationListener.stop();
    }

    public VerticalLocationListener getLocationListener() {
        return locationListener;
    }

    /**
     * In the classic vertical the search bar (searchparamholder) shows the white pages background
     * for "wp" and the yellow pages one otherwise; other verticals keep the layout's background.
     */
    public static void switchSearchBarBackground(Activity activity, String searchType) {
        // Checks that the activity has a search bar before calling the View form, which uses the
        // view without a null check.
        if (activity.findViewById(ResourceUtil.getViewResourceId(activity, "searchparamholder")) != null) {
            switchSearchBarBackground(activity.getWindow().getDecorView(), searchType);
        }
    }

    /** As above, for the search bar inside the given view. */
    public static void switchSearchBarBackground(View root, String searchType) {
        // When the classic vertical is active, root must contain searchparamholder, or
        // setBackgroundResource is called on null.
        Context context = root.getContext();
        View searchParamHolderView = root.findViewById(ResourceUtil.getViewResourceId(context, "searchparamholder"));

        if (((VerticalApplication) context.getApplicationContext()).isVerticalClassic()) {
            // Comparing from the literal tolerates a null searchType, which gets the yellow pages
            // background.
            if ("wp".equals(searchType)) {
                searchParamHolderView.setBackgroundResource(ResourceUtil.getDrawableResourceId(context, "search_header_wp_background"));
            } else {
                searchParamHolderView.setBackgroundResource(ResourceUtil.getDrawableResourceId(context, "search_header_yp_background"));
            }
        }
    }

    /**
     * The search of a batch as one line: "keyword near location" for a search by position,
     * "keyword in location" for a named place, or whichever of the two is given.
     */
    public static String getSearchString(Context context, VerticalApplication application, SearchBatch searchBatch) {
        String keyword = searchBatch.getKeyword();
        // A near-me search shows the lower-cased current-location text instead of the stored
        // location name.
        String location = searchBatch.isSearchNearMe()
                ? ResourceUtil.getString(application, "currentLocationText").toLowerCase() : searchBatch.getLocationName();
        // Text made only of whitespace counts as missing for both parts.
        boolean hasKeyword = keyword != null && keyword.trim().length() > 0;
        boolean hasLocation = location != null && location.trim().length() > 0;
        String result = "";

        if (hasKeyword && hasLocation) {
            // With both parts present, the format is whatNearWhere for a near-me search or one
            // with a search location, and locationAndType otherwise; both parts are trimmed before
            // formatting.
            String format = searchBatch.isSearchNearMe() || searchBatch.getSearchLocation() != null ? "whatNearWhere" : "locationAndType";
            result = ResourceUtil.getString(context, format, keyword.trim(), location.trim());
        } else if (hasKeyword) {
            // For example, keyword " pizza " with no location gives "pizza".
            result = keyword.trim();
        } else if (hasLocation) {
            result = location.trim();
        }

        // Empty when neither part is present, never null.
        return result;
    }

    /**
     * Shows one of the common dialogs with tag "dialog", closing the open one first so only one
     * exists; returns the dialog shown.
     */
    public static DialogFragment showFragmentDialog(FragmentActivity activity, DialogFragment open, int dialog,
            String title, String message, CommonDialogFragment.DialogHandler listener) {
        // Closing first leaves at most one fragment tagged "dialog".
        closeFragmentDialog(activity, open);
        DialogFragment shown = new CommonDialogFragment(dialog, listener);
        // Arguments are attached only if the title or the message is non-empty; both keys are then
        // written, even when one of them is null.
        if (StringUtil.isNotEmptyString(title) || StringUtil.isNotEmptyString(message)) {
            Bundle b = new Bundle();
            b.putString("dialogTitle", title);
            b.putString("dialogMessage", message);
            shown.setArguments(b);
        }
        shown.show(activity.getSupportFragmentManager(), "dialog");
        return shown;
    }

    /**
     * Dismisses the open common dialog; after recreation the field is empty, so the dialog is found
     * by its tag. Returns the dialog it dismissed, if any.
     */
    public static DialogFragment closeFragmentDialog(FragmentActivity activity, DialogFragment open) {
        if (open == null) {
            // Falls back to the tag when no dialog is held, for example after recreation.
            open = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        }
        if (open != null) {
            // Any exception from dismiss is swallowed, and the dialog is still returned.
            try {
                open.dismiss();
            } catch (Exception ignore) {
            }
        }
        // Returns the dialog it tried to dismiss, or null when none was found.
        return open;
    }

    /** The handler of dialog 1 (location off): its OK opens the system's location settings. */
    public static CommonDialogFragment.DialogHandler gpsSettingListener(final Activity activity) {
        // Only the positive button acts: it opens the location settings with request code 0, and
        // the other callbacks do nothing.
        return new CommonDialogFragment.DialogHandler() {
            @Override
            public void onPostiveButtonClicked(int dialogId) {
                // Ok clicked, send GPS settings intent
                activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
            }

            @Override
            public void onNegativeButtonClicked(int dialogId) {
            }

            @Override
            public void onDismissed(int dialogId) {
            }

            @Override
            public void onCancelled(int dialogId) {
            }
        };
    }
}
