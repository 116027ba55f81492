package com.veltenia.ed.verticals.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.veltenia.ed.client.v15.RequestAPIV15;
import com.veltenia.ed.client.v15.RequestAPIV15Impl;
import com.veltenia.ed.verticals.database.Database;
import com.veltenia.ed.verticals.dispatchers.HandsetSearchDispatcher;
import com.veltenia.ed.verticals.dispatchers.SearchDispatcher;
import com.veltenia.ed.verticals.log.VerticalLog;
import com.veltenia.ed.verticals.service.LogReceiver;
import com.veltenia.ed.verticals.tasks.RefinementTask;
import com.veltenia.ed.verticals.util.FiksuTrackingUtil;
import com.veltenia.ed.verticals.util.LocationUtil;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.veltenia.ed.verticals.util.SessionManager;

import java.util.HashMap;
import java.util.List;

/**
 * This is the main application class.
 *
 */
public class VerticalApplication extends Application {
    private static final String LOG_TAG = VerticalApplication.class.getSimpleName();

    public static final String PREFERENCES_NAME = "edsaPreference";

    private static final String PREFIX_VERTICALHEADER = "prefixVerticalHeader";
    private static final String REFINEMENT = "Refinement";
    /**
     * Entry for the update time of the searching.
     */
    private static final String UPDATETIME = "updatetime";
    private static final int DEFAULT_UPDATETIME = 30 * 1000;
    /**
     * Entry for the searching distance for the location based search
     */
    private static final String SEARCHDISTANCE = "searchdistance";
    /**
     * Default searching distance to be used;
     */
    private static final int DEFAULT_SEARCHDISTANCE = 100;
    /**
     * Default searching distance for classic mode
     */
    private static final int DEFAULT_SEARCHDISTANCE_CLASSIC = 2000;
    /**
     * Maximum searching distance to be used;
     */
    private static final int MAX_SEARCH_DISTANCE = 100;
    /**
     * Minimum searching distance to be used;
     */
    private static final int MIN_SEARCH_DISTANCE = 1;
    /**
     * Delay (in ms) before the session log is sent after pausing.
     */
    private static final int LOG_TIMEOUT = 5000;
    /**
     * Intent action for accessibility services.
     */
    private static final String SCREENREADER_INTENT_ACTION = "android.accessibilityservice.AccessibilityService";
    /**
     * Intent category for accessibility services.
     */
    private static final String SCREENREADER_INTENT_CATEGORY = "android.accessibilityservice.category.FEEDBACK_SPOKEN";
    /**
     * Distance between GPS location updates.
     */
    private static final int GPSUPDATEDISTANCE = 250;
	/*
     * Logging system.
	 */
    private VerticalLog log;
    /**
     * This is the request API.
     */
    private RequestAPIV15 requestAPI;
    /**
     * Default location from resources.
     */
    private Location defaultLocation;
    /**
     * Application id.
     */
    private String applicationId;

    /**
     * Holds the version name of this app.
     */
    private String versionName;

    /**
     * Session manager instance; Manages session ids
     */
    private SessionManager mSessionManager;

    /**
     * This is the database
     */
    private Database database;

    /**
     * The current location.
     */
    private Location location;

    /**
     * Intent to fire on pause for logging.
     */
    private PendingIntent performSessionLog;

    /**
     * Time between updating the location.
     */
    private long updateTime = -1;

    /**
     * Search distance used for lat,lon based searching.
     */
    private int searchDistance = -1;

    /**
     * Labels for tab names.
     */
    private String[] tabNames = null;

    /**
     * Threshold for the move.
     */
    private int moveThreshold = -1;

    private long refineTextId = -1;
    private String refineText = null;
    private boolean firstRun = true;
    private static final String RUN_BEFORE = "runBefore";
    private static final String REFINEMENT_TEXT = "refineText";
    public HashMap<String, Bitmap> refinementImageCache = new HashMap<String, Bitmap>();
    private RefinementTask refineTask;
    /**
     * checks if the app has extra info layout or not.
     */
    private Boolean hasExtra;
    /**
     * whether the app is newly installed or not.
     */
    private boolean newInstalled = true;
    private SearchDispatcher searchDispatcher;

