/*
 * Map surface view that picks an EGL configuration from a per-model table or the screen density,
 * attaches a renderer that draws only on request, and turns touch input into panning, two-finger
 * zoom, taps and decelerating flings on a shared GeoKitContext. The nested listener tracks pointer
 * counts across events so that zoom, pan and gesture detection do not mix within one gesture.
 * gkContext is not assigned here, so it must be set before the first touch event arrives.
 */
package com.mirivex.android.impl.draw;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.mirivex.android.impl.GeoKitContext;

import java.util.ArrayList;
import java.util.List;

public class GLWorldView extends GLSurfaceView {
	/**
	 * Maps density to a bucket name for the log line only, checking the highest threshold first,
	 * so 2.625 falls through to "xhdpi".
	 */
	private static String getDensityName(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		if (density >= 4.0) {
			return "xxxhdpi";
		}
		if (density >= 3.0) {
			return "xxhdpi";
		}
		if (density >= 2.0) {
			return "xhdpi";
		}
		if (density >= 1.5) {
			return "hdpi";
		}
		if (density >= 1.0) {
			return "mdpi";
		}
		return "ldpi";

	}

	public GLWorldView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		System.err.println("screen density: " + density + ", name: "
				+ getDensityName(context));
		int[] ret;
		// The table is keyed by device model, and each entry needs at least eight values in the
		// order the chooser takes them.
		if ((ret = GeoKitContext.forcedDeviceEGLSettings.get(Build.MODEL)) != null) {
			System.err
					.println("using predefined egl settings from config file...");
			setEGLConfigChooser(new BaseConfigChooser.ComponentSizeChooser(ret[0], ret[1],
					ret[2], ret[3], ret[4], ret[5], ret[6], ret[7]));
		} else {
			if (density >= 3.0) {
				System.err
						.println("density is higher or equals to xxhdpi, force using: 8, 8, 8, 0, 16, 0, 0, 0");
				setEGLConfigChooser(new BaseConfigChooser.ComponentSizeChooser(8, 8, 8, 0, 16, 0,
						0, 0));
			} else {
				setEGLConfigChooser(new BaseConfigChooser.ComponentSizeChooser(5, 6, 5, 0, 16, 4));
				setEGLConfigChooser(new BaseConfigChooser.ComponentSizeChooser(8, 8, 8, 8, 16, 4));
			}
		}
		getHolder().setFormat(PixelFormat.RGBA_8888);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);

		// GLSurfaceView requires the config chooser before setRenderer, so the chooser calls above
		// must stay ahead of this line.
		mRenderer = new GLWorldRenderer();
		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		mGestureListener = new MyGestureListener(context);
		this.setOnTouchListener(this.mGestureListener);
	}

	public class MyGestureListener extends GestureDetector.SimpleOnGestureListener
			implements OnTouchListener {

		private GestureDetector mGestureDetector;

		/**
		 * 切换到双指时设成true, 初始化zoomScroll后再设成false
		 */
		private boolean fixDoubleFingerEvent = false;

		/**
		 * Holds every frame posted by onAnimateStep so stopFling can cancel them; the same
		 * runnable is added on each step, so entries repeat until cleared.
		 */
		private List<Runnable> animFrames = new ArrayList<Runnable>();
		private int action;
		private float x;
		private float y;
		private static final int LINEAR = 1;
		private static final int SQUARE = 2;
		private static final int SQUAREROOT = 3;
		/**
		 * Selects the easing curve used by getDistance.
		 */
		private int decelerateMode = SQUAREROOT;
		private long baseTime;
		private float startTime;
		private float endTime;
		private float curTime;
		private float vx;
		private float vy;
		private float mX;
		private float mY;
		private float ox;
		private float oy;
		private float curDx;
		private float curDy;
		private float percentTime;
		/**
		 * Fraction of the fling after which the next move passes true; it starts at half and
		 * advances by a tenth.
		 */
		private float nextVPUpdate;
		private int i;
		private int maxPointerCount;
		private int lastPointerCount;

		private Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				onAnimateStep();
			}
		};

		public MyGestureListener(Context context) {
			mGestureDetector = new GestureDetector(context, this);
		}

		/**
		 * -1 marks "no previous position", so the next one-finger move re-anchors instead of
		 * jumping.
		 */
		private void reset() {
			mX = -1;
			mY = -1;
			if (gkContext.isFingerZooming) {
				gkContext.isFingerZooming = false;
				gkContext.stopZoomScroll();
			}
			stopFling();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean eventConsumed = true;
			// 由renderer停止touch
			if (gkContext.stopRendererFlag) {
				// Returning false lets the event go unconsumed while the renderer has stopped
				// touch handling.
				eventConsumed = false;
			} else {
				action = event.getAction();
				x = event.getX();
				y = event.getY();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_1_DOWN:
					maxPointerCount = 0;
					lastPointerCount = 0;
					reset();
				// The first-pointer cases fall through to here after resetting, so every down
				// records its position and checks for a two-finger zoom.
				case MotionEvent.ACTION_POINTER_2_DOWN:
				case MotionEvent.ACTION_POINTER_3_DOWN:
					maxPointerCount = Math.max(maxPointerCount,
							event.getPointerCount());
					this.stopFling();
					mX = x;
					mY = y;
					// 双指进入缩放状态
					checkZoom(event);
					break;
				case MotionEvent.ACTION_POINTER_1_UP:
				case MotionEvent.ACTION_POINTER_2_UP:
				case MotionEvent.ACTION_POINTER_3_UP:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					reset();
					break;
				case MotionEvent.ACTION_MOVE:
					if (event.getPointerCount() != lastPointerCount) {
						// 手指个数变化时, reset()会把gkContext.isFingerZooming设为false
						reset();
					}
					if (event.getPointerCount() == 1) {
						this.stopFling();
						if (mX == -1 && mY == -1) {
							mX = x;
							mY = y;
						}
						// UI现在移动
						gkContext.UIAtStop = false;
						gkContext.move(x - mX, y - mY, true);
						mX = x;
						mY = y;
					} else if (event.getPointerCount() == 2) {
						// Set by checkZoom, this makes initZoomScroll run once with the first two
						// pointers before updates begin.
						if (fixDoubleFingerEvent) {
							gkContext.initZoomScroll(event.getX(0), event.getY(0),
									event.getX(1), event.getY(1));
							fixDoubleFingerEvent = false;
						}
						gkContext.updateZoomScroll(event.getX(0), event.getY(0),
								event.getX(1), event.getY(1));
					}
					break;
				}
				// lastPointerCount在处理完事件后更新
				lastPointerCount = event.getPointerCount();
				// The detector only sees gestures that never had more than one pointer, because
				// maxPointerCount is reset only on the first down.
				if (maxPointerCount == 1) {
					mGestureDetector.onTouchEvent(event);
				}
			}
			return eventConsumed;
		}

		private void checkZoom(MotionEvent event) {
			if (!gkContext.isFingerZooming && event.getPointerCount() == 2) {
				fixDoubleFingerEvent = true;
				gkContext.isFingerZooming = true;
			}
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (maxPointerCount == 1) {
				return gkContext.onMapHit(GeoKitContext.EVENT_MAP_SINGLETAP, e);
			}
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (maxPointerCount == 1) {
				return gkContext.onMapHit(GeoKitContext.EVENT_MAP_DOUBLETAP, e);
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (maxPointerCount == 1) {
				gkContext.onMapHit(GeoKitContext.EVENT_MAP_LONGPRESS, e);
			}
		}

		/**
		 * The fling velocity becomes the distance scale for a 500 ms animation.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			vx = velocityX;
			vy = velocityY;
			onAnimateMove(500);
			return true;
		}

		private void onAnimateMove(long time) {
			stopFling();
			baseTime = System.nanoTime();
			startTime = 0;
			// Times are in nanoseconds, so 500 ms gives an endTime of 5e8.
			endTime = startTime + time * 1000000;
			ox = 0;
			oy = 0;
			nextVPUpdate = 0.5f;
			onAnimateStep();
		}

		/**
		 * Each step computes the total distance at the current fraction, moves only the part not
		 * yet applied in ox and oy, and posts itself again; once time runs out the camera is
		 * refreshed.
		 */
		private void onAnimateStep() {
			curTime = System.nanoTime() - baseTime;
			if (curTime < endTime) {
				// 移动的百分比时间
				percentTime = (curTime - startTime) / (endTime - startTime);
				curDx = getDistance(vx, percentTime) - ox;
				curDy = getDistance(vy, percentTime) - oy;
				ox += curDx;
				oy += curDy;
				if ((curDx != 0 || curDy != 0)) {
					if (gkContext.loadTexDuringFling
							&& percentTime >= nextVPUpdate) {
						nextVPUpdate += 0.1;
						gkContext.move(curDx, curDy, true);
					} else {
						gkContext.move(curDx, curDy, false);
					}
				}
				post(mRunnable);
				animFrames.add(mRunnable);
			} else {
				gkContext.refreshCamera(true, false);
			}
		}

		/**
		 * 计算经过percentTime之后的应该移动的距离
		 * 
		 * @param percentTime
		 *            已经过的时间 / 总时间endTime - startTime
		 */
		private float getDistance(float distance, float percentTime) {
			// Each curve's speed falls to zero when percentTime reaches 1. In SQUAREROOT mode with
			// distance 1000, percentTime 0.25 gives 1000 × (0.25 − 0.6667 × 0.125) = 166.7, and
			// percentTime 1 gives 333.3.
			double returnDistance = 0.0;
			if (decelerateMode == LINEAR) {
				returnDistance = distance * percentTime * (1.0 - 0.5 * percentTime);
			} else if (decelerateMode == SQUARE) {
				returnDistance = distance
						* percentTime
						* (1.0 - 0.3333333333333333 * percentTime
								* percentTime);
			} else if (decelerateMode == SQUAREROOT) {
				returnDistance = distance
						* (percentTime - 0.6666666666666666 * Math.pow(percentTime, 1.5));
			}
			return (float) returnDistance;
		}

		/**
		 * Called on every down, every up and every reset, so any touch cancels a running fling.
		 */
		public void stopFling() {
			for (i = 0; i < animFrames.size(); i++) {
				GLWorldView.this.removeCallbacks(animFrames.get(i));
			}
			animFrames.clear();
			gkContext.UIAtStop = true;
		}
	}

	public GeoKitContext gkContext;
	public GLWorldRenderer mRenderer;
	public MyGestureListener mGestureListener;
}
