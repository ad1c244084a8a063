/*
 * Runs as a Robolectric test with native graphics. It starts the stub server and creates
 * MainActivity, following it to the screen it opens if it finishes at once. It then lays the
 * window out at 480 by 800 pixels, prints the visible texts and draws the window into a PNG.
 */
package com.dalvovel.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvovel.chat.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command (README): the stub server and the launcher under Robolectric, the host here. Prints the texts of
 * the screen the app shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows today, as a phone's does
		StubServer.start();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
		Activity act = main.get();
		// A MainActivity that finishes during create has started another screen; that intent's
		// activity is built with its full lifecycle instead.
		if (act.isFinishing()) {
			Intent next = shadowOf(act).getNextStartedActivity();
			act = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		} else {
			main.start().resume().visible();
		}
		// The condition holds at once, so this idles the main looper a single time.
		TestSupport.waitFor(() -> true);
		View root = act.getWindow().getDecorView();
		// A fixed size used for both the printout and the image.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("screen: " + act.getClass().getSimpleName());
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		// PNG is lossless, so the quality value is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved target/start.png");
	}

	private static void print(View v) {
		// A view that is not visible hides its whole subtree from the printout.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// An empty TextView prints its hint in brackets; a null hint prints as [null].
			System.out.println("  " + (tv.getText().length() > 0 ? tv.getText() : "[" + tv.getHint() + "]"));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
