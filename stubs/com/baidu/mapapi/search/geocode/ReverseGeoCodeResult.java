// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address found for a point, the
// point asked about, and the places found there.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	String address;
	LatLng location;
	List<PoiInfo> poiList = new ArrayList<PoiInfo>();

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
