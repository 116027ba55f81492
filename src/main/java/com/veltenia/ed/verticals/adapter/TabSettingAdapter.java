/*
 * Lists one checkbox per vertical header so the user can switch tabs on and off. The constructor
 * copies ids, names and enabled states from the VerticalApplication into TabData rows. Each toggle
 * writes the new state back through saveTabOption and into the row. Unchecking is refused when the
 * application reports fewer than two enabled headers; the callback is then told and the box is
 * checked again.
 */
package com.veltenia.ed.verticals.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class TabSettingAdapter extends BaseAdapter {

	public static class TabData {

		private int verticalHeaderId;
		private String name;
		/**
		 * Mirrors what the row's checkbox shows, so a recycled view is bound with the right state.
		 */
		private boolean isChecked;

		public TabData(int verticalHeaderId, String name, boolean isChecked) {
			this.verticalHeaderId = verticalHeaderId;
			this.name = name;
			this.isChecked = isChecked;
		}

		public int getVerticalHeaderId() {
			return verticalHeaderId;
		}

		public void setVerticalHeaderId(int verticalHeaderId) {
			this.verticalHeaderId = verticalHeaderId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

	}

	private final List<TabData> listTabData = new ArrayList<TabData>();

	private final VerticalApplication application;
	private final LayoutInflater layoutInflater;
	private final Context mContext;

	private final SettingCallback mSettingCallback;

	public interface SettingCallback {

		void onNoOptionChecked();
	}

	public TabSettingAdapter(Context context, SettingCallback callback) {

		application = (VerticalApplication) context.getApplicationContext();

		this.mSettingCallback = callback;

		this.mContext = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// initialize tab setting data
		int[] vhids = application.getVerticalHeaderIds();

		for (int i = 0; i < vhids.length; i++) {

			// get the vertical header name
			String name = application.getTabName(i);

			TabData tabData = new TabData(vhids[i], name,
					application.isVerticalHeaderEnabled(vhids[i]));

			listTabData.add(tabData);
		}

	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		final TabData rowValue = (TabData) getItem(position);

		CheckBox rowView = (CheckBox) v;

		if (rowView == null) {
			rowView = (CheckBox) layoutInflater.inflate(
					ResourceUtil.getLayoutResourceId(mContext, "tabitem"),
					null);
		} else {
			// Clearing the old listener first stops setChecked below from firing the previous
			// row's listener and saving its state.
			rowView.setOnCheckedChangeListener(null);
		}
		rowView.setText(rowValue.getName());
		rowView.setChecked(rowValue.isChecked());

		rowView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// keep at least one tab enabled
				if (isChecked == false
						&& application.getEnabledVerticalHeaderIds().length < 2) {
					mSettingCallback.onNoOptionChecked();
					// The listener is still attached, so this call re-enters onCheckedChanged with
					// true, which takes the else branch and saves the header as enabled.
					buttonView.setChecked(true);
					rowValue.setChecked(true);
				} else {
					application.saveTabOption(rowValue.getVerticalHeaderId(),
							isChecked);
					rowValue.setChecked(isChecked);
				}
			}
		});
		return rowView;
	}

	@Override
	public int getCount() {
		return listTabData.size();
	}

	@Override
	public Object getItem(int position) {
		return listTabData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id.
		return position;
	}

}
