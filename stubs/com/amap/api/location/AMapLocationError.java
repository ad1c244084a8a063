// Stand-in for the AMap location SDK: the error carried by each AMapLocation (0 means a fix was found).
package com.amap.api.location;

public class AMapLocationError {
	private final int errorCode;

	public AMapLocationError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
