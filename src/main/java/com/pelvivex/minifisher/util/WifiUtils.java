package com.pelvivex.minifisher.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi control for the sonar's access point. Network ids passed in and returned are
 * WifiConfiguration.networkId values.
 */
public class WifiUtils {
	public WifiManager localWifiManager;
	// Saved networks as last read by getConfiguration().
	private List<WifiConfiguration> wifiConfigList;

	public WifiUtils(Context context) {
		localWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	// WifiManager.WIFI_STATE_*, 3 = enabled
	public int WifiCheckState() {
		return localWifiManager.getWifiState();
	}

	public void WifiOpen() {
		if (!localWifiManager.isWifiEnabled()) {
			localWifiManager.setWifiEnabled(true);
		}
	}

	public void WifiStartScan() {
		localWifiManager.startScan();
	}

	public List<ScanResult> getScanResults() {
		return localWifiManager.getScanResults();
	}

	public void getConfiguration() {
		wifiConfigList = localWifiManager.getConfiguredNetworks();
	}

	/**
	 * Network id of the saved network with this SSID (in quotes, as saved), or -1.
	 */
	public int IsConfiguration(String SSID) {
		WifiConfiguration config = findConfiguration(SSID);
		return config == null ? -1 : config.networkId;
	}

	/**
	 * Whether the saved network with this SSID has a stored key.
	 */
	public boolean checkExistKey(String SSID) {
		WifiConfiguration config = findConfiguration(SSID);
		return config != null && config.preSharedKey != null && config.preSharedKey.length() > 0;
	}

	private WifiConfiguration findConfiguration(String SSID) {
		if (wifiConfigList != null) {
			for (WifiConfiguration config : wifiConfigList) {
				if (SSID.equals(config.SSID)) {
					return config;
				}
			}
		}
		return null;
	}

	/**
	 * Adds a WPA-PSK network for SSID (without quotes) and returns its network id, -1 on failure.
	 */
	public int setWifiConfiguration(String SSID, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";
		config.preSharedKey = "\"" + password + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		return localWifiManager.addNetwork(config);
	}

	public boolean connectWifi(int netId) {
		return localWifiManager.enableNetwork(netId, true);
	}

	public boolean DisConnectWifi(int netId) {
		localWifiManager.disableNetwork(netId);
		return localWifiManager.disconnect();
	}

	/**
	 * True while the phone is joined to a sonar access point (SSID containing IFISHING_).
	 */
	public boolean isConnectIfishing() {
		WifiInfo info = localWifiManager.getConnectionInfo();
		return info != null && info.getSSID() != null && info.getSSID().contains("IFISHING_");
	}
}
