// Stand-in for the AMap 2D map SDK: a marker on an AMap, keeping what its options gave.
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public class Marker {
	private final AMap map;
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final String title;
	private final String snippet;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		icon = options.icon;
		title = options.title;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Nothing is drawn, so there is no window to open. */
	public void showInfoWindow() {
	}

	public void remove() {
		map.getMarkers().remove(this);
	}
}
