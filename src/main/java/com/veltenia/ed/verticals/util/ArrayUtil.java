/*
 * Turns an int array into a String array of the same length, each element via String.valueOf.
 */
package com.veltenia.ed.verticals.util;

public class ArrayUtil {

    public static String[] arrayIntToString( int[] arrays ) {
        String[] arrString = new String[arrays.length];
        for( int iCount = 0; iCount < arrays.length; iCount++ ) {
            arrString[iCount] = String.valueOf( arrays[iCount] );
        }

        return arrString;
    }

}
