package com.veltenia.ed.verticals.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * Basic stub for a choice list item.
 */

public class ChoiceTextView extends CheckedTextView {

	/**
	 * Only the inflation constructor exists, so this view is meant to be created from XML layouts.
	 */
	public ChoiceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
