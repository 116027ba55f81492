/*
 * Shows a two-way choice between walking and car by switching the visibility of four child views,
 * one on and one off view for each mode. onFinishInflate finds the four children by resource name
 * and starts in car mode. setTransport needs those lookups done first, because it calls
 * setVisibility on all four.
 */
package com.veltenia.ed.verticals.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.veltenia.ed.verticals.util.ResourceUtil;

/**
 * Custom view for displaying directions transport option.
 * Transport 0 shows walking as selected, any other value shows the car as selected.
 */

public class TransportView extends LinearLayout {

    private int transport;
    private View carOn;
    private View carOff;
    private View walkOn;
    private View walkOff;

    public TransportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context = getContext();
        carOn = this.findViewById(ResourceUtil.getViewResourceId(context, "car_on"));
        carOff = this.findViewById(ResourceUtil.getViewResourceId(context, "car_off"));
        walkOn = this.findViewById(ResourceUtil.getViewResourceId(context, "walk_on"));
        walkOff = this.findViewById(ResourceUtil.getViewResourceId(context, "walk_off"));
        this.setTransport(1);
    }

    public int toggleTransport() {
        // Only 0 counts as walking, so any other value, for example 5, toggles to 0.
        if (transport == 0) {
            setTransport(1);
        } else {
            setTransport(0);
        }
        return transport;
    }

    public void setTransport(int transport) {
        this.transport = transport;
        // Exactly one of each on/off pair is left visible.
        if (transport == 0) {
            carOn.setVisibility(GONE);
            carOff.setVisibility(VISIBLE);
            walkOn.setVisibility(VISIBLE);
            walkOff.setVisibility(GONE);
        } else {
            carOn.setVisibility(VISIBLE);
            carOff.setVisibility(GONE);
            walkOn.setVisibility(GONE);
            walkOff.setVisibility(VISIBLE);
        }
    }

    public int getTransport() {
        return transport;
    }

}
