// Stand-in for Baidu's location SDK (com.baidu.location): one location result (latitude,
// longitude and, when an address was asked for and found, the city).
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}
}
