package com.veltenia.ed.verticals.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ListAdapter;

import com.veltenia.ed.verticals.util.ResourceUtil;

/**
 * Option List dialog
 * 
 */
public class SingleOptionDialogFragment extends DialogFragment {

	private ListAdapter mListAdapter = null;
	private DialogInterface.OnClickListener mClickListener = null;
	private DialogInterface.OnKeyListener mKeyListener = null;
	private Cursor mCursor = null;
	/**
	 * -1 means no title chosen yet; onAttach fills it in from the content type.
	 */
	private int titleResId = -1;
	private boolean isTranslationDialog = false;
	private String mLabelColumn;

    public SingleOptionDialogFragment() {
    }

	/**
	 * Construct Option Dialog with a Cursor and a onclick listener. The Cursor
	 * will be queried according to the option titles.
	 * 
	 * @param cursor
	 *            a Cursor that contains options info.
	 * @param onclick
	 *            an Options Click Listener which is invoked when user select
	 *            the option.
	 * @param labelColumnName
	 *            the name of title column. (ie. getString(getColumnIndexOrThrow
	 *            (labelColumnName))
	 * @param onkeylistener
	 *            an Options KeyListener which is invoked when user select the
	 *            option.
	 */
	public SingleOptionDialogFragment(Cursor cursor, DialogInterface.OnClickListener onclick,
			String labelColumnName, DialogInterface.OnKeyListener onkeylistener, Context context) {
		mCursor = cursor;
		mClickListener = onclick;
		mLabelColumn = labelColumnName;
		mKeyListener = onkeylistener;
		// The context is only needed here to resolve the title resource.
		this.titleResId = ResourceUtil.getStringResourceId(context, "disambiguationResultsTitle");
	}
	
	/**
	 * Marks a translation dialog, whose click listener is replaced by the activity in onAttach
	 * when the activity implements one.
	 */
	public SingleOptionDialogFragment(ListAdapter listAdapter, int titleResId, DialogInterface.OnClickListener onClickListener) {
		this.mListAdapter = listAdapter;
		this.mClickListener = onClickListener;
		this.titleResId = titleResId;
		this.isTranslationDialog = true;
	}

	/**
	 * Construct a list dialog with a ListAdapter and a onclick listener.
	 * 
	 * @param listAdapter
	 *            a ListAdapter
	 * @param onclick
	 *            an Options Click Listener which is invoked when user select
	 *            the option.
	 */
	public SingleOptionDialogFragment(ListAdapter listAdapter, DialogInterface.OnClickListener onclick, Context context) {
		mListAdapter = listAdapter;
		mClickListener = onclick;
		this.titleResId = ResourceUtil.getStringResourceId(context, "shareHeader");
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so the adapter, cursor and listeners held in
		// fields survive recreation.
		setRetainInstance(true);
	}

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Covers instances built with the empty constructor or with no title; the title is
		// resolved from the content type.
		if (this.mListAdapter != null && titleResId == -1) {
			this.titleResId = ResourceUtil.getStringResourceId(activity, "shareHeader");
		} else if (this.mCursor != null && titleResId == -1) {
			this.titleResId = ResourceUtil.getStringResourceId(activity, "disambiguationResultsTitle");
		}
		
		// Rebinding to the current activity keeps clicks from reaching a destroyed activity after
		// recreation.
		if (activity instanceof DialogInterface.OnClickListener && isTranslationDialog) {
			this.mClickListener = (DialogInterface.OnClickListener)activity;
		}
	}

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (titleResId != -1) {
			builder.setTitle(titleResId);
		}

        if (mListAdapter != null) {
            // The first item is preselected.
            builder.setSingleChoiceItems(mListAdapter, 0, mClickListener);
        } else if (mCursor != null) {
            builder.setCursor(mCursor, mClickListener, mLabelColumn);
            builder.setOnKeyListener(mKeyListener);
        }

		return builder.create();
	}

    @Override
	public void onDestroyView() {
		// With a retained instance the dialog would otherwise be dismissed when its view is torn
		// down, closing it on rotation.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}

	public ListAdapter getAdapter() {
		return this.mListAdapter;
	}

}
