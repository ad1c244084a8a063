/*
 * Listener for AMap location updates, receiving each new AMapLocation.
 */
package com.dalvovel.chat.task;

import com.amap.api.location.AMapLocation;

public interface LocationCallback {
	public void  onLocationChanged(AMapLocation amapLocation);
}
