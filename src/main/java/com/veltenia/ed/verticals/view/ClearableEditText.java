/*
 * Extends EditText so that lifting a finger over the right compound drawable empties the text and
 * then calls the optional cross listener. Every other touch goes to the normal EditText handling.
 */
package com.veltenia.ed.verticals.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A text field whose right-hand drawable (the cross, erase_field) clears it when tapped, and then
 * tells the cross click listener.
 */
public class ClearableEditText extends EditText {

    private View.OnClickListener crossClickListener;

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCrossClickListener(View.OnClickListener listener) {
        crossClickListener = listener;
    }

    public void clearText() {
        setText("");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right-hand drawable. The hit area runs from the
        // right edge inward: with width 400, right padding 10 and a cross 30 wide, an ACTION_UP at
        // x 360 or more clears the field.
        Drawable cross = getCompoundDrawables()[2];
        // A tap that ends on the cross clears the field instead of moving the cursor.
        if (cross != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - cross.getBounds().width()) {
            clearText();
            // The listener runs after the text is cleared, so it already sees an empty field.
            if (crossClickListener != null) {
                crossClickListener.onClick(this);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
