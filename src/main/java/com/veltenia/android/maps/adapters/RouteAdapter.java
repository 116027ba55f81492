package com.veltenia.android.maps.adapters;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.veltenia.android.maps.route.GeometryLocation;
import com.veltenia.android.maps.route.Route;
import com.veltenia.android.maps.route.ViaPoint;

import java.util.List;

/**
 * Adapter over a route's waypoints; the first item is the start, the last is the end, ViaPoint
 * items are via points and the rest are instructions.
 */
public abstract class RouteAdapter extends MapAdapter {
	
	public static final int TYPE_START = 0;
	public static final int TYPE_END = 1;
	public static final int TYPE_VIA = 2;
	public static final int TYPE_INSTRUCTION = 3;

	private Route route;
	private List<Location> waypoints;
	private List<GeometryLocation> geometry;

	public RouteAdapter(Route route) {
		super();
		
		this.route = route;
		// The waypoint and geometry lists are read once here, so a later change to which lists the
		// route holds is not seen by this adapter.
		this.waypoints = this.route.getWaypoints();
		this.geometry = route.getGeometry();
	}

	/**
	 * Gets the route.
	 * @return
	 */
	public Route getRoute() {
		
		return route;
	}
	
	/**
	 * Gets the stroke width of the route line.
	 * @return
	 */
	public abstract int getStrokeWidth();
	
	/**
	 * Gets the stroke color of the route line.
	 * @return
	 */
	public abstract int getStrokeColor();
	
	@Override
	public Location getItem(int index) {
		
		return waypoints.get(index);
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(index);
		
		if (type == TYPE_START) {
			
			convertView = getStartView(index, convertView, parent);
		}
		else if (type == TYPE_END) {
			
			convertView = getEndView(index, convertView, parent);
		}
		else if (type == TYPE_VIA) {
			
			convertView = getViaView(index, convertView, parent);
		}
		else if (type == TYPE_INSTRUCTION) {
			
			convertView = getInstructionView(index, convertView, parent);
		}
		
		return convertView;
	}
	
	@Override
	public int getItemViewType(int index) {
		
		// Index 0 is checked first, so a one-point route reports its only item as the start, never
		// as the end.
		if (index == 0)
			return TYPE_START;
		else if (index == getCount() - 1)
			return TYPE_END;
		else if (waypoints.get(index) instanceof ViaPoint)
			return TYPE_VIA;
		else
			return TYPE_INSTRUCTION;
	}
	
	@Override
	public int getViewTypeCount() {
		
		// Must stay equal to the number of TYPE_ constants, 0 through 3.
		return 4;
	}

	@Override
	public int getCount() {
		
		return waypoints.size();
	}
	
	@Override
	public Location getLocation(int index) {
		
		// Out-of-range indexes give null here, while getItem throws for them.
		return index > -1 && index < waypoints.size() ? waypoints.get(index) : null;
	}
	
	@Override
	public long getItemId(int index) {
		
		return index;
	}
	
	public List<GeometryLocation> getGeometry() {
		
		return geometry;
	}

	/**
	 * Gets the start view of the route.
	 * @param position
	 * @param view
	 * @param parent
	 * @return
	 */
	public abstract View getStartView(int position, View view, ViewGroup parent);
	
	/**
	 * Gets the end view of the route.
	 * @param position
	 * @param view
	 * @param parent
	 * @return
	 */
	public abstract View getEndView(int position, View view, ViewGroup parent);
	
	/**
	 * Gets the view of a via point.
	 * @param position
	 * @param view
	 * @param parent
	 * @return
	 */
	public abstract View getViaView(int position, View view, ViewGroup parent);
	
	/**
	 * Gets the instruction view.
	 * @param position
	 * @param view
	 * @param parent
	 * @return
	 */
	public abstract View getInstructionView(int position, View view, ViewGroup parent);
}
