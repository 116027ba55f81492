/*
 * Mutable rectangle given by its south-west and north-east corner positions; the constructor and
 * setters store the references as given, with no checks.
 */
package com.mirivex.android;

public class Box {
	
	private Position sw;
	private Position ne;
	
	public Box(Position sw, Position ne) {
		this.sw=sw;
		this.ne=ne;
	}
	
	public void setSouthWest(Position south_west) {
		sw=south_west;
	}
	
	public void setNorthEast(Position north_east) {
		ne=north_east;
	}
	
	public Position getSouthWest() {
		return sw;
	}
	
	public Position getNorthEast() {
		return ne;
	}
}
