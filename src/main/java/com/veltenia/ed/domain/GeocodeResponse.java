/*
 * Carries geocoding results as a list of Address objects plus the myLat and myLon strings, with a
 * one-line summary in toString.
 */
package com.veltenia.ed.domain;

import java.util.List;

public class GeocodeResponse {
  private List<Address> addresses;
  private String myLat;
  private String myLon;

  public void setAddresses(List<Address> addresses) {
    this.addresses = addresses;
  }

  public List<Address> getAddresses() {
    return this.addresses;
  }

  public String getMyLat() {
    return this.myLat;
  }

  public String getMyLon() {
    return this.myLon;
  }

  public void setMyLat(String myLat) {
    this.myLat = myLat;
  }

  public void setMyLon(String myLon) {
    this.myLon = myLon;
  }

  @Override
  public String toString() {
    // With three addresses whose first city is Rome this yields Size:3 city:Rome; a null or empty
    // list gives no address found, and only the first address's city is shown.
    return addresses != null && addresses.size() > 0 ? String.format("Size:%s city:%s", addresses.size(), addresses.get(0).getCity()) : "no address found";
  }
}