    public boolean isTablet() {
        return false;
    }

    public synchronized SearchDispatcher getSearchDispatcher() {
        if (searchDispatcher == null) {
            searchDispatcher = new HandsetSearchDispatcher(this);
        }

        return searchDispatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FiksuTrackingUtil.initialize(this);
    }

    public void onResume() {
        // A resume within the delay after onPause cancels the pending session log. The field is
        // cleared so a second resume without a pause does nothing.
        if (performSessionLog != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(performSessionLog);
            performSessionLog = null;
        }
    }

    public void onPause() {
        // Touches the session manager before the alarm is scheduled, so a session id exists by the
        // time the delayed log is built.
        getSessionManager().getSessionId();
        // Schedules the session log broadcast LOG_TIMEOUT ms (5 s) after pausing. With
        // FLAG_UPDATE_CURRENT and request code 0, repeated pauses reuse the same PendingIntent, so
        // only the latest alarm is pending. onResume cancels it, so the log is sent only when the
        // app stays paused for the full delay.
        performSessionLog = PendingIntent.getBroadcast(this, 0, new LogReceiver.LogIntent(this, 2), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC does not wake the device. If the device sleeps, the log is delivered at the next
        // wake after the deadline.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + LOG_TIMEOUT, performSessionLog);
    }

    /**
     * This method returns the request API.
     *
     * @return the request API.
     */
    public synchronized RequestAPIV15 getRequestAPI() {
        if (requestAPI == null) {
            requestAPI = new RequestAPIV15Impl(ResourceUtil.getString(this, "serverURL"));
        }

        return requestAPI;
    }

    public synchronized Database getDatabase() {
        if (database == null) {
            database = new Database(this);
        }

        return database;
    }

    /**
     * This method returns the application id.
     *
     * @return will return application id or null if non existent.
     */
    public synchronized String getApplicationId() {
        // Blank ids count as missing, so a whitespace-only value is looked up again. The database
        // is checked first and shared preferences second. The result may still be null or blank,
        // and then both lookups repeat on the next call.
        if (applicationId == null || applicationId.trim().length() == 0) {
            // If we have the value in the database then all is ok.
            applicationId = getDatabase().retreiveSetting("applicationId");

            if (applicationId == null || applicationId.trim().length() == 0) {
                // If we have the value in the shared stored then all is ok.
                applicationId = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE).getString("applicationId", null);
            }
        }

        return applicationId;
    }

    /**
     * The flag only moves from true to false. Once the stored setting reads "true" it is cached
     * and the database is not read again. A failed read leaves it true, so the app is treated as a
     * first run.
     */
    public boolean firstRun() {
        if (firstRun) {
            try {
                String temp = getDatabase().retreiveSetting(RUN_BEFORE);

                firstRun = !Boolean.parseBoolean(temp);
            } catch (Exception ex) {
            }
        }

        return firstRun;
    }

    public void clearFirstRun() {
        firstRun = false;

        // Persists the flag so firstRun() returns false in later processes as well.
        getDatabase().saveSetting(RUN_BEFORE, String.valueOf(true));
    }

    /**
     * Used to identify the application at server side.
     *
     * @return the application TYPE used to receive the correct content from the server.
     */
    public String getApplicationType() {
        return ResourceUtil.getString(this, "appType");
    }

    /**
     * Returns the version name of this app from the package info.
     *
     * @return the version name of this app.
     */
    public synchronized String getApplicationVersion() {
        // An empty or failed lookup leaves the name unset, so it is retried on the next call and
        // may return null.
        if (versionName == null || versionName.length() == 0) {
            try {
                PackageManager pm = this.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
                versionName = pi.versionName;
            } catch (Exception e) {
                Log.e(LOG_TAG, "", e);
            }
        }

        return versionName;
    }

