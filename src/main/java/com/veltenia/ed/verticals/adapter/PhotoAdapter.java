/*
 * Shows images whose URLs come from a cursor. The constructor starts one LoadImageTask per
 * non-empty URL. Each result is stored by cursor position; a failure or a null bitmap instead
 * marks that position disabled, and both cases then call notifyDataSetChanged. Enabled rows show
 * their bitmap, or a spinner until it arrives, and disabled rows are collapsed.
 */
package com.veltenia.ed.verticals.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.tasks.LoadImageTask;
import com.veltenia.ed.verticals.util.ResourceUtil;

import java.util.concurrent.RejectedExecutionException;

public class PhotoAdapter extends CursorAdapter
{
    private VerticalApplication application;
    private LayoutInflater layoutInflater;
    /**
     * Indexed by cursor position and filled in asynchronously; an entry stays null until its load
     * succeeds.
     */
    private Bitmap[] images;
    /**
     * True for a position whose load failed; rows with an empty URL are never loaded and stay
     * enabled with their spinner.
     */
    private boolean[] disableds;

    public PhotoAdapter( Context context, VerticalApplication application, LayoutInflater layoutInflater, Cursor c )
    {
        super(context, c);
        disableds = new boolean[c.getCount()];
        this.application = application;
        this.layoutInflater = layoutInflater;

        loadImages();
    }

    private void loadImages()
    {
        Cursor cursor = getCursor();

        images = new Bitmap[cursor.getCount()];

        if( cursor.moveToFirst() )
        {
            do
            {
                // Captured as final because the cursor has moved on by the time the task calls
                // back.
                final int position = cursor.getPosition();

                String location = cursor.getString( cursor.getColumnIndex( "URL" ) );

                if( location != null && location.length() > 0 )
                {
                    try
                    {
                        new LoadImageTask( application, location, true )
                        {
                            @Override
                            public void onSuccess( Bitmap result )
                            {
                                if( result != null )
                                    images[position] = result;
                                else
                                	disable( position );


                                // Rebinding lets bindView swap the spinner for the bitmap, or hide
                                // the row once it is disabled.
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure( Exception exception )
                            {
                            	disable( position );

                                notifyDataSetChanged();
                            }
                        }.execute();
                    }
                    catch ( RejectedExecutionException ex )
                    {
                        // too many pending tasks, the image is not loaded
                    }
                }
            }
            while ( cursor.moveToNext() );
        }
    }

    @Override
    public boolean isEmpty()
    {
        // Empty when every position is disabled, and also when the cursor had no rows.
        for( int i=0; i<disableds.length; i++ )
        {
            if( !disableds[i] )
                return false;
        }

        return true;
    }

    @Override
    public int getCount() {
        // Example: 4 rows with 1 failed still give 4, the failed row being collapsed in bindView;
        // 4 failed rows give 0.
        return isEmpty() ? 0 : disableds.length;
    }

    @Override
    public void bindView( View view, Context context, Cursor cursor )
    {
        Holder holder = (Holder)view.getTag();

        View progressBar = holder.progressBar;
        ImageView imageView = holder.imageView;

        // The cursor position indexes both arrays, which keep the row count taken at construction.
        int position = cursor.getPosition();

        if( isEnabled( position ) )
        {
            holder.parent.setVisibility( View.VISIBLE );

            if ( images != null && images[position] != null )
            {
                imageView.setImageBitmap( images[position] );
                imageView.setVisibility( View.VISIBLE );
                progressBar.setVisibility( View.GONE );
            }
            else
            {
                progressBar.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }
        }
        else
        {
            // The row stays in the list but is collapsed with GONE, so positions keep matching the
            // arrays.
            holder.parent.setVisibility( View.GONE );
        }
    }

    private void disable(int position)
    {
        disableds[position] = true;
    }
    
    @Override
    public boolean isEnabled( int position )
    {
    	// Disabled rows cannot be selected or clicked in the list.
    	return !disableds[position];
    }

    @Override
    public View newView( Context context, Cursor cursor, ViewGroup parent )
    {
        View view = layoutInflater.inflate( ResourceUtil.getLayoutResourceId( context, "image" ), parent, false );

        Holder holder = new Holder();

        holder.parent = view;
        holder.progressBar = view.findViewById( ResourceUtil.getViewResourceId( context, "spinner" ) );
        holder.imageView = (ImageView)view.findViewById( ResourceUtil.getViewResourceId( context, "image" ) );

        view.setTag( holder );

        return view;
    }

    private static class Holder
    {
        ImageView imageView;
        View progressBar;
        View parent;
    }
}
