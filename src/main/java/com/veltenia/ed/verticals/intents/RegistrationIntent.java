/*
 * Wraps another intent as an extra under the register path, and the receiver reads it back with
 * getIntent. Because getArgs and getArgNames return null, the URI is only the scheme, the package
 * authority and register.
 */
package com.veltenia.ed.verticals.intents;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class RegistrationIntent extends VerticalIntent {
	private final static String BASEPATH = "register";
	private final static String EXTRA_INTENT = "intent";

	public RegistrationIntent(Context context, Intent intent) {
		super(context);
		
		putExtra(EXTRA_INTENT, intent);
		
		setData(getDataUri());
	}

	@Override
	String getBasePath() {
		return BASEPATH;
	}

	@Override
	Map<String, String> getArgs() {
		return null;
	}

	@Override
	String[] getArgNames() {
		return null;
	}
	
	public final static Intent getIntent(Intent intent) {
		return (Intent)intent.getParcelableExtra(EXTRA_INTENT);
	}
}
