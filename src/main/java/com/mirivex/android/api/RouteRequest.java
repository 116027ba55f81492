/*
 * Describes a route request: transport mode, start, end, optional via points, distance unit and an
 * option mask.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;

import java.util.List;

public class RouteRequest {

	public static final int TM_FOOT = 0;
	public static final int TM_FASTEST_CAR = 1;
	public static final int TM_PUBLIC_TRANSPORTATION = 2;
	public static final String UNIT_KM = "KM";
	public static final String UNIT_MILES = "MI";
	/**
	 * The sheet options 0 to 3 fit in the two low bits, and 4 and 8 are separate bits. For
	 * example, OPTION_ROUTE_PLAN | OPTION_NO_GEOMETRY gives 10.
	 */
	public static final int OPTION_NAVIGATION_SHEET = 0;
	public static final int OPTION_EXT_NAVIGATION_SHEET = 1;
	public static final int OPTION_ROUTE_PLAN = 2;
	public static final int OPTION_NO_SHEET = 3;
	public static final int OPTION_COMPRESSED_GEOMETRY = 4;
	public static final int OPTION_NO_GEOMETRY = 8;

	private int transportMode, optionMask;
	private Position start, end;
	private List<Position> vias;
	private String distanceUnit;

	/**
	 * The transport mode defaults to -1, which matches no TM_ constant. The mask defaults to 4,
	 * which is sheet value 0 plus the compressed geometry bit. The unit defaults to kilometres,
	 * and start, end and vias stay null until set.
	 */
	public RouteRequest() {
		transportMode = -1;
		optionMask = OPTION_COMPRESSED_GEOMETRY;
		distanceUnit = UNIT_KM;
	}

	public int getTransportMode() {
		return transportMode;
	}

	public Position getStart() {
		return start;
	}

	public void setStart(Position start) {
		this.start = start;
	}

	public Position getEnd() {
		return end;
	}

	public void setEnd(Position end) {
		this.end = end;
	}

	public List<Position> getVias() {
		return vias;
	}

	public void setVias(List<Position> vias) {
		this.vias = vias;
	}

	public int getOptionMask() {
		return optionMask;
	}

	public void setOptionMask(int optionMask) {
		this.optionMask = optionMask;
	}

	public void setTransportMode(int transportMode) {
		this.transportMode = transportMode;
	}

	public String getDistanceUnit() {
		return distanceUnit;
	}

	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}
}
