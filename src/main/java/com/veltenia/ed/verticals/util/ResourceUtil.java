/*
 * Resolves resources by name instead of generated R constants: every getter builds on
 * getResourceId, which asks Resources.getIdentifier for the name under a given type in the app's
 * own package, then reads the value from Resources. A name that does not resolve raises a
 * RuntimeException naming the resource and type, so callers get an exception rather than a zero
 * id.
 */
package com.veltenia.ed.verticals.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtil {

    /**
     * These values are the Android resource type names that getIdentifier expects, e.g. bool
     * rather than boolean and dimen rather than dimension.
     */
    public static final String ID = "id";
    public static final String STRING = "string";
    public static final String BOOLEAN = "bool";
    public static final String ARRAY = "array";
    public static final String DRAWABLE = "drawable";
    public static final String MENU = "menu";
    public static final String LAYOUT = "layout";
    public static final String COLOR = "color";
    public static final String RAW = "raw";
    public static final String ANIM = "anim";
    public static final String DIMENSION = "dimen";

    public static int getResourceId(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // getIdentifier returns 0 when no such resource exists; throwing here keeps an invalid id
        // from reaching later Resources calls.
        if (id == 0) {
            throw new RuntimeException("unable to find resource " + name + " (type " + type + ")");
        }
        return id;
    }

    public static int getStringResourceId(Context context, String name) {
        return getResourceId(context, name, STRING);
    }

    public static int getAnimResourceId(Context context, String name){
        return getResourceId(context, name, ANIM);
    }

    public static String getString(Context context, String name) {
        return context.getString(getResourceId(context, name, STRING));
    }

    /**
     * formatArgs fill the string's format placeholders, as in String.format.
     */
    public static String getString( Context context, String name, Object... formatArgs ) {
        return context.getResources().getString(getResourceId(context, name, STRING), formatArgs);
    }

    public static int getBooleanResourceId(Context context, String name) {
        return getResourceId(context, name, BOOLEAN);
    }

    public static boolean getBoolean(Context context, String name) {
        return context.getResources().getBoolean(getBooleanResourceId(context, name));
    }

    /**
     * Int and string arrays are both looked up under the array type by their resource name.
     */
    public static int[] getIntArray(Context context, String namespace) {
        return context.getResources().getIntArray(getResourceId(context, namespace, ARRAY));
    }

    public static String[] getStringArray(Context context, String namespace) {
        return context.getResources().getStringArray(getResourceId(context, namespace, ARRAY));
    }

    public static int getLayoutResourceId(Context context, String name){
        return getResourceId(context, name, LAYOUT);
    }

    public static int getViewResourceId(Context context, String name) {
        return getResourceId(context, name, ID);
    }

    public static int getDrawableResourceId(Context context, String name){
        return getResourceId(context, name, DRAWABLE);
    }

    public static Drawable getDrawable(Context context, String name){
        return context.getResources().getDrawable(getDrawableResourceId(context, name));
    }

    public static int getColorResourceId(Context context, String name ){
        return getResourceId(context, name, COLOR);
    }

    public static int getColor(Context context, String name ){
        return context.getResources().getColor(getColorResourceId(context, name));
    }

    public static int getRawResourceId(Context context, String name ){
        return getResourceId(context, name, RAW);
    }

    public static int getDimensionResourceId(Context context, String name ) {
        return getResourceId(context, name, DIMENSION);
    }

    /**
     * getDimension returns the value converted to pixels as a float, while getDimensionPixelSize
     * below rounds it to an int pixel size, at least 1 for a non-zero value.
     */
    public static float getDimension(Context context, String name) {
        return context.getResources().getDimension(getDimensionResourceId(context, name));
    }

    public static int getDimensionInPixel(Context context, String name) {
        return context.getResources().getDimensionPixelSize(getDimensionResourceId(context, name));
    }

    /**
     * Returns the menu resource id; like the other getters it throws for an unknown name.
     */
    public static int getMenuResourceId(Context context, String name) {
        return getResourceId(context, name, MENU);
    }
}
