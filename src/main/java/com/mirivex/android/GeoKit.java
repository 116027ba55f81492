/*
 * Single entry point to the map engine: the constructor builds one GeoKitContext and hands it to
 * six implementation objects, and every mapping, overlay, geocoding, routing and POI call here
 * forwards unchanged to one of them. The context is shared state that links these helpers to the
 * view, renderer and event listeners. Callers create the object, call attachToView before
 * expecting anything on screen, and bracket Activity pauses with pause and resume. Calling stop
 * tears everything down and nulls the delegates, so the instance cannot be used afterwards.
 */
package com.mirivex.android;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.mirivex.android.api.AutoCompleteRequest;
import com.mirivex.android.api.GeocodeRequest;
import com.mirivex.android.api.GeocodingAPI;
import com.mirivex.android.api.POIFullDataRequest;
import com.mirivex.android.api.POIPartialDataRequest;
import com.mirivex.android.api.POISearchRequest;
import com.mirivex.android.api.PointOfInterestAPI;
import com.mirivex.android.api.ResponseListener;
import com.mirivex.android.api.ReverseGeocodeRequest;
import com.mirivex.android.api.RouteRequest;
import com.mirivex.android.api.RoutingAPI;
import com.mirivex.android.impl.GeoKitContext;
import com.mirivex.android.impl.GeocodingAPIImpl;
import com.mirivex.android.impl.MapControllerImpl;
import com.mirivex.android.impl.MapOverlayHandlerImpl;
import com.mirivex.android.impl.MapUtilsImpl;
import com.mirivex.android.impl.PointOfInterestAPIImpl;
import com.mirivex.android.impl.RoutingAPIImpl;

