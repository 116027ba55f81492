/*
 * Draws the map on each frame from state held in GeoKitContext, using native JNIInterface calls.
 * onSurfaceCreated logs GL capabilities, records whether a stencil buffer exists and initialises
 * native GL. onSurfaceChanged resizes the viewport, recenters and requests a redraw. onDrawFrame
 * holds geokit.mutex while it deletes pending textures, sets the 3D camera, draws tiles, then
 * draws overlays in 2D passes by mode. It adds up the draw return values to decide whether to
 * request another refresh, and can post a frame-rate readout to a TextView.
 */
package com.mirivex.android.impl.draw;

import android.opengl.GLSurfaceView;
import android.os.Debug;
import android.widget.TextView;

import com.mirivex.android.impl.GeoKitContext;
import com.mirivex.android.impl.JNIInterface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Main renderer for OYM Maps Rendering depends on GeoKitContext to get necessary data to render,
 * no logic should be put in this class besides rendering. Pay attention to
 * state-less operations.
 *
 */
public class GLWorldRenderer implements GLSurfaceView.Renderer {

	/**
	 * Frames drawn in the current frame-rate window. total and count add up the per-window fps
	 * samples to give the average.
	 */
	private int ndraw;
	private long total;
	private int count;
	/**
	 * Start of the current frame-rate window, in nanoseconds.
	 */
	private long time;
	private int fps;
	/**
	 * Sum of the values returned by this frame's tile and overlay draws; a positive sum requests
	 * another refresh.
	 */
	private int redrawCount;

	private int drawIndex;

	public GeoKitContext gkContext;
	/**
	 * Overlay modes compared with RenderInfo.mode and passed to beginDraw2D: 1 for standard
	 * overlays and 2 for the float pass. Mode 3 is written as FIXED + 2.
	 */
	private final int FIXED = 1;
	private final int FLOAT = 2;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		System.err
				.println("onSurfaceCreated [native mem] total: "
						+ Debug.getNativeHeapSize() + ", free: "
						+ Debug.getNativeHeapFreeSize() + ", allocated: "
						+ Debug.getNativeHeapAllocatedSize());

		String version = gl.glGetString(GL10.GL_VERSION);
		String renderer = gl.glGetString(GL10.GL_RENDERER);
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		System.err.println("OpenGL RENDERER: " + renderer);
		System.err.println("OpenGL VERSION: " + version);
		System.err.println("OpenGL EXTENSIONS: " + extensions);

		// Check if stencil buffer is available
		int[] stencilBuffer = new int[12];
		gl.glGetIntegerv(GL10.GL_STENCIL_BITS, stencilBuffer, 0);
		// The stencil flag is static on GeoKitContext. onDrawFrame later uses it to decide whether
		// to restart 2D drawing before the standard overlays.
		GeoKitContext.isStencilAvailable = stencilBuffer[0] != 0;
		System.err
				.println("OpenGL Stencil Buffer available? "
						+ ((stencilBuffer[0] == 0) ? "NO" : "YES"));

