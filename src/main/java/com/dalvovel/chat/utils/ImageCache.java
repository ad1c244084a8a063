/*
 * Keeps decoded bitmaps in memory by string key through one lazily created shared instance. When
 * the total size of the bitmaps passes the limit, the least recently used entries are dropped
 * first.
 */
package com.dalvovel.chat.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，占用不超过可用内存的八分之一
 */
public class ImageCache {
	private static ImageCache instance;
	private LruCache<String, Bitmap> cache;

	private ImageCache() {
		// The limit is in bytes because sizeOf measures entries in bytes. A 256 MB heap limit
		// gives 32 MB.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height is the size of the pixel buffer. A 100x100 ARGB_8888
				// bitmap gives 400 * 100 = 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}

	/** key 或 bitmap 为 null 时不缓存 */
	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}
}