public class GeoKit implements MapController, MapUtils, MapOverlayHandler, GeocodingAPI,
		RoutingAPI, PointOfInterestAPI {

	public Object mutex = new Object();
	private GeoKitContext gkContext;
	private MapController mapController;
	private MapUtils mapUtils;
	private MapOverlayHandler mapOverlayHandler;
	private GeocodingAPI geocodingAPI;
	private RoutingAPI routingAPI;
	private PointOfInterestAPI poiAPI;
	private MappingState pausedState;

	public GeoKit(Context context, Handler appHandler) {

		gkContext = new GeoKitContext(this, context, appHandler);

		mapController = new MapControllerImpl(gkContext);
		mapUtils = new MapUtilsImpl(gkContext);
		mapOverlayHandler = new MapOverlayHandlerImpl(gkContext);
		geocodingAPI = new GeocodingAPIImpl(gkContext);
		routingAPI = new RoutingAPIImpl(gkContext);
		poiAPI = new PointOfInterestAPIImpl(gkContext);

	}

	/**
	 * attaches geokit to the view passed as parameter
	 * 
	 * @param view
	 *            the geokitview we bind to
	 */
	public void attachToView(GeoKitView view) {
		// init runs before view.worldView is read, because init creates a fresh GLWorldView and
		// replaces the view's children. The same context is then set on the world view and on its
		// renderer so drawing sees the same state as the controllers.
		gkContext.geokitView = view;
		gkContext.geokitView.init();
		gkContext.worldView = view.worldView;
		gkContext.worldView.gkContext = gkContext;
		gkContext.worldView.mRenderer.gkContext = gkContext;
		// The framerate view is optional and is only added when the context already holds one.
		if (gkContext.framerateView!=null)gkContext.geokitView.addView(gkContext.framerateView);
	}

	public GeoKitContext getGeoKitContext() {
		return gkContext;
	}
	
	/**
	 * stops geokit
	 */
	public void stop() {
		// The context is terminated first, while the view is still reachable for unbinding. After
		// the fields are nulled, any forwarding method of this instance throws
		// NullPointerException.
		gkContext.terminate();
		unbindDrawables(gkContext.geokitView);
		gkContext.geokitView=null;
		gkContext=null;
		mapController=null;
		mapUtils=null;
		mapOverlayHandler=null;
		geocodingAPI=null;
		routingAPI=null;
		poiAPI=null;
		System.gc();
		System.gc();
	}
	private void unbindDrawables(View view) {
	    // Walks the tree depth first, clearing each background's callback so the drawable no
	    // longer refers to its view. Each group's children are removed only after the loop has
	    // visited them.
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null); 
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}

	public void resume() {
		// Restores the map state captured by pause before the context resumes, then drops the
		// snapshot so it is not reused.
		setState(pausedState);
		pausedState=null;
		gkContext.resume();
	}

	public void pause() {
		// The state is read through the map controller before gkContext.pause runs, so it reflects
		// the map as it was shown.
		pausedState = getState();
		gkContext.pause();
	}

	public void refresh() {
		// Before attachToView there is no world view, so refresh does nothing.
		if (gkContext.worldView != null) {
			gkContext.worldView.requestRender();
		}
	}
	
	public void addEventListener(EventListener ev) {
		// Null listeners are ignored rather than stored, so event dispatch never meets a null
		// entry from this method.
		if (ev!=null)gkContext.eventListeners.add(ev);
	}
	
	public void removeEventListener(EventListener ev) {
		if (ev!=null)gkContext.eventListeners.remove(ev);
	}

	// map utilities
	@Override
	public Position fromPixels(Point p) {
		// These three calls convert between screen Points and map Positions through the shared
		// MapUtils implementation.
		return mapUtils.fromPixels(p);
	}

	@Override
	public int getBoundsZoomLevel(Box bounds) {
		return mapUtils.getBoundsZoomLevel(bounds);
	}

	@Override
	public Point toPixels(Position pos) {
		return mapUtils.toPixels(pos);
	}

	// routing
	@Override
	public void route(RouteRequest request, ResponseListener listener) {
		routingAPI.route(request, listener);

	}

	// geocoding
	@Override
	public void autoComplete(AutoCompleteRequest request,
			ResponseListener listener) {
		geocodingAPI.autoComplete(request, listener);
	}

	@Override
	public void geocode(GeocodeRequest request, ResponseListener listener) {
		geocodingAPI.geocode(request, listener);
	}

	@Override
	public void reverseGeocode(ReverseGeocodeRequest request,
			ResponseListener listener) {
		geocodingAPI.reverseGeocode(request, listener);
	}

	// drawing

	@Override
	public void addOverlay(Overlay overlay, int zIndex) {
		mapOverlayHandler.addOverlay(overlay, zIndex);
	}

	@Override
	public void updateOverlay(Overlay overlay, int zIndex) {
		mapOverlayHandler.updateOverlay(overlay, zIndex);
	}

	@Override
	public void clearOverlays() {
		mapOverlayHandler.clearOverlays();
	}

	@Override
	public void ensureOverlayIsVisible(Overlay overlay, boolean animate) {
		mapOverlayHandler.ensureOverlayIsVisible(overlay, animate);
	}

	@Override
	public void overlayUpdated(Overlay overlay) {
		mapOverlayHandler.overlayUpdated(overlay);
	}

	@Override
	public void removeOverlay(Overlay overlay) {
		mapOverlayHandler.removeOverlay(overlay);
	}

	// mapcontroller
	@Override
	public Box getBounds() {
		// The map controller methods below only forward to MapControllerImpl; getState and
		// setState are the ones pause and resume rely on.
		return mapController.getBounds();
	}

	@Override
	public Position getCenter() {
		return mapController.getCenter();
	}

	@Override
	public int getMapType() {
		return mapController.getMapType();
	}

	@Override
	public MappingState getState() {
		return mapController.getState();
	}

	@Override
	public int getZoomLevel() {
		return mapController.getZoomLevel();
	}

	@Override
	public void moveDirection(int deltaX, int deltaY, boolean animate) {
		mapController.moveDirection(deltaX, deltaY, animate);
	}

	@Override
	public void moveTo(Position position, boolean animate) {
		mapController.moveTo(position, animate);
	}

	@Override
	public void rotate(float angle, boolean animate) {
		mapController.rotate(angle, animate);
	}

	@Override
	public void setCenterAndZoomLevel(Position position, int zoomLevel,
			boolean animate) {
		mapController.setCenterAndZoomLevel(position, zoomLevel, animate);
	}

	@Override
	public void setMapType(int mapType) {
		mapController.setMapType(mapType);
	}

	@Override
	public void setState(MappingState state) {
		mapController.setState(state);
	}

	@Override
	public void setZoomLevel(int zoomLevel, boolean animate) {
		mapController.setZoomLevel(zoomLevel, animate);
	}

	@Override
	public void zoomIn(Point center, boolean animate) {
		mapController.zoomIn(center, animate);
	}

	@Override
	public void zoomOut(Point center, boolean animate) {
		mapController.zoomOut(center, animate);
	}

	@Override
	public void poiFullData(POIFullDataRequest request,
			ResponseListener listener) {
		poiAPI.poiFullData(request, listener);
	}

	@Override
	public void poiPartialData(POIPartialDataRequest request,
			ResponseListener listener) {
		poiAPI.poiPartialData(request,listener);
	}

	@Override
	public void poiSearch(POISearchRequest request, ResponseListener listener) {
		poiAPI.poiSearch(request, listener);
	}

}
