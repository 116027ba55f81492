/*
 * Builds the settings screen from two fragments declared in its layout and lets each try a key
 * press before the activity does. SettingFragment is asked first and keeps any key it claims. A
 * key that RefineFragment claims also finishes the activity. Any other key goes to the default
 * handling.
 */
package com.veltenia.ed.verticals;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.veltenia.ed.verticals.fragments.RefineFragment;
import com.veltenia.ed.verticals.fragments.SettingFragment;

/**
 * The settings screen (layout settings): the vertical tabs, update interval and search radius of
 * SettingFragment and the refine options of RefineFragment. ShowSettingsIntent opens it, and
 * ShowSpecificRefineSettingsIntent opens it for one refine group. Key events go to the fragments
 * first.
 */
public class SettingsActivity extends EDActivity {

    private SettingFragment settingFragment;
    private RefineFragment refineFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // Both fragments come from the settings layout, so they exist once setContentView has run;
        // onKeyDown calls both without null checks.
        FragmentManager fragmentManager = getSupportFragmentManager();
        settingFragment = (SettingFragment) fragmentManager.findFragmentById(R.id.settings_fragment);
        refineFragment = (RefineFragment) fragmentManager.findFragmentById(R.id.refine_fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (settingFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        // The refine screen has re-run the search: it closes, as the settings do.
        if (refineFragment.onKeyDown(keyCode, event)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
