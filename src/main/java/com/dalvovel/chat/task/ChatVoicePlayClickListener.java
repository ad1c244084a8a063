/*
 * Click handler that plays or stops a local voice clip, with a frame animation on the icon and an
 * optional once-per-second progress display. The static isPlaying flag and currentPlayListener are
 * shared by every instance, so a click anywhere during playback stops the current clip instead of
 * starting another. Progress needs initProgress first: it installs the handler that a worker
 * thread feeds with elapsed seconds, and a negative message resets the display.
 */
package com.dalvovel.chat.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvovel.chat.R;

import java.io.File;

public class ChatVoicePlayClickListener implements View.OnClickListener {
	
	/**
	 * Shared by every instance; playVoice sets it true and stopPlayVoice sets it false.
	 */
	public static boolean isPlaying = false;
	public static ChatVoicePlayClickListener currentPlayListener = null;
	private int mLen;
	private TextView mTime;
	private ProgressBar mBar;
	private volatile Thread mThread;
	private Handler mHandler;
	ImageView voiceIconView;

	private AnimationDrawable voiceAnimation = null;
	MediaPlayer mediaPlayer = null;
	Activity activity;
	String filePath;

	public ChatVoicePlayClickListener(ImageView v, Activity activity, String filePath) {
		voiceIconView = v;
		this.activity = activity;
		this.filePath = filePath;
	}
	
	
	public void stopPlayVoice() {
		if (voiceIconView != null) {
			voiceAnimation.stop();
			voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
		}
		// stop play voice
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
	}
	
	public void playVoice(String filePath){
		// A null path or a missing file does nothing and leaves isPlaying unchanged.
		if (filePath != null && new File(filePath).exists()) {
			AudioManager audioManager = (AudioManager) activity
					.getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer = new MediaPlayer();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			try {
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// The player is released and nulled before stopPlayVoice runs, so
								// that method does not stop or release it a second time.
								mediaPlayer.release();
								mediaPlayer = null;
								//播放完毕，重置播放监听器
								stopPlayVoice();
								stopProgress();
							}

						});
				// isPlaying and currentPlayListener are set only after prepare() succeeds, so a
				// failed file leaves any earlier owner in place.
				isPlaying = true;
				currentPlayListener = this;
				mediaPlayer.start();
				if (voiceIconView != null) {
					showAnimation();
				}
				startProgress();
			} catch (Exception e) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	// show the voice playing animation
	private void showAnimation() {
		// play voice, and start animation
		voiceIconView
				.setImageResource(R.anim.voice_from_icon);
		voiceAnimation = (AnimationDrawable) voiceIconView
				.getDrawable();
		voiceAnimation.start();
	}

	@Override
	public void onClick(View v) {
		
		// While a clip plays, a click stops whichever instance owns it, even another view's, and
		// does not start this one's clip.
		if (isPlaying) {
			currentPlayListener.stopPlayVoice();
			currentPlayListener.stopProgress();
		}else{
			playVoice(filePath);
		}
	}
	
	public void initProgress(int len,TextView time,ProgressBar bar){
		mLen = len;
		mTime = time;
		mBar = bar;
		resetProgress();
		// The Handler binds to the calling thread's looper, so initProgress must run on the UI
		// thread for these view updates.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what holds elapsed seconds; the -1 from stopProgress restores the full-length
				// label and empties the bar.
				if(msg.what<0){
					resetProgress();
				}else{
					mTime.setText(msg.what+"\"");
					mBar.setMax(mLen);
					mBar.setProgress(msg.what);
				}
			}
		};
	}
	
	private void resetProgress(){
		mTime.setText(mLen+"\"");
		mBar.setMax(0);
		mBar.setProgress(0);
		mThread =null;
	}
	
	private void startProgress(){
		if(mHandler!=null){
			mThread = new Thread(){
				@Override
				public void run() {
					super.run();
					// Sends 1 through mLen-1, one per second. For example, mLen 5 yields 1, 2, 3,
					// 4 over four seconds, while an mLen of 1 or less sends nothing.
					for (int i = 1; i < mLen; i++) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							// An interrupt from stopProgress ends the loop, and this call posts
							// one more reset.
							stopProgress();
							break;
						}
						mHandler.sendEmptyMessage(i);
					}
				}
			};
			mThread.start();
		}
	}
	
	private void stopProgress(){
		if(mHandler!=null){
			// The progress thread calls this too once interrupted, when the main thread may
			// already have cleared mThread.
			Thread thread = mThread;
			if (thread != null)
				thread.interrupt();
			mHandler.sendEmptyMessage(-1);
		}
	}
}
