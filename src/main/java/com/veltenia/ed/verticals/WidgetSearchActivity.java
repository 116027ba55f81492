/*
 * Shows a dialog with a single text field. On OK, a trimmed non-empty query is dispatched as a
 * search across the enabled vertical headers and stored as a user suggestion. Any dismissal of the
 * dialog finishes the activity, and the typed text survives an activity recreation through the
 * saved state bundle.
 */
package com.veltenia.ed.verticals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.util.ResourceUtil;

public class WidgetSearchActivity extends Activity implements DialogInterface.OnDismissListener {

    private EditText input;
    /**
     * Bundle key under which the typed query is saved and restored.
     */
    private String STATE_QUERY = "queryString";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_QUERY, input.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When launched again from recents, the activity closes rather than showing a stale
        // dialog.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0) {
            finish();
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(ResourceUtil.getString(this, "keywordPlaceHolder"));
        // Cancelable, so the back key closes the dialog as well, which leads to onDismiss.
        alert.setCancelable(true);

        // Set an EditText view to get user input
        input = new EditText(this);
        alert.setView(input);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString().trim();
                // Whitespace-only input is dropped: no search is dispatched and no suggestion is
                // stored, though the dialog still closes.
                if( value.length() > 0 ) {
                    VerticalApplication app = (VerticalApplication)getApplicationContext();
                    // The first enabled header id is passed as the selected header, and the whole
                    // array as the set to search.
                    app.getSearchDispatcher().dispatchSearch(
                            WidgetSearchActivity.this,
                            "widgetTextField",
                            "list",
                            "yp",
                            app.getEnabledVerticalHeaderIds()[0],
                            app.getEnabledVerticalHeaderIds(),
                            value,
                            getResources().getString(R.string.currentLocationText),
                            true);
                    app.getDatabase().insertUserSuggestion("what", getResources().getString(R.string.locale), -1, value);
                }
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        final AlertDialog dialog = alert.create();
        // OK, Cancel and back all dismiss the dialog, and onDismiss then finishes this activity.
        dialog.setOnDismissListener(this);
        dialog.show();

        // The keyboard request runs 100 ms after dialog.show() rather than at once, so the input
        // already sits in the shown dialog when it is asked to take the soft keyboard.
        input.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, 0);
            }
        }, 100);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The EditText is built in code without an id, so the framework does not restore its text;
        // it is put back here, and only when the field is still empty.
        if (savedInstanceState != null) {
            if (input.getText().length() == 0) {
                input.setText(savedInstanceState.getString(STATE_QUERY));
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
