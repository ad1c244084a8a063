// Stand-in for the MobTech SMSSDK: a sign-in service that accepts any code for a number a code was asked for.
package cn.smssdk;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
	private static final int EVENT_GET_VERIFICATION_CODE = 2;
	private static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	private static final int RESULT_COMPLETE = -1;
	private static final int RESULT_ERROR = 0;

	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final Set<String> codeSent = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * The key and secret are ignored here. The real SDK's initSDK uses them to set up the app.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	/** No SMS goes out; the handlers hear "code sent". */
	public static void getVerificationCode(String country, String phone) {
		codeSent.add(country + " " + phone);
		fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	/** Any code passes once a code was asked for this number; otherwise the handlers get an error. */
	public static void submitVerificationCode(String country, String phone, String code) {
		if (codeSent.contains(country + " " + phone)) {
			fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, null);
		} else {
			fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("{\"description\":\"请先获取验证码\"}"));
		}
	}

	private static void fire(final int event, final int result, final Object data) {
		new Thread() {
			@Override
			public void run() {
				for (EventHandler handler : handlers) {
					handler.afterEvent(event, result, data);
				}
			}
		}.start();
	}

	public interface VerifyCodeReadListener {
		void onReadVerifyCode(String code);
	}
}
