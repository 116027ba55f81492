/*
 * Builds the list of apps offered for sharing a search result and starts the one the user picks.
 * The constructor queries every activity that accepts an ACTION_SEND text/plain intent. It keeps
 * those with a readable label, dropping any whose label contains bluetooth and the one labelled
 * facebook when the result has no facebook URL. getView shows each kept app's icon and label.
 * onClick, registered as the dialog's click listener, picks the content by label, logs the share
 * through the application log and starts the activity. Labels are read again from the
 * PackageManager at each step rather than stored.
 */
package com.veltenia.ed.verticals.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.util.MessageUtil;
import com.veltenia.ed.verticals.util.ResourceUtil;

import java.util.List;

/**
 * Share options that appear in menu
 */
public class ShareOptionAdapter extends ArrayAdapter<ResolveInfo> implements
		DialogInterface.OnClickListener {

	
	/**
	 * View holder kept in each row's tag so icon and label views are found only once per inflated
	 * row.
	 */
	static private class Container {
		ImageView imageView;
		TextView textView;
	}
	
	/**
	 * Matched case-insensitively against an app's label in onClick to pick the content sent.
	 */
	private static final String FACEBOOK = "facebook";
	private static final String PEEP = "peep";
	private static final String TWITTER = "twitter";
	private static final String BLUETOOTH = "bluetooth";
	
	private LayoutInflater layoutInflater;
	private ResultDetails resultDetails;
	/**
	 * Passed with every log call to record where the share was started from.
	 */
	private String calling_context;
	
	private PackageManager packageManager;
	
	public ShareOptionAdapter(Context context, int textViewResourceId,
			ResultDetails resultDetails, String calling_context) {
		super(context, textViewResourceId);
		this.calling_context = calling_context;
		this.layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resultDetails = resultDetails;
		
		packageManager = getContext().getPackageManager();
		List<ResolveInfo> appList = getShareOptions();

		for (ResolveInfo item : appList) {
			// A labelRes of 0 means the app declares no label resource, so such entries are never
			// added.
			int labelRes = item.activityInfo.applicationInfo.labelRes;
			if (labelRes != 0) {	//filter out apps without labels
				String packageName = item.activityInfo.applicationInfo.packageName;
			
				//filter out the facebook/bluetooth entries
				String label = (String)packageManager.getText(packageName, labelRes, null);
				// getText gives null when the label cannot be resolved from the package.
				if (label == null) {
					// ignore entry without label
					continue;
				}
				// For example, a label "Bluetooth" is always left out because the lower-cased
				// check contains "bluetooth", while "Facebook" is left out only when
				// getFacebookUrl is null or "".
				if(label.toLowerCase().contains("bluetooth") || ("facebook".equalsIgnoreCase(label) && isEmpty(resultDetails.getFacebookUrl())) ){
					// Dont add the entry, the particular service is not available
				}else{
					add(item);
				}
			}
		}
	}

	
	

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Container container;
		View row;
		if (v == null) {
			Context context = getContext();

			// Inflated with a null parent, so the row gets no layout params from the list.
			v = layoutInflater.inflate(ResourceUtil.getLayoutResourceId(context, "shareoption_item"), null);
			
			container = new Container();
			container.imageView = (ImageView) v.findViewById(ResourceUtil.getViewResourceId(context, "shareitem_icon"));
			container.textView = (TextView) v.findViewById(ResourceUtil.getViewResourceId(context, "shareitem_label"));
			
			v.setTag(container);
		} else {
			container = (Container)v.getTag();
		}
		
		//get the resolve info corresponding to the item
		ResolveInfo resolveInfo = getItem(position);
		
		// The label is resolved again from the package rather than cached from the constructor.
		int lableRes = resolveInfo.activityInfo.applicationInfo.labelRes;
		String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
		
		String label = (String) packageManager.getText(packageName, lableRes, null);
		
		row = v;
		// Reset on every bind so a recycled row is always visible.
		row.setVisibility(View.VISIBLE);

		// The icon comes from the resolved activity's icon resource, loaded from that app's
		// package.
		container.imageView.setImageDrawable(packageManager.getDrawable(packageName, resolveInfo.getIconResource(), null));
		container.textView.setText(label);

		return row;
	}
	
	
	
	/**
	 * Only null and "" count as empty; whitespace-only text does not.
	 */
	private boolean isEmpty(String string){
		if(string==null || string.equals("")){
			return true;
		}
		return false;
	}

	/**
	 * Queries the apps that can receive shared plain text.
	 * 
	 * @return all the apps that can handle the text/plain intent type.
	 */
	private List<ResolveInfo> getShareOptions() {
		Intent tempIntent = new Intent();
		tempIntent.setType("text/plain");
		tempIntent.setAction(Intent.ACTION_SEND);

		// Flags 0 applies no extra match filtering; the order of the list is the order the
		// PackageManager returns.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(
				tempIntent, 0);
		return activities;
	}

	@Override
	public void onClick(DialogInterface dialog, int index) {
		//get the selected resolve info
		ResolveInfo resolveInfo = getItem(index);
		
		// Label resource and package are read the same way as in the constructor, so the label
		// matches the one shown in the row.
		int lableRes = resolveInfo.activityInfo.applicationInfo.labelRes;
		String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
		
		Intent shareIntent = new Intent();
		// An explicit component is set, so the chosen app is started directly without a chooser.
		shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, ResourceUtil.getString(getContext(), "emailSubject"));
		
		String label = (String)packageManager.getText(packageName, lableRes, null);
		
		VerticalApplication application = (VerticalApplication) getContext().getApplicationContext();
		// The facebook label replaces the prepared send intent with an ACTION_VIEW of the result's
		// URL, so the subject extra is dropped. Twitter or peep get the short message. Every other
		// label gets the long message, or a vCard with type text/vcard when the label contains
		// bluetooth.
		if (label.equalsIgnoreCase(FACEBOOK)) {
			application.getLog().shareFacebook(resultDetails, calling_context);
			Uri uri = Uri.parse(resultDetails.getFacebookUrl());
			shareIntent = new Intent(Intent.ACTION_VIEW, uri);
		} else if (label.equalsIgnoreCase(TWITTER) || label.equalsIgnoreCase(PEEP)) {
			application.getLog().shareTwitter(resultDetails, calling_context);
			shareIntent.putExtra(Intent.EXTRA_TEXT, MessageUtil.getShortMessage(application, getContext(), resultDetails, label));
		} else {
			application.getLog().sendToFriend(resultDetails, calling_context, label);
			if(label.toLowerCase().contains(BLUETOOTH)){
				shareIntent.setType("text/vcard");
				shareIntent.putExtra(Intent.EXTRA_TEXT, MessageUtil.composeVCard(application, getContext(), resultDetails));
			}else{
				shareIntent.putExtra(Intent.EXTRA_TEXT, MessageUtil.composeLongMessage(application, getContext(), resultDetails));
			}					
		}
		getContext().startActivity(shareIntent);
	}

}
