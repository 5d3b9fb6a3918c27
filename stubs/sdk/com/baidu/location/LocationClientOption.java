// Stand-in for the location SDK: holds the options; only the scan span changes the stand-in's behaviour.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Device_Sensors }

	int scanSpan;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
	}
}
