/*
 * Bare Activity subclass whose onCreate only calls the superclass, adding no behaviour.
 */
package com.mirivex.android;

import android.app.Activity;
import android.os.Bundle;

public class GeoKitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