    /**
     * This method returns the OPCO.
     *
     * @return the OPCO text.
     */
    public String getOpco() {
        return ResourceUtil.getString(this, "opco");
    }

    /**
     * Returns the default location for this app.
     *
     * @return the default location for this app.
     */
    public synchronized Location getDefaultLocation() {
        // Built only when both resource values parse and pass the lon/lat range checks. Otherwise
        // it stays null and is retried on every call.
        if (defaultLocation == null) {
            String lat = ResourceUtil.getString(this, "defaultlatitude");
            String lon = ResourceUtil.getString(this, "defaultlongitude");

            try {
                double latitude = Double.parseDouble(lat);
                double longitude = Double.parseDouble(lon);

                if (LocationUtil.lonOk(longitude) && LocationUtil.latOk(latitude)) {
                    defaultLocation = new Location(getClass().getName());
                    defaultLocation.setLatitude(latitude);
                    defaultLocation.setLongitude(longitude);
                }
            } catch (NumberFormatException e) {
                // Invalid coordinates; no default location is set.
            }
        }

        return defaultLocation;
    }

    /**
     * Returns the default locale.
     *
     * @return the default locale.
     */
    public String getLocale() {
        return ResourceUtil.getString(this, "locale");
    }

    /**
     * Returns the default channel id.
     *
     * @return the default channel id.
     */
    public synchronized String getChannelId() {
        return ResourceUtil.getString(this, "channelId");
    }

    /**
     * Any missing "isClassic" resource means non-classic mode.
     */
    public boolean isVerticalClassic() {
        boolean result = false;

        try {
            result = ResourceUtil.getBoolean(this, "isClassic");
        } catch (Resources.NotFoundException e) {
            // Failure to find boolean, assume false.
        }

        return result;
    }

    /**
     * Returns the ids for the vertical headers.
     *
     * @return the ids for the vertical headers.
     */
    public int[] getVerticalHeaderIds() {
        return ResourceUtil.getIntArray(this, "verticalHeaderIds");
    }

    /**
     * @return the enabled vertical header ids.
     */
    public int[] getEnabledVerticalHeaderIds() {
        // Keeps the configured order and drops disabled ids. For ids {3,5,7} with 5 disabled the
        // result is {3,7}.
        int[] vhids = this.getVerticalHeaderIds();
        int[] evhids = new int[vhids.length];

        int c = 0;

        for (int i = 0; i < vhids.length; ++i) {
            if (isVerticalHeaderEnabled(vhids[i])) {
                evhids[c++] = vhids[i];
            }
        }

        // Trims the scratch array to the number of enabled ids, so an empty result has length 0.
        int[] r = new int[c];

        System.arraycopy(evhids, 0, r, 0, c);

        return r;
    }

    /**
     * Returns the width of the screen.
     *
     * @return the width of the screen.
     */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns the height of the screen.
     *
     * @return the height of the screen.
     */
    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns the logging system.
     *
     * @return the logging system.
     */
    public synchronized VerticalLog getLog() {
        if (log == null) {
            log = new VerticalLog(this);
        }

        return log;
    }

    /**
     * This method returns the location of the handset.
     *
     * @return the location.
     */
    public Location getLocation() {
        return location;
    }

    /**
     * This method sets the location of the handset.
     *
     * @param location the location to set.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public synchronized SessionManager getSessionManager() {

        if (mSessionManager == null) {
            mSessionManager = new SessionManager(this);
        }

        return mSessionManager;

    }

    /**
     * Returns the distance between location updates for the GPS location.
     *
     * @return the distance between location updates for the GPS location.
     */
    public synchronized long getUpdateDistance() {
        return GPSUPDATEDISTANCE;
    }

