/*
 * Overrides isFlipping to report whether the in or out page animation is still under way, instead
 * of the base class's automatic flipping state.
 */
package com.veltenia.ed.verticals.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

/**
 * The details pages' flipper: "flipping" means a page change is still animating, so callers wait
 * for it to end before they fill a page again.
 */
public class ViewFlipper extends android.widget.ViewFlipper {

    public ViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFlipping() {
        return isRunning(getInAnimation()) || isRunning(getOutAnimation());
    }

    private static boolean isRunning(Animation animation) {
        // A missing animation, or one that has not started or has already ended, counts as idle,
        // so a flipper with no animations is never flipping.
        return animation != null && animation.hasStarted() && !animation.hasEnded();
    }
}
