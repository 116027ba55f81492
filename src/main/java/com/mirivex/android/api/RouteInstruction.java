/*
 * Holds one route instruction: ID, length, time, position, vertex index and a map of named
 * attributes. RouteResponse fills it from an INSTRUCTION row.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;

import java.util.Map;

public class RouteInstruction {

	private int ID, vertexIndex;
	private float length, time;

	private Position position;
	/**
	 * Filled from the trailing key/value pairs of the row. A repeated key keeps its last value.
	 */
	private Map<String, String> attributes;

	public int getID() {
		return ID;
	}

	public float getLength() {
		return length;
	}

	public float getTime() {
		return time;
	}

	public int getVertexIndex() {
		return vertexIndex;
	}

	public Position getPosition() {
		return position;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public void setTime(float time) {
		this.time = time;
	}

	public void setVertexIndex(int vertexIndex) {
		this.vertexIndex = vertexIndex;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}
}
