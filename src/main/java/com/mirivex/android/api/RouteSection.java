/*
 * Read-only holder for one route section: type, trunk code, and its start and end vertex and
 * instruction indices.
 */
package com.mirivex.android.api;

public class RouteSection {
	
	private String type, trunkCode;
	private int startVertex, endVertex, startInstruction, endInstruction;

	public String getType() {
		return type;
	}

	public int getStartVertex() {
		return startVertex;
	}

	public int getEndVertex() {
		return endVertex;
	}

	public int getStartInstruction() {
		return startInstruction;
	}

	public int getEndInstruction() {
		return endInstruction;
	}

	public String getTrunkCode() {
		return trunkCode;
	}
}
