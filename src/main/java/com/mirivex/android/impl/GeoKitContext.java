package com.mirivex.android.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mirivex.android.EventListener;
import com.mirivex.android.GeoKit;
import com.mirivex.android.GeoKitView;
import com.mirivex.android.Overlay;
import com.mirivex.android.Position;
import com.mirivex.android.R;
import com.mirivex.android.impl.draw.GLWorldView;
import com.mirivex.android.impl.draw.RenderInfo;
import com.mirivex.android.impl.draw.Tile;
import com.mirivex.android.impl.draw.TileLayer;
import com.mirivex.android.impl.draw.TileManager;
import com.mirivex.android.impl.draw.Vertex;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Shared state of the map view.
 */
public class GeoKitContext {

    public static final byte[][] tmpZ = new byte[17][];

    public GeoKit geokit;

    public Context context;

    /*************** Size and zoom infos ***************/

    public GLWorldView worldView;
    public GeoKitView geokitView;

    /**
     * Requested tile size.
     */
    public int tileSize;

    public float screenTilePixelRatio;

    /**
     * Current distance of the camera to the view.
     */
    public float camZ;

    public float baseCamZ;

    public float maxCamZ;

    /**
     * Tile render mode, read from the config resources.
     */
    public int renderMode;

    /**
     * Current zoom level. From 0 to 15. -1 for invalid.
     */
    public double zl = -1;

    /**
     * Max X tile index per zoom level.
     */
    public int[] tileXMax = new int[17];

    /**
     * Min X tile index per zoom level.
     */
    public int[] tileXMin = new int[17];

    /**
     * Max Y tile index per zoom level.
     */
    public int[] tileYMax = new int[17];

    /**
     * Min Y tile index per zoom level.
     */
    public int[] tileYMin = new int[17];

    /**
     * Degrees covered per zoom level [0..15]
     */
    public double zooms[] = new double[16];

    /**
     * Object size in camera units per zoom level
     */
    public float tileObjSizes[] = new float[16];

    /**
     * Longitude position of center of viewport.
     */
    public double cx;

    /**
     * Latitude position of center of viewport.
     */
    public double cy;

    /**
     * Screen height.
     */
    public int height;

    /**
     * Screen width;
     */
    public int width;

    /**
     * Allow scale factor to be overridden programmatically
     */
    public float scaleFactor = 1.0f;

    /**
     * Camera eye position.
     */
    public Vertex gEye = new Vertex(0, 0, 2.2633f);

    /**
     * Point the camera looks at.
     */
    public Vertex gTo = new Vertex(0, 0, 0);

    /*************** Geographic position infos ***************/

    /**
     * Visible viewport coordinate (left border).
     */
    public double vx1;

    /**
     * Visible viewport coordinate (right border).
     */
    public double vx2;

    /**
     * Visible viewport coordinate (bottom border).
     */
    public double vy1;

    /**
     * Visible viewport coordinate (top border).
     */
    public double vy2;

    /**
     * Degrees per screen pixel.
     */
    public double pix2deg;

    /**
     * Screen pixels per degree.
     */
    public double deg2pix;

    /*************** Layers and objects infos ***************/

    /**
     * Angle to roll camera for viewport rotation (in degrees, 90 means no
     * rotation).
     */
    public float cameraRollAngle = 90f;

    public List<OverlayAndZIndexWrapper> overlays = new ArrayList<OverlayAndZIndexWrapper>();

    public List<Long> texIDToRemove = new ArrayList<Long>();

    /**
     * List maintaining the order of the layers
     */
    public List<TileLayer> tileLayers = new ArrayList<TileLayer>();

    /**
     * Set once the viewport size is known.
     */
    public boolean isViewPortReady = false;

    /**
     * In order to display the buttons at start, this flag indicates that the
     * map center has been set.
     */
    public boolean isMapReady = false;

    public boolean UIAtStop = true;

    /**
     * Current selected Map Type.
     */
    public int mapType;

    /*************** Service infos ***************/

    public RequestManager requestManager;

    public boolean isFingerZooming = false;

    /**
     * TRUE => Zoom on screen center FALSE => Zoom on pinch center
     */
    public boolean zoomScrollCentered = true;

    /**
     * True when the last zoom change increased the zoom level.
     */
    public boolean zoomTopDown = true;

    /*************** Performances feature infos ***************/

    /**
     * Switch for pop-up fps counter.
     */
    public boolean showFPS = false;

    public TextView framerateView;

    /**
     * Switch to enable/disable tile/overlay loading during scrolling
     */
    public boolean loadTexDuringFling = false;

    /**
     * Lock between UI Thread and GLThread because we don't want texID to be
     * continuously updated when we pause application (no way to reset opengl
     * texIDs).
     */
    public boolean stopRendererFlag = false;

    /**
     * Disk Cache used for tile stocking.
     */
    public DiskCache diskCache;

    public TileManager tileManager;

    public long circleTexID1 = -1;

    public long circleTexID2 = -1;

    public Bitmap circleTexBitmap1;

