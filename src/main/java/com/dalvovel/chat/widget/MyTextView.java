/*
 * Paints its own string with a two-color horizontal gradient whose boundary sweeps across the
 * text. start() invalidates the view every 50 ms through a self-reposting runnable on the Handler.
 * Each onDraw moves both gradient stops forward; at the end of the sweep it swaps the colors and
 * calls stop(), which resets the stops, drops the runnable and sends 1 to the callback.
 */
package com.dalvovel.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvovel.chat.task.CommonCallBack;

public class MyTextView extends TextView {

	/**
	 * Gradient stop positions as fractions of the gradient width. Left of gradientStart is
	 * firstColor and right of gradientEnd is secondColor, because CLAMP extends the end colors.
	 */
	private float gradientStart = 0.01f;
	private float gradientEnd = 0.01f;

	private float textSize;

	private String text = "";

	private CommonCallBack callBack;

	private int firstColor = 0xff0000ff;
	private int secondColor = 0xffcccccc;

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Keeps the string drawn by onDraw; it is not passed on to TextView's own text.
	 */
	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		textSize = size;
	}

	public void setCallBack(CommonCallBack callBack) {
		this.callBack = callBack;
	}

	private Runnable update = null;

	public void start() {
		System.out.println("AAAAAA : " + this.getId());
		// A running animation is not restarted, and a fresh start resets the colors that the last
		// sweep swapped.
		if (this.update == null) {
			firstColor = 0xff0000ff;
			secondColor = 0xffcccccc;

			this.update = new Runnable() {

				@Override
				public void run() {
					MyTextView.this.update();
					// Reposts itself; the loop is broken by stop() clearing update, or by the
					// view leaving its window.
					MyTextView.this.handler.postDelayed(update, 50L);
				}
			};
			this.update.run();
		}
	}

	public void stop() {
		System.out.println("AAAAAA : stop");
		gradientStart = 0.0f;
		gradientEnd = 0.01f;
		this.update = null;

		if (callBack != null) {
			callBack.onCallBack0(1);
		}
	}

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * the view.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 离开窗口后不再绘制，停止刷新
		handler.removeCallbacks(update);
		update = null;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// At 0.003 per draw, the stops go from 0.01 to 1.1 in about 364 draws.
		gradientStart += 0.003f;
		gradientEnd += 0.003f;

		// sweep finished: swap the colors and stop
		if (gradientEnd >= 1.1) {
			gradientStart = 1.0f;
			gradientEnd = 1.0f;
			int temp = firstColor;
			firstColor = secondColor;
			secondColor = temp;
			stop();
		}
		setTextSize(textSize);
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		// The gradient width allows one text size per character, so size 20 with 5 characters
		// gives 100 px.
		float length = textSize * text.length();
		Shader shader = new LinearGradient(0, 0, length, 0,
				new int[] { firstColor, secondColor }, new float[] {
						gradientStart, gradientEnd }, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.drawText(text, 10, textSize, paint);
	}

	private void update() {
		postInvalidate();
	}
}
