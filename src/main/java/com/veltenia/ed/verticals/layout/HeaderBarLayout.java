/*
 * Lays out a header bar of a title, a loading indicator and an optional refine button. Children
 * are sorted by widget type once inflation finishes, and the measure and layout passes read the
 * resulting references. Measuring reserves the side views' widths on both sides so the title can
 * stay centred. Layout puts the side views at the right edge and centres the title in the padded
 * area. Inflation must have finished before measuring, and the width spec must not be UNSPECIFIED.
 */
package com.veltenia.ed.verticals.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class HeaderBarLayout extends ViewGroup {
	/**
	 * Holds the children found in onFinishInflate; the measure and layout passes read them and
	 * never search the children again.
	 */
	private static class Container {
		View loading;
		View title;
		View refine;
	}

	private Container			container;

	public HeaderBarLayout(final Context context) {
		super(context);
	}
	
	public HeaderBarLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HeaderBarLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		container = new Container();
		
		// Button is checked before TextView because Button is a TextView subclass and would
		// otherwise be taken as the title; if several children match one role, the last one wins.
		for(int i=0, count = getChildCount(); i<count; i++) {
			final View child = getChildAt(i);
			if(child instanceof Button) {
				container.refine = child;
			} else if(child instanceof TextView || child instanceof ImageView) {
				container.title = child;
			} else if(child instanceof ProgressBar) {
				container.loading = child;
			}
		}	

		// Only the title and loading views are required; refine may stay null, which is why the
		// passes below null-check refine alone.
		if(container.title != null && container.loading != null)
		{
		} else {
			throw new RuntimeException("missing some needed views");
		}		
	}

	@Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    	final int w_mMode = MeasureSpec.getMode(widthMeasureSpec);
    	final int w_mSize = MeasureSpec.getSize(widthMeasureSpec);
    	
		if(w_mMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException("not accepting unspecified sizes here");
		}

    	final boolean showLoading = container.loading.getVisibility() != View.GONE;
    	final boolean showRefine = container.refine == null ? false : container.refine.getVisibility() != View.GONE;

    	final int internalWidth;
    	final int widthSpecMode = MeasureSpec.AT_MOST;
    	// A spec of 0 is UNSPECIFIED with size 0, so the child reports its own preferred size.
    	container.loading.measure(0, 0);
    	// the side views' width is reserved on both sides so the centred title cannot overlap them
    	if(showRefine && showLoading) {
	    	container.refine.measure(0, 0);
	    	// For example, a width of 480, padding of 8 and 8, loading 40 and refine 60 give 480 -
	    	// 16 - 100 * 2 = 264 for the title.
	    	internalWidth = w_mSize - (getPaddingLeft() + getPaddingRight()) - (container.loading.getMeasuredWidth() + container.refine.getMeasuredWidth()) * 2;
    	} else if(showLoading) {
	    	container.loading.measure(0, 0);
	    	internalWidth = w_mSize - (getPaddingLeft() + getPaddingRight()) - (container.loading.getMeasuredWidth()) * 2;
    	} else if(showRefine) {
	    	container.refine.measure(0, 0);
	    	internalWidth = w_mSize - (getPaddingLeft() + getPaddingRight()) - (container.refine.getMeasuredWidth()) * 2;
    	} else {
    		internalWidth = w_mSize - (getPaddingLeft() + getPaddingRight());
    	}
    	
    	// The title may take up to internalWidth; its height spec of 0 leaves its height
    	// unconstrained.
    	container.title.measure(MeasureSpec.makeMeasureSpec(internalWidth, widthSpecMode), 0);    
		
		final int h_mMode = MeasureSpec.getMode(heightMeasureSpec);
    	final int h_mSize = MeasureSpec.getSize(heightMeasureSpec);
    	
    	final int height;
    	if(h_mMode == MeasureSpec.EXACTLY) {
    		height = h_mSize;
    	} else {
    		// Refine's height counts only when it is shown; loading's height counts even when it
    		// is GONE because it is always measured above.
    		final int internalheight = Math.max(Math.max(container.title.getMeasuredHeight(), container.loading.getMeasuredHeight()), showRefine ? container.refine.getMeasuredHeight() : 0);
	    	final int bg_intrinsicHeight = getBackground() == null ? 0 : getBackground().getIntrinsicHeight();

	    	// Background intrinsic height is -1 when it has none, so the max keeps the content
	    	// height in that case.
	    	height = Math.max(bg_intrinsicHeight, internalheight + (getPaddingTop() + getPaddingBottom()));
    	}

		// The width is always the spec size, whatever the children need.
		setMeasuredDimension(w_mSize, height);
    }
    
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    	final int h = b - t - (getPaddingBottom() + getPaddingTop());
    	final int w = r - l - (getPaddingRight() + getPaddingLeft());

		int lContainer = getPaddingLeft();
		int tContainer = getPaddingTop();
		int rContainer = lContainer + w;
		int bContainer = tContainer + h;
		
    	final boolean showLoading = container.loading.getVisibility() != View.GONE;
    	final boolean showRefine = container.refine == null ? false : container.refine.getVisibility() != View.GONE;
    	
    	if(showLoading && showRefine) {
			final int refineW = container.refine.getMeasuredWidth();
			final int refineH = container.refine.getMeasuredHeight();
			
			final int lRefine = rContainer - refineW;
			// Centres vertically; the parity term adds 1 when h and the child height differ in
			// oddness, e.g. h 48 and height 21 give 13 + 1 = 14.
			final int tRefine = tContainer + ((h  - refineH)/2 + ((h ^ refineH) & 1));
			container.refine.layout(lRefine, tRefine, lRefine + refineW, tRefine + refineH);
			
			final int lCover;
			final int loadingH = container.loading.getMeasuredHeight();
			final int loadingW = container.loading.getMeasuredWidth();

			final int loadingTop = tContainer + ((h  - loadingH)/2 + ((h ^ loadingH) & 1));
			// The loading view is placed flush against the refine button's left edge.
			lCover = rContainer - refineW;

			container.loading.layout(lCover - loadingW, loadingTop, lCover, loadingTop + loadingH);
    	} else if(showLoading) {
			final int lCover;
			final int loadingH = container.loading.getMeasuredHeight();
			final int loadingW = container.loading.getMeasuredWidth();

			final int loadingTop = tContainer + ((h  - loadingH)/2 + ((h ^ loadingH) & 1));
			lCover = rContainer - loadingW;

			container.loading.layout(lCover, loadingTop, lCover + loadingW, loadingTop + loadingH);
    	} else if(showRefine) { 
			final int h_edit = container.refine.getMeasuredHeight();
			final int w_edit = container.refine.getMeasuredWidth();
			final int t_edit = tContainer + ((h  - h_edit)/2 + ((h ^ h_edit) & 1));
			final int l_edit = rContainer - w_edit;
			
			container.refine.layout(l_edit, t_edit, l_edit + w_edit, t_edit + h_edit);
    	}

    	final int titleH = container.title.getMeasuredHeight();
    	final int titleW = container.title.getMeasuredWidth();
        final int t_text = tContainer + ((h  - titleH)/2 + ((h ^ titleH) & 1));
        final int l_text = lContainer + ((w  - titleW)/2 + ((h ^ titleW) & 1));
        
        // The title is centred on the whole padded width, not on the gap between side views; the
        // width reserved in onMeasure keeps it clear of them.
        container.title.layout(l_text, t_text , l_text + titleW, t_text + titleH);
    }

}
