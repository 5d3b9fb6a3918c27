// Stand-in for the location SDK: a fix carrying only the province.
package com.baidu.location;

public class BDLocation {
	private final String province;

	BDLocation(String province) {
		this.province = province;
	}

	public String getProvince() {
		return province;
	}
}
