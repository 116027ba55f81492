/*
 * Map point that stores either pixel coordinates or MERCATOR_DEGREE coordinates in internCoord,
 * with isPixel recording which one. Any non-pixel input, whatever its type code, goes through
 * Converter once on construction or update. WGS84 and Lambert getters convert again on every call.
 * Getters for the representation not held return NaN. distanceBetween gives a great-circle
 * distance between two non-pixel points.
 */
package com.mirivex.android;

import com.mirivex.android.api.Converter;

public class Position {

	// constants
	public static final int MERCATOR_DEGREE = 0;
	public static final int WGS84 = 1;
	public static final int LAMBERT2E = 2;
	public static final int MERCATOR_METER = 3;
	public static final int PIXEL = 4;
	public static final double EARTH_RADIUS = 6.387007348792E06;
	public static final double DEG2RAD = Math.PI / 180.0;

	// internal representation
	// x,y
	public double[] internCoord;
	/**
	 * True when internCoord holds raw pixel values; every getter checks it before reading or
	 * converting.
	 */
	public boolean isPixel;

	public Position( int type, double x, double y) {
		if (type != PIXEL) {
		    internCoord = Converter.convertCoord(type,MERCATOR_DEGREE, new double[]{x,y});
			isPixel = false;
		} else {
			internCoord = new double[]{x,y};
			isPixel = true;
		}
	}
	
	/**
	 * Same rule as the constructor, but on an existing object: internCoord is reassigned to a new
	 * array rather than written in place.
	 */
	public void update(int type,double x, double y){
		if (type != PIXEL) {
		    internCoord = Converter.convertCoord(type,MERCATOR_DEGREE, new double[]{x,y});
			isPixel = false;
		} else {
			internCoord = new double[]{x,y};
			isPixel = true;
		}
	}

	public double getWGS84Longitude() {
		if (!isPixel) {
			// Each call converts the full pair and keeps one element, so reading both longitude
			// and latitude runs Converter twice.
			return Converter.convertCoord(MERCATOR_DEGREE, WGS84, internCoord)[0];
		} else {
			return Double.NaN;
		}
	}

	public double getWGS84Latitude() {
		if (!isPixel) {
			return Converter.convertCoord(MERCATOR_DEGREE, WGS84, internCoord)[1];
		} else {
			return Double.NaN;
		}
	}

	public double getMercatorDegreeX() {
		if (!isPixel) {
			return internCoord[0];
		} else {
			return Double.NaN;
		}
	}

	public double getMercatorDegreeY() {
		if (!isPixel) {
			return internCoord[1];
		} else {
			return Double.NaN;
		}
	}

	public double getMercatorMeterX() {
			// Returns NaN whatever the stored representation, pixel or not.
			return Double.NaN;
	}

	public double getMercatorMeterY() {
			return Double.NaN;
	}

	public double getPixelX() {
		if (isPixel) {
			return internCoord[0];
		} else {
			return Double.NaN;
		}
	}

	public double getPixelY() {
		if (isPixel) {
			return internCoord[1];
		} else {
			return Double.NaN;
		}
	}

	public double getLambert2eX() {
		if (!isPixel) {
			return Converter.convertCoord(MERCATOR_DEGREE, LAMBERT2E, internCoord)[0];
		} else {
			return Double.NaN;
		}
	}

	public double getLambert2eY() {
		if (!isPixel) {
			return Converter.convertCoord(MERCATOR_DEGREE, LAMBERT2E, internCoord)[1];
		} else {
			return Double.NaN;
		}
	}
	
	
	public double distanceBetween(Position p2){
		double result=Double.NaN;
		// If either point holds pixels, the NaN set above is returned unchanged.
		if (!isPixel&&!p2.isPixel){
			double lat1 = getWGS84Latitude();
			double lat2 = p2.getWGS84Latitude();
			// The longitude difference is taken from the stored X values, while the latitudes come
			// from the WGS84 conversion.
			double deltaLongitude = getMercatorDegreeX()-p2.getMercatorDegreeX();
		    double res = Math.cos( Math.toRadians(lat1) )* Math.cos( Math.toRadians(lat2) )* Math.cos( Math.toRadians(deltaLongitude) )
		    		+ Math.sin( Math.toRadians(lat2) ) * Math.sin( Math.toRadians(lat1) );
		    // Clamping keeps acos returning a number when rounding leaves res slightly outside [-1,1]; for
		    // example, two equal points give res about 1 and a distance near 0.
		    res=Math.max(-1.0, Math.min(1.0, res));
		    // The result is EARTH_RADIUS times the central angle in radians. For example, with
		    // both latitudes 0 and X values 90 apart, res is cos(90°), which is 0, acos gives π/2,
		    // and the distance is about 1.5708 × EARTH_RADIUS.
		    result = (EARTH_RADIUS*Math.acos(res));
		} 
		return result;
	}
}