		// measure the max texture size
		int[] arGlMaxTextureSize = new int[1];
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, arGlMaxTextureSize, 0);
		System.err.println("OpenGL Max Texture Size: " + arGlMaxTextureSize[0]);
		System.err.println("OpenGL EGL Info: " + GeoKitContext.eglInfo);

		JNIInterface.initGL();

	}

	/**
	 * Scratch array reused on each frame to pass texture ids to glDeleteTextures.
	 */
	private int[] deleteIDs = new int[10000];

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (gkContext.geokit.mutex) {
			// 每次绘制只重置一次refresh计数器
			redrawCount = 0;

			// 仅在渲染模式为1且缩放级别非负时绘制底图瓦片和覆盖层
			if (gkContext.renderMode == 1
					&& gkContext.zl >= 0) {
				// delete textures that were invalidated
				if (!gkContext.texIDToRemove.isEmpty()) {
					// Deletion runs before the stop check, so invalidated textures are freed even
					// on frames that draw nothing. The stop return that follows also skips the
					// frame-rate count and the refresh request.
					for (drawIndex = 0; drawIndex < gkContext.texIDToRemove
							.size(); drawIndex++) {
						deleteIDs[drawIndex] = gkContext.texIDToRemove
								.get(drawIndex).intValue();
					}
					gl.glDeleteTextures(gkContext.texIDToRemove.size(),
							deleteIDs, 0);
					gkContext.texIDToRemove.clear();
				}

				// 如果上下文stop标记为真，则停止绘制
				if (gkContext.stopRendererFlag)
					return;

				// 更新JNI的3D视口和相机参数
				JNIInterface.setGLViewport3D(gkContext.width, gkContext.height,
						gkContext.gEye.x, gkContext.gEye.y, gkContext.gEye.z,
						gkContext.gTo.x, gkContext.gTo.y, gkContext.gTo.z,
						gkContext.cameraRollAngle);

				// 绘制底图瓦片
				JNIInterface.beginDraw3D();
				redrawCount += gkContext.tileManager.draw(gl);
				JNIInterface.endDraw3D();

				// 先绘制mode为2的覆盖层
				JNIInterface.beginDraw2D(FLOAT);

				// Overlays are drawn in three passes: mode 2, then mode 3, then mode 1, so
				// standard overlays are drawn last.
				for (drawIndex = 0; drawIndex < gkContext.overlays.size(); drawIndex++) {
					RenderInfo rInfo = gkContext.overlays.get(drawIndex).overlay
							.getRenderInfo();
					if (rInfo != null && rInfo.isVisible
							&& rInfo.mode == FLOAT) {

						redrawCount += rInfo.draw2D(gl, gkContext);
					}
				}

				// 再绘制mode为3的覆盖层
				for (drawIndex = 0; drawIndex < gkContext.overlays.size(); drawIndex++) {
					RenderInfo rInfo = gkContext.overlays.get(drawIndex).overlay
							.getRenderInfo();
					if (rInfo != null && rInfo.isVisible
							&& rInfo.mode == FIXED + 2) {
						redrawCount += rInfo.draw2D(gl, gkContext);
					}
				}

				// With a stencil buffer, 2D drawing is restarted in mode 1 for the standard
				// overlays; without one, they share the FLOAT pass.
				if (GeoKitContext.isStencilAvailable) {
					JNIInterface.endDraw2D();
					JNIInterface.beginDraw2D(1);
				}

				// 绘制标准覆盖物
				for (drawIndex = 0; drawIndex < gkContext.overlays.size(); drawIndex++) {
					RenderInfo rInfo = gkContext.overlays.get(drawIndex).overlay
							.getRenderInfo();
					if (rInfo != null && rInfo.isVisible
							&& rInfo.mode == FIXED) {
						redrawCount += rInfo.draw2D(gl, gkContext);
					}
				}

				JNIInterface.endDraw2D();
			}

			// 显示帧率
			if (gkContext.showFPS) {
				ndraw++;
				long currentTime = System.nanoTime();
				// A window closes after more than 0.1 s. For example, 12 frames in 0.2 s give 12 /
				// 0.2 + 0.5 = 60.5, which is truncated to 60.
				if (currentTime - time > 100000000l) {
					fps = (int) ((1.0f * ndraw) / ((currentTime - time) / 1e9f) + 0.5f);
					total += fps;
					count++;
					// The readout is posted through mHandler, so the TextView is changed on that
					// handler's thread. It is skipped when the window had 3 frames or fewer.
					if (ndraw > 3)
						gkContext.mHandler.post(new Runnable() {
							@Override
							public void run() {
								String text = " framerate = " + fps
										+ ", average = " + (int) (total / count);
								TextView tv = gkContext.framerateView;
								tv.setBackgroundColor(0xFFFFFFFF);
								tv.setTextSize(14);
								tv.setTextColor(0xFF000000);
								tv.setText(text);
							}
						});
					time = currentTime;
					ndraw = 0;
				}
			}
			// 如果有任何覆盖层要求重新绘制，则继续刷新
			if (redrawCount > 0)
				gkContext.geokit.refresh();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		System.err
				.println("onSurfaceChanged [native mem] total: "
						+ Debug.getNativeHeapSize() + ", free: "
						+ Debug.getNativeHeapFreeSize() + ", allocated: "
						+ Debug.getNativeHeapAllocatedSize());
		System.err.println("OYM Viewport size: " + width + " " + height);
		// The viewport and center are updated only in render mode 1, and recentering also needs a
		// non-negative zoom level; a refresh is requested either way.
		if (gkContext.renderMode == 1) {
			gkContext.refreshViewportSize(width, height);
			// 更新中心点
			if (gkContext.zl >= 0)
				gkContext.setCenter(gkContext.cx, gkContext.cy, gkContext.zl,
						true);
		}

		// 刷新
		gkContext.geokit.refresh();
	}

}