    public Bitmap circleTexBitmap2;

    // ============== Geokit events management section ============== //

    // logging
    private boolean isLogInit = false;

    private LogRequest logReq;

    private LogAPIImpl logAPI;

    private Map<String, String> gridPoints;

    /**
     * Number of transaction for logging
     */
    private int trCount;

    public List<EventListener> eventListeners = new ArrayList<EventListener>();

    private Object[] positions;

    public static final int EVENT_MAP_READY = 1;
    public static final int EVENT_MAP_MOVED = 2;
    public static final int EVENT_MAP_ZOOMED = 3;
    public static final int EVENT_MAP_ROTATED = 4;
    public static final int EVENT_MAP_LONGPRESS = 5;
    public static final int EVENT_MAP_DOUBLETAP = 6;
    public static final int EVENT_MAP_SINGLETAP = 7;

    // variables defined here to not be created at the time of forwardEvent
    private int forwardI;

    /**
     * Dispatch runs once per registered listener, so logging calls run once per listener too; with
     * no listeners, nothing is logged, not even the map-ready event. The args array must match the
     * type: two Positions for moved, two Doubles (old, new) for zoomed, and Position, Overlay (may
     * be null), Double for taps.
     */
    public void forwardEvent(int type, Object[] forwardEventTemp) {
        for (forwardI = 0; forwardI < eventListeners.size(); forwardI++) {
            switch (type) {
            case EVENT_MAP_READY:
                handleLogging(LogRequest.MODE_INIT);
                break;
            case EVENT_MAP_MOVED:
                eventListeners.get(forwardI).onMapMoved((Position) forwardEventTemp[0], (Position) forwardEventTemp[1]);
                handleLogging(LogRequest.MODE_PANE);
                break;
            case EVENT_MAP_ZOOMED:
                eventListeners.get(forwardI).onMapZoomed(((Double) forwardEventTemp[0]), ((Double) forwardEventTemp[1]));
                // Positive difference (new minus old) means the zoom level went up, logged as zoom
                // in; an equal level logs as zoom out, though setCenter only fires this event when
                // the level changed.
                handleLogging(((Double) forwardEventTemp[1] - (Double) forwardEventTemp[0]) > 0 ? LogRequest.MODE_ZOOM_IN
                        : LogRequest.MODE_ZOOM_OUT);
                break;
            case EVENT_MAP_ROTATED: // no need to log this one
                break;
            case EVENT_MAP_LONGPRESS:
                eventListeners.get(forwardI).onMapLongPress((Position) forwardEventTemp[0], (Overlay) forwardEventTemp[1],
                        ((Double) forwardEventTemp[2]));
                break;
            case EVENT_MAP_DOUBLETAP:
                eventListeners.get(forwardI).onMapDoubleTap((Position) forwardEventTemp[0], (Overlay) forwardEventTemp[1],
                        ((Double) forwardEventTemp[2]));
                break;
            case EVENT_MAP_SINGLETAP:
                eventListeners.get(forwardI).onMapSingleTap((Position) forwardEventTemp[0], (Overlay) forwardEventTemp[1],
                        ((Double) forwardEventTemp[2]));
                break;
            }
        }
    }

    /**
     * Handler associated to GeoKit main UI Thread. Useful for forcing the
     * rendering
     */
    public Handler mHandler;

    /*************** Constants infos ***************/

    public static final float reduceCoordSpace = 0.2f;

    public static final float humanEyeRatio = 1;

    public static final int MIN_BORDER_X = 20;

    public static final int MIN_BORDER_Y = 20;

    public static final int MAX_ZOOMS = 16;

    public static final double PI = 3.14159265389;

    public static final double RAD = 0.01745329252161111;

    public static String eglInfo;

    /**
     * Some devices cannot use the stencil buffer.
     */
    public static boolean isStencilAvailable = true;

    /**
     * Defines the way we select the eglConfig. The EGLConfig selection allows
     * you to describe the frame buffer attributes using ATTRIBUTES codes. This
     * is an array (binded to a device name) that stores all the ATTRIBUTES you
     * want to use.
     */
    public static Map<String, int[]> forcedDeviceEGLSettings = new HashMap<String, int[]>();

