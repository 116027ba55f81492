/*
 * Lays out a bar of detail text, a title and an icon, optionally all inside one nested wrapper
 * group. Children are found by a recursive search once inflation finishes. Measuring hides the
 * title when the detail text would not fit beside it. Layout packs the icon and the title against
 * the right edge and gives the detail text the remaining width from the left. All three views are
 * required, so measuring and layout assume them present.
 */
package com.veltenia.ed.verticals.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class RefineBarLayout extends ViewGroup {
	private static class Container {
		View title;
		View detail;
		View icon;
		
		/**
		 * The last nested ViewGroup found during the search, or null when the views sit directly
		 * in this layout.
		 */
		ViewGroup wrapper;
	}

	private Container			container;

	public RefineBarLayout(final Context context) {
		super(context);
	}
	
	public RefineBarLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RefineBarLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		container = new Container();
		
		getViewContainer(this, container);

		// Detail, title and icon must all be found; the wrapper is optional.
		if(container.detail != null
			&& container.title != null
			&& container.icon != null)
		{
		} else {
			throw new RuntimeException("missing some needed views");
		}		
	}

	/**
	 * Searches depth-first. The first TextView found becomes detail and the second becomes title,
	 * so their order in the layout decides their roles; later TextViews are ignored, and the last
	 * ImageView becomes the icon.
	 */
	private void getViewContainer(ViewGroup view, Container container) {
		for(int i=0, count = view.getChildCount(); i<count; i++) {
			final View child = view.getChildAt(i);
			
			if(child instanceof ImageView) {
				container.icon = child;
			} else if (child instanceof TextView) {
				if(container.detail == null) {
					container.detail = child;
				} else if (container.title == null) {
					container.title = child;
				}
			} else if (child instanceof ViewGroup) {
				container.wrapper = (ViewGroup) child;
				getViewContainer(container.wrapper, container);
			}
		}
	}

	@Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    	final int w_mMode = MeasureSpec.getMode(widthMeasureSpec);
    	final int w_mSize = MeasureSpec.getSize(widthMeasureSpec);
    	
    	if(w_mMode == MeasureSpec.UNSPECIFIED) {
    		throw new RuntimeException("not accepting unspecified sizes here");
    	}
    	
    	// Visibility is reset on each pass, so a title hidden earlier is tried again at the new
    	// width.
    	container.title.setVisibility(View.VISIBLE);

    	int remainingWidth = w_mSize - (getPaddingLeft() + getPaddingRight());
    	container.icon.measure(MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST), 0);
    	
    	remainingWidth -= container.icon.getMeasuredWidth();
    	// The title is measured against the full inner width, not against what the icon leaves.
    	container.title.measure(MeasureSpec.makeMeasureSpec(w_mSize - (getPaddingLeft() + getPaddingRight()), MeasureSpec.AT_MOST), 0);

    	remainingWidth -= container.title.getMeasuredWidth();
		container.detail.measure(0, 0);
		// hide the title when the detail text does not fit beside it
		if(container.detail.getMeasuredWidth() > remainingWidth) {
			container.title.setVisibility(View.GONE);
			container.detail.measure(MeasureSpec.makeMeasureSpec(w_mSize - (getPaddingLeft() + getPaddingRight()) - container.icon.getMeasuredWidth(), MeasureSpec.AT_MOST), 0);
		}
		
		if(container.wrapper != null) {
			int wrapperInternalHeight = 0;
			wrapperInternalHeight = Math.max(wrapperInternalHeight, container.detail.getMeasuredHeight());
			wrapperInternalHeight = Math.max(wrapperInternalHeight, container.title.getMeasuredHeight());
			wrapperInternalHeight = Math.max(wrapperInternalHeight, container.icon.getMeasuredHeight());

			wrapperInternalHeight += (container.wrapper.getPaddingTop() + container.wrapper.getPaddingBottom());
			// The wrapper gets the exact inner width and a height built from the tallest child
			// plus its own padding.
			container.wrapper.measure(MeasureSpec.makeMeasureSpec(w_mSize - (getPaddingLeft() + getPaddingRight()), MeasureSpec.EXACTLY), wrapperInternalHeight);
		}
		
		final int h_mMode = MeasureSpec.getMode(heightMeasureSpec);
    	final int h_mSize = MeasureSpec.getSize(heightMeasureSpec);
    	
    	if(h_mMode != MeasureSpec.EXACTLY) {
    		int internalHeight = 0;
    		if(container.wrapper != null) {
    			internalHeight = Math.max(internalHeight, container.wrapper.getMeasuredHeight());
    		} else {
        		internalHeight = Math.max(internalHeight, container.detail.getMeasuredHeight());
        		internalHeight = Math.max(internalHeight, container.title.getMeasuredHeight());
        		internalHeight = Math.max(internalHeight, container.icon.getMeasuredHeight());
    		}

			internalHeight += (getPaddingTop() + getPaddingBottom());
			
			final int h_mModeSpec;
			if(h_mMode == MeasureSpec.AT_MOST) {
				// Under AT_MOST the content height is clamped to the limit; under UNSPECIFIED it
				// is used as is.
				h_mModeSpec = Math.min(h_mSize, internalHeight);
			} else {
				h_mModeSpec = internalHeight;
			}

			setMeasuredDimension(w_mSize, h_mModeSpec);
		} else {
			setMeasuredDimension(w_mSize, h_mSize);
		}
    }
    
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    	int h = b - t - (getPaddingBottom() + getPaddingTop());
    	final int w = r - l - (getPaddingRight() + getPaddingLeft());

		int lContainer = getPaddingLeft();
		int tContainer = getPaddingTop();
		int rContainer = lContainer + w;
		int bContainer = tContainer + h;

		if(container.wrapper != null) {
			final int lWrapper = getPaddingLeft();
			final int tWrapper = getPaddingTop();
			final int rWrapper = rContainer;
			final int bWrapper = bContainer;
			
			// The wrapper fills this layout's padded area.
			container.wrapper.layout(lWrapper, tWrapper, rWrapper, bWrapper);
			
			// Children inside the wrapper are positioned relative to it, so the bounds switch to
			// the wrapper's own padded area.
			lContainer = container.wrapper.getPaddingLeft();
			tContainer = container.wrapper.getPaddingTop();
			h = bWrapper - tWrapper - (container.wrapper.getPaddingBottom() + container.wrapper.getPaddingTop());
			
			final int internalWrapperWidth = rWrapper - lWrapper - (container.wrapper.getPaddingRight() + container.wrapper.getPaddingLeft());
			
			rContainer = lContainer + internalWrapperWidth;
			bContainer = tContainer + h;
		}
		
		final int verticalCentre;{
			final int halfH = h >> 1;
			verticalCentre = tContainer + halfH;
		}
		
		final boolean titleVisible = container.title.getVisibility() != View.GONE; 
		
		{
	    	final int h_ = container.icon.getMeasuredHeight(),
	    			  w_ = container.icon.getMeasuredWidth(),
	    			  t_ = h_ >> 1,
	    			  l_ = rContainer - w_;
	    	
	    	// Centres on verticalCentre; adding (h_ & 1) keeps odd heights exact, e.g. 21 gives
	    	// top centre - 10 and bottom centre + 11.
	    	container.icon.layout(l_, verticalCentre - t_, l_ + w_, verticalCentre + t_ + (h_ & 1));
	    	// Moves the right bound to the icon's left edge, so the title, or the detail when the
	    	// title is hidden, ends there.
	    	rContainer = l_;
		}
    	
		if(titleVisible) {
	    	final int h_ = container.title.getMeasuredHeight(),
	    			  w_ = container.title.getMeasuredWidth(),
	    			  t_ = h_ >> 1,
	    			  l_ = rContainer - w_;
	    	
	    	container.title.layout(l_, verticalCentre - t_, l_ + w_, verticalCentre + t_ + (h_ & 1));
	    	rContainer = l_;
		}

		{
	    	final int h_ = container.detail.getMeasuredHeight(),
	    			  t_ = h_ >> 1;
	    	
	    	// The detail text is stretched from the left bound to whatever right bound the icon
	    	// and title left, rather than using its measured width.
	    	container.detail.layout(lContainer, verticalCentre - t_, rContainer, verticalCentre + t_ + (h_ & 1));
		}
    }
}
