/*
 * Read-only holder for one via point: its position and vertex index.
 */
package com.mirivex.android.api;

import com.mirivex.android.Position;

public class RouteVia {

	private int vertexIndex;
	private Position position;

	public int getVertexIndex() {
		return vertexIndex;
	}

	public Position getPosition() {
		return position;
	}
}
