// Stand-in for the Baidu location SDK's BDLocation: a position fix (degrees) and, when asked for,
// the city it lies in.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	String city;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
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
