/*
 * Binds a cursor of languages to list rows, each showing the cursor's languageName column in one
 * label.
 */
package com.veltenia.ed.verticals.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.veltenia.ed.verticals.util.ResourceUtil;

public class LanguageAdapter extends CursorAdapter
{
    private final LayoutInflater layoutInflater;

    public LanguageAdapter( Context context, Cursor c )
    {
        super(context, c);
        
        // The inflater is fetched once here and reused for every row.
        layoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // The holder is set in newView, so each recycled row skips the label lookup.
        ViewHolder holder = (ViewHolder)view.getTag();
        holder.textView.setText( cursor.getString( cursor.getColumnIndex("languageName") ) );
    }

    @Override
    public View newView( Context context, Cursor cursor, ViewGroup parent )
    {
        // The layout and the label id are resolved by resource name through ResourceUtil rather
        // than by R constants.
        View view = layoutInflater.inflate( ResourceUtil.getLayoutResourceId(context, "language_item"), parent, false );

        ViewHolder viewHolder = new ViewHolder();

        viewHolder.textView = (TextView)view.findViewById(ResourceUtil.getViewResourceId(context, "languageitem_label"));

        view.setTag( viewHolder );

        return view;
    }

    private static class ViewHolder
    {
        TextView textView;
    }
}
