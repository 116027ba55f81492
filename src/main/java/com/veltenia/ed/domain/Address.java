/*
 * Plain holder of one address's street, number, city and coordinates, every field a String that
 * stays null until its setter runs.
 */
package com.veltenia.ed.domain;

/**
 * One address of a geocode answer; latitude and longitude are decimal strings.
 */
public class Address {
	private String street;
	private String streetNumber;
	private String city;
	/**
	 * Coordinates are neither parsed nor range-checked here, so a caller doing maths must convert
	 * them and handle null or malformed text.
	 */
	private String latitude;
	private String longitude;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
