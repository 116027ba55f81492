/*
 * Builds the app's modal dialogs from a numeric id. Callers construct it with an id and a
 * DialogHandler, and may pass a title and message through the fragment arguments under the two
 * DIALOG_ATTR keys. onCreateDialog turns the id into either a ProgressDialog with fixed resource
 * text or an AlertDialog whose message falls back to a resource string when no argument message is
 * given. The id is written to the saved-state bundle and read back on recreation, and the handler
 * gets that id on dismiss, cancel and button clicks.
 */
package com.veltenia.ed.verticals.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.veltenia.ed.verticals.util.ResourceUtil;

public class CommonDialogFragment extends DialogFragment {
	/**
	 * Bundle key for mDialogId; it only has to match between onSaveInstanceState and
	 * onCreateDialog.
	 */
	private static final String LAST_DIALOG_ID = "lastdiaglogid";

	/**
	 * Ids switched on in onCreateDialog and echoed back to DialogHandler, so each value must stay
	 * unique; a value outside this set falls to the default branch.
	 */
	public static final short DIALOG_LOADING = 0;
	public static final short DIALOG_GPS_DISABLED = 1;
	public static final short DIALOG_NO_GPS_LOCATION = 2;
	public static final short DIALOG_LOADING_RESULT = 3;
	public static final short DIALOG_LOOKING_LOCATION = 4;
	public static final short DIALOG_UNKNOWNLOCATION = 5;
	public static final short DIALOG_NORESULTFOUND = 6;
	public static final short DIALOG_ROUTING = 7;
	public static final short DIALOG_ATLEASTONETAB = 8;
	public static final short DIALOG_UPGRADE = 9;
	public static final short DIALOG_NO_COORDINATE = 10;
	public static final short DIALOG_SERVICE_DOWN = 11;
	public static final short DIALOG_NEW_INSTALLED = 12;
	public static final short DIALOG_NEW_LOCATION_FOUND = 13;
	public static final short DIALOG_TAB_DISABLED = 14;
	public static final short DIALOG_NORESULTFOUNDINKM = 15;
	public static final short DIALOG_LOCATIONUPDATE = 16;
	public static final short DIALOG_ROUTE_NOT_AVAILABLE = 17;
	public static final short DIALOG_REVERSE_GEOCODE = 18;
	
	/**
	 * Argument keys; when the key is absent or no arguments were set, most alert cases use their
	 * own resource text instead.
	 */
	public static final String DIALOG_ATTR_MESSAGE = "dialogMessage";
	public static final String DIALOG_ATTR_TITLE = "dialogTitle";

	/**
	 * Zero when the no-argument constructor is used, which selects DIALOG_LOADING unless the saved
	 * bundle supplies another id.
	 */
	private int mDialogId;
	/**
	 * May be null, in which case every callback below is skipped.
	 */
	private DialogHandler listener;

	/**
	 * Used by the framework when it re-creates the fragment; leaves the id at 0 and the handler
	 * null.
	 */
	public CommonDialogFragment() {
	}

	/**
	 * Retaining the instance keeps this object, and with it the id and handler, across activity
	 * recreation on a configuration change.
	 */
	public CommonDialogFragment(int id, DialogHandler listener) {
		this.mDialogId = id;
		this.listener = listener;
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = null;

		// A saved id overrides the field; if the key is missing, the current mDialogId is kept as
		// the default.
		if (savedInstanceState != null) {
			// re-init it from previous activity
			this.mDialogId = savedInstanceState.getInt(LAST_DIALOG_ID, mDialogId);
		}

		// The title is set on the builder before the switch, so every AlertDialog case shows it,
		// while ProgressDialog cases never use the builder and show no title.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (getTitle() != null)
			builder.setTitle(getTitle());

		switch (mDialogId) {

		case DIALOG_LOADING:
			// Progress cases build the dialog directly and ignore any argument message; for
			// example, DIALOG_ROUTING always shows the "routing" string.
			dialog = new ProgressDialog(getActivity());
			((ProgressDialog) dialog).setMessage(ResourceUtil.getString(getActivity(), "loadingSettings"));
			break;

		case DIALOG_LOOKING_LOCATION:
			dialog = new ProgressDialog(getActivity());
			((ProgressDialog) dialog).setMessage(ResourceUtil.getString(getActivity(), "lockingLocation"));
			break;

		case DIALOG_UNKNOWNLOCATION:
			// With a dialogMessage argument of "X" the dialog shows X; without it, the
			// "unknownLocation" text. A null button listener closes the dialog without
			// onNegativeButtonClicked, so the handler hears only onDismissed.
			builder.setMessage(getMessage() == null ? ResourceUtil.getString(getActivity(), "unknownLocation") : getMessage());
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "ok"), null);
			dialog = builder.create();
			break;

