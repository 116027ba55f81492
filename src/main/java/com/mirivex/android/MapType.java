/*
 * Integer codes for plan, satellite and hybrid maps; MappingState defaults to PLAN.
 */
package com.mirivex.android;

public class MapType {
	public final static int PLAN=0;
	public final static int SATELLITE=1;
	public final static int HYBRID=2;
}
