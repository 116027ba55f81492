/*
 * A ProgressDialog that carries a flag, given at construction, saying whether it showed in a
 * previous instance.
 */
package com.veltenia.ed.verticals.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class StatefulProgressDialog extends ProgressDialog {

	private Boolean visibleInPreviousInstance;
	
	public StatefulProgressDialog(Context context, Boolean visibleInPreviousInstance) {
		super(context);
		this.visibleInPreviousInstance = visibleInPreviousInstance;
	}
	
	public Boolean isVisibleInPreviousInstance() {
		return visibleInPreviousInstance;
	}
	
	/**
	 * Returning false means no search is started from this dialog.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	};

}
