/*
 * Robolectric tests of the two registration screens. The profile screen takes a face, nickname,
 * sex and birthday, and the account screen takes the phone, code, password and agreement. They
 * cover a code sent by the server and one handled by the SMS service, and refusals from both the
 * forms and the server. setUp starts a fresh stub server, fixes the location, mounts external
 * storage and registers MediaScanner for the media store authority. registerScreen builds the
 * account screen directly with the extras the profile screen would pass. The tests read the code
 * the server sent back from StubServer.getCode.
 */
package com.dalvovel.chat.activity;

import static com.dalvovel.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.R;
import com.dalvovel.chat.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

/** Registration: profile, phone and code, by the server's code or the SMS service (J2). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends TestSupport {

	@Before
	public void setUp() {
		freshServer();
		setLocation(31.23, 121.47);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScanner under the media store's authority, so the app's calls to that
		// authority reach it when it hands the camera a file Uri.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	// J2: from the login screen a new user takes a face photo, fills both screens with the server's code, and lands on the tabs
	@Test
	public void registersWithServerCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// Waits until the screen's start-up request has set mIsServiceSms, before the flow goes
		// on.
		waitFor(() -> AppContext.getInstance().mIsServiceSms);
		takeFace(info, true);
		// the typed nickname is dark text, readable on the light input field
		assertTrue(Color.luminance(type(info, R.id.nink_name, "小红").getCurrentTextColor()) < 0.2f);
		info.findViewById(R.id.tv_nv).performClick();
		info.findViewById(R.id.birthday).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = dialog.getDatePicker();
		// The date picker opens on 1990-01-20, since its month is zero-based. Choosing month 4
		// gives May, shown as 1995-05-08.
		assertEquals("1990-0-20", picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
		picker.updateDate(1995, 4, 8);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1995-05-08".equals(((TextView) info.findViewById(R.id.birthday)).getText().toString()));
		info.findViewById(R.id.tv_next).performClick();

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		type(reg, R.id.username, "13900000001");
		reg.findViewById(R.id.btn_verify).performClick();
		waitFor(() -> "验证码已发送".equals(lastToast()));
		// The code is the one the stub server recorded for this phone.
		fill(reg, StubServer.getCode("13900000001"), "abc123", "abc123");
		type(reg, R.id.invitation_code, "100001");
		reg.findViewById(R.id.btn_register).performClick();
		// Registering answers asynchronously. peek leaves the Intent in place so the next line can
		// take it.
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("execLetterEnterAnim", false));
		SharedPreferences prefs = reg.getSharedPreferences("user_preferences", 0);
		// Waits until emlogin is stored. The profile values are then read from user_preferences,
		// with the birthday given a midnight time.
		waitFor(() -> prefs.getBoolean("emlogin", false));
		assertEquals("小红", prefs.getString("nikename", null));
		assertEquals("2", prefs.getString("sex", null));
		assertEquals("1995-05-08 00:00:00", prefs.getString("birthday", null));
		File face = new File(Environment.getExternalStorageDirectory(), "dalvovel/t.jpg");
		// The face file written by the camera must come back byte for byte from the image host,
		// under the key stored as header.
		assertArrayEquals(Files.readAllBytes(face.toPath()), read("http://img.chatapp.example/" + prefs.getString("header", null)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertFalse(main.isFinishing());
	}

	// J2: when the server leaves the code to the SMS service, its events decide: a code is refused until one was asked for;
	// after the screen went to the background and came back, one code gives one registration
	@Test
	public void registersWithSmsService() {
		// Has the server leave the code to the SMS service.
		StubServer.setSendByService(false);
		RegisterActivity reg = registerScreen(false);
		// A plain Instrumentation calls the lifecycle callbacks directly. The screen goes to the
		// background and back before any code is asked for.
		Instrumentation system = new Instrumentation();
		system.callActivityOnPause(reg);
		system.callActivityOnStop(reg);
		system.callActivityOnRestart(reg);
		system.callActivityOnStart(reg);
		system.callActivityOnResume(reg);
		type(reg, R.id.username, "13900000002");
		fill(reg, "123456", "abc123", "abc123");
		reg.findViewById(R.id.btn_register).performClick();
		// Registering before any code was requested is refused.
		waitFor(() -> "请先获取验证码".equals(lastToast()));
		reg.findViewById(R.id.btn_verify).performClick();
		// Counts the dialogs shown so far, so exactly one new dialog is expected from the
		// registration.
		int dialogs = ShadowDialog.getShownDialogs().size();
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		waitFor(() -> AppContext.getInstance().hasUerInfo());
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // 正在准备数据
		assertEquals("13900000002", reg.getSharedPreferences("user_preferences", 0).getString("username", null));
	}

	// J2: the server refuses a wrong code and a phone already registered, with its message
	@Test
	public void serverRefusesCodeAndPhone() {
		RegisterActivity reg = registerScreen(true);
		type(reg, R.id.username, "13900000003");
		reg.findViewById(R.id.btn_verify).performClick();
		waitFor(() -> StubServer.getCode("13900000003") != null);
		// Picks a code sure to differ from the real one. If the server sent "000000" it uses
		// "111111", otherwise "000000".
		String wrong = StubServer.getCode("13900000003").equals("000000") ? "111111" : "000000";
		fill(reg, wrong, "abc123", "abc123");
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(() -> "验证码错误".equals(lastToast()));

		// Registers this phone first, so the server refuses it with its own message.
		newUser("13900000004", "甲");
		type(reg, R.id.username, "13900000004");
		reg.findViewById(R.id.btn_verify).performClick();
		waitFor(() -> StubServer.getCode("13900000004") != null);
		type(reg, R.id.verify, StubServer.getCode("13900000004"));
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(() -> "该手机号已注册".equals(lastToast()));
		// A refused registration starts no screen and stores no user info.
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertFalse(AppContext.getInstance().hasUerInfo());
	}

	// J2: the profile screen wants a face (here from the gallery) and a nickname; the account screen an agreement and a password typed twice
	@Test
	public void formsRefuseBadInput() throws Exception {
		// Built with no Intent. The face check comes before the nickname check, so both toasts
		// appear in turn.
		RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class).setup().get();
		info.findViewById(R.id.tv_next).performClick();
		assertEquals("请设置真实头像", lastToast());
		takeFace(info, false);
		info.findViewById(R.id.tv_next).performClick();
		assertEquals("请设置昵称", lastToast());
		assertNull(shadowOf(info).getNextStartedActivity());

		RegisterActivity reg = registerScreen(true);
		type(reg, R.id.username, "13900000005");
		type(reg, R.id.verify, "123456");
		reg.findViewById(R.id.btn_register).performClick();
		// The agreement is checked before the password rules, so this form fails on it first.
		assertEquals("请勾选同意用户协议和隐私条款", lastToast());
		reg.findViewById(R.id.tv_user_protocol).performClick();
		// The protocol link opens a popup whose WebView loads the bundled user_protocol.html
		// asset.
		WebView page = (WebView) shadowOf(reg.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wv_show_content);
		assertEquals("file:///android_asset/user_protocol.html", shadowOf(page).getLastLoadedUrl());
		// fill ticks the agreement. "abc" has only three characters, so it breaks the 6-16 rule.
		fill(reg, "123456", "abc", "abc");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("密码：6-16字母或数字", lastToast());
		// "abc1234" against "abc123" passes the length rule but not the match.
		type(reg, R.id.confirm_password, "abc1234");
		type(reg, R.id.password, "abc123");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("密码不一致，请重新输入", lastToast());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	/** Picks "拍照" and answers the camera with a drawn face in its output file, or picks "从相册选择" and has the crop write it; then answers the crop. */
	private static void takeFace(RegisterInfoActivity info, boolean camera) throws Exception {
		info.findViewById(R.id.ic_face).performClick();
		ShadowDialog.getLatestDialog().findViewById(camera ? R.id.btn_camera : R.id.btn_local).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, pick.getAction());
		// A fixed gallery Uri. The crop must then be started on this same Uri.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		if (camera) {
			// The camera writes to the file Uri given in EXTRA_OUTPUT and returns no data, so the
			// face is written there before answering.
			writeFace(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		}
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, camera ? null : new Intent().setData(picked));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		if (!camera) {
			assertEquals(picked, crop.getData());
			// From the gallery, the crop itself writes to the path in its "output" extra.
			writeFace(((Uri) crop.getParcelableExtra("output")).getPath());
		}
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		// The face view's tag becomes "up" once the cropped face is accepted.
		assertEquals("up", info.findViewById(R.id.ic_face).getTag());
	}

	private static void writeFace(String path) throws Exception {
		// Draws a 300x300 face: a skin-toned disc on white, with two dark eyes and a mouth bar. It
		// is saved as a quality-90 JPEG at the given path.
		Bitmap face = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(face);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		c.drawColor(Color.WHITE);
		p.setColor(Color.rgb(240, 200, 170));
		c.drawCircle(150, 150, 110, p);
		p.setColor(Color.BLACK);
		c.drawCircle(110, 120, 12, p);
		c.drawCircle(190, 120, 12, p);
		c.drawRect(110, 200, 190, 210, p);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		face.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Files.write(new File(path).toPath(), jpeg.toByteArray());
	}

	/** The account screen as "下一步" opens it, once chat/user/init has told who sends the code. */
	private static RegisterActivity registerScreen(boolean byService) {
		// Presets the flag to the opposite of the expected value. The wait below then ends only
		// when the info screen's start-up request writes it.
		AppContext.getInstance().mIsServiceSms = !byService;
		RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class).setup().get();
		waitFor(() -> AppContext.getInstance().mIsServiceSms == byService);
		// Writes the face file where the profile screen would leave it, since the account screen
		// gets its path through the "face" extra.
		File face = new File(Environment.getExternalStorageDirectory(), "dalvovel/t.jpg");
		try {
			face.getParentFile().mkdirs();
			writeFace(face.getPath());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Intent intent = new Intent(info, RegisterActivity.class).putExtra("sex", "1").putExtra("face", face.getAbsolutePath())
				.putExtra("nikename", "小明").putExtra("birthday", "1992-03-04 00:00:00");
		return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	private static void fill(RegisterActivity reg, String code, String pwd, String pwd2) {
		type(reg, R.id.verify, code);
		type(reg, R.id.password, pwd);
		type(reg, R.id.confirm_password, pwd2);
		// performClick toggles the box, so it is clicked only when unticked. A second fill keeps
		// it ticked.
		if (!((CheckBox) reg.findViewById(R.id.cbox_agree)).isChecked()) {
			reg.findViewById(R.id.cbox_agree).performClick();
		}
	}

	/** The device's media store, as far as handing a camera a file Uri goes: the file is scanned under its own Uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call with a Bundle whose EXTRA_STREAM is the file Uri of the path given as
		 * arg. The other methods store and return nothing.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Downloads the URL in 4096-byte chunks into one byte array, stopping when read reports the
	 * end of the stream.
	 */
	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
