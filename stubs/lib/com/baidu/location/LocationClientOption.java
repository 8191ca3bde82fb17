// Stand-in for Baidu's location SDK (com.baidu.location): the options of a LocationClient. Only
// "need address" changes what the stand-in does; the others are kept as given.
package com.baidu.location;

public class LocationClientOption {

	/** 定位模式 */
	public static enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private LocationMode locationMode = LocationMode.Hight_Accuracy;
	private String coorType = "gcj02";
	private int scanSpan;
	private boolean isNeedAddress;
	private boolean openGps;
	private String addrType;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	boolean isNeedAddress() {
		return isNeedAddress;
	}
}
