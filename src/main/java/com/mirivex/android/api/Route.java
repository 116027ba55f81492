/*
 * Holds a computed route: key, distance unit, length, time, bounds, instructions, sections, vias
 * and the geometry as parallel arrays of positions and levels. Every field is set through plain
 * setters and read through getters. The lists and arrays are stored and returned as the same
 * references, so changing a returned array or list changes the route.
 */
package com.mirivex.android.api;

import com.mirivex.android.Box;
import com.mirivex.android.Position;

import java.util.List;

public class Route {

	private String routeKey, distanceUnit;
	private float length, time;

	private Box bounds;
	
	private List<RouteInstruction> instructions;
	private List<RouteSection> sections;
	private List<RouteVia> vias;

	/**
	 * When RouteResponse fills these arrays, the levels array is sized to the number of positions,
	 * so index i of each refers to the same vertex.
	 */
	private int[] levels;
	private Position[] positions;

	public String getRouteKey() {
		return routeKey;
	}

	public String getDistanceUnit() {
		return distanceUnit;
	}

	public float getLength() {
		return length;
	}

	public float getTime() {
		return time;
	}

	public List<RouteInstruction> getInstructions() {
		return instructions;
	}

	public List<RouteSection> getSections() {
		return sections;
	}

	public List<RouteVia> getVias() {
		return vias;
	}

	public Box getBounds() {
		return bounds;
	}

	/**
	 * Returns null unless setGeometryLevels was called.
	 */
	public int[] getGeometryLevels() {
		return levels;
	}

	public Position[] getGeometryPositions() {
		return positions;
	}

	public void setRouteKey(String routeKey) {
		this.routeKey = routeKey;
	}

	public void setDistanceUnit(String distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public void setTime(float time) {
		this.time = time;
	}

	public void setInstructions(List<RouteInstruction> instructions) {
		this.instructions = instructions;
	}
	
	public void setSections(List<RouteSection> sections) {
		this.sections = sections;
	}

	public void setVias(List<RouteVia> vias) {
		this.vias = vias;
	}

	public void setBounds(Box bounds) {
		this.bounds = bounds;
	}

	public void setGeometryLevels(int[] levels) {
		this.levels = levels;
	}

	public void setGeometryPositions(Position[] positions) {
		this.positions = positions;
	}
}
