/*
 * Binds each cursor row of refine options to a row view holding a label and a toggle button.
 * newView inflates the layout and stores the looked-up child views in a ViewHolder tag, which
 * bindView reads back on every bind. Toggle captions come from a map keyed by the row's _id, and a
 * row with no map entry or fewer than two captions is hidden.
 */
package com.veltenia.ed.verticals.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.util.ResourceUtil;

import java.util.HashMap;

public class RefineToggleListAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {

    /**
     * Maps a row's _id to its toggle captions: index 0 is the checked caption and index 1 the
     * unchecked one. Any extra entries are ignored.
     */
    private HashMap<Long, String[]> mToggleValues;

    /**
     * Stores the application instance
     */
    private VerticalApplication mApplication;

    private LayoutInflater mLayoutInflater;

    public static class ViewHolder {
        public ImageView icon;
        public TextView textView;
        public ToggleButton toggle;
    }

    public RefineToggleListAdapter(Context context, Cursor c, HashMap<Long, String[]> toggleValues) {
        super(context, c);

        this.mApplication = (VerticalApplication)context.getApplicationContext();
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mToggleValues = toggleValues;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Views are recycled, so a view hidden for an earlier row must be made visible again
        // before it is reused.
        view.setVisibility(View.VISIBLE);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.icon.setVisibility(View.GONE); // not used for now

        // english_text is read first and replaced by native_text when the application reports
        // native mode.
        String text = cursor.getString(cursor.getColumnIndex("english_text"));
        if(mApplication.isNative()) {
            text = cursor.getString(cursor.getColumnIndex("native_text"));
        }
        holder.textView.setText(text);

        // The _id is boxed to Long for the lookup. For example, the entry 5 -> {"On", "Off"} gives
        // the row with _id 5 the captions On and Off.
        String toggleText[] = mToggleValues.get(cursor.getLong(cursor.getColumnIndex("_id")));
        if (toggleText != null && toggleText.length >= 2) {
            //set toggle text
            holder.toggle.setTextOn(toggleText[0]);
            holder.toggle.setTextOff(toggleText[1]);
            holder.toggle.setChecked(holder.toggle.isChecked());
        } else {
            // rows without two toggle texts are hidden
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout and its child ids are resolved by name through ResourceUtil rather than
        // through compiled R constants.
        View view = mLayoutInflater.inflate(ResourceUtil.getLayoutResourceId(context, "toggle_refine_item"), parent, false);
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) view.findViewById(ResourceUtil.getViewResourceId(context, "icon"));
        holder.textView = (TextView) view.findViewById(ResourceUtil.getViewResourceId(context, "refine_text"));
        holder.toggle = (ToggleButton) view.findViewById(ResourceUtil.getViewResourceId(context, "toggle"));
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
    }
}
