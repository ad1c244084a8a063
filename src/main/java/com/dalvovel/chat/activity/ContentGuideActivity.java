/*
 * Shows one full-screen guide image chosen by the "index" intent extra, and reveals extra overlay
 * views for indexes 1, 2 and 3. Any touch or the back key closes the guide after storing false in
 * "client_preferences" under the key passed as the "sp_key" extra.
 */
package com.dalvovel.chat.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvovel.chat.R;

public class ContentGuideActivity extends FragmentActivity {

	private ImageView content_0,content_1,content_2,content_3,content;
	
	private int index = 0;
	
	private String spKey;
	
	private int mScreenWidth;
	
	/**
	 * Background image for each index. The index extra selects an entry directly, so indexes 0 to
	 * 3 map to positions 0 to 3.
	 */
	private int[] ImageIds = new int[]{ 
			R.drawable.mark_01, R.drawable.markbg, 
			R.drawable.markbg, R.drawable.markbg,};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		index = getIntent().getIntExtra("index", 0);
		spKey = getIntent().getStringExtra("sp_key");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_guide);
		
		content = (ImageView) findViewById(R.id.content);
		content_0 = (ImageView) findViewById(R.id.content_0);
		content_1 = (ImageView) findViewById(R.id.content_1);
		content_2 = (ImageView) findViewById(R.id.content_2);
		content_3 = (ImageView) findViewById(R.id.content_3);
		
		content.setBackgroundResource(ImageIds[index]);
		
		if(index == 2) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)content_0.getLayoutParams();
			// The height is a fixed fraction of the screen width, and the top margin places the
			// view almost one screen width down. For a 1080 px width, height = (int)(1080/3.612) =
			// 299 and topMargin = 1080 - 299/20 = 1080 - 14 = 1066.
			params.height = (int)(mScreenWidth/3.612f);
			params.topMargin = mScreenWidth-params.height/20;
			content_0.setLayoutParams(params);
			content_0.setVisibility(View.VISIBLE);
			content_1.setVisibility(View.VISIBLE);
		} else if(index == 3) {
			content_2.setVisibility(View.VISIBLE);
		} else if(index == 1) {
	        content_3.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * 触屏监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch, whatever its action, dismisses the guide and consumes the event.
		endSelf();
		return true;
	};

	/**
	 * 按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			endSelf();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void endSelf() {
		// commit writes synchronously, so the flag is stored before finish runs.
		getSharedPreferences("client_preferences",MODE_PRIVATE)
				.edit().putBoolean(spKey,
				false).commit();
		this.finish();
	}
}
