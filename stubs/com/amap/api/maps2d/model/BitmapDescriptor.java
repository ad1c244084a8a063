// Stand-in for the AMap 2D map SDK: a marker icon, kept as a drawable id or a bitmap.
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** 0 when the icon was given as a bitmap. */
	public int getResourceId() {
		return resourceId;
	}

	/** null when the icon was given as a drawable id. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
