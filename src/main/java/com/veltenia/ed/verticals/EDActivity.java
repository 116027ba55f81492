/*
 * Adds the application reference and the EDDialogActivity operations to EDActivityHelper. The one
 * common dialog is held in a field and passed to the static helpers, which close it before showing
 * another and hand back a dialog that is stored in its place, so every common-dialog call on a
 * screen goes through that field.
 */
package com.veltenia.ed.verticals;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.veltenia.ed.verticals.adapter.ShareOptionAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.fragments.CommonDialogFragment;
import com.veltenia.ed.verticals.fragments.SingleOptionDialogFragment;
import com.veltenia.ed.verticals.util.ResourceUtil;

/**
 * Base of the app's screens other than the map: the application, the common dialogs and the share
 * dialog.
 */
public abstract class EDActivity extends EDActivityHelper implements EDDialogActivity {

    /**
     * Assigned before super.onCreate, so it is already set while the base classes create and
     * restore fragments.
     */
    protected VerticalApplication application;

    /**
     * Null after recreation; the static close then falls back to looking the dialog up by its tag.
     */
    private DialogFragment dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = (VerticalApplication) getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showFragmentDialog(int dialog) {
        // The one-argument form passes no title, message or handler, so the dialog gets no
        // arguments bundle.
        showFragmentDialog(dialog, null, null, null);
    }

    @Override
    public void showFragmentDialog(int dialog, String title, String message, CommonDialogFragment.DialogHandler listener) {
        this.dialog = showFragmentDialog(this, this.dialog, dialog, title, message, listener);
    }

    @Override
    public void closeFragmentDialog() {
        // The static helper returns the dialog it dismissed rather than null, so the field keeps
        // pointing at that dismissed dialog.
        this.dialog = closeFragmentDialog(this, this.dialog);
    }

    @Override
    public void showShareFragmentDialog(ResultDetails resultDetails, String logContext) {
        // The adapter serves as both the dialog's list and its click listener; its row layout is
        // looked up by name.
        ShareOptionAdapter shareOptionAdapter = new ShareOptionAdapter(this,
                ResourceUtil.getLayoutResourceId(this, "shareoption_item"), resultDetails, logContext);
        new SingleOptionDialogFragment(shareOptionAdapter, shareOptionAdapter, this)
                .show(getSupportFragmentManager(), "shareDialog");
    }
}
