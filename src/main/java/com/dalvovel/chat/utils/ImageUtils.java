/*
 * Loads, shrinks, compresses and reworks bitmaps. getBitmapByFile decodes in two passes: it reads
 * the bounds, then does a power-of-two subsampled decode and finishes with an exact rescale.
 * compressImage builds on it to write a JPEG under a byte limit. The blur is a sliding box average
 * over rows, run twice with a transpose between passes, so one row routine covers both directions.
 * The other helpers turn a gallery Uri into a path, recognise GIF names and clip a bitmap to
 * rounded corners.
 */
package com.dalvovel.chat.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** 压缩前解码的最大边长 */
	private static final int COMPRESS_MAX_SIDE = 1600;

	/**
	 * 读取图片并缩小到 width x height 以内（保持比例），height 为 0 时只限宽度；
	 * 文件不存在或无法解码返回 null
	 */
	public static Bitmap getBitmapByFile(File file, int width, int height) {
		if (file == null || !file.isFile()) {
			return null;
		}
		String path = file.getAbsolutePath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only decode fills outWidth and outHeight without allocating pixels. A size of
		// zero or less means the file can't be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		float scale = getScale(srcWidth, srcHeight, width, height);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// The sample size doubles while the subsampled image stays at least as large as the
		// target, up to 64. For scale 0.2 it stops at 4 (0.2*4*2 = 1.6 > 1), so 4000 px decodes to
		// 1000 px and is then scaled to 800.
		while (scale * options.inSampleSize * 2 <= 1f && options.inSampleSize < 64) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || scale >= 1f) {
			return bitmap;
		}
		int w = Math.max(1, Math.round(srcWidth * scale));
		int h = Math.max(1, Math.round(srcHeight * scale));
		if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		// createScaledBitmap may return its input. The source is recycled only when a new bitmap
		// was made.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Width is applied first, then the height limit is checked against the already scaled height;
	 * a limit of 0 or less is ignored and the result never enlarges. For 3000x2000 into 1600x800,
	 * the width gives 0.533, the scaled height 1066 exceeds 800, so the scale becomes 0.4.
	 */
	private static float getScale(int srcWidth, int srcHeight, int width, int height) {
		float scale = 1f;
		if (width > 0 && srcWidth > width) {
			scale = (float) width / srcWidth;
		}
		if (height > 0 && srcHeight * scale > height) {
			scale = (float) height / srcHeight;
		}
		return scale;
	}

	/**
	 * 把 srcPath 的图片压成不超过 maxSize 字节的 jpg 写到 dstPath（可与 srcPath 相同），
	 * 成功返回 dstPath，否则返回 null
	 */
	public static String compressImage(String srcPath, String dstPath, int maxSize) {
		Bitmap bitmap = getBitmapByFile(new File(srcPath), COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality steps down by 10 from 90 to 10. Only when the output is still too large at 10 is
		// the image halved on each side. The loop stops once a side reaches 1 and writes whatever
		// size it reached.
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxSize) {
			if (quality > 10) {
				quality -= 10;
			} else if (bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
						bitmap.getHeight() / 2, true);
			} else {
				break;
			}
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		File dst = new File(dstPath);
		// The source was fully decoded before this point, so dstPath may equal srcPath.
		if (dst.getParentFile() != null && !dst.getParentFile().exists()) {
			dst.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(dst);
			out.writeTo(fos);
			return dstPath;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 相册返回的 Uri 对应的文件路径
	 */
	public static String getPicPath(Activity act, Uri uri) {
		// Other Uris are looked up in the media store DATA column. The Uri's own path is used when
		// there is no cursor, no row or a null value.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = act.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path != null ? path : uri.getPath();
	}

	/**
	 * 是否为 gif 动态（gif 上传时名字为 ...gif.jpg）
	 */
	public static boolean isGif(String url) {
		if (url == null) {
			return false;
		}
		String lower = url.toLowerCase();
		return lower.endsWith("gif.jpg") || lower.endsWith(".gif");
	}

	/**
	 * 模糊图片（横竖两遍均值模糊），canReuseInBitmap 为 true 时直接改传入的图片
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		// A radius below 1 returns the bitmap unblurred. Without reuse, or when the input is
		// immutable, a mutable ARGB_8888 copy is blurred and the input is left unchanged.
		if (canReuseInBitmap && sentBitmap.isMutable()) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (bitmap == null || radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// The first pass blurs rows into tmp, transposed to h x w. The second pass blurs those
		// rows, which are the original columns, and transposes back into pix.
		blurRows(pix, tmp, w, h, radius);
		blurRows(tmp, pix, h, w, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 对 in（w x h）逐行做均值模糊，结果转置写入 out（h x w）
	 */
	private static void blurRows(int[] in, int[] out, int w, int h, int r) {
		int div = r * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int sa = 0, sr = 0, sg = 0, sb = 0;
			for (int i = -r; i <= r; i++) {
				// Out-of-range indices clamp to the edge pixel. With r = 2 at x = 0, the sum
				// covers pixels 0, 0, 0, 1 and 2.
				int p = in[row + Math.min(Math.max(i, 0), w - 1)];
				sa += p >>> 24;
				sr += (p >> 16) & 0xff;
				sg += (p >> 8) & 0xff;
				sb += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16)
						| ((sg / div) << 8) | (sb / div);
				// The window slides by dropping the clamped pixel at x-r and adding the one at
				// x+r+1, so each output costs the same whatever the radius.
				int pOut = in[row + Math.max(x - r, 0)];
				int pIn = in[row + Math.min(x + r + 1, w - 1)];
				sa += (pIn >>> 24) - (pOut >>> 24);
				sr += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				sg += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				sb += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	/**
	 * 圆角图片，bitmap 为 null 时返回 null
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the source only where the opaque round rect was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
