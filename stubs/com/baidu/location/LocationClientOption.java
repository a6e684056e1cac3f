// Stand-in for the Baidu location SDK's LocationClientOption: whether a fix should come with its city.
package com.baidu.location;

public class LocationClientOption {

	boolean needAddress;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
