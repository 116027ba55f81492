package com.veltenia.ed.verticals.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltenia.android.maps.MapActivityFacade;
import com.veltenia.android.maps.adapters.MapAdapter;
import com.veltenia.android.maps.route.Route;
import com.veltenia.ed.verticals.application.VerticalApplication;
import com.veltenia.ed.verticals.database.ResultDetails;
import com.veltenia.ed.verticals.database.ResultTable;
import com.veltenia.ed.verticals.database.SearchBatch;
import com.veltenia.ed.verticals.fragments.SingleOptionDialogFragment;
import com.veltenia.ed.verticals.intents.EditRouteIntent;
import com.veltenia.ed.verticals.intents.GoogleMapsIntent;
import com.veltenia.ed.verticals.intents.ShowDetailsIntent;
import com.veltenia.ed.verticals.intents.WebIntent;
import com.veltenia.ed.verticals.util.LocationUtil;
import com.veltenia.ed.verticals.util.OpCo;
import com.veltenia.ed.verticals.util.ResourceUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the google map view
 */
public class ResultMapAdapter extends MapAdapter
{
    // instance variables
    private Context context;
    /**
     * Passed into the web, details and route intents as the batch id, so it must be non-null
     * whenever a details view can be clicked.
     */
    private SearchBatch searchBatch;
    private String searchType;
    private LayoutInflater layoutInflater;
    
    private Cursor results;
    private ResultDetails resultDetails;
    /**
     * Position of the cached resultDetails; -1 means nothing is cached yet, so the first getItem
     * call always reads the cursor.
     */
    private int resultDetailsPosition = -1;
    
	//for   getItem(position)
	
    // column indices
    private int idIndex;
    private int sbidIndex;
    private int vidIndex;
    
    //VerticalApplication
    private VerticalApplication application;
    
    //used to show the share dialog
	private FragmentManager fragmentManager;
    

    /**
     * The context must be an Activity whose application is a VerticalApplication, or the cast
     * below throws. getDetailsView also casts it to MapActivityFacade.
     */
    public ResultMapAdapter(Context context, SearchBatch searchBatch, String searchType, Cursor results, FragmentManager fragmentManager)
    {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.application = (VerticalApplication) ((Activity)context).getApplication();
        layoutInflater = LayoutInflater.from(context);
        this.searchBatch = searchBatch;
        this.searchType = searchType;
        
        // set up column indices
        this.results = results;
        // getColumnIndex returns -1 for a missing column, and the later cursor reads with that
        // index would fail, so the cursor must carry these three columns.
        idIndex = results.getColumnIndex("_id");
        sbidIndex = results.getColumnIndex("SearchBatchId");
        vidIndex = results.getColumnIndex("VerticalHeaderId");
    }
    
    
    @Override
    public long getItemId(int position)
    {
        // Positions outside the cursor give -1 rather than an exception.
        ResultDetails r = getItem(position);
        return r != null ? r.getListingId() : -1;
    }
     
    @Override
    public boolean isEmpty()
    {
        return results.getCount() == 0;
    }

    @Override
    public int getCount()
    {
        return results.getCount();
    }

    //get a result row at a certain position
    @Override
    public ResultDetails getItem(int position)
    {
        //check to see that we have an object to work with AND that the next row is the one needed
    	if ((resultDetails == null) || (resultDetailsPosition != position)) {
        	// Moves the shared cursor. Anything else reading this cursor will find it at this
        	// position afterwards.
        	if (results.moveToPosition(position)) {
        		// Only one row is cached, so alternating between two positions re-reads the cursor
        		// every time.
        		this.resultDetailsPosition = position;
        		//returns a POJO with details from the local db
        		resultDetails = ResultTable.buildResultDetailsFromCursor(results);
        		// add listing id
        		resultDetails.setListingId(results.getLong(idIndex));
        		resultDetails.setSearchBatchId(results.getLong(sbidIndex));
        		resultDetails.setVerticalHeaderId(results.getInt(vidIndex));
        	}
        	else {
        		// A failed move also clears the cache, so the next call for any position reads the
        		// cursor again.
        		resultDetails = null;
        	}
        }
        // The same object is returned for repeated calls on one position. Callers holding it
        // across another position get a new object, not a changed one.
        return resultDetails;
    }
    
