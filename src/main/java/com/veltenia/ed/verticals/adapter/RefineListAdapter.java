/*
 * Binds refine options from a cursor to rows that hold a CheckedTextView. bindView sets the text
 * from english_text or native_text, depending on the application's native setting, and starts an
 * icon load from icon_url. The check mark drawable is read from the theme according to the choice
 * mode given to the constructor. Icon results are applied only if the row's tag still holds the
 * URL they were loaded for, which keeps recycled rows from showing another row's icon.
 */
package com.veltenia.ed.verticals.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.tasks.LoadImageTask;
import com.veltenia.ed.verticals.util.ResourceUtil;

public class RefineListAdapter extends CursorAdapter
{
    private static final String TAG = RefineListAdapter.class.getSimpleName();

    private LayoutInflater mLayoutInflater;
    private VerticalApplication mApplication;
    private Context mContext;
    /**
     * A ListView choice mode constant, read only in newView.
     */
    private int mChoiceMode;

    public RefineListAdapter( Context context, Cursor c, long groupId, int choiceMode )
    {
        super(context, c);

        mContext = context;
        mApplication = (VerticalApplication)context.getApplicationContext();
        mLayoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        mChoiceMode = choiceMode;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ViewHolder holder = (ViewHolder)view.getTag();

        String displayTextColumnName = "english_text";

        if( mApplication.isNative() )
            displayTextColumnName = "native_text" ;

        holder.choice.setText( cursor.getString( cursor.getColumnIndex( displayTextColumnName ) ) );
        String url = cursor.getString(cursor.getColumnIndex("icon_url"));
        setImage(holder.choice, url);
    }

    private void setImage(final CheckedTextView choice, final String url)
    {
        if(url != null && url.length() > 0)
        {
            // The old icon is cleared first, so a recycled row does not keep the previous row's
            // icon while loading.
            choice.setCompoundDrawables(null, null, null, null);
            // The tag records which URL this view expects, and onSuccess compares against it.
            choice.setTag(url);
            new LoadImageTask(mApplication, url)
            {
                @Override
                public void onSuccess(Bitmap result)
                {
                    // The bitmap is applied only if the view still shows the row it was loaded for.
                    if(url.equals(choice.getTag()))
                        RefineListAdapter.this.setImage(choice, result);
                }

                @Override
                public void onFailure(Exception exception)
                {
                    // On failure the icon stays cleared and the error is only logged.
                    Log.d(TAG, exception.toString());
                }
            }.execute();
        }
        else
        {
            // Clearing the tag makes any load still running for this view fail the URL check, so
            // its result is dropped.
            choice.setTag(null);
            choice.setCompoundDrawables(null, null, null, null);
        }
    }

    private void setImage(CheckedTextView choice, Bitmap bitmap)
    {
        Drawable image;

        if(bitmap != null)
        {
            image = new BitmapDrawable(bitmap);
            // setCompoundDrawables needs bounds on the drawable, so they are set here.
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            choice.setCompoundDrawables(image, null, null, null);
        }
        else
        {
            // A null bitmap from a successful load leaves the row without an icon.
            choice.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public View newView( Context context, Cursor cursor, ViewGroup parent )
    {
        View view = mLayoutInflater.inflate( ResourceUtil.getLayoutResourceId( context, "refine_item" ), parent, false );

        ViewHolder holder = new ViewHolder();

        holder.choice = (CheckedTextView)view.findViewById( ResourceUtil.getViewResourceId( context, "choice" ) );

        // pick the check indicator matching the choice mode
        int[] attrs = new int[1];

        if( mChoiceMode == ListView.CHOICE_MODE_SINGLE )
        {
            attrs[0] = android.R.attr.listChoiceIndicatorSingle;
        }

        if( mChoiceMode == ListView.CHOICE_MODE_MULTIPLE )
        {
            attrs[0] = android.R.attr.listChoiceIndicatorMultiple;
        }

        // Each inflated row gets one check mark drawable, fixed by the choice mode.
        holder.choice.setCheckMarkDrawable( getDrawable(attrs) );

        view.setTag( holder );

        return view;
    }

    private Drawable getDrawable( final int[] attrs )
    {
        // Resolves the requested attribute from the context's theme; the TypedArray is recycled
        // after reading the drawable, as its API requires.
        TypedArray a = mContext.getTheme().obtainStyledAttributes( attrs );

        Drawable d = a.getDrawable( 0 );
        a.recycle();

        return d;
    }

    @Override
    public boolean hasStableIds()
    {
        // CursorAdapter takes item ids from the cursor's _id column, and they are reported as
        // stable.
        return true;
    }

    public static class ViewHolder
    {
        public CheckedTextView choice;
    }
}
