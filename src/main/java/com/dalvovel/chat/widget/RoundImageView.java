/*
 * Clips everything an ImageView draws, background included, to a rectangle with corners rounded at
 * 8 dp.
 */
package com.dalvovel.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners (background and image alike).
 */
public class RoundImageView extends ImageView {
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private final float mRadius;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 8 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		// The path is rebuilt from the current size on every draw, so it follows resizes. The path
		// and rect fields are reused instead of allocated per frame.
		mPath.reset();
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// Restoring to the saved count removes the clip once the view is drawn.
		int saved = canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restoreToCount(saved);
	}
}
