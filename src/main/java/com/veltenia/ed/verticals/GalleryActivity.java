/*
 * Inflates the gallery layout and, like the other listing screens, calls the application's
 * onResume and onPause after the base class, which starts and stops location updates for this
 * screen.
 */
package com.veltenia.ed.verticals;

import android.os.Bundle;

/**
 * The photo gallery of a listing (ShowImageIntent): GalleryFragment shows the photo the intent
 * names, with the listing's other photos in a strip below.
 */
public class GalleryActivity extends EDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.onPause();
    }
}
