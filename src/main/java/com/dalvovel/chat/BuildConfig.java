package com.dalvovel.chat;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
