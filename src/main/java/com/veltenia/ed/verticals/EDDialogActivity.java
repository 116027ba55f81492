/*
 * The dialog operations the screens share: common dialogs by CommonDialogFragment id, with or
 * without title, message and handler, closing the open one, and the share dialog for a listing.
 */
package com.veltenia.ed.verticals;

import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.fragments.CommonDialogFragment;

/**
 * A screen that shows the app's common dialogs (CommonDialogFragment ids) and the share dialog.
 */
public interface EDDialogActivity {

    public void showFragmentDialog(int dialog);

    /**
     * A null handler is allowed; the one-argument form in EDActivity passes null for everything
     * except the id.
     */
    public void showFragmentDialog(int dialog, String title, String message, CommonDialogFragment.DialogHandler listener);

    public void closeFragmentDialog();

    public void showShareFragmentDialog(ResultDetails resultDetails, String logContext);
}
