package com.pelvivex.minifisher.util;

/**
 * A sonar access point in the device list: SSID as name, BSSID as address.
 */
public class WifiInfoUtils {
	private String name;
	private String adress;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdress() {
		return adress;
	}

	public void setAdress(String adress) {
		this.adress = adress;
	}
}