    @Override
    public Location getLocation(int position)
    {
        Location l = null;
        //get a column at a given position
        ResultDetails r = getItem(position);
        // Rows without a usable location get no Location and so no pin.
        if (r != null)
        {
            double lon = r.getLongitude();
            double lat = r.getLatitude();
            //valid bounds and not ( 0,0 )?
            if (LocationUtil.latOk(lat) && LocationUtil.lonOk(lon) && !(lon == 0 && lat == 0))
            {
            	// The simple class name is used only as the provider tag of the Location.
            	l = new Location(ResultMapAdapter.class.getSimpleName());
            	l.setLongitude(lon);
            	l.setLatitude(lat);
            }
        }
        return l;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	//get the result for the given position in the cursor
        final ResultDetails result = getItem(position);

        //want to iterate faster
        ViewHolder viewHolder;
        // Fresh pins pick their layout once, from the vertical count at inflation time. Recycled
        // pins keep the layout they were built with.
        if (convertView == null) {
        	try {
        		convertView = layoutInflater.inflate(ResourceUtil.getLayoutResourceId(context, "mappin"), parent, false );
        		if (convertView.getLayoutParams() == null) {
        			convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        		}
        		//create a view holder
        		viewHolder = new ViewHolder();
        		//associate the view with the view holder
        		convertView.setTag(viewHolder);
        		viewHolder.pin = convertView;
        		//get vertical ids
        		int[] vids = application.getVerticalHeaderIds();
        		// With several verticals, each pin holds one flag view per vertical id, looked up
        		// as "flag" + id, for example "flag7". With one vertical, it uses the rank number
        		// or star instead.
        		if (vids.length > 1) {
        			viewHolder.verticalFlags = new HashMap<Integer, View>();
        			//populate the map with vid-view pairs
        			for( int vid : vids) {
        				viewHolder.verticalFlags.put(vid, convertView.findViewById(ResourceUtil.getViewResourceId(context, "flag" +vid)) );
        			}
        		}
        		else {
        			viewHolder.star = convertView.findViewById(ResourceUtil.getViewResourceId(context, "mappin_banner"));
        			viewHolder.number = (TextView)convertView.findViewById(ResourceUtil.getViewResourceId(context, "mappin") );
        		}
        	} catch (Exception shouldntHappen ) {
        		// Resource lookup failures are rethrown unchecked, so a missing "mappin" layout
        		// stops the map.
        		throw new RuntimeException(shouldntHappen);
        	}
        }
        else {
        	//if a view was passed into this func then use its tag
			viewHolder = (ViewHolder) convertView.getTag();
        }

        // result is dereferenced on both branches, so a position with no row throws here.
        if (viewHolder.verticalFlags != null) {
        	//set correct flag for vertical
        	int verticalHeaderId = result.getVerticalHeaderId();
        	//enable correct flag for the vertical in this row
        	for(Map.Entry<Integer, View> e : viewHolder.verticalFlags.entrySet() ) {
        		// Auto-unboxes the key for a value comparison, so boxed identity does not matter.
        		if (e.getKey() == verticalHeaderId ) {
        			e.getValue().setVisibility(View.VISIBLE);
        		} 
        		else {
        			e.getValue().setVisibility(View.GONE);
        		}
        	}
        } else  {
        	//not more than one vertical here so just use the gold/silver one
        	
        	int goldFlagBG = -1;
        	try {
        		 goldFlagBG = ResourceUtil.getDrawableResourceId(context, "flag_gold");
        	} catch (Exception err) {
        		//not defined, go on
        	}
        	if (goldFlagBG != -1) {
        		try {
        			int flagBG = ResourceUtil.getDrawableResourceId(context, "flag");
        			viewHolder.pin.setBackgroundResource(flagBG);
        		} catch (Exception ee ) {
        			//not defined, go on
        		}
        	}
        	// Type 0 rows show their rank in the pin. Other types show the star and, when
        	// available, the gold background.
        	if (result.getType() == 0)
        	{
        		viewHolder.number.setText(String.valueOf(result.getRank()));
        		viewHolder.number.setVisibility(View.VISIBLE);
        		viewHolder.star.setVisibility(View.GONE);
        	}
        	else
        	{
        		viewHolder.number.setVisibility(View.GONE);
        		viewHolder.star.setVisibility(View.VISIBLE);
        		if (goldFlagBG != -1) {
        			viewHolder.pin.setBackgroundResource(goldFlagBG);
        		}
        	}
        }
        return convertView;
    }

