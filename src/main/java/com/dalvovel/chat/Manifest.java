/*
 * Holds permission names: one for a location service, one for push scoped to this package.
 */
package com.dalvovel.chat;

public final class Manifest {
	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";

		/**
		 * 通知
		 */
		public static final String chat = "getui.permission.GetuiService.com.dalvovel.chat";
	}
}