    /**
     * Returns the timeout for the position updates.
     *
     * @return the time out setting for getting new GPS positions.
     */
    public synchronized long getUpdateTime() {
        // If negative, we need to query the database
        if (updateTime == -1) {
            try {
                updateTime = Long.parseLong(getDatabase().retreiveSetting(UPDATETIME));
            } catch (NumberFormatException e) {
            }
        }

        // If now the value is still unknown, we get the default
        if (updateTime == -1) {
            updateTime = DEFAULT_UPDATETIME;
        }

        return updateTime;
    }

    public void setUpdateTime(long ms) {
        // Every set value is stored, including the default, so the stored setting stays current
        if (ms != -1) {
            getDatabase().saveSetting(UPDATETIME, String.valueOf(ms));
        }

        updateTime = ms;
    }

    /**
     * Returns the min distance for the lat,lon based searches.
     *
     * @return the min distance for the lat,lon based searches.
     */
    public int getMinSearchDistance() {
        return MIN_SEARCH_DISTANCE;
    }

    /**
     * Returns the max distance for the lat,lon based searches.
     *
     * @return the max distance for the lat, lon based searches.
     */
    public int getMaxSearchDistance() {
        return MAX_SEARCH_DISTANCE;
    }

    /**
     * This returns the stored search distance.
     *
     * @return the search distance.
     */
    public synchronized int getSearchDistance() {

        // In classic mode the field is overwritten with 2000 on every call, so a value set through
        // setSearchDistance never takes effect there. Note that this default is above
        // MAX_SEARCH_DISTANCE (100).
        if (isVerticalClassic()) {
            // Classic mode uses a fixed search distance
            searchDistance = DEFAULT_SEARCHDISTANCE_CLASSIC;
        } else {
            // Not using classic so look for the search distance.

            if (searchDistance == -1) {
                // Same -1 sentinel as getUpdateTime: a missing or non-numeric setting gives the
                // default of 100.
                try {
                    searchDistance = Integer.parseInt(getDatabase().retreiveSetting(SEARCHDISTANCE));
                } catch (NumberFormatException e) {
                }
            }

            // Still not known, then we get the default value.
            if (searchDistance == -1) {
                searchDistance = DEFAULT_SEARCHDISTANCE;
            }
        }

        return searchDistance;
    }

    /**
     * Saves the search distance to the database.
     *
     * @param searchDistance the searchDistance to set
     */
    public void setSearchDistance(int searchDistance) {
        // Every set value is stored, including the default, so the stored setting stays current
        if (searchDistance != -1) {
            getDatabase().saveSetting(SEARCHDISTANCE, String.valueOf(searchDistance));
        }

        this.searchDistance = searchDistance;
    }

    /**
     * @param verticalHeaderId the vertical header id of the tab to check.
     * @return true if the indicated vertical is enabled.
     */
    public boolean isVerticalHeaderEnabled(int verticalHeaderId) {
        // A missing setting means enabled. An id of -1 is always enabled and never reaches the
        // database.
        boolean checked = true;

        // If the id is -1 then it needs to return true, otherwise we get the result
        // from the database.
        if (verticalHeaderId != -1) {
            String v = getDatabase().retreiveSetting(PREFIX_VERTICALHEADER + verticalHeaderId);

            if (v != null) {
                checked = Boolean.parseBoolean(v);
            }
        }

        return checked;
    }

    /**
     * Saves the fact if a tab option is enabled / disabled.
     *
     * @param verticalHeaderId the vertical header id of the tab to save in the database.
     * @param isChecked        true to enable this tab, false to disable it.
     */
    public void saveTabOption(int verticalHeaderId, boolean isChecked) {
        // The key is the prefix plus the id, such as "prefixVerticalHeader5". It must match the
        // key read by isVerticalHeaderEnabled.
        getDatabase().saveSetting(PREFIX_VERTICALHEADER + verticalHeaderId, String.valueOf(isChecked));
    }

    /**
     * Saves the last updated date of the refinement options.
     *
     * @param lastUpdatedDate last updated date from server.
     */
    public void saveRefinementOption(String lastUpdatedDate) {
        getDatabase().saveSetting(REFINEMENT, lastUpdatedDate);
    }

