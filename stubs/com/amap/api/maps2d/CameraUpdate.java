// Stand-in for the AMap 2D map SDK: a camera move; nothing is drawn, so it carries nothing.
package com.amap.api.maps2d;

public final class CameraUpdate {
	CameraUpdate() {
	}
}
