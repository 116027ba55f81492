/*
 * Picks its layout from the intent's information id: the call layout, whose button logs and dials
 * the assistance number, or the shared help layout filled with the title and text for info, terms
 * or help. Opening the call page or the help page is logged only on a fresh creation, not on
 * recreation.
 */
package com.veltenia.ed.verticals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltenia.ed.verticals.intents.CallIntent;
import com.veltenia.ed.verticals.intents.ShowInformationIntent;

/**
 * The information screens of ShowInformationIntent: help, info and terms (layout help) and calling
 * directory assistance (layout call_da).
 */
public class InformationActivity extends EDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switch (ShowInformationIntent.getInformationId(getIntent())) {
        case ShowInformationIntent.TYPE_CALLDA:
            setContentView(R.layout.call_da);
            // The number is read from a resource and made final so the click listener can capture
            // it; the same value is logged and then dialled.
            final String number = getString(R.string.danumber);
            findViewById(R.id.calldabutton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    application.getLog().logCallCenterCall(number);
                    startActivity(new CallIntent(number));
                }
            });
            if (savedInstanceState == null) {
                application.getLog().logCallCenterAccess();
            }
            break;
        case ShowInformationIntent.TYPE_INFO:
            showText(R.string.infoTitle, R.string.infoText);
            break;
        case ShowInformationIntent.TYPE_TERMS:
            showText(R.string.termsTitle, R.string.termsText);
            break;
        // Any id not matched above, TYPE_HELP included, shows help.
        default:
            showText(R.string.helpTitle, R.string.helpText);
            if (savedInstanceState == null) {
                application.getLog().logHelpPageAccess("help");
            }
        }
    }

    private void showText(int title, int text) {
        // Info, terms and help share one layout; only the two string resources differ.
        setContentView(R.layout.help);
        ((TextView) findViewById(R.id.helptitle)).setText(title);
        ((TextView) findViewById(R.id.helptext)).setText(text);
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.onResume();
    }
}