    /**
     * This method returns the tab name for a given tab index.
     *
     * @param index the index of the tab.
     * @return the tab name, or an empty string if the index is out of range.
     */
    public String getTabName(int index) {
        // Names are loaded once, one per header id. The resource names are 1-based: index 0 reads
        // "tab1SearchType".
        if (tabNames == null) {
            int[] vhids = getVerticalHeaderIds();
            tabNames = new String[vhids.length];

            for (int i = 0; i < vhids.length; ++i) {
                tabNames[i] = getTabName(String.format("tab%dSearchType", i + 1));
            }
        }

        // A negative index is not caught here and will throw.
        return index < tabNames.length ? tabNames[index] : "";
    }

    /**
     * Returns the name for the tab from its resource identifier.
     *
     * @param id the resource name.
     * @return the string from resources, alternatively a default text.
     */
    private String getTabName(String id) {
        // Any lookup failure gives the text "UNKNOWN" rather than throwing.
        String s = "UNKNOWN";

        try {
            s = ResourceUtil.getString(this, id);
        } catch (RuntimeException e) {
            // Do nothing, as the default value will be returned.
        }

        return s;
    }

    /**
     * Computes the threshold of the move.
     *
     * @return the threshold.
     */
    public int getMoveThreshold() {
        // Cached after the first call, so later screen size or orientation changes are not
        // reflected.
        if (moveThreshold == -1) {
            moveThreshold = calculateMoveThreshold();
        }

        return moveThreshold;
    }