    @Override
    public View getDetailsView(int position, View convertView, ViewGroup parent)
    {
    	DetailsViewHolder detailsViewHolder;
    	if (convertView == null)
    	{
    		// Views are only looked up on first inflation; recycled views reuse the holder from
    		// the tag.
    		convertView = layoutInflater.inflate(ResourceUtil.getLayoutResourceId(context, "details_map_overlay"), parent, false);
    		detailsViewHolder = new DetailsViewHolder();
    		convertView.setTag(detailsViewHolder);
    		detailsViewHolder.parent = convertView.findViewById(ResourceUtil.getViewResourceId(context, "detailsMainLayout"));
    		detailsViewHolder.name = (TextView) convertView.findViewById(ResourceUtil.getViewResourceId(context, "name"));
    		detailsViewHolder.address = (TextView) convertView.findViewById(ResourceUtil.getViewResourceId(context, "address"));
    		detailsViewHolder.share = convertView.findViewById(ResourceUtil.getViewResourceId(context, "share"));
    		detailsViewHolder.route = convertView.findViewById(ResourceUtil.getViewResourceId(context, "direction"));
    		detailsViewHolder.addToRoute = convertView.findViewById(ResourceUtil.getViewResourceId(context, "addtoroute"));
    		detailsViewHolder.removeFromRoute = convertView.findViewById(ResourceUtil.getViewResourceId(context, "removefromroute"));
    		detailsViewHolder.divider = convertView.findViewById(ResourceUtil.getViewResourceId(context, "divider"));
    	}
    	else
    	{
    		detailsViewHolder = (DetailsViewHolder) convertView.getTag();
    	}
    	// set the listing data
        final ResultDetails details = getItem(position);
        
        // if route exists and goes via this listing then add "remove from route button"
        Route route = ((MapActivityFacade)context).getRoute();
        
        //show the divider by default
        detailsViewHolder.divider.setVisibility(View.VISIBLE);
        
        if (route != null)
        {
        	// route exists
        	// we don't want the route this way button..
        	detailsViewHolder.route.setVisibility(View.GONE);
        	
        	// Checked before contains, so a via point gets the remove button. A listing that is in
        	// the route but not a via point, meaning the start or end, gets neither button.
        	if (route.goesVia(details.getListingId()))
	        {
	        	// this listing is part of the route, offer "remove from route" button
	        	detailsViewHolder.removeFromRoute.setVisibility(View.VISIBLE);
	        	detailsViewHolder.addToRoute.setVisibility(View.GONE);
	        }
	        else if (route.contains(details.getListingId()))
	        {
	        	//the start or end point of the route
	        	detailsViewHolder.removeFromRoute.setVisibility(View.GONE);
	        	detailsViewHolder.addToRoute.setVisibility(View.GONE);
	        	// Start and end points hide the divider too, since no route button follows it.
	        	detailsViewHolder.divider.setVisibility(View.GONE);
	        }
	        else
	        {
	        	// result is not part of the route so add it
	        	detailsViewHolder.removeFromRoute.setVisibility(View.GONE);
	        	detailsViewHolder.addToRoute.setVisibility(View.VISIBLE);
	        }
        }
        else
        {
        	// no route exists, always offer "route this way button"
        	detailsViewHolder.route.setVisibility(View.VISIBLE);
        	detailsViewHolder.addToRoute.setVisibility(View.GONE);
        	detailsViewHolder.removeFromRoute.setVisibility(View.GONE);
        }
        int rank = details.getRank();
        // Rank 3 gives "3. Name". Ranks of 0 or less show the name alone.
        if (rank > 0)
        {
        	detailsViewHolder.name.setText(rank + ". " + details.getDisplayName());
        }
        else
        {
        	detailsViewHolder.name.setText(details.getDisplayName());
        }
        // The 1 is passed through to OpCo's address formatting as is.
        detailsViewHolder.address.setText(OpCo.getFormattedAddress(details, 1) );
        // Listeners are reassigned on every bind so that they capture this row's details, not
        // those of the view's previous row.
        detailsViewHolder.parent.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            	// Only type 1 rows with a non-empty external URL open the web view. All other rows
            	// open the details screen.
            	String externalUrl = details.getExternalUrl();
            	
            	// type 1 listings with an external url open it in the web view
            	if (details.getType() == 1 && externalUrl != null
            			&& externalUrl.length() > 0)
            	{
            		// not a URL yet, might be URL-encoded
            		if (!externalUrl.matches(URL_EXPRESSION) )
            		{
            			try {
            				externalUrl = URLDecoder.decode(externalUrl);
            			} catch (IllegalArgumentException notEncoded) {
            				// not valid URL-encoding, keep the value as it is
            			}
            		}
            		// looks like a URL?
            		if (externalUrl.matches(URL_EXPRESSION) )
            		{
            			context.startActivity(new WebIntent(context, searchBatch.getId(), details.getVerticalHeaderId(), searchType, "map", externalUrl));
            		}
            	}
            	else
            	{
	                ShowDetailsIntent intent = new ShowDetailsIntent(context, searchBatch.getId(), details.getVerticalHeaderId(), searchType, "map", details.getListingId());
	                intent.setLogContext("map");
	                context.startActivity(intent);
            	}
            }
        });
        detailsViewHolder.share.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Clears the pressed state before the dialog covers the view, so the button
                // doesn't stay highlighted.
                v.setPressed(false);
                v.clearFocus();
                // Generate an option adapter to pass each of the shareOptions to the dialogFragment for display
                ShareOptionAdapter shareOptionAdapter = new ShareOptionAdapter(context, ResourceUtil.getLayoutResourceId(context, "shareoption_item"), details, "map");
                
                // Takes the given adapter and simply uses that as the adapter and onClickListener
                SingleOptionDialogFragment dialog = new SingleOptionDialogFragment(shareOptionAdapter, shareOptionAdapter, context);

                // Display the dialog
                dialog.show(fragmentManager, "shareDialog");
            }
        });
        detailsViewHolder.route.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // only route in the app if the map activity supports routes
                if (context instanceof MapActivityFacade && ((MapActivityFacade)context).supportsRoutes())
                {
                    context.startActivity(new EditRouteIntent(context, searchBatch.getId(), details.getVerticalHeaderId(), 
                            searchType, "map", details.getListingId()));
                }
                else
                {
                    // Failure to start the external maps activity is logged and otherwise ignored.
                    try
                    {
                        context.startActivity(new GoogleMapsIntent(details));
                    }
                    catch (Exception ignore) 
                    {
                        Log.e(getClass().getSimpleName(), "", ignore);
                    }
                }
                v.setPressed(false);
            }
        });
        detailsViewHolder.addToRoute.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                ((MapActivityFacade)context).addToRoute(((MapActivityFacade)context).getRoute(), details.getLocation(),  details.getDisplayName(), details.getListingId() );
                v.setPressed(false);
            }
        });
        detailsViewHolder.removeFromRoute.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                ((MapActivityFacade)context).removeFromRoute(((MapActivityFacade)context).getRoute(), details.getListingId() );
                v.setPressed(false);
            }
        });
        return convertView;
    }
    
    @Override
    public int getViewAnchor(int position)
    {
        // Fixed anchor value returned for every position and passed to MapAdapter unchanged.
        return 131106;
    }

    @Override
    public int getDetailsViewAnchor(int position)
    {
        // Fixed details-view anchor, the same for every position.
        return 139554;
    }
    
    private static final String URL_EXPRESSION = "[a-z]+://.+";
    

    /**
     * Holds reference to generic list item views
     */
    private static class DetailsViewHolder 
    {
    	View parent;
    	View divider;
    	View route;
    	View share;
    	View addToRoute;
    	View removeFromRoute;
    	TextView name;
    	TextView address;
    }

    
    /**
     * View holder for the pins
     */
    private static class ViewHolder 
    {
    	// pin -> pin, gold flag ( rank# ), gold flag (*)
        View pin;
        //maps Vid to View
        Map<Integer,View> verticalFlags;
        /**
         * Set only for single-vertical pins; null when verticalFlags is used.
         */
        View star;
        TextView number;
    }
}