		case DIALOG_LOADING_RESULT:
			dialog = new ProgressDialog(getActivity());
			((ProgressDialog) dialog).setMessage(ResourceUtil.getString(getActivity(), "searching"));
			break;

		case DIALOG_GPS_DISABLED:
			builder.setMessage(getMessage() == null ? ResourceUtil.getString(getActivity(), "msgLocationServicesDisabled") : getMessage());
			// The settings button goes through mPositiveListener, so the handler receives
			// onPostiveButtonClicked(DIALOG_GPS_DISABLED).
			builder.setPositiveButton(ResourceUtil.getStringResourceId(getActivity(), "settingsLabel"), mPositiveListener);
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "cancel"), mNegativeListener);
			dialog = builder.create();
			break;

		case DIALOG_NO_GPS_LOCATION:
			builder.setMessage(getMessage() == null ? ResourceUtil.getString(getActivity(), "msgNoCurrentLocation") : getMessage());
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "ok"), mNegativeListener);
			dialog = builder.create();
			break;

		case DIALOG_NORESULTFOUND:
			builder.setMessage(getMessage() == null ? ResourceUtil.getString(getActivity(), "msgNoSearchHitFound") : getMessage());
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "ok"), mNegativeListener);
			dialog = builder.create();
			break;

		case DIALOG_NORESULTFOUNDINKM:
			// No fallback text here: a missing argument gives an empty message.
			builder.setMessage(getMessage() == null ? "" : getMessage());
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "ok"), null);
			dialog = builder.create();
			break;

		case DIALOG_ROUTING:
			dialog = new ProgressDialog(getActivity());
			((ProgressDialog) dialog).setMessage(ResourceUtil.getString(getActivity(), "routing"));
			break;

		case DIALOG_ATLEASTONETAB:
			builder.setMessage(getMessage() == null ? ResourceUtil.getString(getActivity(), "msgCannotDisableAllVerticals") : getMessage());
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "ok"), null);
			dialog = builder.create();
			break;

		case DIALOG_UPGRADE:
			builder.setMessage(getMessage() == null ? ResourceUtil.getString(getActivity(), "whatsNewClassic") : getMessage());
			builder.setPositiveButton(ResourceUtil.getStringResourceId(getActivity(), "settingsLabel"), mPositiveListener);
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "ok"), null);
			dialog = builder.create();
			break;

		case DIALOG_NEW_INSTALLED:
			builder.setMessage(getMessage() == null ? ResourceUtil.getString(getActivity(), "newInstalledMsgContent") : getMessage());
			builder.setPositiveButton(ResourceUtil.getStringResourceId(getActivity(), "settingsLabel"), mPositiveListener);
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "ok"), null);
			dialog = builder.create();
			break;

		case DIALOG_NEW_LOCATION_FOUND:
			builder.setMessage(getMessage() == null ? ResourceUtil.getString(getActivity(), "msgLocationUpdate") : getMessage());
			builder.setPositiveButton(ResourceUtil.getStringResourceId(getActivity(), "refresh"), mPositiveListener);
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "cancel"), null);
			dialog = builder.create();
			break;
		case DIALOG_LOCATIONUPDATE:
			builder.setMessage(getMessage() == null ? ResourceUtil.getString(getActivity(), "msgLocationUpdate") : getMessage());
			builder.setPositiveButton(ResourceUtil.getStringResourceId(getActivity(), "refresh"), mPositiveListener);
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "cancel"), null);
			dialog = builder.create();
			break;
		case DIALOG_SERVICE_DOWN:
			builder.setMessage(getMessage() == null ? ResourceUtil.getString(getActivity(), "msgServiceTemporarilyUnavailable") : getMessage());
			// No buttons are set, so this dialog closes only by cancellation, which reaches
			// onCancel, or by a call to dismiss.
			dialog = builder.create();
			break;

		case DIALOG_NO_COORDINATE:
			builder.setMessage(getMessage() == null ? ResourceUtil.getString(getActivity(), "msgMissingCoordinates") : getMessage());
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "ok"), null);
			dialog = builder.create();
			break;
		case DIALOG_TAB_DISABLED:
			builder.setMessage(getMessage() == null ? "" : getMessage());
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "ok"), null);
			dialog = builder.create();
			break;
		case DIALOG_ROUTE_NOT_AVAILABLE:
			// Unlike the other alert cases, this one ignores the argument message.
			builder.setMessage(ResourceUtil.getString(getActivity(), "msgNoAvailableRoute"));
			builder.setNegativeButton(ResourceUtil.getStringResourceId(getActivity(), "ok"),mNegativeListener);
			dialog = builder.create();
			break;
		case DIALOG_REVERSE_GEOCODE:
			dialog = new ProgressDialog(getActivity());
			((ProgressDialog) dialog).setMessage(ResourceUtil.getString(getActivity(), "msgReverseGeocode"));
			break;
		default:
			// Any other id yields the base DialogFragment dialog, which has no content set here.
			dialog = super.onCreateDialog(savedInstanceState);
			break;
		}

		return dialog;
	}

	private String getMessage() {
		// Returns null when the fragment was created without setArguments or the key is absent.
		return getArguments() != null ? getArguments().getString(DIALOG_ATTR_MESSAGE) : null;
	}

	private String getTitle() {
		return getArguments() != null ? getArguments().getString(DIALOG_ATTR_TITLE) : null;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// if the system needs to kill us while this is showing
		// the parent activity might get created and we need to know about the
		// process
		savedInstanceState.putInt(LAST_DIALOG_ID, this.mDialogId);

		// The id is stored before the superclass saves its own state into the same bundle.
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissal follows every way of closing, including a cancel or a button click, so the
		// handler can get onDismissed after onCancelled or a button callback for the same dialog.
		if (listener != null)
			listener.onDismissed(mDialogId);

		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Reached on back-press or other cancellation; the handler is told before the superclass
		// handles it.
		if (listener != null)
			listener.onCancelled(mDialogId);

		super.onCancel(dialog);
	}

	/**
	 * Tells the handler first, then dismisses the fragment; with no handler this listener does
	 * nothing and the dialog closes through AlertDialog's own button handling.
	 */
	private DialogInterface.OnClickListener mPositiveListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (CommonDialogFragment.this.listener != null) {
				CommonDialogFragment.this.listener.onPostiveButtonClicked(mDialogId);
				// dismiss ourselfs
				CommonDialogFragment.this.dismiss();
			}
		}
	};

	/**
	 * Same order as mPositiveListener but reports onNegativeButtonClicked; wired to the GPS,
	 * no-location, no-result and no-route dialogs.
	 */
	private DialogInterface.OnClickListener mNegativeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (CommonDialogFragment.this.listener != null) {
				CommonDialogFragment.this.listener.onNegativeButtonClicked(mDialogId);
				// dismiss ourselfs
				CommonDialogFragment.this.dismiss();
			}
		}
	};

	/**
	 * Every callback carries the dialog id, so one handler can serve several of these dialogs and
	 * tell them apart.
	 */
	public static interface DialogHandler {
		public void onDismissed(int id);

		public void onCancelled(int id);

		public void onPostiveButtonClicked(int id);

		public void onNegativeButtonClicked(int id);
	}

	@Override
	public void onDestroyView() {
		// DialogFragment dismisses its dialog when the view is destroyed; clearing the dismiss
		// listener first stops a retained instance from treating a configuration-change teardown
		// as a real dismissal and calling onDismiss.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}
}
