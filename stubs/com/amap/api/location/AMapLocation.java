// Stand-in for the AMap location SDK: a fix taken from the device's LocationManager, or none (latitude 0, error code set).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	/** Error code delivered when the device has no last known fix. 32 is left alone: the app reads it as "key rejected". */
	public static final int ERROR_CODE_NO_FIX = 1;

	private final AMapLocationError error;

	public AMapLocation(Location fix) {
		super(fix);
		error = new AMapLocationError(0);
	}

	public AMapLocation(String provider, int errorCode) {
		super(provider);
		error = new AMapLocationError(errorCode);
	}

	public AMapLocationError getAMapException() {
		return error;
	}

	/** No geocoder behind this stand-in. */
	public String getAddress() {
		return null;
	}
}