    public GeoKitContext(GeoKit gk, Context ctx, Handler handler) {
        this.geokit = gk;
        this.context = ctx;
        this.mHandler = handler;
        Resources r = context.getResources();

        // Size the tile buffer to match the screen resolution, so that all
        // visible tiles can be held in memory.
        int reqTileBufferSize = ((context.getResources().getDisplayMetrics().widthPixels / (r.getInteger(R.integer.tileSize)) + 1) * (context.getResources().getDisplayMetrics().heightPixels / (r.getInteger(R.integer.tileSize)) + 1));
        // The buffer must be larger than the visible tiles alone - scrolling
        // and rotating need more tiles than just those that are visible.
        reqTileBufferSize = 3 * reqTileBufferSize;
        // 128 is the lower bound of the buffer; only larger screens get a bigger buffer, and only
        // they are reported on stderr.
        if (reqTileBufferSize < 128) {
            reqTileBufferSize = 128;
        } else {
            System.err.println("screen resolution is: " + context.getResources().getDisplayMetrics().widthPixels + " x " + context.getResources().getDisplayMetrics().heightPixels);
            System.err.println("increasing default tile buffer size from 128 to " + reqTileBufferSize);
        }

        tileManager = new TileManager(this, reqTileBufferSize);

        /*************** Load resources preferences ***************/

        showFPS = r.getBoolean(R.bool.showFPS);
        if (showFPS && framerateView == null) {
            framerateView = new TextView(context);
            framerateView.setLayoutParams(new FrameLayout.LayoutParams(290, 28));
            framerateView.setBackgroundColor(Color.WHITE);
            framerateView.setTextColor(Color.BLACK);
            framerateView.setTextSize(14);
            framerateView.setText("initializing fps...");
        }

        tileSize = r.getInteger(R.integer.tileSize);

        renderMode = r.getInteger(R.integer.renderMode);
        zoomScrollCentered = r.getBoolean(R.bool.zoomScrollCentered);
        loadTexDuringFling = r.getBoolean(R.bool.loadTexDuringFling);

        // compute zooms, tileObjSizes and max X,Y tiles value
        zooms[0] = 90;
        // The deepest level is anchored at reduceCoordSpace and sizes double going up, so level 0
        // is 0.2 * 2^15 = 6553.6 camera units.
        tileObjSizes[MAX_ZOOMS - 1] = reduceCoordSpace;
        for (int i = 1; i < MAX_ZOOMS; i++) {
            zooms[i] = zooms[i - 1] / 2;
        }
        for (int i = MAX_ZOOMS - 2; i >= 0; i--) {
            // each lower zoom level doubles the object size
            tileObjSizes[i] = (tileObjSizes[i + 1] * 2);
        }

        // Level 16 starts at a 4x4 index range of -2..1; each lower level doubles the minimum, so
        // level 15 is -4..3 and level 0 is -2^17..2^17-1. Max is always -min - 1 so the range is
        // symmetric around zero.
        tileXMin[16] = -2;
        tileXMax[16] = -tileXMin[16] - 1;
        tileYMin[16] = -2;
        tileYMax[16] = -tileYMin[16] - 1;
        for (int i = 15; i >= 0; i--) {
            tileXMin[i] = tileXMin[i + 1] * 2;
            tileXMax[i] = -tileXMin[i] - 1;
            tileYMin[i] = tileYMin[i + 1] * 2;
            tileYMax[i] = -tileYMin[i] - 1;
        }

        // =============== Init Framework servers

        DiskCache.init(ctx);

        // Endpoint, key and referer all come from string resources; nothing here checks them.
        this.requestManager = new RequestManager(r.getString(R.string.oymURL), r.getString(R.string.appKey), r.getString(R.string.appReferer));

        // Tile layers: roadmap, satellite, hybrid.
        tileLayers.add(new TileLayer(r.getString(R.string.roadmapType), true));
        tileLayers.add(new TileLayer(r.getString(R.string.satelliteType), false));
        tileLayers.add(new TileLayer(r.getString(R.string.hybridType), false));

        // logging
        logAPI = new LogAPIImpl(this);
        logReq = new LogRequest();

        gridPoints = new HashMap<String, String>();
        trCount = 0;

        // Read the config for device eglConfig that need to be forced
        try {
            InputStream in1 = r.openRawResource(R.raw.forced_device_egl_settings);
            Properties properties = new Properties();
            properties.load(in1);

            Iterator it = properties.keySet().iterator();
            String key;
            String[] tmp1;
            int[] tmp2;
            while (it.hasNext()) {
                key = (String) it.next();
                tmp1 = properties.getProperty(key).split(" ");
                tmp2 = new int[tmp1.length];
                for (int i = 0; i < tmp1.length; i++) {
                    tmp2[i] = Integer.parseInt(tmp1[i]);
                }
                forcedDeviceEGLSettings.put(key, tmp2);
            }
        } catch (Exception exc) {
            System.err.println("Problem reading forced device EGL settings: " + exc);
        }
    }

    public Context getContext() {
        return context;
    }

    /*************** Size and zoom infos ***************/

    /**
     * Updates the viewport parameters for a new viewport size.
     */
    public void refreshViewportSize(int width2, int height2) {
        width = width2;
        height = height2;
        // Ratio of screen width to a 256 pixel tile, e.g. 1080 / 256 = 4.21875;
        // getInitialCameraZFromScreen depends on it, so it must be set first.
        screenTilePixelRatio = (float) width / 256;
        baseCamZ = getInitialCameraZFromScreen();
        // Camera height at level 0 is 2^15 times the level 15 height, the same law setCenter uses,
        // so maxCamZ matches zoom 0.
        maxCamZ = (float) (baseCamZ * Math.pow(2f, 15 - 0));
        isViewPortReady = true;
        System.err.println("OYM Viewport is ready");
        // Map ready goes out on every size change, not only the first; its dispatch only logs.
        forwardEvent(GeoKitContext.EVENT_MAP_READY, null);
    }

