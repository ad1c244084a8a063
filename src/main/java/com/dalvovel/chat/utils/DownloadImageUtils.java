/*
 * Loads images into ImageViews through three tiers: an in-memory ImageCache, files under
 * Constant.CLIENT_IMG_PATH on external storage, and a download through ApiClient.httpLoadFile.
 * loadImage shows a placeholder at once, answers from memory or disk when it can, and otherwise
 * hands off to downloadImage. downloadImage runs on a static pool shared by every instance and
 * posts results back through a Handler to a LoadImageUiCallback. The default callback sets the
 * bitmap, optionally with rounded corners and a scale-in animation, and drives an optional
 * ProgressBar.
 */
package com.dalvovel.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalvovel.chat.Constant;
import com.dalvovel.chat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadImageUtils {

	/**
	 * Static, so all instances share at most five concurrent disk or network loads.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Checked by loadImage, which skips any URL contained here.
	 */
	private static ArrayList<String> img_urls = new ArrayList<String>();
	/**
	 * Default avatar decoded once per instance; loadImage starts each request from this
	 * placeholder.
	 */
	private Bitmap bitmap;
	private boolean showAnimation = false;
	private boolean isUser;

	private Context mContext;
	/**
	 * Leaves bitmap and mContext null and mScreenWidth 0, so no placeholder is set and
	 * fillImageView cannot be used on such an instance.
	 */
	public DownloadImageUtils() {

	}
	
	public DownloadImageUtils(Context context) {
		this(context, false);
	}

	public DownloadImageUtils(FragmentActivity act) {
		this(act, false);
	}

	private int mScreenWidth;
	
	/**
	 * The context must be an Activity, because the screen metrics come from its WindowManager; any
	 * other Context throws ClassCastException.
	 */
	public DownloadImageUtils(Context context, boolean showAnimation) {
		this.mContext = context;
		this.showAnimation = showAnimation;
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// Width in pixels handed to ImageUtils.getBitmapByFile when decoding from disk.
		mScreenWidth = mDisplayMetrics.widthPixels;
	}

	public DownloadImageUtils(FragmentActivity act, boolean showAnimation) {
		this.mContext = act;
		this.showAnimation = showAnimation;
		bitmap = BitmapFactory.decodeResource(act.getResources(), R.drawable.default_avatar);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		mScreenWidth = mDisplayMetrics.widthPixels;
	}

	public void loadSmallImage(String imgUrl, ImageView iv) {
		// Thumbnails use the suffixed URL, allow caching and use a corner radius of 200.
		loadImage(imgUrl + Constant.SMALL_IMAGE_SUFFIX, true, iv, null, 200, null);
	}

	public void loadSmallImage(String imgUrl, ImageView iv, int cr, ProgressBar pbar) {
		loadImage(imgUrl + Constant.SMALL_IMAGE_SUFFIX, true, iv, null, cr, pbar);
	}

	public void loadBigImage(String imgUrl, ImageView iv, ProgressBar pbar) {
		// Big images use the plain URL, loadCache false and no rounding, so the empty_photo
		// placeholder or a cached thumbnail is shown first.
		loadImage(imgUrl, false, iv, null, 0, pbar);
	}

	public void loadImage(final String imgUrl, boolean loadCache, final ImageView iv, LoadImageUiCallback callback,
			final int cr, final ProgressBar pbar) {
		loadImage(imgUrl, loadCache, iv, callback, cr, pbar, true);
	}

	/**
	 * isAsy false means an existing file is decoded on the calling thread, scaled to screen width,
	 * whatever the URL; true reads the disk synchronously only for thumbnail URLs.
	 */
	public void loadImage(final String imgUrl, boolean loadCache, final ImageView iv, LoadImageUiCallback callback,
			final int cr, final ProgressBar pbar, boolean isAsy) {
		if (img_urls.contains(imgUrl) || imgUrl == null) {
			return;
		}
		
		// Each load starts from the default placeholder. For big images it becomes the empty
		// photo, and it may be swapped below for a cached thumbnail of the same image.
		Bitmap bitmap = this.bitmap;
		if (!loadCache && iv != null) {
			bitmap = BitmapFactory.decodeResource(iv.getResources(), R.drawable.empty_photo);
		}

		if (callback == null) {

			// Built only when the caller passes no callback; it captures iv, cr and pbar, so iv
			// must be non-null on this path.
			callback = new LoadImageUiCallback() {
				@Override
				public void success(Bitmap bmp) {
					if (bmp != null) {
						if (cr == 0) {
							iv.setImageBitmap(bmp);
						} else {
							iv.setImageBitmap(com.easemob.util.ImageUtils.getRoundedCornerBitmap(bmp, cr));
						}
						if (showAnimation) {
							// Scales from 30% to full size around the view's centre over 400 ms,
							// overshooting a little before settling.
							ScaleAnimation animation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
							animation.setDuration(400);
							animation.setInterpolator(new OvershootInterpolator());
							iv.startAnimation(animation);
						}
					}
					if (pbar != null) {
						pbar.setVisibility(View.GONE);
					}
				}

				@Override
				public void progress(int cur, int total) {
					if (pbar != null) {
						pbar.setMax(total);
						pbar.setProgress(cur);
					}
				}

				@Override
				public void error(String err) {
					if (pbar != null) {
						pbar.setVisibility(View.GONE);
					}
				}
			};
		}

		// A memory hit finishes at once on the calling thread with no placeholder and no download.
		Bitmap bmp = ImageCache.getInstance().get(imgUrl);
		if (bmp != null) {
			callback.success(bmp);
			return;
		} else {

			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
			if (sdCardExist) {
				String path = Constant.CLIENT_IMG_PATH + "/" + FileUtils.getAllFileName(imgUrl);
				File f = new File(Environment.getExternalStorageDirectory() + File.separator + path);
				// Thumbnails, or any synchronous request, are read straight from disk when
				// present; if the file is missing they fall through to the placeholder and a
				// download.
				if (imgUrl.contains(Constant.SMALL_IMAGE_SUFFIX) || !isAsy) {
					if (f.exists()) {
						if (isAsy) {
							callback.success(BitmapFactory.decodeFile(f.getAbsolutePath()));
							return;
						} else {
							
							// Synchronous path: scaled by screen width, unlike the asynchronous
							// branch above, which decodes the file at full size.
							callback.success(ImageUtils.getBitmapByFile(f.getAbsoluteFile(), mScreenWidth, 0));
							return;
						}
					} 
				} else {
					// Big image not on disk yet: if its thumbnail was saved earlier, show that
					// instead of the generic placeholder while the full image downloads.
					if (!f.exists() && !loadCache) {
						if (path.endsWith(Constant.IMAGE_NO_SUFFIX)) {
							// Drops the last four characters so the thumbnail suffix can be placed
							// before the image suffix, then the image suffix is added back.
							path = path.substring(0, path.length() - 4);
						}
						File smallFile = new File(Environment.getExternalStorageDirectory() + File.separator + path + Constant.SMALL_IMAGE_SUFFIX + Constant.IMAGE_NO_SUFFIX);
						if (smallFile.exists()) {
							bitmap = BitmapFactory.decodeFile(smallFile.getAbsolutePath());
						} 
					}
				}
			}

			// The placeholder gets the same corner radius as the final image so the swap does not
			// change its shape.
			if (bitmap != null) {
				if (cr != 0) {
					bitmap = com.easemob.util.ImageUtils.getRoundedCornerBitmap(bitmap, cr);
				}
				if (iv != null) {
					iv.setImageBitmap(bitmap);
				}
			}
			// Reached on every cache and disk miss, including synchronous requests; the download
			// itself always runs on the pool.
			downloadImage(imgUrl, loadCache, callback);
		}
	}

	public void downloadImage(final String imgUrl, final boolean loadCache, final LoadImageUiCallback callback) {
		final String path = Constant.CLIENT_IMG_PATH;
		final String name = FileUtils.getAllFileName(imgUrl);
		// Created on the thread calling downloadImage and bound to that thread's looper, so
		// callbacks run there; what 1 is success, 2 progress with arg1/arg2 as current/total, 3
		// error.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					callback.success((Bitmap) msg.obj);
				} else if (msg.what == 2) {
					callback.progress(msg.arg1, msg.arg2);
				} else if (msg.what == 3) {
					callback.error((String) msg.obj);
				}
			}
		};

		pool.submit(new Runnable() {
			@Override
			public void run() {

				// Checks the disk again on the worker, since another load may have written the
				// file after loadImage looked.
				boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
				if (sdCardExist) {
					String path = Constant.CLIENT_IMG_PATH + "/" + FileUtils.getAllFileName(imgUrl);
					File f = new File(Environment.getExternalStorageDirectory() + File.separator + path);
					if (f.exists()) {
						Bitmap bmp = ImageUtils.getBitmapByFile(f.getAbsoluteFile(), mScreenWidth, 0);
						Message.obtain(h, 1, bmp).sendToTarget();
						return;
					}
				}

				// Here path is the storage directory, not the full file path of the shadowing
				// local above.
				ApiClient.httpLoadFile(imgUrl, loadCache, path, name, new LoadFileListener() {
					@Override
					public void success(byte[] result, String path, int id) {
						Bitmap bmp = null;
						// Only bytes returned by the download go into the memory cache; without
						// bytes the saved file is decoded and not cached.
						if (result != null) {
							bmp = BitmapFactory.decodeByteArray(result, 0, result.length);
							ImageCache.getInstance().put(imgUrl, bmp);
						} else {
							bmp = ImageUtils.getBitmapByFile(new File(path), mScreenWidth, 0);
						}

						Message.obtain(h, 1, bmp).sendToTarget();
					}

					@Override
					public void progress(int cur, int total) {
						Message.obtain(h, 2, cur, total).sendToTarget();
					}

					@Override
					public void error(String err) {
						Message.obtain(h, 3, err).sendToTarget();
					}
				});
			}
		});

	}

	public interface LoadImageUiCallback {
		void success(Bitmap bmp);

		void progress(int cur, int total);

		void error(String err);
	}

	public interface LoadFileListener {
		void success(byte[] result, String path, int id);

		void progress(int cur, int total);

		void error(String err);
	}

	/**
	 * 加载网络图片
	 */
	public void fillImageView(ImageView imageView, String imgUrl, int imageSizeType) {
		// Sets a rounded default avatar first, then imageSizeType 1 loads the big image with no
		// progress bar and any other value loads the thumbnail.
		Bitmap bitmap = com.easemob.util.ImageUtils.getRoundedCornerBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_avatar), 200);
		imageView.setImageBitmap(bitmap);
		if (imageSizeType == 1) {
			loadBigImage(imgUrl, imageView, null);
		} else {
			loadSmallImage(imgUrl, imageView);
		}


	}
}
