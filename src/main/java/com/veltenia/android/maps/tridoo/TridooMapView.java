/*
 * Binds the app's map facade to a GeoKit map view. It converts between Android Location and Point
 * and the library's Position and Point, and turns app overlays into library overlays:
 * adapter-driven pins with an optional route line, single annotations, and drawables with an
 * optional GPS accuracy circle. Two maps track those overlays for removal, visibility and z-index
 * changes. The listener installed by setGeoKit feeds taps into selection, where setSelected or
 * select raise a pin, add a popup and animate to it, and removeSelectedOverlay undoes that. Camera
 * moves shift their target by the screen offsets, work needing a ready map waits in
 * TridooHandler.doPost, and getRoute rewrites an app Route from a routing response.
 */
package com.veltenia.android.maps.tridoo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veltenia.android.maps.MapViewFacade;
import com.veltenia.android.maps.adapters.MapAdapter;
import com.veltenia.android.maps.adapters.RouteAdapter;
import com.veltenia.android.maps.listeners.MapClickListener;
import com.veltenia.android.maps.listeners.MapPositionListener;
import com.veltenia.android.maps.listeners.MapRouteListener;
import com.veltenia.android.maps.overlays.AnnotationOverlay;
import com.veltenia.android.maps.overlays.DrawableOverlay;
import com.veltenia.android.maps.overlays.GpsOverlay;
import com.veltenia.android.maps.overlays.MapAdapterOverlay;
import com.veltenia.android.maps.overlays.MapOverlay;
import com.veltenia.android.maps.overlays.RouteAdapterOverlay;
import com.veltenia.android.maps.route.GeometryLocation;
import com.veltenia.android.maps.route.Instruction;
import com.veltenia.android.maps.route.ViaPoint;
import com.veltenia.android.maps.util.Anchor;
import com.veltenia.android.maps.util.LayoutUtils;
import com.mirivex.android.Box;
import com.mirivex.android.EventListener;
import com.mirivex.android.GeoKit;
import com.mirivex.android.GeoKitView;
import com.mirivex.android.Overlay;
import com.mirivex.android.Position;
import com.mirivex.android.api.Route;
import com.mirivex.android.api.RouteInstruction;
import com.mirivex.android.api.RouteRequest;
import com.mirivex.android.api.RouteResponse;
import com.mirivex.android.impl.GeoKitContext;
import com.mirivex.android.impl.OverlayAndZIndexWrapper;
import com.mirivex.android.overlay.Annotation;
import com.mirivex.android.overlay.Circle;
import com.mirivex.android.overlay.Polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class TridooMapView extends GeoKitView implements MapViewFacade {
    /**
     * Meters per degree of longitude at the equator. metersToPixels divides by it to turn meters
     * into degrees, so its result does not depend on latitude.
     */
    private static final double METERS_AT_EQUATOR = 111319.9;
    private GeoKit geoKit;
    /**
     * Every library overlay this view has added for an app overlay (pins, route lines, accuracy
     * circles, icons and highlight annotations), mapped to a record of its source overlay, item
     * position and z-index. Tap handling and deselection look records up here.
     */
    private Map<Overlay, TridooOverlayDetails> tridooToGekko = new HashMap<Overlay, TridooOverlayDetails>();
    /**
     * Each app overlay mapped to the library overlays made for it, in creation order. For an
     * adapter overlay the list has one entry per adapter position, null where nothing was drawn,
     * so the list index equals the item position; any route line is appended after those entries.
     */
    private Map<MapOverlay, List<Overlay>> gekkoToTridoo = new HashMap<MapOverlay, List<Overlay>>();
    /**
     * Created along with this view, so it posts to the looper of the thread that constructed the
     * view; route callbacks, delayed runAfter callbacks and queued camera work all run there.
     */
    private TridooHandler tridooHandler = new TridooHandler();
    /**
     * The listener currently registered with geoKit, kept so setGeoKit can unregister it before
     * installing a new one.
     */
    private EventListener mEventListener;
    private MapClickListener mapClickListener;
    private MapPositionListener mapPositionListener;
    private MapRouteListener mapRouteListener;
    /**
     * Pixels along each edge of the view that are covered by other UI. moveTo shifts its target so
     * it is centered in the uncovered area; makeSelectedVisible uses only the top offset.
     */
    private int topOffset = 0;
    private int bottomOffset = 0;
    private int leftOffset = 0;
    private int rightOffset = 0;
    /**
     * Touch-down point of the current gesture, compared with the touch-up point to decide whether
     * a linger check is scheduled.
     */
    private Point dragStart;
    /**
     * The most recent linger runnable, replaced on every touch-down while linger detection is
     * active.
     */
    private Runnable onLinger;

    /**
     * Most methods use geoKit without checking it, so setGeoKit must run before them. Only
     * onMeasure, the GPS pass in invalidate and TridooHandler.doPost handle a missing geoKit.
     */
    public TridooMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The current selection, or null. Here overlay is the popup annotation (null when the item
     * shows no popup), selectedOverlay is the highlight annotation made for adapter items, and
     * originalOverlay and position identify the selected item.
     */
    private TridooOverlayDetails selectedOverlayDetails;

    /**
     * Converts a tap into coordinates inside the overlay's own view, whose center is taken to be
     * the overlay's screen point moved by its anchor, with x added and y subtracted. Example:
     * overlay at pixel (200, 300), anchor (10, 40), view 100 by 60, tap at (230, 250). The center
     * is (210, 260), so the result is (50 + 230 - 210, 30 + 250 - 260) = (70, 20).
     */
    private Point getTapXY(Position tapPosition, Overlay overlay) {
        Point tap = new Point();
        com.mirivex.android.Point tapPoint = geoKit.toPixels(tapPosition);
        com.mirivex.android.Point overlayPoint = geoKit.toPixels(overlay
            .getPosition());
        int pcx = overlayPoint.getX() + overlay.getAnchor().getX();
        int pcy = overlayPoint.getY() - overlay.getAnchor().getY();
        tap.x = overlay.getView().getWidth() / 2 + tapPoint.getX() - pcx;
        tap.y = overlay.getView().getHeight() / 2 + tapPoint.getY() - pcy;
        return tap;
    }

    /**
     * Switches to a new map and installs a fresh listener on it. Single taps become selection
     * changes or click callbacks, long presses become long-click callbacks and double taps zoom
     * in.
     */
    protected void setGeoKit(GeoKit newGeoKit) {
        this.geoKit = newGeoKit;
        if (mEventListener != null) {
            geoKit.removeEventListener(mEventListener);
        }
        mEventListener = new TridooListener() {
            // A single tap has three outcomes. A tap on the open popup is offered to its source
            // overlay. A tap on any other overlay clears the selection and may select the tapped
            // item. Every tap not consumed on the way ends as a click at the tap position. The
            // distance argument is compared with 45: below it, an item is selected.
            @Override
            public void onMapSingleTap(Position position, Overlay overlay, double distance) {
                // The popup is never registered in tridooToGekko, so it is recognised by identity
                // with the selection's overlay.
                if (selectedOverlayDetails != null && overlay != null
                    && overlay == selectedOverlayDetails.overlay) {
                    if (selectedOverlayDetails.originalOverlay instanceof MapAdapterOverlay) {
                        MapAdapterOverlay mapAdapterOverlay = (MapAdapterOverlay)selectedOverlayDetails.originalOverlay;
                        MapAdapter mapAdapter = mapAdapterOverlay.getAdapter();
                        if (mapAdapter != null) {
                            Point tap = getTapXY(position, overlay);
                            // A fresh details view is laid out at its measured size so the source
                            // overlay can hit-test the tap coordinates against it. If the overlay
                            // does not consume the tap, control falls through to the click
                            // callback below.
                            View view = mapAdapter.getDetailsView(
                                selectedOverlayDetails.position, null, null);
                            view.measure(0, 0);
                            view.layout(0, 0, view.getMeasuredWidth(),
                                view.getMeasuredHeight());
                            if (mapAdapterOverlay.dispatchTap(TridooMapView.this, view, tap.x,
                                tap.y)) {
                                return;
                            }
                        }
                    } else if (selectedOverlayDetails.originalOverlay instanceof AnnotationOverlay) {
                        AnnotationOverlay annotationOverlay = (AnnotationOverlay)selectedOverlayDetails.originalOverlay;
                        Point tap = getTapXY(position, overlay);
                        View view = annotationOverlay.getDetailsView();
                        view.measure(0, 0);
                        view.layout(0, 0, view.getMeasuredWidth(),
                            view.getMeasuredHeight());
                        if (annotationOverlay.dispatchTap(TridooMapView.this, view, tap.x,
                                tap.y)) {
                            return;
                        }
                    } else if (selectedOverlayDetails.originalOverlay instanceof DrawableOverlay) {
                    } else {
                        // Any source type other than the three known ones ends the tap with an
                        // exception instead of a click.
                        throw new RuntimeException(String.format(
                            "unknown overlay type (%s)",
                            selectedOverlayDetails.originalOverlay.getClass()
                                .getSimpleName()));
                    }
                } else if (overlay != null) {
                    // The previous selection is cleared first, with its source notified, so that
                    // at most one item is selected at a time.
                    removeSelectedOverlay();
                    // Overlays without a record here go straight to the click callback.
                    TridooOverlayDetails overlayDetails = tridooToGekko.get(overlay);
                    if (overlayDetails != null) {
                        if (overlayDetails.originalOverlay instanceof MapAdapterOverlay) {
                            MapAdapterOverlay mapAdapterOverlay = (MapAdapterOverlay)overlayDetails.originalOverlay;
                            MapAdapter mapAdapter = mapAdapterOverlay.getAdapter();
                            if (mapAdapter != null) {
                                // Near taps select the item and farther taps on a pin clear the
                                // adapter's selection. Both paths return, so a tap on a pin of an
                                // overlay with an adapter never reports a click.
                                if (distance < 45) {
                                    mapAdapterOverlay.setSelected(
                                        TridooMapView.this,
                                        overlayDetails.position);
                                    return;
                                } else {
                                    mapAdapterOverlay.setSelected(
                                        TridooMapView.this,
                                        -1);
                                    return;
                                }
                            }
                        } else if (overlayDetails.originalOverlay instanceof AnnotationOverlay) {
                            AnnotationOverlay annotationOverlay = (AnnotationOverlay)overlayDetails.originalOverlay;
                            // An annotation is selected only on a near tap; a far tap falls
                            // through to the click callback.
                            if (distance < 45) {
                                annotationOverlay.select(TridooMapView.this);
                                return;
                            }
                        } else if (overlayDetails.originalOverlay instanceof DrawableOverlay) {
                        } else {
                            throw new RuntimeException(String.format(
                                "unknown overlay type (%s)",
                                overlayDetails.originalOverlay.getClass()
                                    .getSimpleName()));
                        }
                    }
                }
                // The provider name is only the class name; the coordinates are the meaningful
                // part.
                Location location = new Location(getClass().getSimpleName());
                location.setLongitude(position.getWGS84Longitude());
                location.setLatitude(position.getWGS84Latitude());
                if (mapClickListener != null) {
                    mapClickListener.onClick(location);
                }
            }

            // The overlay and distance are not used. A long press only reports its location, and
            // only when a click listener is set.
            @Override
            public void onMapLongPress(Position position, Overlay overlay,
                                       double distance) {
                if (mapClickListener != null) {
                    Location location = new Location(getClass()
                        .getSimpleName());
                    location.setLongitude(position.getWGS84Longitude());
                    location.setLatitude(position.getWGS84Latitude());
                    mapClickListener.onLongClick(location);
                }
            }

            // A double tap zooms in with the same animated zoom as zoomIn, whatever overlay it
            // hit.
            @Override
            public void onMapDoubleTap(Position position, Overlay overlay,
                                       double distance) {
                zoomIn();
            }
        };
        geoKit.addEventListener(mEventListener);
    }

    /**
     * Position takes longitude before latitude. The result is in the library's screen pixels,
     * returned as an Android Point.
     */
    @Override
    public Point toPixels(Location location) {
        com.mirivex.android.Point p = geoKit.toPixels(new Position(Position.WGS84,
            location.getLongitude(), location.getLatitude()));
        return new Point(p.getX(), p.getY());
    }

    /**
     * Inverse of toPixels. The returned Location has only longitude and latitude set, with the
     * class name as provider.
     */
    @Override
    public Location fromPixels(Point point) {
        Position p = geoKit.fromPixels(new com.mirivex.android.Point(point.x,
            point.y));
        Location location = new Location(TridooMapView.class.getSimpleName());
        location.setLongitude(p.getWGS84Longitude());
        location.setLatitude(p.getWGS84Latitude());
        return location;
    }

    /**
     * The public moveTo and animateTo overloads all forward to the private moveTo, and differ only
     * in the animate flag and the optional runAfter callback.
     */
    @Override
    public void moveTo(Location location) {
        moveTo(location.getLongitude(), location.getLatitude(), false, null);
    }

    @Override
    public void moveTo(double longitude, double latitude) {
        moveTo(longitude, latitude, false, null);
    }

    @Override
    public void animateTo(Location location, Runnable runAfter) {
        moveTo(location.getLongitude(), location.getLatitude(), true, runAfter);
    }

    @Override
    public void animateTo(Location location) {
        moveTo(location.getLongitude(), location.getLatitude(), true, null);
    }

    @Override
    public void animateTo(double longitude, double latitude, Runnable runAfter) {
        moveTo(longitude, latitude, true, runAfter);
    }

    @Override
    public void animateTo(double longitude, double latitude) {
        moveTo(longitude, latitude, true, null);
    }

    /**
     * Centers the map on the point, shifted so that it appears in the middle of the area not
     * covered by the offsets. Degrees per pixel are read from the current viewport, so the shift
     * is computed for the current zoom level.
     */
    private void moveTo(double longitude, double latitude, boolean animate, Runnable runAfter) {
        if (topOffset > 0 || bottomOffset > 0) {
            int height = getMeasuredHeight();
            Position top = geoKit.fromPixels(new com.mirivex.android.Point(0, 0));
            Position bottom = geoKit.fromPixels(new com.mirivex.android.Point(0, height));
            // Example: a height of 800 px spanning 0.8 degrees with topOffset 100 adds 100 * 0.8 /
            // 800 / 2 = 0.05 degrees. That moves the center north, so the target shows 50 px below
            // center, which is the middle of the 700 px below the covered top band.
            double heightDegrees = top.getWGS84Latitude() - bottom.getWGS84Latitude();
            if (topOffset > 0) {
                latitude = latitude + (double)topOffset * heightDegrees / (double)height / 2;
            }
            if (bottomOffset > 0) {
                // A bottom offset shifts the other way. When both offsets are set the shifts add
                // up, so equal top and bottom offsets cancel.
                latitude = latitude - (double)bottomOffset * heightDegrees / (double)height / 2;
            }
        }
        if (leftOffset > 0 || rightOffset > 0) {
            int width = getMeasuredWidth();
            Position left = geoKit.fromPixels(new com.mirivex.android.Point(0, 0));
            Position right = geoKit.fromPixels(new com.mirivex.android.Point(width, 0));
            // Example: a width of 600 px spanning 0.6 degrees with leftOffset 120 subtracts 0.06
            // degrees. The center moves west, so the target sits 60 px right of center, midway in
            // the 480 px left uncovered.
            double widthDegrees = right.getWGS84Longitude() - left.getWGS84Longitude();
            if (leftOffset > 0) {
                longitude = longitude - (double)leftOffset * widthDegrees / (double)width / 2;
            }
            if (rightOffset > 0) {
                longitude = longitude + (double)rightOffset * widthDegrees / (double)width / 2;
            }
        }
        geoKit.moveTo(new Position(Position.WGS84, longitude, latitude), animate);
        if (runAfter != null) {
            // After an animated move, runAfter is posted to the handler with a fixed 420 ms delay.
            // After a direct move it runs at once on the calling thread.
            if (animate) {
                tridooHandler.postDelayed(runAfter, 420);
            } else {
                runAfter.run();
            }
        }
    }

    /**
     * Example: 1000 m is 1000 / 111319.9 ≈ 0.00898 degrees, which is multiplied by the context's
     * deg2pix and truncated toward zero.
     */
    @Override
    public int metersToPixels(float meters) {
        return (int) (geoKit.getGeoKitContext().deg2pix * (meters / METERS_AT_EQUATOR));
    }

    @Override
    public float pixelsToMeters(int pixels) {
        throw new RuntimeException("TODO");
    }

    @Override
    public double pixelsToDegreesLatitude(int pixels) {
        throw new RuntimeException("TODO");
    }

    @Override
    public double pixelsToDegreesLongitude(int pixels) {
        throw new RuntimeException("TODO");
    }

    /**
     * Without goCenter, only the zoom level changes.
     */
    @Override
    public void zoomTo(final double minLon, final double maxLon, final double minLat,
                       final double maxLat) {
        zoomTo(minLon, maxLon, minLat, maxLat, false);
    }

    /**
     * Queued through doPost, so the zoom runs only once the map and viewport report ready,
     * possibly after this call has returned.
     */
    @Override
    public void zoomTo(final double minLon, final double maxLon, final double minLat,
                       final double maxLat, final boolean goCenter) {
        tridooHandler.doPost(new MapsRunnable() {
            @Override
            public void run() {
                Position southWestPosition = new Position(Position.WGS84, minLon,
                    minLat);
                Position northEastPosition = new Position(Position.WGS84, maxLon,
                    maxLat);
                Box box = new Box(southWestPosition, northEastPosition);
                // The library picks the zoom level that fits the box. With goCenter the map also
                // centers on the box midpoint and animates; otherwise only the zoom level is set,
                // without animation.
                int zoomLevel = geoKit.getBoundsZoomLevel(box);
                if (goCenter) {
                    Position center = new Position(Position.WGS84,
                        (minLon + maxLon) / 2, (minLat + maxLat) / 2);
                    geoKit.setCenterAndZoomLevel(center, zoomLevel, true);
                } else {
                    geoKit.setZoomLevel(zoomLevel, false);
                }
            }

            @Override
            public String getLabel() {
                return "zoomTo";
            }
        });
    }

    /**
     * Fixed limits reported to callers; they are not read from the library.
     */
    @Override
    public int getMaxZoomLevel() {
        return 16;
    }

    @Override
    public int getMinZoomLevel() {
        return 1;
    }

    @Override
    public void zoomIn() {
        geoKit.zoomIn(null, true);
    }

    @Override
    public void zoomOut() {
        geoKit.zoomOut(null, true);
    }

    /**
     * Unlike zoomIn and zoomOut, this sets the level without animation.
     */
    @Override
    public void setZoomLevel(int zoomLevel) {
        geoKit.setZoomLevel(zoomLevel, false);
    }

    @Override
    public int getZoomLevel() {
        return geoKit.getZoomLevel();
    }

    /**
     * Returns the map center, not the device position; dispatchTouchEvent and the linger runnable
     * report this value.
     */
    @Override
    public Location getLocation() {
        Position position = geoKit.getCenter();
        Location location = new Location(TridooMapView.class.getSimpleName());
        location.setLongitude(position.getWGS84Longitude());
        location.setLatitude(position.getWGS84Latitude());
        return location;
    }

    /**
     * Drops every library overlay made for the source, skipping the null placeholders of undrawn
     * adapter items. A source with no stored list is ignored here, apart from the selection check
     * below.
     */
    @Override
    public void removeOverlay(MapOverlay overlay) {
        List<Overlay> overlayOverlays = gekkoToTridoo.remove(overlay);
        if (overlayOverlays != null) {
            for (Overlay o : overlayOverlays) {
                if (o != null) {
                    tridooToGekko.remove(o);
                    geoKit.removeOverlay(o);
                }
            }
        }
        // This runs after the list is gone, so removeSelectedOverlay finds no pin whose z-index it
        // could restore; it notifies the source and removes the popup and highlight.
        if (selectedOverlayDetails != null &&
                selectedOverlayDetails.originalOverlay == overlay) {
            removeSelectedOverlay();
        }
    }

    /**
     * Full deselection, which also notifies the source overlay.
     */
    private void removeSelectedOverlay() {
        removeSelectedOverlay(true);
    }

    /**
     * With doSelections false only the popup and highlight overlays are removed and a raised pin
     * gets its z-index back. The source overlay is not told about the deselection, because callers
     * in the middle of selecting something new would otherwise re-enter setSelected or deselect.
     */
    private void removeSelectedOverlay(boolean doSelections) {
        if (selectedOverlayDetails != null) {
            // With doSelections false, only adapter sources enter this block, to restore their
            // pin's z-index. Annotation sources skip it entirely, so neither their pin's z-index
            // nor their deselect call is touched here.
            if (doSelections || selectedOverlayDetails.originalOverlay instanceof MapAdapterOverlay) {
                if (selectedOverlayDetails.originalOverlay instanceof MapAdapterOverlay) {
                    MapAdapterOverlay mapAdapterOverlay = (MapAdapterOverlay) selectedOverlayDetails.originalOverlay;
                    List<Overlay> overlays = gekkoToTridoo.get(mapAdapterOverlay);
                    if (overlays != null &&
                        selectedOverlayDetails.position >= 0 &&
                        selectedOverlayDetails.position < overlays.size()) {
                        // The pin at the selected position gets back the z-index that addOverlay
                        // stored for it (the base minus the position), undoing any raise made in
                        // setSelected.
                        Overlay overlay = overlays.get(selectedOverlayDetails.position);
                        TridooOverlayDetails details = tridooToGekko.get(overlay);
                        if (details != null) {
                            geoKit.updateOverlay(overlay, details.zIndex);
                        }
                    }
                    if (doSelections) {
                        mapAdapterOverlay.setSelected(this, -1);
                    }
                } else if (selectedOverlayDetails.originalOverlay instanceof AnnotationOverlay) {
                    AnnotationOverlay annotationOverlay = (AnnotationOverlay) selectedOverlayDetails.originalOverlay;
                    List<Overlay> overlays = gekkoToTridoo.get(annotationOverlay);
                    if (overlays != null && overlays.size() == 1) {
                        Overlay overlay = overlays.get(0);
                        TridooOverlayDetails details = tridooToGekko.get(overlay);
                        if (details != null) {
                            // Records made by addOverlay for annotations have no selectedOverlay,
                            // so for them this restores the z-index of 101.
                            if (details.selectedOverlay != null) {
                                geoKit.removeOverlay(details.selectedOverlay);
                            } else {
                                geoKit.updateOverlay(overlay, details.zIndex);
                            }
                        }
                    }
                    annotationOverlay.deselect(this);
                } else if (selectedOverlayDetails.originalOverlay instanceof DrawableOverlay) {
                } else {
                    throw new RuntimeException(String.format(
                        "unknown overlay type (%s)",
                        selectedOverlayDetails.originalOverlay.getClass()
                            .getSimpleName()));
                }
            }
            // Checked again because the source calls above receive this view and may call back
            // into it, which can change the selection.
            if (selectedOverlayDetails != null) {
                if (selectedOverlayDetails.selectedOverlay != null) {
                    this.geoKit.removeOverlay(selectedOverlayDetails.selectedOverlay);
                    // setSelected registered the highlight annotation in tridooToGekko, so its
                    // record is removed too. The popup was only added to the library and needs no
                    // map cleanup.
                    tridooToGekko.remove(selectedOverlayDetails.selectedOverlay);
                }
                if (selectedOverlayDetails.overlay != null) {
                    this.geoKit.removeOverlay(selectedOverlayDetails.overlay);
                }
                selectedOverlayDetails = null;
            }
        }
    }

    @Override
    public void addOverlay(MapAdapterOverlay overlay, boolean zoomToShow) {
        throw new RuntimeException("TODO");
    }

    /**
     * Screen-fixed overlays have pixel positions derived from the view size. After each measure
     * their coordinates are recomputed from the new width, height and each source's anchor, and
     * the map is refreshed once if any changed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (geoKit != null) {
            GeoKitContext geoKitContext = geoKit.getGeoKitContext();
            if (geoKitContext != null) {
                boolean refresh = false;
                for (OverlayAndZIndexWrapper overlay : geoKitContext.overlays) {
                    Position position = overlay.overlay.getPosition();
                    if (position != null && position.isPixel) {
                        TridooOverlayDetails overlayDetails = tridooToGekko.get(overlay.overlay);
                        int anchor;
                        // The record supplies the source overlay whose anchor decides where the
                        // fixed overlay sits.
                        MapOverlay originalOverlay = overlayDetails.originalOverlay;
                        if (originalOverlay instanceof MapAdapterOverlay) {
                            anchor = ((MapAdapterOverlay) originalOverlay).getAdapter().getViewAnchor(overlayDetails.position);
                        } else if (originalOverlay instanceof AnnotationOverlay) {
                            anchor = ((AnnotationOverlay) originalOverlay).getViewAnchor();
                        } else if (originalOverlay instanceof DrawableOverlay) {
                            anchor = ((DrawableOverlay) originalOverlay).getAnchor();
                        } else {
                            throw new RuntimeException("unknown overlay type");
                        }
                        Point pos = LayoutUtils.getPosition(getMeasuredWidth(),
                            getMeasuredHeight(), anchor);
                        // The new coordinates are written straight into the position's internal
                        // coordinates, so the existing overlay object is updated in place rather
                        // than rebuilt.
                        double[] internalCoords = overlay.overlay.getPosition().internCoord;
                        internalCoords[0] = pos.x;
                        internalCoords[1] = pos.y;
                        refresh = true;
                    }
                }
                if (refresh) {
                    geoKit.refresh();
                }
            }
        }
    }

    /**
     * Converts a source overlay into library overlays, registers each one in tridooToGekko and
     * stores the list under the source in gekkoToTridoo. The z-indexes used are 100000 minus the
     * position for adapter pins (1000 minus the position for route adapters), 1000 for the route
     * line, 101 for annotations, 11 for icons and 10 for accuracy circles.
     */
    @Override
    public void addOverlay(MapOverlay overlay) {
        List<Overlay> overlayOverlays = null;
        if (overlay instanceof MapAdapterOverlay) {
            MapAdapterOverlay mapAdapterOverlay = (MapAdapterOverlay) overlay;
            MapAdapter mapAdapter = mapAdapterOverlay.getAdapter();
            int ac = mapAdapter.getCount();
            overlayOverlays = new ArrayList<Overlay>(ac);
            // Adapter pins count down from this base by position. A route adapter uses 1000 as the
            // base instead, and its polyline is added at 1000.
            int zIndex = 100000;
            Overlay routeLine = null;
            if (overlay instanceof RouteAdapterOverlay) {
                zIndex = 1000;
                RouteAdapter routeAdapter = (RouteAdapter) mapAdapter;
                List<GeometryLocation> geometry = routeAdapter.getGeometry();
                if (geometry != null && geometry.size() > 0) {
                    int geometrySize = geometry.size();
                    Position[] geometryPositions = new Position[geometrySize];
                    int[] geometryLevels = new int[geometrySize];
                    // Each geometry point's coordinates and level go into two arrays of equal
                    // length for a library Route. The polyline draws that Route with the adapter's
                    // stroke color and width.
                    for (int i = 0; i < geometry.size(); i++) {
                        GeometryLocation location = geometry.get(i);
                        geometryPositions[i] = new Position(Position.WGS84, location.getLongitude(), location.getLatitude());
                        geometryLevels[i] = location.getLevel();
                    }
                    Route route = new Route();
                    route.setGeometryPositions(geometryPositions);
                    route.setGeometryLevels(geometryLevels);
                    Properties renderingOptions = new Properties();
                    renderingOptions.put("stroke_color", routeAdapter.getStrokeColor());
                    renderingOptions.put("stroke_width", routeAdapter.getStrokeWidth());
                    routeLine = new Polyline(route, renderingOptions);
                    geoKit.addOverlay(routeLine, zIndex);
                    tridooToGekko.put(routeLine, new TridooOverlayDetails(routeLine, overlay, 100000));
                }
            }
            // Item i is added at zIndex - i, so earlier items get higher values. With base 100000,
            // item 0 gets 100000 and item 3 gets 99997.
            for (int i = 0; i < ac; i++) {
                int anchor = mapAdapter.getViewAnchor(i);
                // An anchor of 0 means the item isn't drawn; a null entry is added for it, so
                // later list indexes stay aligned with item positions.
                if (anchor != 0) {
                    Location location = mapAdapter.getLocation(i);
                    // getItemViewType must return an index below getViewTypeCount. The array is
                    // created again for each item, so getView receives a null convert view.
                    View[] convertViews = new View[mapAdapter.getViewTypeCount()];
                    Position position = null;
                    // PARENT_MAP as the anchor's parent marks a screen-fixed overlay. Its position is in
                    // pixels (Position.PIXEL), taken from the current viewport size, and onMeasure updates
                    // it later.
                    if ((Anchor.PARENT_MASK & anchor) == Anchor.PARENT_MAP) {
                        GeoKitContext geoKitContext = geoKit.getGeoKitContext();
                        Point pos = LayoutUtils.getPosition(geoKitContext.width,
                            geoKitContext.height, anchor);
                        position = new Position(Position.PIXEL, pos.x, pos.y);
                    } else if (location != null) {
                        position = new Position(Position.WGS84, location.getLongitude(), location.getLatitude());
                    }
                    int viewType = mapAdapter.getItemViewType(i);
                    View view = mapAdapter.getView(i, convertViews[viewType], null);
                    convertViews[viewType] = view;
                    // A missing view, or a missing position (an item with a map anchor but no
                    // location), still adds a null entry, which keeps the indexes aligned.
                    if (view != null && position != null) {
                        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its
                        // preferred size. That size, together with the anchor, gives the
                        // annotation's pixel offset and dimensions.
                        view.measure(0, 0);
                        Point point = LayoutUtils.getOffset(view, anchor);
                        Annotation annotation = new Annotation(position,
                            new com.mirivex.android.Point(point.x, point.y),
                            true, null, null, view, view.getMeasuredWidth(),
                            view.getMeasuredHeight(), getContext());
                        geoKit.addOverlay(annotation, zIndex - i);
                        overlayOverlays.add(annotation);
                        // The record keeps the item position and z-index, so a tap can select the
                        // item and deselection can restore the pin.
                        tridooToGekko.put(annotation, new TridooOverlayDetails(annotation, mapAdapterOverlay, i, zIndex - i, null));
                    } else {
                        overlayOverlays.add(null);
                    }
                } else {
                    overlayOverlays.add(null);
                }
            }
            // The route line comes after the pins, so that an item's position indexes its own pin.
            if (routeLine != null) {
                overlayOverlays.add(routeLine);
            }
        } else if (overlay instanceof AnnotationOverlay) {
            AnnotationOverlay annotationOverlay = (AnnotationOverlay) overlay;
            Location location = annotationOverlay.getLocation();
            int anchor = annotationOverlay.getViewAnchor();
            Position position = null;
            // Anchors follow the same rule as adapter items: a map parent gives a pixel position
            // from the viewport; otherwise the annotation's location is used.
            if ((Anchor.PARENT_MASK & anchor) == Anchor.PARENT_MAP) {
                GeoKitContext geoKitContext = geoKit.getGeoKitContext();
                Point pos = LayoutUtils.getPosition(geoKitContext.width,
                    geoKitContext.height, anchor);
                position = new Position(Position.PIXEL, pos.x, pos.y);
            } else if (location != null) {
                position = new Position(Position.WGS84, location.getLongitude(), location.getLatitude());
            }
            View view = annotationOverlay.getView();
            // Without a view or a position no list is created. The source is then not stored in
            // gekkoToTridoo, and removeOverlay and setDraw ignore it.
            if (view != null && position != null) {
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                view.measure(0, 0);
                Point point = LayoutUtils.getOffset(view, anchor);
                Annotation annotation = new Annotation(position,
                    new com.mirivex.android.Point(point.x, point.y), true, null,
                    null, view, view.getMeasuredWidth(),
                    view.getMeasuredHeight(), getContext());
                // The annotation becomes the only entry of its list; select and
                // removeSelectedOverlay look for exactly that one-entry list.
                geoKit.addOverlay(annotation, 101);
                overlayOverlays = new ArrayList<Overlay>(1);
                overlayOverlays.add(annotation);
                tridooToGekko.put(annotation, new TridooOverlayDetails(annotation, overlay, 101));
            }
        } else if (overlay instanceof DrawableOverlay) {
            DrawableOverlay drawableOverlay = (DrawableOverlay) overlay;
            int anchor = drawableOverlay.getAnchor();
            Location location = drawableOverlay.getLocation();
            Position position = null;
            if ((Anchor.PARENT_MASK & anchor) == Anchor.PARENT_MAP) {
                GeoKitContext geoKitContext = geoKit.getGeoKitContext();
                Point pos = LayoutUtils.getPosition(geoKitContext.width,
                    geoKitContext.height, anchor);
                position = new Position(Position.PIXEL, pos.x, pos.y);
            } else if (location != null) {
                position = new Position(Position.WGS84, location.getLongitude(), location.getLatitude());
            }
            // The list is created before the bitmap is decoded, so a drawable whose resource does
            // not decode, or that has no position, is still stored with an empty list.
            overlayOverlays = new ArrayList<Overlay>(2);
            Bitmap bitmap = BitmapFactory.decodeResource(
                getResources(),
                drawableOverlay.getDrawableId());
            if (bitmap != null && position != null) {
                // A GPS overlay whose location has a positive accuracy also gets a circle of that
                // radius. The circle is added before the icon, so it is the first list entry. An
                // accuracy of zero, which Location reports when none is known, gives only the
                // icon.
                if (overlay instanceof GpsOverlay) {
                    if (location != null && location.getAccuracy() > 0) {
                        GpsOverlay gpsOverlay = (GpsOverlay) overlay;
                        Properties renderOption = new Properties();
                        renderOption.put("stroke_color", gpsOverlay.getBorderColor());
                        renderOption.put("fill_color", gpsOverlay.getBackgroundColor());
                        Circle circle = new Circle(position, location.getAccuracy(), true, renderOption);
                        geoKit.addOverlay(circle, 10);
                        overlayOverlays.add(circle);
                        tridooToGekko.put(circle, new TridooOverlayDetails(circle, overlay, 10));
                    }
                }
                Point point = LayoutUtils.getOffset(bitmap, anchor);
                Annotation annotation = new Annotation(position,
                    new com.mirivex.android.Point(point.x, point.y),
                    false, "", "", bitmap, getContext());
                geoKit.addOverlay(annotation, 11);
                overlayOverlays.add(annotation);
                tridooToGekko.put(annotation, new TridooOverlayDetails(annotation, overlay, 11));
            }
        } else {
            // Unknown source types throw before anything is added or stored.
            throw new RuntimeException(String.format("unknown overlay type (%s)", overlay.getClass().getSimpleName()));
        }
        if (overlayOverlays != null) {
            gekkoToTridoo.put(overlay, overlayOverlays);
        }
    }

    /**
     * Builds the request from the route's waypoints. The first waypoint is the start and the last
     * is the end, and only ViaPoint instances in between become vias, in list order. At least one
     * waypoint is required; with exactly one, start and end are the same point. Transport mode 0
     * is passed on unchanged, and any other value becomes 1.
     */
    @Override
    public void getRoute(final com.veltenia.android.maps.route.Route route, final MapRouteListener routeListener) {
        RouteRequest routeRequest = new RouteRequest();
        List<Location> waypoints = route.getWaypoints();
        Location origin = waypoints.get(0);
        Location destination = waypoints.get(waypoints.size() - 1);
        routeRequest.setStart(new Position(Position.WGS84, origin.getLongitude(), origin.getLatitude()));
        List<Position> v = new ArrayList<Position>();
        for (int i = 1; i < waypoints.size() - 1; i++) {
            Location l = waypoints.get(i);
            if (l instanceof ViaPoint) {
                v.add(new Position(Position.WGS84, l.getLongitude(), l.getLatitude()));
            }
        }
        routeRequest.setVias(v);
        routeRequest.setEnd(new Position(Position.WGS84, destination.getLongitude(), destination.getLatitude()));
        switch (route.getTransportationMode()) {
            case 0: {
                routeRequest.setTransportMode(0);
                break;
            }
            default: {
                routeRequest.setTransportMode(1);
                break;
            }
        }
        // The response handler rewrites the given route object and reports it to the listener
        // through the handler. A null response, a missing route or an empty instruction list
        // reports failure instead.
        geoKit.route(routeRequest, new TridooListener() {
            @Override
            public void onRouteResponse(RouteResponse routeResponse) {
                if (routeResponse != null && routeResponse.getRoute() != null &&
                    routeResponse.getRoute().getInstructions().size() > 0) {
                    Route tridooRoute = routeResponse.getRoute();
                    List<RouteInstruction> instructions = tridooRoute.getInstructions();
                    if (tridooRoute != null && instructions != null) {
                        List<Instruction> gekkoInstructions = new ArrayList<Instruction>(instructions.size());
                        for (RouteInstruction instruction : instructions) {
                            Location instructionLocation = new Location(
                                TridooMapView.class.getSimpleName());
                            instructionLocation.setLongitude(instruction
                                .getPosition().getWGS84Longitude());
                            instructionLocation.setLatitude(instruction
                                .getPosition().getWGS84Latitude());
                            String instructionText = TridooUtil.render(instruction,
                                getResources());
                            // Instructions whose man-type attribute is missing or equal to END are
                            // dropped. Kept instructions store the library time scaled by 60 and
                            // the length as given.
                            String manType = (String) instruction.getAttributes().get("man-type");
                            if (manType != null && !manType.equals("END")) {
                                gekkoInstructions
                                    .add(new Instruction(
                                        instructionLocation,
                                        instructionText,
                                        (long) (instruction.getTime() * 60),
                                        instruction.getLength(),
                                        resolveRouteAction(instruction),
                                        resolveRouteHeading(instruction)));
                            }
                        }
                        // The via points are collected from the waypoints before setWaypoints
                        // replaces them.
                        List<Location> waypoints = route.getWaypoints();
                        List<ViaPoint> viaPoints = new ArrayList<ViaPoint>();
                        int i;
                        for (i = 1; i < waypoints.size() - 1; i++) {
                            Location location = waypoints.get(i);
                            if (location instanceof ViaPoint) {
                                viaPoints.add((ViaPoint) location);
                            }
                        }
                        // Each via is matched to the nearest kept instruction using
                        // Location.distanceTo. Ties keep the earlier index, and with no kept
                        // instructions the index stays 0.
                        Map<ViaPoint, Integer> viaPointIndexes = new HashMap<ViaPoint, Integer>();
                        for (i = 0; i < viaPoints.size(); i++) {
                            ViaPoint viaPoint = viaPoints.get(i);
                            int bestIndex = 0;
                            float bestDistance = Float.MAX_VALUE;
                            for (int j = 0; j < gekkoInstructions.size(); j++) {
                                Instruction instruction = gekkoInstructions.get(j);
                                float distance = viaPoint.distanceTo(instruction);
                                if (distance < bestDistance) {
                                    bestIndex = j;
                                    bestDistance = distance;
                                }
                            }
                            viaPointIndexes.put(viaPoint, bestIndex);
                        }
                        // The new list is the origin, all kept instructions and the destination,
                        // with the vias then inserted among them.
                        List<Location> newWaypoints = new ArrayList<Location>();
                        newWaypoints.add(waypoints.get(0));
                        newWaypoints.addAll(gekkoInstructions);
                        newWaypoints.add(waypoints.get(waypoints.size() - 1));
                        // The insert index is the nearest instruction's index, plus 2 (one for the
                        // origin and one to land after that instruction), plus i for the vias
                        // already inserted. Example: with instructions I0 to I4, via A nearest I1
                        // goes to index 3, right after I1. Via B nearest I3 then goes to 3 + 1 + 2
                        // = 6, right after I3 in the list that now holds A.
                        for (i = 0; i < viaPoints.size(); i++) {
                            ViaPoint viaPoint = viaPoints.get(i);
                            //assume that vias are sorted
                            newWaypoints.add(viaPointIndexes.get(viaPoint) + i + 2, viaPoint);
                        }
                        route.setWaypoints(newWaypoints);
                        Position[] geometry = tridooRoute.getGeometryPositions();
                        int[] geometryLevels = tridooRoute.getGeometryLevels();
                        // The geometry is copied only when every position has a level; otherwise
                        // the route keeps its previous geometry.
                        if (geometry != null && geometry.length > 0 &&
                            geometryLevels != null && geometryLevels.length == geometry.length) {
                            List<GeometryLocation> geometryList = new ArrayList<GeometryLocation>();
                            for (i = 0; i < geometry.length; i++) {
                                Position gPosition = geometry[i];
                                GeometryLocation location = new GeometryLocation();
                                location.setLongitude(gPosition.getWGS84Longitude());
                                location.setLatitude(gPosition.getWGS84Latitude());
                                location.setLevel(geometryLevels[i]);
                                geometryList.add(location);
                            }
                            route.setGeometry(geometryList);
                        }
                        // The route length is scaled by 1000 and truncated to int; the time is
                        // scaled by 60, as for each instruction.
                        route.setDistance((int)(tridooRoute.getLength() * 1000));
                        route.setDuration((long) (tridooRoute.getTime() * 60));
                        // Posted so the listener runs on the handler's thread rather than on
                        // whichever thread delivered the response.
                        tridooHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                routeListener.onRouteReady(route);
                            }
                        });
                        return;
                    }
                }
                tridooHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        routeListener.onRouteFailed(route);
                    }
                });
            }
        });
    }

    private int resolveRouteAction(RouteInstruction instruction) {
        // every instruction is reported with the same action
        return 16;
    }

    /**
     * Maps the man-heading attribute: LEFT1 to LEFT3 become 1 to 3, RIGHT1 to RIGHT3 become 4 to
     * 6, and anything else, including a missing attribute, becomes 0.
     */
    private int resolveRouteHeading(RouteInstruction instruction) {
        String heading = (String) instruction.getAttributes().get("man-heading");
        return "LEFT1".equals(heading) ? 1
                : "LEFT2".equals(heading) ? 2
                : "LEFT3".equals(heading) ? 3
                    : "RIGHT1".equals(heading) ? 4
                : "RIGHT2".equals(heading) ? 5
                : "RIGHT3".equals(heading) ? 6 : 0;
    }

    /**
     * The listener setters only store the value. The tap listener reads mapClickListener at call
     * time, so a replacement takes effect on the next tap.
     */
    @Override
    public void setMapClickListener(MapClickListener listener) {
        mapClickListener = listener;
    }

    @Override
    public void setMapPositionListener(MapPositionListener listener) {
        mapPositionListener = listener;
    }

    @Override
    public void setMapRouteListener(MapRouteListener listener) {
        mapRouteListener = listener;
    }

    @Override
    public MapClickListener getMapClickListener() {
        return mapClickListener;
    }

    @Override
    public MapPositionListener getMapPositionListener() {
        return mapPositionListener;
    }

    @Override
    public MapRouteListener getMapRouteListener() {
        return mapRouteListener;
    }

    /**
     * Every touch event first reports the current map center, flagged true, before the map handles
     * the event, so the reported center is the one before this event takes effect. Linger
     * detection runs only when both the linger timeout and the linger distance are positive.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mapPositionListener != null) {
            Location location = getLocation();
            mapPositionListener.onLocationChanged(location, true);
            int lingerTimeout = mapPositionListener.getLingerTimeout();
            int lingerDistance = mapPositionListener.getLingerDistance();
            if (lingerTimeout > 0 && lingerDistance > 0) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    dragStart = new Point((int)ev.getX(), (int)ev.getY());
                    onLinger = new Runnable() {
                        @Override
                        public void run() {
                            // Only the latest runnable acts. A touch-down after this one was
                            // posted replaces onLinger and turns this run into a no-op.
                            if (this == onLinger) {
                                removeSelectedOverlay();
                                mapPositionListener.onLocationLinger(getLocation());
                                invalidate();
                            }
                        }
                    };
                } else if (ev.getAction() == MotionEvent.ACTION_UP && dragStart != null) {
                    // The linger runnable is posted only when the drag between touch-down and
                    // touch-up was longer than lingerDistance. After lingerTimeout ms it clears
                    // the selection and passes the center to onLocationLinger, unless another
                    // touch-down has come first.
                    if (LayoutUtils.distanceTo(new Point(dragStart), new Point((int)ev.getX(), (int)ev.getY())) > lingerDistance) {
                        tridooHandler.postDelayed(onLinger, lingerTimeout);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Selects one adapter item unless it is already the selection. A selected view from the
     * adapter is added at the pin's place; without one, the pin itself is raised to z-index 2. A
     * popup from the details view is then added at z-index 1, and the map animates to the item
     * once the map is ready.
     */
    @Override
    public void setSelected(final MapAdapterOverlay mapAdapterOverlay, final int position) {
        if (selectedOverlayDetails == null ||
            mapAdapterOverlay != selectedOverlayDetails.originalOverlay ||
            position != selectedOverlayDetails.position) {
            MapAdapter mapAdapter = mapAdapterOverlay.getAdapter();
            if (mapAdapter != null) {
                final Location location = mapAdapter.getLocation(position);
                if (location != null) {
                    View selectedView = mapAdapter.getSelectedView(position, null, null);
                    Overlay selectedOverlay = null;
                    List<Overlay> overlays = gekkoToTridoo.get(mapAdapterOverlay);
                    // A highlight is made only for a drawn pin; positions outside the list and
                    // null placeholders get none.
                    if (overlays != null && position >= 0 && position < overlays.size()
                        && overlays.get(position) != null) {
                        Overlay overlay = overlays.get(position);
                        if (selectedView != null) {
                            if (selectedView.getLayoutParams() == null) {
                                selectedView.setLayoutParams(
                                    new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                            }
                            selectedView.measure(0, 0);
                            selectedOverlay = new Annotation(
                                overlay.getPosition(),
                                overlay.getAnchor(),
                                true, null, null, selectedView,
                                selectedView.getMeasuredWidth(),
                                selectedView.getMeasuredHeight(),
                                getContext());
                            this.geoKit.addOverlay(selectedOverlay, 2);
                            // Registered with the item's position, so a tap on the highlight
                            // resolves to the same item.
                            tridooToGekko.put(selectedOverlay, new TridooOverlayDetails(selectedOverlay, mapAdapterOverlay, position, 2, null));
                        } else {
                            this.geoKit.updateOverlay(overlay, 2);
                        }
                    }
                    Position popupPosition = new Position(Position.WGS84, location.getLongitude(), location.getLatitude());
                    int anchor = mapAdapter.getDetailsViewAnchor(position);
                    View view = mapAdapter.getDetailsView(position, null, null);
                    View pinView = mapAdapter.getView(position, null, null);
                    // There is no popup when the details anchor is 0, the details view is anchored
                    // to the map, or either view is missing. The selection is still recorded with
                    // a null overlay, so the highlight stays and the item counts as selected.
                    if (anchor == 0 ||
                        (Anchor.PARENT_MAP & anchor) == Anchor.PARENT_MAP ||
                        pinView == null ||
                        view == null) {
                        // Cleared before the field is overwritten, because removeSelectedOverlay
                        // works on whatever selectedOverlayDetails currently holds.
                        removeSelectedOverlay(false);
                        selectedOverlayDetails = new TridooOverlayDetails(null, mapAdapterOverlay, position, 1, selectedOverlay);
                        return;
                    }
                    if (view.getLayoutParams() == null) {
                        view.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    view.measure(0, 0);
                    if (pinView.getLayoutParams() == null) {
                        pinView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    pinView.measure(0, 0);
                    int pinViewAnchor = mapAdapter.getViewAnchor(position);
                    // The popup's pixel offset is computed from the details view and its anchor
                    // together with the pin view and its anchor.
                    Point point = LayoutUtils.getOffset(view, anchor, pinView, pinViewAnchor);
                    removeSelectedOverlay(false);
                    selectedOverlayDetails = new TridooOverlayDetails(
                        new Annotation(
                            popupPosition,
                            new com.mirivex.android.Point(
                                point.x, point.y),
                            true, null, null, view,
                            view.getMeasuredWidth(),
                            view.getMeasuredHeight(),
                            getContext()),
                        mapAdapterOverlay, position, 1, selectedOverlay);
                    this.geoKit.addOverlay(selectedOverlayDetails.overlay, 1);
                    // The camera move is queued until the map is ready. After the animated move,
                    // makeSelectedVisible moves the map if the popup reaches past the area the top
                    // offset leaves free. Exceptions from the move are logged and ignored.
                    tridooHandler.doPost(new MapsRunnable() {
                        @Override
                        public void run() {
                            try {
                                animateTo(location, new Runnable() {
                                    @Override
                                    public void run() {
                                        makeSelectedVisible();
                                    }
                                });
                            } catch (Exception ignore) {
                                Log.d("View", "", ignore);
                            }
                        }

                        @Override
                        public String getLabel() {
                            return "makeSelectedVisible";
                        }
                    });
                    return;
                }
            }
            // Reached when the adapter or the item's location is missing. The old selection is
            // cleared without notifying its source, and nothing new is selected.
            removeSelectedOverlay(false);
        }
    }

    /**
     * Selects a single annotation overlay; re-selecting the current one does nothing. Without a
     * usable details anchor, a location or both views, only the old selection is cleared.
     * Otherwise the pin is raised to z-index 2, a popup is added at 1, and the map animates to the
     * annotation.
     */
    @Override
    public void select(final AnnotationOverlay annotationOverlay) {
        if (selectedOverlayDetails == null ||
            annotationOverlay != selectedOverlayDetails.originalOverlay) {
            int anchor = annotationOverlay.getDetailsViewAnchor();
            if (anchor == 0 ||
                (Anchor.PARENT_MAP & anchor) == Anchor.PARENT_MAP) {
                removeSelectedOverlay(false);
                return;
            }
            final Location location = annotationOverlay.getLocation();
            if (location == null) {
                removeSelectedOverlay(false);
                return;
            }
            View view = annotationOverlay.getDetailsView();
            View pinView = annotationOverlay.getView();
            if (pinView == null || view == null) {
                removeSelectedOverlay(false);
                return;
            }
            Position popupPosition = new Position(Position.WGS84, location.getLongitude(), location.getLatitude());
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(0, 0);
            if (pinView.getLayoutParams() == null) {
                pinView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            pinView.measure(0, 0);
            int pinViewAnchor = annotationOverlay.getViewAnchor();
            Point point = LayoutUtils.getOffset(view, anchor, pinView, pinViewAnchor);
            List<Overlay> overlays = gekkoToTridoo.get(annotationOverlay);
            // Only annotations that were added with a view and a position have this one-entry
            // list. The pin is raised before the old selection is cleared.
            if (overlays != null && overlays.size() == 1) {
                Overlay overlay = overlays.get(0);
                this.geoKit.updateOverlay(overlay, 2);
            }
            removeSelectedOverlay(false);
            selectedOverlayDetails = new TridooOverlayDetails(
                new Annotation(
                    popupPosition,
                    new com.mirivex.android.Point(
                        point.x, point.y),
                    true, null, null, view,
                    view.getMeasuredWidth(),
                    view.getMeasuredHeight(),
                    getContext()),
                annotationOverlay, 1);
            this.geoKit.addOverlay(selectedOverlayDetails.overlay, 1);
            // Unlike in setSelected, exceptions from this queued move are not caught.
            tridooHandler.doPost(new MapsRunnable() {
                @Override
                public void run() {
                    animateTo(location, new Runnable() {
                        @Override
                        public void run() {
                            makeSelectedVisible();
                        }
                    });
                }

                @Override
                public String getLabel() {
                    return "makeSelectedVisible";
                }
            });
        }
    }

    /**
     * Moves the map vertically by however much the popup overflows the space above center.
     * Example: popup anchor y 40 and measured height 200 need 100 + 40 = 140 px; an 800 px view
     * with topOffset 300 has 400 - 300 = 100 px free, so the map moves by 40. Zero or negative
     * results cause no move.
     */
    private void makeSelectedVisible() {
        if (selectedOverlayDetails != null && selectedOverlayDetails.overlay != null) {
            int offset = selectedOverlayDetails.overlay.getAnchor().getY();
            int realHeight = selectedOverlayDetails.overlay.getView().getMeasuredHeight();
            int adjustedHeight = realHeight / 2 + offset;
            int availableHeight = getMeasuredHeight() / 2 - getTopOffset();
            int move = adjustedHeight - availableHeight;
            if (move > 0) {
                this.geoKit.moveDirection(0, move, true);
            }
        }
    }

    @Override
    public int getTopOffset() {
        return topOffset;
    }

    /**
     * The offset setters only store values. They take effect on the next moveTo or
     * makeSelectedVisible and do not move the map themselves.
     */
    @Override
    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    @Override
    public int getBottomOffset() {
        return bottomOffset;
    }

    @Override
    public void setBottomOffset(int bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    @Override
    public int getLeftOffset() {
        return leftOffset;
    }

    @Override
    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    @Override
    public int getRightOffset() {
        return rightOffset;
    }

    @Override
    public void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
    }

    @Override
    public void setOffsets(int topOffset, int bottomOffset, int leftOffset, int rightOffset) {
        this.topOffset = topOffset;
        this.bottomOffset = bottomOffset;
        this.leftOffset = leftOffset;
        this.rightOffset = rightOffset;
    }

    /**
     * Besides redrawing, this rebuilds the open popup from its source's current details view,
     * anchors and location, so changes to those appear. If any of them is now missing, the popup
     * stays removed.
     */
    @Override
    public void invalidate() {
        // The app invalidates on every location fix: the GPS overlay is converted again at its
        // new location, since addOverlay takes a snapshot.
        if (geoKit != null) {
            // The loop runs over a copy because removeOverlay and addOverlay change gekkoToTridoo
            // while it runs.
            for (MapOverlay overlay : new ArrayList<MapOverlay>(gekkoToTridoo.keySet())) {
                if (overlay instanceof GpsOverlay) {
                    removeOverlay(overlay);
                    addOverlay(overlay);
                }
            }
        }
        // The highlight and the pin's z-index are left as they are; only the popup is rebuilt,
        // again at z-index 1.
        if (selectedOverlayDetails != null && selectedOverlayDetails.overlay != null) {
            this.geoKit.removeOverlay(selectedOverlayDetails.overlay);
            View view = null;
            int viewAnchor = -1;
            View pinView = null;
            int pinViewAnchor = -1;
            Location location = null;
            if (selectedOverlayDetails.originalOverlay instanceof MapAdapterOverlay) {
                MapAdapterOverlay mapAdapterOverlay = (MapAdapterOverlay) selectedOverlayDetails.originalOverlay;
                MapAdapter mapAdapter = mapAdapterOverlay.getAdapter();
                view = mapAdapter.getDetailsView(selectedOverlayDetails.position, null, null);
                viewAnchor = mapAdapter.getDetailsViewAnchor(selectedOverlayDetails.position);
                pinView = mapAdapter.getView(selectedOverlayDetails.position, null, null);
                pinViewAnchor = mapAdapter.getViewAnchor(selectedOverlayDetails.position);
                location = mapAdapter.getLocation(selectedOverlayDetails.position);
            } else if (selectedOverlayDetails.originalOverlay instanceof AnnotationOverlay) {
                AnnotationOverlay annotationOverlay = (AnnotationOverlay) selectedOverlayDetails.originalOverlay;
                view = annotationOverlay.getDetailsView();
                viewAnchor = annotationOverlay.getDetailsViewAnchor();
                pinView = annotationOverlay.getView();
                pinViewAnchor = annotationOverlay.getViewAnchor();
                location = annotationOverlay.getLocation();
            }
            if (view != null && pinView != null && location != null) {
                Position popupPosition = new Position(Position.WGS84, location.getLongitude(), location.getLatitude());
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                view.measure(0, 0);
                if (pinView.getLayoutParams() == null) {
                    pinView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                pinView.measure(0, 0);
                Point point = LayoutUtils.getOffset(view, viewAnchor, pinView, pinViewAnchor);
                selectedOverlayDetails.overlay = new Annotation(
                    popupPosition,
                    new com.mirivex.android.Point(
                        point.x, point.y),
                    true, null, null, view,
                    view.getMeasuredWidth(),
                    view.getMeasuredHeight(),
                    getContext());
                this.geoKit.addOverlay(selectedOverlayDetails.overlay, 1);
            }
        }
        super.invalidate();
    }

    /**
     * Shows or hides every library overlay made for the source, skipping null placeholders. A
     * selection's popup and highlight are not affected, and sources with no stored list are
     * ignored.
     */
    @Override
    public void setDraw(MapOverlay mapOverlay, boolean draw) {
        List<Overlay> overlays = gekkoToTridoo.get(mapOverlay);
        if (overlays != null) {
            for (Overlay overlay : overlays) {
                if (overlay != null) {
                    overlay.setVisibility(draw);
                }
            }
        }
    }

    /**
     * A record for one library overlay, or for the current selection. In tridooToGekko it links a
     * library overlay to its source, its item position and the z-index it was added with. As
     * selectedOverlayDetails, overlay is the popup and selectedOverlay is the highlight. Records
     * from the three-argument constructor keep position 0.
     */
    private static class TridooOverlayDetails {

        int position;
        Overlay overlay;
        Overlay selectedOverlay;
        MapOverlay originalOverlay;
        /**
         * The z-index the overlay was added with, restored when a raised pin is deselected.
         */
        int zIndex;

        public TridooOverlayDetails(Overlay overlay, MapOverlay originalOverlay, int zIndex) {
            this.overlay = overlay;
            this.originalOverlay = originalOverlay;
            this.zIndex = zIndex;
        }

        public TridooOverlayDetails(Overlay overlay, MapAdapterOverlay originalOverlay, int position, int zIndex, Overlay selectedOverlay) {
            this(overlay, originalOverlay, zIndex);
            this.position = position;
            this.selectedOverlay = selectedOverlay;
        }

    }

    /**
     * A runnable with a label; doPost accepts only this type.
     */
    private interface MapsRunnable extends Runnable {

        String getLabel();

    }

    /**
     * A Handler on the looper of the thread that constructs this view, plus a queue of work
     * waiting for the map.
     */
    private class TridooHandler extends Handler {

        /**
         * Runnables held back until the map and viewport are ready, kept in call order.
         */
        private ArrayList<Runnable> queue = new ArrayList<Runnable>(10);

        // Queues runnables until the map and its viewport are ready, polling every 100 ms
        public synchronized void doPost(final MapsRunnable runnable) {
            // A null geoKit counts as not ready. Once ready, queued runnables are posted oldest
            // first and the new one last, so work keeps its call order. The method is synchronized
            // because callers and the retry polls both touch the queue.
            if (geoKit != null && geoKit.getGeoKitContext().isMapReady && geoKit.getGeoKitContext().isViewPortReady) {
                while (queue.size() > 0) {
                    post(queue.remove(0));
                }
                if (runnable != null) {
                    post(runnable);
                }
            } else {
                if (runnable != null) {
                    queue.add(runnable);
                }
                // Each call made while not ready schedules its own retry, so several early calls
                // lead to several polls. A retry passes null and only flushes the queue.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doPost(null);
                    }
                }, 100);
            }
        }

    }

}