    /**
     * Zoom is clamped to 0..15 before any derived value is computed. Events fire only after the
     * first call has set isMapReady, so the very first centering never reports a move or zoom.
     */
    public void setCenter(double x, double y, double z, boolean refreshCamera) {
        synchronized (geokit.mutex) {
            Position oldPosition = new Position(Position.MERCATOR_DEGREE, cx, cy);
            double oldZ = this.zl;

            if (z < 0) {
                z = 0;
            }
            if (z > 15) {
                z = 15;
            }
            this.zl = z;
            // degrees per pixel at zoom 0 (90 degrees over 256 pixels)
            this.pix2deg = 0.3515625 / Math.pow(2, zl) * 1.0;
            this.deg2pix = 1 / pix2deg;
            System.err.println("pix2deg: " + pix2deg + ", zl: " + z);

            // update left bottom and top right corner position
            this.vx1 = x - width / 2f * pix2deg;
            this.vy1 = y - height / 2f * pix2deg;
            this.vx2 = this.vx1 + width * pix2deg;
            this.vy2 = this.vy1 + height * pix2deg;

            this.cx = x;
            this.cy = y;

            this.camZ = (float) (baseCamZ * Math.pow(2f, 15 - zl));
            Position newPosition = new Position(Position.MERCATOR_DEGREE, cx, cy);
            // Lower bound keeps the camera at least 0.5 units above the plane even if baseCamZ is
            // very small.
            if (this.camZ < .5f) {
                this.camZ = .5f;
            }
            if (this.camZ > maxCamZ) {
                this.camZ = maxCamZ;
            }

            if (refreshCamera) {
                // The first call builds tiles in first-screen mode, since isMapReady is still
                // false here.
                refreshCamera(true, !isMapReady);
            }

            if (isMapReady) {
                if (zl != oldZ) {
                    forwardEvent(EVENT_MAP_ZOOMED, new Object[] { new Double(oldZ), new Double(zl) });
                }

                // Moves under a millionth of a degree on both axes are not reported.
                if (Math.abs(oldPosition.getMercatorDegreeX() - newPosition.getMercatorDegreeX()) > 0.000001
                        || Math.abs(oldPosition.getMercatorDegreeY() - newPosition.getMercatorDegreeY()) > 0.000001) {
                    forwardEvent(EVENT_MAP_MOVED, new Object[] { oldPosition, newPosition });
                }
            }
            this.isMapReady = true;

        }
    }

    private Position oldPosition;

    private Position newPosition;

    /**
     * @param dx
     *            - px
     * @param dy
     *            - px
     */
    public void move(float dx, float dy, boolean triggerEvent) {
        // Panning is ignored until viewport and center are set, and while the map is rotated.
        if (isViewPortReady && isMapReady && cameraRollAngle == 90f) {
            synchronized (geokit.mutex) {
                if (triggerEvent) {
                    // Old and new positions are reused between calls so panning allocates no
                    // objects; listeners receive the same instances each time and must copy them
                    // to keep a value.
                    if (oldPosition == null) {
                        oldPosition = new Position(Position.MERCATOR_DEGREE, 0.0, 0.0);
                    }
                    oldPosition.internCoord[0] = cx;
                    oldPosition.internCoord[1] = cy;
                }

                // if move out of the world :'(
                if ((dx > 0) && cx - dx * pix2deg - width / 2f * pix2deg < -190) {
                    dx = 0;
                } else if ((dx < 0) && (cx - dx * pix2deg + width / 2f * pix2deg) > 190) {
                    dx = 0;
                }
                if ((dy < 0) && (cy + dy * pix2deg - height / 2f * pix2deg) < -130) {
                    dy = 0;
                } else if ((dy > 0) && (cy + dy * pix2deg + height / 2f * pix2deg) > 130) {
                    dy = 0;
                }
                // refresh position center - from dx/dy
                this.cx -= (dx * pix2deg);
                this.cy += (dy * pix2deg);

                if (triggerEvent) {
                    if (newPosition == null) {
                        newPosition = new Position(Position.MERCATOR_DEGREE, 0.0, 0.0);
                    }
                    newPosition.internCoord[0] = cx;
                    newPosition.internCoord[1] = cy;
                }

                // refresh viewport - for some overlays/so on.
                this.vx1 = this.cx - width / 2f * pix2deg;
                this.vy1 = this.cy - height / 2f * pix2deg;
                this.vx2 = this.vx1 + width * pix2deg;
                this.vy2 = this.vy1 + height * pix2deg;

                refreshCamera(triggerEvent, false);

                if (triggerEvent) {
                    // The array is built once around the reused positions and passed again on each
                    // move.
                    if (positions == null) {
                        positions = new Object[] { oldPosition, newPosition };
                    }
                    forwardEvent(EVENT_MAP_MOVED, positions);
                }
            }
        }
    }

