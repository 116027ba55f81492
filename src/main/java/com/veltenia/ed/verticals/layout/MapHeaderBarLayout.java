/*
 * Lays out a map header bar with a change-location button on the left, a my-location button on the
 * right, a centred title and an optional line below it. Children are matched by resource id when
 * inflation finishes. Measuring gives the title and the extra line the width left between the two
 * buttons. Layout centres the title on the bar and shifts it back inside the buttons' gap. When
 * the extra line is visible, the title sits above the centre line and the extra line below it.
 */
package com.veltenia.ed.verticals.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltenia.ed.verticals.R;

public class MapHeaderBarLayout extends ViewGroup {
	private static class Container {
		View nearme;
		View change;
		View fix;
		View title;
	}

	private Container			container;

	public MapHeaderBarLayout(final Context context) {
		super(context);
	}
	
	public MapHeaderBarLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MapHeaderBarLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		container = new Container();
		
		// Children whose ids match none of the four are ignored and are never measured or laid out
		// here.
		for(int i=0, count = getChildCount(); i<count; i++) {
			final View child = getChildAt(i);
			
			final int id = child.getId();
			
			if(id == R.id.changelocation) {
				container.change = child;
			} else if (id == R.id.fixaccuracycontainer) {
				container.fix = child;
			} else if (id == R.id.mylocation) {
				container.nearme = child;
			} else if (id == R.id.searchLocation) {
				container.title = child;
			}
		}	
		
		// In the layout editor preview, the extra line is forced visible and the title gets sample
		// text so both rows show.
		if(isInEditMode()){
			container.fix.setVisibility(View.VISIBLE);
			((TextView)container.title).setText("test test");
		}
		
