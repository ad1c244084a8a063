/*
 * Shows a full-screen intro page with two stacked panels, each sized to the display height, an
 * image that slowly grows, and two text lines that start one after the other. onCreate reads the
 * display height once and reuses it for panel size, text size and slide distance. Vertical flings
 * caught at the activity level slide both panels up or down by one screen height and move the top
 * panel's margin to match.
 */
package com.dalvovel.chat.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvovel.chat.R;
import com.dalvovel.chat.task.CommonCallBack;
import com.dalvovel.chat.widget.MyTextView;

public class TheInActivity extends BaseActivity {

	private int mDurationMillis = 5000;
	/**
	 * Display height in pixels. It must be set before initView and initAnimation run, because both
	 * read it.
	 */
	private int mHeightPixels;
	private ScaleAnimation scaleAnimation;
	private TranslateAnimation downAnimation, upAnimation;
	private RelativeLayout rlyt_root;
	private LinearLayout llyt_0, llyt_1;
	private ImageView ic_0;
	private MyTextView mtv_00, mtv_01;
	
	private GestureDetector detector;
	private int minFling = 200;
	
	/**
	 * Only onFling acts; every callback returns false, and onTouchEvent ignores the detector's
	 * result anyway.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A fling counts when it moves more than 200 px/s up or down; the Y positions decide
			// the direction.
			if (Math.abs(velocityY) > minFling) {
				// Both branches change only the top panel's margin on this LayoutParams object,
				// which is reapplied after the branch.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llyt_0.getLayoutParams();
				// A start Y larger than the end Y means the finger moved up, so the panels go up
				// one screen; on a 1920 px display the top margin becomes -1920.
				if (e1.getY() > e2.getY()) {
					params.setMargins(0, -mHeightPixels, 0, 0);
					llyt_0.startAnimation(upAnimation);
					llyt_1.startAnimation(upAnimation);
				} else {
					llyt_0.startAnimation(downAnimation);
					llyt_1.startAnimation(downAnimation);
					params.setMargins(0, 0, 0, 0);
				}
				llyt_0.setLayoutParams(params);
			}
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The height is measured before super.onCreate and setContentView, so it is ready when
		// initView sizes the panels.
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        mHeightPixels = dm.heightPixels;
        
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_the_in);
		
		detector = new GestureDetector(this, gestureListener);
		initView();
	}

	private void initView() {
		rlyt_root = (RelativeLayout) findViewById(R.id.rlyt_root);
		llyt_0 = (LinearLayout) findViewById(R.id.llyt_0);
		llyt_1 = (LinearLayout) findViewById(R.id.llyt_1);
		ic_0 = (ImageView) findViewById(R.id.ic_0);
		mtv_00 = (MyTextView) findViewById(R.id.mtv_00);
		mtv_01 = (MyTextView) findViewById(R.id.mtv_01);
		
		// Each view's own LayoutParams object is edited in place before the first layout pass, so
		// each panel takes one full screen height.
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) llyt_0.getLayoutParams();
		params1.height = mHeightPixels;
		
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) llyt_1.getLayoutParams();
		params2.height = mHeightPixels;
		
		initAnimation();
		initText(mtv_00,mtv_01);
		startIndexAnimation(ic_0);
	}

	private void initAnimation() {
		int mode = Animation.RELATIVE_TO_SELF;
		// The image grows from 1x to 1.5x about its own centre (0.5 of its width and height) and,
		// with fill-after, stays at 1.5x.
		scaleAnimation = new ScaleAnimation(1f,1.5f, 1f, 1.5f, mode, 0.5f, mode, 0.5f);
		scaleAnimation.setDuration(mDurationMillis);
		scaleAnimation.setFillAfter(true);
		
		// Moves the view down by an absolute distance equal to the screen height over 300 ms and
		// holds the end position; upAnimation makes the same move upward.
		downAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, mHeightPixels);
		downAnimation.setDuration(300);
		downAnimation.setFillAfter(true);
		
		upAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -mHeightPixels);
		upAnimation.setDuration(300);
		upAnimation.setFillAfter(true);
	}
	
	/**
	 * 按钮动画
	 * @param view
	 */
	private void startIndexAnimation(View view){
		view.startAnimation(scaleAnimation);
	}
	
	private void initText(final MyTextView mtv_1,final MyTextView mtv_2){
		// Text size follows screen height through integer division, e.g. 1920 / 30 = 64.
		mtv_1.setTextSize(mHeightPixels/30);
		mtv_2.setTextSize(mHeightPixels/30);
		mtv_1.setText("我们在迷茫中相聚");
		mtv_2.setText("却别有一番风趣");
		// Chains the two lines: when the first view reports action code 1 through onCallBack0, the
		// second view starts, and other codes and callbacks do nothing.
		mtv_1.setCallBack(new CommonCallBack() {
			
			@Override
			public void onCallBack2(int actionCode) {
				
			}
			
			@Override
			public void onCallBack1(int actionCode) {
				
			}
			
			@Override
			public void onCallBack0(int actionCode) {
				if (actionCode == 1){
					mtv_2.start();
				}
 			}
		});
		mtv_1.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no child view consumed, and each one is
		// fed to the detector so a fling can be recognised.
		detector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
	
	

}