    public void refreshCamera(boolean refreshTiles, boolean firstScreen) {
        // Points where the camera is heading
        this.gEye.x = (float) ((180.0 + this.cx) / zooms[0]) * tileObjSizes[0];
        this.gEye.y = (float) ((90.0 + this.cy) / zooms[0]) * tileObjSizes[0];
        this.gEye.z = this.camZ * humanEyeRatio * reduceCoordSpace;
        // Points where the camera is looking
        this.gTo.x = this.gEye.x;
        this.gTo.y = this.gEye.y;
        // Looking 0.1 units straight down keeps the view direction along -Z, whatever the height.
        this.gTo.z = this.gEye.z - 0.1f;

        // Compute objects display positions
        // TODO: There's a better way of doing this by modifying the modelview
        // matrix

        if (isMapReady) {
            if (refreshTiles) {
                tileManager.computeTiles(firstScreen);
            }

            Overlay tmpOverlay;
            for (refreshCamOverlayIndex = 0; refreshCamOverlayIndex < overlays.size(); refreshCamOverlayIndex++) {
                // Set the new overlays x,y,z so that it is displayed.
                tmpOverlay = overlays.get(refreshCamOverlayIndex).overlay;
                // Only mode 1 overlays are placed by screen pixel here; other modes are left as
                // they are.
                if (tmpOverlay.getRenderInfo() != null && tmpOverlay.getRenderInfo().mode == RenderInfo.TEXTURE) {
                    if (!tmpOverlay.getPosition().isPixel) {
                        refreshCamX = (float) ((tmpOverlay.getPosition().getMercatorDegreeX() - this.vx1) * deg2pix);
                        refreshCamY = (float) ((tmpOverlay.getPosition().getMercatorDegreeY() - this.vy1) * deg2pix);
                    } else {
                        refreshCamX = (float) tmpOverlay.getPosition().getPixelX();
                        refreshCamY = (float) tmpOverlay.getPosition().getPixelY();
                    }
                    // While rolled, overlays are turned about the screen center by the roll minus
                    // 90 degrees, because they are not drawn in the GL world.
                    if (cameraRollAngle != 90f) {
                        // Move overlays as they are not attach to GL world
                        // canvas -> So compute rotation matrix
                        refreshCamPivotX = (float) width * 1.0f / 2.0f;
                        refreshCamPivotY = (float) height * 1.0f / 2.0f;

                        refreshCamAngle = (this.cameraRollAngle - 90f) * RAD;
                        refreshCamRotatedX = (double) refreshCamPivotX + (double) ((refreshCamX - refreshCamPivotX) * Math.cos(refreshCamAngle) + (refreshCamY - refreshCamPivotY) * Math.sin(refreshCamAngle));
                        refreshCamRotatedY = (double) refreshCamPivotY + (double) ((-(refreshCamX - refreshCamPivotX) * Math.sin(refreshCamAngle)) + (refreshCamY - refreshCamPivotY) * Math.cos(refreshCamAngle));
                        tmpOverlay.getRenderInfo().updateScreenPosition((float) (refreshCamRotatedX + tmpOverlay.getAnchor().getX()), (float) (refreshCamRotatedY + tmpOverlay.getAnchor().getY()));
                    } else {
                        tmpOverlay.getRenderInfo().updateScreenPosition(refreshCamX + tmpOverlay.getAnchor().getX(), refreshCamY + tmpOverlay.getAnchor().getY());
                    }
                }
            }
        }

        // A refresh is asked for even before the map is ready.
        geokit.refresh();
    }

    // Fields reused by refreshCamera so no objects are created while drawing
    private int refreshCamOverlayIndex;

    private float refreshCamX;

    private float refreshCamY;

    private float refreshCamPivotX;

    private float refreshCamPivotY;

    private double refreshCamAngle;

    private double refreshCamRotatedX;

    private double refreshCamRotatedY;

