/*
 * Keeps a byte array, stored and returned without copying.
 */
package com.veltenia.ed.domain;

public class MapPOIsResponse {
	private byte[] mapPOIs;

	public void setMapPOIs(byte[] mapPOIs) {
		this.mapPOIs = mapPOIs;
	}
	
	public byte[] getMapPOIs() {
		return mapPOIs;
	}
}
