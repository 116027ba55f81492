package com.veltenia.ed.verticals;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.veltenia.ed.verticals.adapter.ShareOptionAdapter;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.fragments.CommonDialogFragment;
import com.veltenia.ed.verticals.fragments.SingleOptionDialogFragment;
import com.veltenia.ed.verticals.util.ResourceUtil;
import com.veltenia.ed.verticals.util.StringUtil;

/**
 * Base of the app's screens other than the map: the application, the common dialogs and the share
 * dialog.
 */
public abstract class EDActivity extends EDActivityHelper implements EDDialogActivity {

    protected VerticalApplication application;

    private DialogFragment dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = (VerticalApplication) getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showFragmentDialog(int dialog) {
        showFragmentDialog(dialog, null, null, null);
    }

    @Override
    public void showFragmentDialog(int dialog, String title, String message, CommonDialogFragment.DialogHandler listener) {
        // Only one dialog with tag "dialog" is shown at a time.
        closeFragmentDialog();
        this.dialog = new CommonDialogFragment(dialog, listener);
        if (StringUtil.isNotEmptyString(title) || StringUtil.isNotEmptyString(message)) {
            Bundle b = new Bundle();
            b.putString("dialogTitle", title);
            b.putString("dialogMessage", message);
            this.dialog.setArguments(b);
        }
        this.dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void closeFragmentDialog() {
        // After recreation the field is empty, so the dialog is found by its tag.
        if (this.dialog == null) {
            this.dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("dialog");
        }
        if (this.dialog != null) {
            try {
                this.dialog.dismiss();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void showShareFragmentDialog(ResultDetails resultDetails, String logContext) {
        ShareOptionAdapter shareOptionAdapter = new ShareOptionAdapter(this,
                ResourceUtil.getLayoutResourceId(this, "shareoption_item"), resultDetails, logContext);
        new SingleOptionDialogFragment(shareOptionAdapter, shareOptionAdapter, this)
                .show(getSupportFragmentManager(), "shareDialog");
    }
}
