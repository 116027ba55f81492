/*
 * Maps the man-type, man-heading and street attributes of one RouteInstruction to a localized
 * sentence through Android string resources. END is handled first, START and VIA get a compass
 * direction, a TURN with a known heading gets a turn direction, and every other case becomes a
 * continue sentence. Each case picks the resource with the road or without it depending on whether
 * street is present.
 */
package com.veltenia.android.maps.tridoo;

import android.content.res.Resources;

import com.veltenia.android.maps.R;
import com.mirivex.android.api.RouteInstruction;

import java.util.Map;

/**
 * Turns a route instruction of the map service into the text the route list shows. It reads the
 * manoeuvre attributes: man-type (START, VIA, CONTINUE, TURN, END), man-heading (a compass point
 * N..NW at the start and at a via; LEFT1-3 or RIGHT1-3 for a turn, 1 slight, 2 plain, 3 sharp) and
 * street, the road taken, which may be missing.
 */
public class TridooUtil {

    /**
     * COMPASS and COMPASS_TEXTS, like TURNS and TURN_TEXTS below, are matched by index: the
     * heading found at index i selects the string at index i, so each pair must keep the same
     * order and length.
     */
    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final int[] COMPASS_TEXTS = {R.string.instr_heading_n, R.string.instr_heading_ne,
        R.string.instr_heading_e, R.string.instr_heading_se, R.string.instr_heading_s,
        R.string.instr_heading_sw, R.string.instr_heading_w, R.string.instr_heading_nw};
    private static final String[] TURNS = {"LEFT1", "LEFT2", "LEFT3", "RIGHT1", "RIGHT2", "RIGHT3"};
    private static final int[] TURN_TEXTS = {R.string.instr_turn_slight_left, R.string.instr_turn_left,
        R.string.instr_turn_sharp_left, R.string.instr_turn_slight_right, R.string.instr_turn_right,
        R.string.instr_turn_sharp_right};

    public static String render(RouteInstruction instruction, Resources resources) {
        Map<String, String> attributes = instruction.getAttributes();
        String type = attributes.get("man-type");
        String heading = attributes.get("man-heading");
        String road = attributes.get("street");
        // END is tested before anything else, so its heading and street are ignored.
        if ("END".equals(type)) {
            return resources.getString(R.string.instr_end);
        }
        if ("START".equals(type) || "VIA".equals(type)) {
            // An unknown or missing heading gives indexOf -1, which Math.max turns into 0, so the
            // text falls back to the first compass entry, north.
            String direction = resources.getString(COMPASS_TEXTS[Math.max(0, indexOf(COMPASS, heading))]);
            return road == null ? resources.getString(R.string.instr_head, direction)
                : resources.getString(R.string.instr_head_on_road, direction, road);
        }
        // Example: TURN with RIGHT3 gives index 5 and the sharp-right text; TURN with an unknown
        // heading gives -1 and drops to the continue case.
        int turn = indexOf(TURNS, heading);
        if ("TURN".equals(type) && turn >= 0) {
            String direction = resources.getString(TURN_TEXTS[turn]);
            return road == null ? resources.getString(R.string.instr_turn, direction)
                : resources.getString(R.string.instr_turn_at, direction, road);
        }
        return road == null ? resources.getString(R.string.instr_continue)
            : resources.getString(R.string.instr_continue_on_road, road);
    }

    private static int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            // Calling equals on the array element rather than on value means a null value just
            // fails to match and the method returns -1.
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
