/*
 * Builds a dial intent whose tel: URI puts the given number in the phone dialer without placing
 * the call.
 */
package com.veltenia.ed.verticals.intents;

import android.content.Intent;
import android.net.Uri;

public class CallIntent extends Intent
{
	public CallIntent(String phoneNumber) {
		super(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
	}
}
