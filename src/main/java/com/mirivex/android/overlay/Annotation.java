package com.mirivex.android.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirivex.android.Box;
import com.mirivex.android.Overlay;
import com.mirivex.android.Point;
import com.mirivex.android.Position;
import com.mirivex.android.impl.draw.RenderInfo;

import java.net.HttpURLConnection;
import java.net.URL;

public class Annotation implements Overlay {

	private String infoTitle;
	private String infoSubTitle;

	private Position pos;
	private Point anchor;
	private boolean isSelectable;
	private View view;
	private int width, height;
	private RenderInfo rInfo;
	
	private void init (Position pos, Point anchor, boolean isSelectable, String infoTitle, String infoSubTitle, View view, int w, int h, Context context){
		
		this.pos = pos;
		this.anchor = anchor;
		this.isSelectable = isSelectable;
		this.infoTitle = infoTitle;
		this.infoSubTitle = infoSubTitle;
		this.view = view;
		this.width = w;
		this.height = h;
		
		//=> Warning: When rendering and Android View, we need to create a Bitmap to insert its content into an openGL texture.
		// We will create a "fake" layer (ImageView) to retrieve the View cache and insert it into a Bitmap.
		// This layer can never be displayed to the user. In fact, it is not passed to any visual parent.

		//1) create a fixed size Bitmap. The size of this bitmap must be a power of two and be at least the size of the view.
		//We chose the value with the smallest power of 2 equal or greater than the view's width or height.
		double log2w = 0;
		int pow2 = 0;		
		// The exponent starts at 1, so the texture side is never smaller than 2.
		do {
			pow2++;
			log2w = Math.pow(2, pow2);
		} while (log2w < Math.max(w, h));
		// Smallest power of two, at least 2, that is not below the larger side. For w=100, h=60 it
		// gives 128; for 128 it stays 128; for 0 or 1 it gives 2.
		pow2 = (int) Math.pow(2, pow2);		
		// The square texture may be larger than the view; only the top-left w by h area holds the
		// view's pixels.
		Bitmap auxBitmap = Bitmap.createBitmap (pow2, pow2, Bitmap.Config.ARGB_8888);
		Canvas auxCanvas = new Canvas(auxBitmap);		
		
		// 2) Copy the view's cache to the bitmap
		this.view.layout(0, 0, w, h);
		this.view.setDrawingCacheEnabled(true);
		this.view.buildDrawingCache();
		// Drawing onto the canvas copies the view's current pixels into the texture bitmap, so
		// later changes to the view are not seen until reload runs.
		this.view.draw(auxCanvas);

		//3) Insert the bitmap into an ImageView. (not really useful...)
		ImageView auxImageView = new ImageView (context);
		auxImageView.setImageBitmap(auxBitmap);

		// The render info keeps the real w and h, so the padded bitmap area outside them can be
		// ignored.
		this.rInfo = new RenderInfo (auxBitmap, w, h);
	}
	
	/**
	 * The bitmap's own size becomes the annotation size. The ImageView is pinned to the top-left
	 * so it draws at the origin of the texture.
	 */
	public Annotation(Position pos, Point anchor, boolean isSelectable, String infoTitle, String infoSubTitle, Bitmap bitmap, Context context){
		ImageView auxImage = new ImageView(context);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
		frameParams.gravity = Gravity.LEFT | Gravity.TOP;
		auxImage.setLayoutParams(frameParams);
		auxImage.setImageBitmap(bitmap);
		init(pos, anchor, isSelectable, infoTitle, infoSubTitle, auxImage, bitmap.getWidth(), bitmap.getHeight(), context);
	}
	
	/**
	 * The image is fetched synchronously on the calling thread. If the URL, the connection or the
	 * decoding fails, the error is rethrown as an unchecked exception.
	 */
	public Annotation(Position pos, Point anchor, boolean isSelectable, String infoTitle, String infoSubTitle, String bitmapURL, Context context){
		try {
			URL imageUrl = new URL(bitmapURL);
			HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			// decodeStream returns null for data it cannot decode; the next getWidth call then
			// throws and ends in the catch below.
			Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
			ImageView auxImage = new ImageView(context);
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
			frameParams.gravity = Gravity.LEFT | Gravity.TOP;
			auxImage.setLayoutParams(frameParams);
			auxImage.setImageBitmap(bitmap);
			init(pos, anchor, isSelectable, infoTitle, infoSubTitle, auxImage, bitmap.getWidth(), bitmap.getHeight(), context);
	} catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}
	
	public Annotation(Position pos, Point anchor, boolean isSelectable, String infoTitle, String infoSubTitle, View view, int w, int h, Context context){
		init (pos, anchor, isSelectable, infoTitle, infoSubTitle, view, w, h, context);
	}
	
	@Override
	public void reload(Context context) {
		init (pos, anchor, isSelectable, infoTitle, infoSubTitle, view, width, height, context);
	}
	
	@Override
	public boolean displayMoreInfoButton() {
		return true;
	}

	@Override
	public Point getAnchor() {
		return this.anchor;
	}

	@Override
	public Box getBounds() {
		return null;
	}

	@Override
	public Position getPosition() {
		return this.pos;
	}

	@Override
	public View getView() {
		return this.view;
	}

	public String infoTitle() {
		return this.infoTitle;
	}

	@Override
	public String infoSubTitle() {
		return this.infoSubTitle;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public boolean isSelectable() {
		return this.isSelectable;
	}

	@Override
	public void redraw(Box bounds) {		
	}

	@Override
	public RenderInfo getRenderInfo() {
		return this.rInfo;
	}

	/**
	 * Requires init to have completed, because rInfo is dereferenced directly.
	 */
	@Override
	public void setVisibility(boolean isVisible) {
		this.rInfo.isVisible = isVisible;
	}	
}
