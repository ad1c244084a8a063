// Stand-in for the AMap location SDK: hands a request on to android.location.LocationManager's last known fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class LocationManagerProxy {
	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** Every enabled provider is read either way. */
	public void setGpsEnable(boolean enable) {
	}

	/** Answers once, on the main thread, with the newest last known fix read at that moment. */
	public void requestLocationData(final String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		// minTime and minDistance are ignored here, so this answers only once; the SDK keeps
		// sending updates unless minTime is -1.
		mainHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				Location fix = lastKnownFix();
				listener.onLocationChanged(fix != null ? new AMapLocation(fix)
						: new AMapLocation(provider, AMapLocation.ERROR_CODE_NO_FIX));
			}
		}, listener, SystemClock.uptimeMillis());
	}

	public void removeUpdates(AMapLocationListener listener) {
		mainHandler.removeCallbacksAndMessages(listener);
	}

	public void destroy() {
		mainHandler.removeCallbacksAndMessages(null);
	}

	private Location lastKnownFix() {
		Location newest = null;
		try {
			for (String name : locationManager.getProviders(true)) {
				Location fix = locationManager.getLastKnownLocation(name);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
					newest = fix;
				}
			}
		} catch (SecurityException e) {
			// no location permission: the same as no fix
		}
		return newest;
	}
}
