// Stand-in for the Umeng update SDK: every check answers "no update" on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static volatile UmengUpdateListener updateListener;

	/** Posts UpdateStatus.No to the listener set at the time of delivery, if any. */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = updateListener;
				if (listener != null) {
					listener.onUpdateReturned(UpdateStatus.No, null);
				}
			}
		});
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** No update is ever offered, so no dialog is shown. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}
}