    /**
     * Based on the screen: position of the initial camera for relative tile
     * size.
     */
    private float getInitialCameraZFromScreen() {
        // Builds a frustum with a half angle of 0.6109 rad (35 degrees) on a far plane 65000 units
        // off, then finds the height at which the screen is screenTilePixelRatio tiles wide. It
        // reads gEye and gTo, so it assumes they still look straight down.
        float ratio = (float) width / (float) height;
        float farDist = 65000f;
        float tang = (float) Math.tan(0.6108652382563888);
        float fh = farDist * tang;
        float fw = fh * ratio;

        Vertex eye = gEye;
        Vertex to = gTo;
        Vertex up = new Vertex(0.0f, 1.0f, 0.0f);

        // compute the Z axis of camera
        // this axis point in the opposite direction from
        // the looking direction
        Vertex Z = eye.minus(to);
        Z.normalize();
        // X axis of camera with given "up" vector and Z axis
        Vertex X = up.vectorialProduct(Z);
        X.normalize();
        // the real "up" vector is the cross product of Z and X
        Vertex Y = Z.vectorialProduct(X);
        // compute the center of the far plane
        Vertex fc;
        fc = eye.minus(Z.multiply(farDist));

        // compute the bottom corners of the frustum on the far plane
        Vertex fbl, fbr;
        fbl = fc.minus(Y.multiply(fh).minus(X.multiply(fw)));
        fbr = fc.minus(Y.multiply(fh).add(X.multiply(fw)));

        // Distance fieldOfView on far plane
        farDist = fbr.minus(fbl).Length();
        float totalDist = fbr.minus(gEye).Length();
        float reverseNormalizedFuturY = screenTilePixelRatio * totalDist / farDist;
        // Math.sqrt of a negative value gives NaN, and the returned height then turns every camera
        // height NaN.
        float reverseNormalizedFuturX = (float) Math.sqrt(reverseNormalizedFuturY * reverseNormalizedFuturY - screenTilePixelRatio / 2f * screenTilePixelRatio / 2f);
        float homeLengthY = screenTilePixelRatio * ((float) height / (float) width);
        float reverseNormalizedFuturZ = (float) Math.sqrt(reverseNormalizedFuturX * reverseNormalizedFuturX - homeLengthY / 2f * homeLengthY / 2f);

        return reverseNormalizedFuturZ;
    }

    /*************** Layers and objects manipulation section ***************/

    private float swapTemp;

    /**
     * Finger coordinates are sorted so F1 is the lower-left and F2 the upper-right corner, with Y
     * turned to grow upward, then stored as map degrees under the current scale.
     */
    public void initZoomScroll(float f1x, float f1y, float f2x, float f2y) {
        float rF1x = f1x, rF2x = f2x, rF1y = f1y, rF2y = f2y;
        if (rF1x > rF2x) {
            swapTemp = rF1x;
            rF1x = rF2x;
            rF2x = swapTemp;
        }
        rF1y = height - rF1y;
        rF2y = height - rF2y;
        if (rF1y > rF2y) {
            swapTemp = rF1y;
            rF1y = rF2y;
            rF2y = swapTemp;
        }
        this.zoomInitialCoordF1x = this.vx1 + (rF1x * pix2deg);
        this.zoomInitialCoordF1y = this.vy1 + (rF1y * pix2deg);
        this.zoomInitialCoordF2x = this.vx1 + (rF2x * pix2deg);
        this.zoomInitialCoordF2y = this.vy1 + (rF2y * pix2deg);
    }

    public void stopZoomScroll() {
        refreshCamera(true, false);
    }

    /**
     * Map X coordinate of the first finger at zoom start.
     */
    private double zoomInitialCoordF1x;

    /**
     * Map Y coordinate of the first finger at zoom start.
     */
    private double zoomInitialCoordF1y;

    /**
     * Map X coordinate of the second finger at zoom start.
     */
    private double zoomInitialCoordF2x;

    /**
     * Map Y coordinate of the second finger at zoom start.
     */
    private double zoomInitialCoordF2y;

    private float newZL;

    private float newDx, newDy;

    private double newPix2deg, newVx1, newVx2, newVy1, newVy2, newCx, newCy;

    /**
     * Use the two coords to compute the new zoom level and display immediately.
     * The initial and limit coordinates must be entered in finger format
     * (origin at bottom).
     */
    public void updateZoomScroll(float f1x, float f1y, float f2x, float f2y) {

        if (this.cameraRollAngle != 90f) {
            return;
        }

        float rF1x = f1x, rF2x = f2x, rF1y = f1y, rF2y = f2y;

        if (rF1x > rF2x) {
            swapTemp = rF1x;
            rF1x = rF2x;
            rF2x = swapTemp;
        }
        if (rF1y > rF2y) {
            swapTemp = rF1y;
            rF1y = rF2y;
            rF2y = swapTemp;
        }

        // use the axis where the fingers are farther apart
        newDx = rF2x - rF1x;
        newDy = rF2y - rF1y;

        // A zero gap on the chosen axis divides by zero; the resulting infinite or NaN level fails
        // the 0..15 check below, so the update is skipped.
        newPix2deg = (zoomInitialCoordF2x - zoomInitialCoordF1x) / newDx;

        if (newDx < newDy) {
            newPix2deg = (zoomInitialCoordF2y - zoomInitialCoordF1y) / (newDy);
        }

        // Inverts pix2deg = 90/256 / 2^zl; e.g. a newPix2deg of 0.0879 gives level 2.
        newZL = (float) (Math.log(90.0 / newPix2deg * 1.0 / 256.0) / Math.log(2));

        // Results outside 0..15 are dropped, not clamped, so pinching past a limit stops the zoom.
        if ((newZL == this.zl) || (newZL < 0f) || (newZL > 15f)) {
            return;
        }

        zoomTopDown = newZL > this.zl ? true : false;

        // compute the new viewport so that the initial finger positions stay
        // under the fingers
        newVx1 = zoomInitialCoordF1x - (rF1x * newPix2deg);
        newVx2 = zoomInitialCoordF2x + ((width - rF2x) * newPix2deg);
        newVy1 = zoomInitialCoordF2y - ((height - rF2y) * newPix2deg);
        newVy2 = zoomInitialCoordF1y + (rF1y * newPix2deg);

        newCx = newVx1 + ((newVx2 - newVx1) / 2f);
        newCy = newVy1 + ((newVy2 - newVy1) / 2f);

        // With centered zoom only the level changes; otherwise the center moves so the map points
        // stay under the fingers.
        if (zoomScrollCentered) {
            setCenter(cx, cy, newZL, true);
        } else {
            setCenter(newCx, newCy, newZL, true);
        }

    }

