package com.veltenia.ed.verticals;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.util.StringUtil;

/**
 * Dynamic title bar activity
 */
public abstract class TitleActivity extends Activity {

    protected VerticalApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (VerticalApplication) getApplication();
    }

    /**
     * Get actual application title. If refine is supported title is constructed from the selected refine options,
     * e.g. "Theaters, USA, ..." . If refine is not supported application title is equal to the application name.
     *
     * @return actual title for activity
     */
    protected String getApplicationTitle() {
        String title = getResources().getString(R.string.appName);

        if (application.isRefineSupport()) {
            String refineText = null;
            int[] refineIds = new int[0];

            long searchBatchId = getSearchbatchId();

            // A negative id means the activity is not tied to a search batch, so the saved refine
            // selection from the application is used instead.
            if (searchBatchId > -1) {
                SearchBatch searchBatch = application.getDatabase().selectSearchBatch(searchBatchId);
                if (searchBatch != null) {
                    refineIds = searchBatch.getRefineIds();
                    refineText = searchBatch.getRefineText();
                }
            }

            // A batch with no refine ids falls back to the application-wide selection as well, not
            // only a missing batch.
            if (refineIds == null || refineIds.length == 0) {
                refineIds = application.getRefineIds();
                refineText = application.getRefineText();
            }

            if (refineIds != null && refineIds.length > 0) {
                // The separator is decided by comparing values, so an id that also appears earlier
                // in the array gets no comma after it there.
                int last = refineIds[refineIds.length - 1];

                long refineTextId = application.getRefineTextId();

                //id of refine group which should be on application header
                long id = -1;

                StringBuilder builder = new StringBuilder();
                //get supported groups
                Cursor cursor = application.getDatabase().getRefinementGroupsByType(
                        new String[]{"singleselect",
                                "multiselect"});

                // Only the first group of a supported type is used for the header; when none
                // exists the id stays -1 and the option lookup runs with -1.
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                }
                cursor.close();

                cursor = application.getDatabase().getRefineOptionsByGroupId(id);
                int refineId;

                for (int rid : refineIds) {
                    // The free-text refine entry has no row in the options table, so its text is
                    // appended directly instead of being looked up.
                    if (rid == refineTextId) {
                        builder.append(refineText);
                    } else {
                        // The options cursor is rescanned from the start for every id, so the cost
                        // is ids times options; an id with no matching row adds nothing but still
                        // gets its comma.
                        if (cursor.moveToFirst()) {
                            do {
                                refineId = cursor.getInt(cursor.getColumnIndex("_id"));
                                if (refineId == rid) {
                                    String displayTextColumnName = "english_text";
                                    if (application.isNative()) {
                                        displayTextColumnName = "native_text";
                                    }
                                    builder.append(cursor.getString(cursor.getColumnIndex(displayTextColumnName)));
                                    break;
                                }
                            } while (cursor.moveToNext());
                        }
                    }

                    //append comma
                    if (last != rid) {
                        builder.append(", ");
                    }
                }
                cursor.close();
                // With refine supported and a non-empty selection, the app name is fully replaced,
                // even when the built text ends up empty.
                title = builder.toString();
            }
        }
        return title;
    }

    /**
     * Returns the search batch behind this screen, or a negative value when there is none.
     */
    public abstract long getSearchbatchId();

    /**
     * Update application header title. If application does not support title change ( lets say results activity ) the method is call
     * is ignored. We check field called headerText where application header title is defined. In case of any exception we do nothing,
     * method call is ignored.
     *
     * @param title if title is null or whitespace method call is ignored
     */
    protected void updateHeaderTitleText(String title) {
        if (StringUtil.isNotEmptyString(title)) {
            try {
                // The header view id is resolved by reflection because not every layout defines
                // headerText; a missing field or view lands in the catch below.
                int textId = R.id.class.getField("headerText").getInt(null);
                TextView t = (TextView) findViewById(textId);
                t.setText(title);
            } catch (Exception e) {
                //ignore bad handled operation
            }
        }
    }
}