    /**
     * Computes the threshold.
     *
     * @return the computed threshold
     */
    private int calculateMoveThreshold() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // A tenth of the sum of the screen dimensions.
        return (screenWidth + screenHeight) / 10;
    }

    /**
     * checks whether refine support exists or not.
     *
     * @return whether refine support exists or not.
     */
    public boolean isRefineSupport() {
        // Refinement counts as supported only after a non-empty last-updated date has been saved.
        return getRefineLastUpdatedDate() != null && !getRefineLastUpdatedDate().equals("");
    }

    /**
     * checks whether app is native or not.
     *
     * @return whether app is eng or nativ code.
     */
    public boolean isNative() {
        boolean nativ;

        try {
            // A missing resource or any other failure means the English text is used.
            nativ = Boolean.parseBoolean(ResourceUtil.getString(this, "isNative"));
        } catch (Exception ignore) {
            Log.i(LOG_TAG, "", ignore);
            nativ = false;
        }

        return nativ;
    }

    /**
     * Gets refining header text.
     *
     * @return refining header text.
     */
    public String getRefineHeaderText() {
        StringBuffer title = new StringBuffer();

        if (isRefineSupport()) {
            int[] refineIds = getRefineIds();
            String refineText = getRefineText();

            // getRefineText never returns null, so this check always passes. An empty text adds
            // nothing, and no leading comma follows.
            if (refineText != null) {
                title.append(refineText);
            }

            if (refineIds != null) {
                for (int id : refineIds) {
                    Cursor cursor = getDatabase().getRefineOptionById(id);

                    // Ids with no matching row are skipped. Each option text is separated from the
                    // previous part by a comma, giving e.g. "pizza,Open now".
                    if (cursor.moveToFirst()) {
                        if (title.length() > 0)
                            title.append(',');

                        if (isNative()) {
                            // The text column is chosen per option from the isNative resource.
                            title.append(cursor.getString(cursor.getColumnIndex("native_text")));
                        } else {
                            title.append(cursor.getString(cursor.getColumnIndex("english_text")));
                        }
                    }

                    cursor.close();
                }
            }
        }

        return title.toString();
    }

    /**
     * Gets last updated date from database.
     *
     * @return last updated date from database.
     */
    public String getRefineLastUpdatedDate() {
        return getDatabase().retreiveSetting(REFINEMENT);
    }

    public RefinementTask getRefineTask() {
        // Built once with the date and enabled headers current at that moment. Later changes to
        // either are not passed to the cached task.
        if (refineTask == null) {
            refineTask = new RefinementTask(this, getRefineLastUpdatedDate(), getEnabledVerticalHeaderIds());
        }

        return refineTask;
    }

    /**
     * Gets refine text.
     *
     * @return refine text.
     */
    public String getRefineText() {
        // A missing setting leaves the field null, so the database is queried again on each call
        // until a value is set.
        if (refineText == null) {
            refineText = getDatabase().retreiveSetting(REFINEMENT_TEXT);
        }

        return refineText == null ? "" : refineText;
    }

    /**
     * Sets refine text.
     */
    public void setRefineText(String refineText) {
        this.refineText = refineText;

        // The field and the stored setting are updated together, so a later process reads the same
        // text.
        getDatabase().saveSetting(REFINEMENT_TEXT, refineText);
    }

    /**
     * Gets refine text id.
     *
     * @return refine text id.
     */
    public long getRefineTextId() {
        // Only a found row is cached. If there is no text-field option, the query runs again on
        // every call and -1 is returned.
        if (refineTextId == -1) {
            long groupId = getDatabase().getRefineGroupIdByType("textfield");
            Cursor c = getDatabase().getRefineOptionsByGroupId(groupId);

            if (c.moveToFirst()) {
                refineTextId = c.getLong(c.getColumnIndex("_id"));
            }

            c.close();
        }

        return refineTextId;
    }

    public int[] getRefineIds() {
        return getDatabase().getRefineOptionIdsByCheckedStatus(new String[]{"singleselect", "multiselect"}, true);
    }

    /**
     * @return true if the app has extra info.
     */
    public synchronized boolean hasExtra() {
        // Resolved once: the app has extra info only when an "extrainfo" layout resource exists.
        if (hasExtra == null) {
            try {
                ResourceUtil.getLayoutResourceId(this, "extrainfo");
                hasExtra = true;
            } catch (RuntimeException e) {
                hasExtra = false;
            }
        }

        return hasExtra;
    }

    /**
     * Sets new installed or not
     */
    public void setNewInstalled(boolean isNewInstalled) {
        newInstalled = isNewInstalled;
    }

    /**
     * Gets new installed or not.
     *
     * @return new installed or not.
     */
    public boolean isNewInstalled() {
        return newInstalled;
    }

    /**
     * checks whether support phone call or not.
     *
     * @return whether support phone call or not.
     */
    public boolean isSupportPhoneCall() {
        boolean canCall = false;
        TelephonyManager tMan = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        int phoneType = tMan.getPhoneType();

        // Any phone type except PHONE_TYPE_NONE counts as able to call. This does not check
        // network or SIM state.
        if (phoneType != TelephonyManager.PHONE_TYPE_NONE) { // Check if any phone is available in this device
            canCall = true;
        }

        return canCall;
    }

    /**
     * Checks if any screen reader is active or not.
     *
     * @return whether there is any active screen reader
     */
    public boolean isScreenReaderActive() {
        Intent screenReaderIntent = new Intent(SCREENREADER_INTENT_ACTION);
        screenReaderIntent.addCategory(SCREENREADER_INTENT_CATEGORY);

        List<ResolveInfo> screenReaders = getPackageManager().queryIntentServices(screenReaderIntent, 0);
        ContentResolver cResolver = this.getContentResolver();
        Cursor c = null;

        // Each spoken-feedback accessibility service is asked through its own status provider. The
        // first one reporting 1 in column 0 makes the result true.
        for (ResolveInfo screenReader : screenReaders) {
            // Screen readers are queried through a content provider
            // at content://<nameofpackage>.providers.StatusProvider
            c = cResolver
                    .query(Uri.parse("content://" + screenReader.serviceInfo.packageName + ".providers.StatusProvider"), null, null, null, null);

            // A null cursor means the package has no such provider, and it is skipped.
            if (c != null && c.moveToFirst()) {
                boolean status = c.getInt(0) == 1;
                c.close();

                if (status) {
                    return true;
                }
            }
        }

        return false;
    }
}
