/*
 * Declares static native entry points for texture setup, viewport setup, begin/end framing and
 * tile, square, circle and polyline drawing. All of them are bound to one native library that is
 * loaded when the class is first initialized.
 */
package com.mirivex.android.impl;

public class JNIInterface {
	static {
	    // Runs once, on first use of the class. If the library cannot be found, that first use
	    // throws UnsatisfiedLinkError and every later use fails with NoClassDefFoundError.
	    System.loadLibrary( "oymGL1" );	        
	  }

	public static native int initGL();
	public static native void bindTexture(long pngTexId);
	public static native long genAndBindTexture();
	public static native long genTexture();	
	public static native float drawTile(float[] mercatorCoord, short[] bufferIndex, float[] textureCoord,long textureID, float tileSize, float zoomThresholdScale, int render_type);
	public static native float drawSquare(int[] mercatorCoord, short[] bufferIndex, float[] color,long textureID, float halfCenterX, float halfCenterY, int zoomLevel);
	public static native float drawCircle(float[] centerCoord, short[] vertex, float[] color,long shaderProgramID, long triangleID, float[] mvMatrix, float[] pMatrix);
	public static native float drawPolyline(float[] lineVertex, int lineVertexIndex, int lineVertexLength, float linewidth,float alpha, float[] lineColor, float[] pMatrix, int length);
	public static native void setGLViewport2D(int x2, int y2);
	public static native void setGLViewport3D(int x2, int y2, float nx, float px, float ny, float py, float zNear, float zFar, float zFactor);
	public static native void beginDraw2D(int scaleFactor);
	public static native void beginDraw3D();
	public static native void endDraw2D();
	public static native void endDraw3D();
	public static native void deleteTextures(int numTextures, long[] reusableTextureIDForOverlay);
}