		// A TextView only runs a marquee while it is selected.
		container.title.setSelected(true);
	}

	@Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    	final int w_mMode = MeasureSpec.getMode(widthMeasureSpec);
    	final int w_mSize = MeasureSpec.getSize(widthMeasureSpec);
    	
    	if(w_mMode == MeasureSpec.UNSPECIFIED) {
    		throw new RuntimeException("not accepting unspecified sizes here");
    	}
    	
    	final boolean showFix = container.fix == null ? false : container.fix.getVisibility() != View.GONE;
    	
    	container.change.measure(0, 0);
    	container.nearme.measure(0, 0);
    	
    	// For example, a width of 300, no padding, change 60 and nearme 80 leave 160 for the
    	// title.
    	final int internalWidth = w_mSize - (getPaddingLeft() + container.change.getMeasuredWidth() + container.nearme.getMeasuredWidth() + getPaddingRight());
    	
    	container.title.measure(MeasureSpec.makeMeasureSpec(internalWidth, MeasureSpec.AT_MOST), 0);
    	
    	if(showFix) {
        	container.fix.measure(MeasureSpec.makeMeasureSpec(internalWidth, MeasureSpec.AT_MOST), 0);
    	}
		
		final int h_mMode = MeasureSpec.getMode(heightMeasureSpec);
    	final int h_mSize = MeasureSpec.getSize(heightMeasureSpec);
    	
    	final int internalHeight;
    	if(h_mMode == MeasureSpec.EXACTLY) {
    		// With an EXACTLY height, the content height is the spec minus padding, and the
    		// padding is added back below.
    		internalHeight = h_mSize - (getPaddingTop() + getPaddingBottom());
    	} else {
    		int tmpInt = 0;
	    	final int bg_intrinsicHeight;
	    	{
	    		int val = getBackground() == null ? 0 : getBackground().getIntrinsicHeight();
	    		// Clamps the -1 returned for a background with no intrinsic height, and any other
	    		// non-positive value, to 0.
	    		if(val < 1) {
	    			val = 0;
	    		}
	    		
	    		bg_intrinsicHeight = val;
	    	}
			
			// With the extra line shown, the title and the extra line are stacked, so their
			// heights add.
			final int buttonsInternalHeight = showFix ? container.title.getMeasuredHeight() + container.fix.getMeasuredHeight() : container.title.getMeasuredHeight();
			final int[] buffer = {container.change.getMeasuredHeight(), buttonsInternalHeight, container.nearme.getMeasuredHeight(), bg_intrinsicHeight};
			
			// Keeps the largest of the four heights; the <= comparison gives the same result as a
			// max.
			for(int cellHeight : buffer) {
				if(tmpInt <= cellHeight) {
					tmpInt = cellHeight;
				}
			}
			
    		internalHeight = tmpInt;
    	}

    	final int height = (internalHeight + (getPaddingTop() + getPaddingBottom()));
		setMeasuredDimension(w_mSize, height);
    }
    
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    	final int h = b - t - (getPaddingBottom() + getPaddingTop());
    	final int w = r - l - (getPaddingRight() + getPaddingLeft());
    	
    	final int halfH = h >> 1;
    	final int halfW = w >> 1;
    	
		int lContainer = getPaddingLeft();
		int tContainer = getPaddingTop();
		int rContainer = lContainer + w;
		int bContainer = tContainer + h;
		final int hCentre = lContainer + halfW;
		int tmpWH;
		int bottom;
		int top;
		
		int labelHalfW;
		int lLabel;
		int rLabel;
		int leftBoundary;
		int rightBoundary;
		
    	final boolean showFix = container.fix == null ? false : container.fix.getVisibility() != View.GONE;
    	
		tmpWH = container.change.getMeasuredHeight();
    	bottom = halfH - (tmpWH >> 1);
		// Arguments are evaluated left to right, so the old lContainer is the button's left edge
		// and lContainer then moves to its right edge, the left bound for the labels.
		container.change.layout(lContainer, tContainer + bottom, lContainer += container.change.getMeasuredWidth(), tContainer + halfH + (tmpWH >> 1));
		
		tmpWH = container.nearme.getMeasuredHeight();
    	bottom = halfH - (tmpWH >> 1);
		// rContainer is reduced first, so it serves as the button's left edge and afterwards as
		// the right bound for the labels.
		container.nearme.layout((rContainer -= container.nearme.getMeasuredWidth()), tContainer + bottom, rContainer + container.nearme.getMeasuredWidth(), tContainer + halfH + (tmpWH >> 1));
		
		tmpWH = container.title.getMeasuredHeight();
		
		// Half width rounded up, e.g. 151 gives 76, so the label keeps its full width.
		labelHalfW = (container.title.getMeasuredWidth()>>1) + (container.title.getMeasuredWidth() & 1);
		lLabel = hCentre - labelHalfW;
		rLabel = hCentre + labelHalfW;
		

		// shift the label back inside the space left between the side buttons
		if(rLabel > rContainer) {
			lLabel -= (leftBoundary = rLabel - rContainer);
			rLabel -= leftBoundary;
		} else if(lLabel < lContainer) {
			lLabel += (rightBoundary = lContainer - lLabel);
			rLabel += rightBoundary;
		}
		
		if(showFix) {
			// The title's bottom edge rests on the vertical centre, leaving the lower half for the
			// extra line.
			container.title.layout(lLabel, tContainer + halfH - tmpWH, rLabel, tContainer + halfH);	
		} else {
			int labelHalfH = tmpWH >> 1;
			container.title.layout(lLabel, tContainer + halfH - labelHalfH, rLabel, tContainer + halfH + labelHalfH);
		}

		if(showFix) {
			{
				tmpWH = container.fix.getMeasuredHeight();
				top = halfH;
				
				labelHalfW = (container.fix.getMeasuredWidth()>>1) + (container.fix.getMeasuredWidth() & 1);
				lLabel = hCentre - labelHalfW;
				rLabel = hCentre + labelHalfW;
				
				if(rLabel > rContainer) {
					lLabel -= (leftBoundary = rLabel - rContainer);
					rLabel -= leftBoundary;
				} else if(lLabel < lContainer) {
					lLabel += (rightBoundary = lContainer - lLabel);
					rLabel += rightBoundary;
				}
				
				// The extra line starts at the vertical centre, directly under the title, and is
				// centred and bounded the same way.
				container.fix.layout(lLabel, tContainer + top, rLabel, tContainer + top + tmpWH);
			}
		}
    }
}
