/*
 * Static helpers for the app's Android UI: toasts, a first-run guide launcher, screenshots,
 * picture pick, camera and crop intents, bottom-sheet and confirm dialogs, a date picker,
 * notifications, a splash slide-out animation and turning http links into tappable spans. Nothing
 * is shared between calls except the compiled link pattern. For pictures, popDialog's buttons call
 * selectPic, which starts a gallery or camera activity with a request code. The caller's
 * onActivityResult can then pass the image to cropPic, whose crop activity reports back with its
 * own request code. Confirm dialogs report the user's choice through CommonCallBack.onCallBack0,
 * with 1 for confirm and 0 for cancel.
 */
package com.dalvovel.chat.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.activity.BaseActivity;
import com.dalvovel.chat.activity.ContentGuideActivity;
import com.dalvovel.chat.activity.LoginActivity;
import com.dalvovel.chat.activity.WebActivity;
import com.dalvovel.chat.task.CommonCallBack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/**
	 * Shows a string resource for the long toast duration; the String overload below does the same
	 * with literal text.
	 */
	public static void Toast(Context context,int id){
		Toast.makeText(context, id, Toast.LENGTH_LONG).show();
	}
	public static void Toast(Context context,String error){
		Toast.makeText(context, error, Toast.LENGTH_LONG).show();
	}

	/** 正则：网页链接 */
	private static Pattern feedHttpPattern = Pattern.compile("(http\\:\\/\\/\\w+\\.[a-zA-Z0-9\\.&_\\/?|=\\-~#*]+)");

	/**
	 * 显示引导页面
	 * 
	 * @param act
	 * @param index
	 */
	public static void showGuide(FragmentActivity act, int index) {
		// index selects one of these four keys, so it must be 0 to 3 or the array lookup throws.
		String[] spKeys = new String[] {"is_first_in_1", "is_first_in_2", "is_first_in_3_0", "is_first_in_4" };
		String spKey = spKeys[index];
		// A missing key reads as true, so the guide shows until something stores false for this
		// key. This method only reads it and hands the key on to the guide activity.
		boolean firstIn = act.getSharedPreferences("client_preferences", Context.MODE_PRIVATE).getBoolean(spKey, true);
		if (firstIn){
			Intent intent = new Intent(act, ContentGuideActivity.class);
			intent.putExtra("index", index);
			intent.putExtra("sp_key", spKey);
			act.startActivity(intent);
	}
	}

	/**
	 * 截屏，保存到本地
	 * 
	 * @param activity
	 * @return null if fail to store
	 */
	public static String takeScreenShot(Activity activity) {
		// Uses the whole decor view, so the captured bitmap still contains the status bar strip,
		// which is cut off below.
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap drawingCache = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is taken as the status bar height, e.g. 72 px on a
		// 1080x1920 screen gives a 1080x1848 crop starting at y = 72.
		int statusBarHeight = frame.top;

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// 去掉状态栏
		Bitmap screenShot = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height - statusBarHeight);
		// The cache is released only after the cropped bitmap has been made from it.
		view.destroyDrawingCache();

		String path = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String imagePath = dir.getAbsolutePath();
			// Always writes the same fixed file in the external storage root, so each call
			// replaces the previous screenshot.
			String filePath = imagePath + File.separator + "cash.jpg";
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
			screenShot.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.close();
			// After a JPEG write at quality 80 the file is recompressed in place with a 32 * 1024
			// argument, and the result of compressImage becomes the returned path. Any IOException
			// leaves the result null.
			path = ImageUtils.compressImage(filePath, filePath, 32 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 截屏
	 * 
	 * @param view
	 * @return bitmap
	 */
	public static Bitmap takeScreenShot(View view) {
		Bitmap bitmap = null;
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap drawingCache = view.getDrawingCache();
		// Returns null, with caching left enabled, when the view cannot produce a drawing cache,
		// e.g. before it has been laid out.
		if (drawingCache == null)
			return bitmap;
		// A separate bitmap is made before the cache is destroyed, so the caller keeps a usable
		// image.
		bitmap = Bitmap.createBitmap(drawingCache);
		view.destroyDrawingCache();
		return bitmap;
	}

	/**
	 * select pic
	 * 
	 * @param act
	 */
	public static void selectPic(final BaseActivity act, final String title, final File cameraPath, final String picName) {
		// Mode 0 means the camera button launches capture with request code 1 and the local button
		// launches the gallery with request code 0.
		popDialog(act, title, cameraPath, picName, 0, null);
	}

	/**
	 * select pic
	 * 
	 * @param callBack
	 *            to call back
	 */
	public static void selectPic(final BaseActivity act, final String title, final File cameraPath, String picName, CommonCallBack callBack) {
		// Same as above, but the callback also hears which button was pressed.
		popDialog(act, title, cameraPath, picName, 0, callBack);
	}

	/**
	 * get status bar height
	 * 
	 * @param act
	 * @return
	 */
	public static int getStatusBarHeight(BaseActivity act) {
		int statusHeight = 0;
		try {
			// Reads the platform's internal status_bar_height dimen id by reflection and turns it
			// into pixels. Any failure (class, field or resource) is caught and 0 is returned.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object obj = clazz.newInstance();
			int dimenId = Integer.parseInt(clazz.getField("status_bar_height").get(obj).toString());
			statusHeight = act.getResources().getDimensionPixelSize(dimenId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	/**
	 * select pic
	 * 
	 * @param act
	 * @param flage
	 *            0 common
	 * @param callBack
	 *            to call back
	 */
	public static void popDialog(final BaseActivity act, final String title, final File cameraPath, final String picName, final int flage, final CommonCallBack callBack) {
		// Builds a bottom-anchored, full-width, untitled dialog. flage 0 starts picture selection
		// itself; 1 and 2 only relabel the buttons and report through the callback. onCallBack0
		// receives 0 for the first button, 1 for the second, 2 for the third and 3 for cancel.
		final Dialog dialog = new Dialog(act);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_selecte_image);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.btn_camera) {
					// Only mode 0 starts an activity; other modes leave the action to the
					// callback.
					if (flage == 0)
						selectPic(1, cameraPath, picName, act, 1);
					if (callBack != null)
						callBack.onCallBack0(0);
					dialog.dismiss();
				} else if (id == R.id.btn_local) {
					if (flage == 0)
						selectPic(0, null, picName, act, 0);
					if (callBack != null)
						callBack.onCallBack0(1);
					dialog.dismiss();
				} else if (id == R.id.btn_2) {
					if (callBack != null)
						callBack.onCallBack0(2);
					dialog.dismiss();
				} else if (id == R.id.show) {
					if (callBack != null)
						callBack.onCallBack1(1);
				} else if (id == R.id.btn_cancle) {
					dialog.dismiss();
					if (callBack != null)
						callBack.onCallBack0(3);
				}
			}
		};
		Button btn_camera = (Button) dialog.findViewById(R.id.btn_camera);
		Button btn_local = (Button) dialog.findViewById(R.id.btn_local);
		Button btn_2 = (Button) dialog.findViewById(R.id.btn_2);
		Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
		TextView show = (TextView) dialog.findViewById(R.id.show);
		// Mode 2 is the only mode that makes the third button visible; in the other modes its
		// listener is attached but the view keeps its layout visibility.
		if (flage == 1) {
			btn_camera.setText("拉黑");
			btn_local.setText("拉黑并举报");
		} else if (flage == 2) {
			btn_camera.setText("骚扰信息");
			btn_local.setText("垃圾广告");
			btn_2.setText("色情相关");
			btn_2.setVisibility(View.VISIBLE);
		}
		btn_camera.setOnClickListener(listener);
		btn_local.setOnClickListener(listener);
		btn_cancle.setOnClickListener(listener);
		btn_2.setOnClickListener(listener);
		show.setOnClickListener(listener);

		if (title != null) {
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			// The show view is revealed only for this exact title string.
			if ("更新头像".equals(title))
				show.setVisibility(View.VISIBLE);
		}

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Gravity and MATCH_PARENT width are applied before show() so the dialog opens as a
		// full-width sheet at the screen bottom.
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * select pic
	 * 
	 * @param from
	 *            0 local pic ; 1 photograph
	 * @param sdcardTempFile
	 *            file path
	 */
	public static void selectPic(int from, File sdcardTempFile, String picName, BaseActivity act, int requestCode) {
		// Does nothing when act is null. The directory is created first so the camera has
		// somewhere to write.
		if (act != null) {
			// A non-null path is resolved again under external storage using its absolute path. A
			// null path falls back to the dalvovel folder.
			if (sdcardTempFile == null)
				sdcardTempFile = new File(Environment.getExternalStorageDirectory(), "dalvovel");
			else
				sdcardTempFile = new File(Environment.getExternalStorageDirectory(), sdcardTempFile.getAbsolutePath());
			sdcardTempFile.mkdirs();// 创建照片的存储目录

			Intent intent = null;
			if (from == 0) {
				// Before KitKat a typed GET_CONTENT is used; from KitKat on, PICK is pointed
				// straight at the external media store images.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
					intent = new Intent("android.intent.action.GET_CONTENT");
					intent.setType("image/*");// 选择图片
				} else {
					intent = new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				}
			} else if (from == 1) {
				// Capture is refused with a toast when no SD card is found, so nothing is started.
				if (!CommonUtils.isExitsSdcard()) {
					UIHelper.Toast(act, "SD卡不存在，不能拍照");
					return;
				}
				intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 拍照
				// The camera writes its full-size photo to this file. Without picName it is t.jpg
				// inside the directory prepared above.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sdcardTempFile, picName == null ? "t.jpg" : picName)));
			}
			act.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * get local pic for photo cut use default name "t.jpg"
	 * 
	 * @param sdcardTempFile
	 *            file path
	 */
	public static void cropPic(File sdcardTempFile, BaseActivity act, int requestCode) {
		// Without a file, the default dalvovel/t.jpg under external storage is used. Request code
		// 2 asks for a 300x300 output, e.g. cropPic(null, act, 2) crops that file in place to
		// 300x300. Any other code leaves the size to the crop activity.
		if (sdcardTempFile == null)
			sdcardTempFile = new File(Environment.getExternalStorageDirectory(), "dalvovel/t.jpg");
		if(requestCode == 2)
			cropPic(sdcardTempFile, Uri.fromFile(sdcardTempFile), act, requestCode, 300);
		else
			cropPic(sdcardTempFile, Uri.fromFile(sdcardTempFile), act, requestCode, 0);
	}

	/**
	 * get local pic for photo cut
	 * 
	 * @param sdcardTempFile
	 *            file path
	 * @param imageUri
	 * @param size
	 */
	public static void cropPic(File sdcardTempFile, Uri imageUri, BaseActivity act, int requestCode, int size) {
		// imageUri is the image to crop and sdcardTempFile is where the result is written; they
		// may be the same file.
		if (sdcardTempFile == null)
			sdcardTempFile = new File(Environment.getExternalStorageDirectory(), "dalvovel/t.jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");// 可裁剪
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		// With size 0 or less no output dimensions are sent, so only the 1:1 aspect is fixed.
		if (size > 0) {
			intent.putExtra("outputX", size);// 输出图片大小
			intent.putExtra("outputY", size);
		}
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("output", Uri.fromFile(sdcardTempFile));
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * date picker default year 1990, month 1, day 20
	 * 
	 * @param context
	 * @param callBack
	 */
	@SuppressLint("NewApi")
	public static void datePicker(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int month, int day) {
		// year 0 means fill in the date from the stored birthday, which is read as yyyy-MM-dd by
		// fixed positions; e.g. 1995-07-03 gives year 1995, month 6, day 3. With no stored
		// birthday, January 20, 1990 is used, since month 0 is January.
		if (year == 0) {
			String birthday = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).getString("birthday", null);
			if (birthday != null) {
				year = Integer.parseInt(birthday.substring(0, 4));
				// DatePickerDialog counts months from 0.
				month = Integer.parseInt(birthday.substring(5, 7)) - 1;
				day = Integer.parseInt(birthday.substring(8, 10));
			} else {
				year = 1990;
				month = 0;
				day = 20;
			}
		}
		DatePickerDialog datePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, callBack, year, month, day);
		// The max date, set to now, is applied only above API 10, so later dates cannot be picked
		// there.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			DatePicker datePicker = datePickerDialog.getDatePicker();
			datePicker.setMaxDate(new Date().getTime());
		}
		datePickerDialog.show();
	}

	/**
	 * get notification
	 * 
	 * @param context
	 * @param out_title
	 *            喇叭notification显示的title
	 * @param title
	 *            通知栏里的title
	 * @param content
	 *            通知栏里的内容
	 * @param pendingIntent
	 *            点击notification后的响应
	 * @return
	 */
	@SuppressLint("NewApi")
	public static Notification getNotification(Context context, String out_title, String title, String content, PendingIntent pendingIntent) {
		Notification mNotification;
		// The API level picks the construction path: build() above API 15, the Builder's
		// getNotification() for 11 to 15, and the legacy fields with setLatestEventInfo below
		// that.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.logo).setTicker(out_title).setContentTitle(title).setContentText(content)
					.setContentIntent(pendingIntent).setNumber(1);
			mNotification = builder.build();
		} else {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.logo).setTicker(out_title).setContentTitle(title).setContentText(content)
						.setContentIntent(pendingIntent).setNumber(1);
				mNotification = builder.getNotification();
			} else {
				mNotification = new Notification();
				mNotification.icon = R.drawable.logo;
				mNotification.tickerText = out_title;
				mNotification.when = System.currentTimeMillis();
				mNotification.setLatestEventInfo(context, title, content, pendingIntent);
			}
		}
		// Default vibration and sound are added to whatever defaults the chosen path already set.
		mNotification.defaults |= Notification.DEFAULT_VIBRATE; // 默认系统震动方式
		mNotification.defaults |= Notification.DEFAULT_SOUND; // 默认系统音效
		// Plain assignment replaces any flags set earlier with just auto-cancel, so the
		// notification clears when tapped.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后提醒消失
		return mNotification;
	}

	/**
	 * show logout dialog
	 * 
	 * @param act
	 */
	public static void showLogoutDialog(final FragmentActivity act) {
		showDialog(act, "退出当前账号", "退出当前账号后，将无法接收别人的消息，确认退出？", new CommonCallBack() {
			@Override
			public void onCallBack0(int flage) {
				// Only the confirm button (1) logs out; cancel (0) leaves everything as it is.
				if (flage == 1) {
					// logout
					AppContext.getInstance().logout();
					// The login screen is started before the current activity finishes, so the
					// user lands on login.
					act.startActivity(new Intent(act, LoginActivity.class));
					act.finish();
				}
			}

			@Override
			public void onCallBack1(int obj) {
			}

			@Override
			public void onCallBack2(int flage) {
			}
		});
	}

	/**
	 * show dialog
	 * 
	 * @param act
	 * @param title
	 * @param msg
	 * @param callBack
	 */
	public static void showDialog(FragmentActivity act, String title, String msg, final CommonCallBack callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		// Views are found on the inflated layout directly, so they work whether the lookups happen
		// before or after show().
		View view = LayoutInflater.from(act).inflate(R.layout.dialog_common, null, false);
		builder.setView(view);
		final Dialog dialog = builder.create();
		dialog.show();
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		// An empty or null title or message hides its TextView instead of showing a blank line.
		if (TextUtils.isEmpty(title))
			tv_title.setVisibility(View.GONE);
		else
			tv_title.setText(title);
		if (TextUtils.isEmpty(msg))
			tv_message.setVisibility(View.GONE);
		else
			tv_message.setText(msg);
		Button btn_cancle = (Button) view.findViewById(R.id.btn_dialog_cancle);
		Button btn_ok = (Button) view.findViewById(R.id.btn_dialog_ok);
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel dismisses first and then reports 0; OK below reports 1 first and then
				// dismisses.
				dialog.dismiss();
				if (callBack != null)
					callBack.onCallBack0(0);
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null)
					callBack.onCallBack0(1);
				dialog.dismiss();
			}
		});
	}

	/**
	 * open screen animation
	 * 
	 * @param v
	 *            view
	 */
	public static void open(final View v, int w) {
		// A width of 0 hides the view at once, with no animation.
		if (w == 0)
			v.setVisibility(View.GONE);
		else {
			ImageView ic_logo = (ImageView) v.findViewById(R.id.ic_logo);
			ViewGroup.LayoutParams params = ic_logo.getLayoutParams();
			// The logo is set to a w by w square before the slide starts.
			params.width = w;
			params.height = w;
			ic_logo.setLayoutParams(params);

			// Moves the view down by one full parent height over 800 ms, then hides it when the
			// animation ends.
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
			animation.setDuration(800);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.GONE);
				}
			});
			v.startAnimation(animation);
		}
	}

	/**
	 * open screen animation
	 * 
	 * @param v
	 *            view
	 */
	public static void open(final View v, int w, final OpenScreenAnimEndListener listener) {
		// Same as the version above, but listener.onAnimEnd runs after the view is hidden. When w
		// is 0 the listener is never called, and in the animated path it must not be null.
		if (w == 0)
			v.setVisibility(View.GONE);
		else {
			ImageView ic_logo = (ImageView) v.findViewById(R.id.ic_logo);
			ViewGroup.LayoutParams params = ic_logo.getLayoutParams();
			params.width = w;
			params.height = w;
			ic_logo.setLayoutParams(params);

			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
			animation.setDuration(800);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.GONE);
					listener.onAnimEnd();
				}
			});
			v.startAnimation(animation);
		}
	}

	/**
	 * Callback for the end of the splash slide-out animation; only the animated path of open calls
	 * it.
	 */
	public interface OpenScreenAnimEndListener {
		public void onAnimEnd();
	}

	public static SpannableStringBuilder parseHttpFeedByText(final Context context, String content) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		Matcher matcher = feedHttpPattern.matcher(content);
		String linkContent = "网页链接";
		int start = 0;
		while(matcher.find()){
			final String feedContent = matcher.group(1);
			// Copies the plain text between the previous match end and this match, then the label.
			builder.append(content.substring(start, matcher.start()));
			builder.append(linkContent);
			int all_len = builder.length();
			int len = linkContent.length();
			ClickableSpan linkSpan = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor("#516c97"));
					ds.setUnderlineText(false);
				}
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context,
							WebActivity.class);
					intent.putExtra("url", feedContent);
					context.startActivity(intent);
				}
			};
			// The span covers exactly the label just appended: the last len characters of the
			// builder.
			builder.setSpan(linkSpan, all_len - len, all_len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// The next slice of plain text begins after this URL, and after the loop the remaining
			// tail is appended.
			start = matcher.end();
		}
		builder.append(content.substring(start));
		return builder;
	}
	
	public static void showGenderBorder(View v, String sex) {
		// Only the string "1" selects the first border; any other value, including null, gets the
		// second.
		if("1".equals(sex))
			v.setBackgroundResource(R.drawable.shape_nan_face);
		else
			v.setBackgroundResource(R.drawable.shape_nv_face);
	}
}