    /**
     * Shows the tile layer matching the given map type.
     */
    public void changeMapType(int mapTypeToSrv) {
        // The visible layer only changes when the type changes; other values outside 0..2 hide
        // nothing but are still stored. Tiles are always rebuilt in first-screen mode.
        if (mapType != mapTypeToSrv) {
            synchronized (geokit.mutex) {
                if (mapTypeToSrv == 0) {
                    tileLayers.get(0).isVisible = true;
                    tileLayers.get(1).isVisible = false;
                    tileLayers.get(2).isVisible = false;
                } else if (mapTypeToSrv == 1) {
                    tileLayers.get(0).isVisible = false;
                    tileLayers.get(1).isVisible = true;
                    tileLayers.get(2).isVisible = false;
                } else if (mapTypeToSrv == 2) {
                    tileLayers.get(0).isVisible = false;
                    tileLayers.get(1).isVisible = false;
                    tileLayers.get(2).isVisible = true;
                }
            }
            mapType = mapTypeToSrv;
        }
        refreshCamera(true, true);
    }

    /**
     * Need to see the map rotating and the overlay not rotating - So we move
     * items !
     */
    public void rotate(float finalAngle, boolean rendererSkipLoadTextures) {
        cameraRollAngle = finalAngle;
        if (rendererSkipLoadTextures) {
            refreshCamera(true, false);
        }
        // Listeners get the angle as 360 minus the roll, but this event is never passed to them;
        // dispatch only skips logging.
        forwardEvent(EVENT_MAP_ROTATED, new Object[] { new Float(360.0f - cameraRollAngle) });

    }

    public boolean onMapHit(int eventCode, MotionEvent mEvt) {
        float x = mEvt.getX();
        // The drawing coordinate system has Y = 0 at the bottom of the screen,
        // the MotionEvent has Y = 0 at the top
        float y = height - mEvt.getY();
        double distance;
        double minDistance = Double.MAX_VALUE;
        Overlay hitOverlay = null;
        int zIndex = Integer.MAX_VALUE;
        Position hitPoint = new Position(Position.MERCATOR_DEGREE, this.vx1 + (x * pix2deg), this.vy1 + (y * pix2deg));
        // A direct hit wins by lowest zIndex, otherwise the nearest overlay
        for (OverlayAndZIndexWrapper o : overlays) {
            if (o.overlay.getRenderInfo() != null && o.overlay.getRenderInfo().isVisible) {
                distance = hitOnOverlay(x, y, o.overlay);
                // Any direct hit outranks every near miss, and among direct hits the lowest zIndex
                // wins. A near miss found after a direct hit can still replace the overlay, since
                // minDistance is then 0 only if a hit came first.
                if (distance == 0) {
                    if (o.zIndex < zIndex) {
                        hitOverlay = o.overlay;
                        zIndex = o.zIndex;
                        minDistance = distance;
                    }
                } else {
                    // A negative distance means the overlay is not mode 1 and is never picked.
                    if (distance > 0 && distance < minDistance) {
                        minDistance = distance;
                        hitOverlay = o.overlay;
                    }
                }
            }
        }
        // With no candidate, the overlay is null and the distance is Double.MAX_VALUE.
        forwardEvent(eventCode, new Object[] { hitPoint, hitOverlay, new Double(minDistance) });
        return true;
    }

    private double hitOnOverlay(float x, float y, Overlay o) {
        double distance;
        if (o.getRenderInfo().mode == RenderInfo.TEXTURE) {
            // Same screen placement as refreshCamera, but floored and without rotation, so hits on
            // a rolled map are tested against unrotated positions.
            float refreshCamX;
            float refreshCamY;
            if (!o.getPosition().isPixel) {
                refreshCamX = (float) Math.floor((((o.getPosition().getMercatorDegreeX()) - vx1) * deg2pix));
                refreshCamY = (float) Math.floor((((o.getPosition().getMercatorDegreeY()) - vy1) * deg2pix));
            } else {
                refreshCamX = (float) o.getPosition().getPixelX();
                refreshCamY = (float) o.getPosition().getPixelY();
            }
            float ovX = refreshCamX + o.getAnchor().getX();
            float ovY = refreshCamY + o.getAnchor().getY();
            float minX = ovX - o.getRenderInfo().w / 2f;
            float maxX = ovX + o.getRenderInfo().w / 2f;
            float minY = ovY - o.getRenderInfo().h / 2f;
            float maxY = ovY + o.getRenderInfo().h / 2f;
            if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
                // x,y inside
                distance = 0;
            } else {
                // x,y outside
                distance = Math.sqrt(Math.pow(Math.abs(x - ovX), 2) + Math.pow(Math.abs(y - ovY), 2));
            }
        } else {
            distance = -1;
        }
        return distance;
    }

    /*************** Performances feature infos ***************/

    public void pause() {
        // The flag makes a second pause do nothing until resume. Texture ids are queued while
        // holding the mutex, before the GL view stops, so the render thread can release them.
        if (!stopRendererFlag) {
            stopRendererFlag = true;
            synchronized (geokit.mutex) {
                for (Tile t : tileManager.tileIDsToDisplay) {
                    if (t != null) {
                        texIDToRemove.add(new Long(t.texID));
                    }
                }
                for (OverlayAndZIndexWrapper ow : overlays) {
                    if (ow.overlay.getRenderInfo() != null) {
                        texIDToRemove.add(new Long(ow.overlay.getRenderInfo().texID));
                    }
                }
            }
            // We ask a refresh to the UI render so it is forced to render the new state
            geokit.refresh();
            geokitView.worldView.onPause();
        }
    }

    public void resume() {
        if (stopRendererFlag) {
            stopRendererFlag = false;
            geokitView.worldView.onResume();
            synchronized (geokit.mutex) {
                // init the tiles after the pause, old tile textures were
                // queued for removal
                tileManager.init();

                // TODO: reloading every overlay generates lots of load
                if (overlays != null) {
                    for (OverlayAndZIndexWrapper ow : overlays) {
                        // Only mode 1 overlays are reloaded; their old id is queued and set to -1
                        // so a new texture is made.
                        if (ow.overlay.getRenderInfo() != null && ow.overlay.getRenderInfo().mode == RenderInfo.TEXTURE) {
                            texIDToRemove.add(new Long(ow.overlay.getRenderInfo().texID));
                            ow.overlay.getRenderInfo().texID = -1;
                            ow.overlay.reload(context);
                        }
                    }
                }

                // -1 marks the circle textures as not yet created, so they are built again.
                circleTexID1 = -1;
                circleTexID2 = -1;
            }
        }
    }

    private void unbindDrawables(View view) {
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

    /**
     * Stops rendering, resets the viewport and releases all overlays.
     */
    public void terminate() {
        synchronized (geokit.mutex) {
            stopRendererFlag = true;
            vx1 = 0;
            vy1 = 0;
            vx2 = 0;
            vy2 = 0;
            // remove overlays related stuff
            for (OverlayAndZIndexWrapper ow : overlays) {
                // If it has a view, release its drawables
                if (ow.overlay.getView() != null) {
                    unbindDrawables(ow.overlay.getView());
                }
                // Each overlay reference is nulled, and the list cleared, under the mutex so the
                // render thread does not see half-released overlays.
                ow.overlay = null;
            }
            overlays.clear();
            // Calling the Garbage Collector
            System.gc();
            // Calling the Garbage Collector
            System.gc();
        }
    }

    /*************** Misc features ***************/

    /**
     * @param mode
     */
    public void handleLogging(String mode) {
        // The first logged call fixes the grid origin at the current center; later cells are
        // counted from there.
        if (!isLogInit) {
            gridCenterX = cx;
            gridCenterY = cy;
        }
        // Zoom is logged as 18 minus the level, cut to an integer, e.g. level 3.7 becomes 14.
        int gridZL = (int) (18 - zl);
        String gridKey;
        double gridStepX, gridStepY;
        int gridX, gridY;

        // one grid step is one viewport size
        gridStepX = vx2 - vx1;
        gridStepY = vy2 - vy1;

        // Cells are one viewport wide and high; the int cast rounds toward zero, so the cells on
        // both sides of the origin merge into cell 0.
        gridX = (int) ((cx - gridCenterX) / gridStepX);
        gridY = (int) ((cy - gridCenterY) / gridStepY);

        gridKey = mapType + ":" + gridZL + ":" + gridX + ":" + gridY;
        // Each type, zoom and cell is logged only once; the key set only grows.
        if (!gridPoints.containsKey(gridKey)) {
            gridPoints.put(gridKey, null);
            logReq.setMode(mode);
            logReq.setTileMode(mapType); // 0 for roads, 1 for imagery ... and 2 for hybrid

            logReq.setZoomLevel(gridZL);
            logReq.setStepX(gridStepX);
            logReq.setStepY(gridStepY);
            logReq.setCenterX(cx);
            logReq.setCenterY(cy);
            logReq.setCount(trCount);
            logAPI.getCopyrightInfo(logReq, null);
            // The count only rises for roadmap and hybrid.
            if (mapType == 0 || mapType == 2) {
                trCount++;
            }
        }
        if (!isLogInit) {
            isLogInit = true;
        }
    }

    // remember the center of logging grid
    private double gridCenterX;

    private double gridCenterY;

}
